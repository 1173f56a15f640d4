/*
 * Builds a read-only view of one channel message joined with its sender's name and image, all
 * taken from a single cursor row. When both names are missing, the user id stays null, while
 * placeholder names from string resources still fill the name fields.
 */
package me.welretor.api.model.v2.channels;

import android.content.Context;
import android.database.Cursor;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.model.User;

import org.apache.commons.lang3.StringUtils;

public class ChannelMessageUser {

    private String message;
    private String userId;
    private String firstName;
    private String lastName;
    private String imageUrl;
    private User user;
    private long created;

    public ChannelMessageUser(Cursor cursor) {
        // When column 2 is null every field keeps its default, so message, names and user stay
        // null and created is 0.
        if(!cursor.isNull(2)) {
            this.message = cursor.getString(6);
            this.created = cursor.getLong(5);
            if(!cursor.isNull(8)) {
                this.firstName = cursor.getString(8);
            }
            if(!cursor.isNull(9)) {
                this.lastName = cursor.getString(9);
            }
            if(!cursor.isNull(7)) {
                this.imageUrl = cursor.getString(7);
            }
            // Must run before setName, which replaces empty names with placeholders; run
            // afterwards, names would never be empty and column 4 would always be taken.
            setUserId(cursor);
            setName();
            // After setName both names hold a value whenever the resource strings are not blank,
            // so a sender with no stored names still gets a User, with a null id.
            if(StringUtils.isNotBlank(firstName) && StringUtils.isNotBlank(lastName)) {
                this.user = User.createUserForCircularPersonView(userId, firstName, lastName, imageUrl, null);
            }
        }
    }

    public User getUser() {
        return user;
    }

    public String getUserId() {
        return userId;
    }

    private void setUserId(Cursor cursor) {
        if(StringUtils.isEmpty(firstName) && StringUtils.isEmpty(lastName)) {
            this.userId = null;
        } else {
            this.userId = cursor.getString(4);
        }
    }

    public String getMessage() {
        return message;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public long getCreated() { return created; }

    private void setName() {
        Context context = WelreTorApplication.getInstance();
        if(StringUtils.isEmpty(this.firstName)) {
            this.firstName = context.getString(R.string.first_name);
        }
        if(StringUtils.isEmpty(this.lastName)) {
            this.lastName = context.getString(R.string.last_name);
        }
    }

}
