/*
 * Holds the display data for one scanned attendee row: names, image URL, sync status and update
 * time. The constructor fills placeholder names chosen by sync status. setValues may later replace
 * them with a user's real names and image. Equality and hashing use only userId, so userId must be
 * set and non-null before the object goes into a hashed or compared collection.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;

import java.io.Serializable;

import me.welretor.R;
import me.welretor.model.User;

import org.apache.commons.lang3.StringUtils;

public class AttendeeScanViewModel implements Serializable {
    /**
     * Each index is that column's position in PROJECTION, e.g. FIRST_NAME=2 selects
     * "user.first_name".
     */
    protected interface AttendeeScanUserColumn {
        int USER_ID=0;
        int IMAGE_URL=1;
        int FIRST_NAME=2;
        int LAST_NAME=3;

        String[] PROJECTION = {
                "user.user_id",
                "user.image_url",
                "user.first_name",
                "user.last_name"
        };
    }

    public String id;
    public String firstName;
    public String lastName;
    public String imageUrl;
    public String userId;
    public int syncStatus;
    public long updatedAt;

    public Context mContext;

    /**
     * Statuses 1 and 4 give the unknown label, and 2 and 3 give the scanned label. Any other
     * status leaves firstName null, while lastName is always the attendee label.
     */
    AttendeeScanViewModel(Context context, long updatedAt, int syncStatus){
        mContext = context;
        if(syncStatus == 4){
            firstName = context.getString(R.string.unknown);
        } else if(syncStatus == 1){
            firstName = context.getString(R.string.unknown);
        } else if(syncStatus == 3){
            firstName = context.getString(R.string.scanned);
        } else if(syncStatus == 2){
            firstName = context.getString(R.string.scanned);
        }
        lastName = context.getString(R.string.attendee);

        this.syncStatus = syncStatus;
        this.updatedAt = updatedAt;
    }

    /**
     * Statuses 2, 3 and 4 ignore the user and keep imageUrl unchanged. Any other status takes
     * names and image from a non-null user. With a null user it changes only syncStatus.
     */
    public void setValues(User user, int syncStatus){
        this.syncStatus = syncStatus;
        if(syncStatus == 4){
            firstName = mContext.getString(R.string.unknown);
            lastName = mContext.getString(R.string.attendee);
        } else if(syncStatus == 3){
            firstName = mContext.getString(R.string.scanned);
            lastName = mContext.getString(R.string.attendee);
        } else if(syncStatus == 2){
            firstName = mContext.getString(R.string.scanned);
            lastName = mContext.getString(R.string.attendee);
        } else if(user != null){
            String first = user.getFirstName();
            String last = user.getLastName();
            // The placeholder is used only when both names are blank; first "Ann" with a blank
            // last name keeps "Ann" and the blank last name.
            if(StringUtils.isBlank(first) && StringUtils.isBlank(last)){
                firstName = mContext.getString(R.string.unknown);
                lastName = mContext.getString(R.string.attendee);
            } else {
                firstName = first;
                lastName = last;
            }
            imageUrl = user.getImageUrl();
        }
    }

    @Override
    public int hashCode() {
        // Hashes only userId, consistent with equals below.
        int result = userId.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AttendeeScanViewModel that = (AttendeeScanViewModel) o;

        return userId.equals(that.userId);

    }
}
