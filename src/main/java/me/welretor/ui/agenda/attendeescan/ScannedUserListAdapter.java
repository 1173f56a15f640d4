/*
 * Binds a list of AttendeeScanViewModel into user_list_item rows, each showing the full name, an
 * avatar, and the time since updatedAt. Statuses 2 and 3 get an extra processing label. The list
 * is held by reference from setData, and the fragment reads it back for metrics.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import me.welretor.R;
import me.welretor.util.DateUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class ScannedUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>   {

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View mView;
        public ViewHolder(View v) {
            super(v);
            mView = v;
        }

    }

    private Context mContext;

    private List<AttendeeScanViewModel> mAttendeeScanViewModel;

    public ScannedUserListAdapter(Context context) {
        mContext = context;
    }

    /**
     * A null list skips the change notification; getItemCount then reports zero.
     */
    public void setData(List<AttendeeScanViewModel> attendeeScanViewModels){
        mAttendeeScanViewModel = attendeeScanViewModels;
        if(mAttendeeScanViewModel != null){
            notifyDataSetChanged();
        }
    }

    public List<AttendeeScanViewModel> getScannedAttendeeList(){
        return mAttendeeScanViewModel;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttendeeScanViewModel model = mAttendeeScanViewModel.get(position);
        // The joined name is blank only when both parts are empty or whitespace, e.g. "" and ""
        // give " ", which selects the fallback scanned_user text.
        final String username = model.firstName + " " + model.lastName;
        final TextView nameText = (TextView) ((ViewHolder)holder).mView.findViewById(R.id.user_list_item_text);
        if (StringUtils.isNotBlank(username)) {
            nameText.setText(username);
        }else {
            nameText.setText(mContext.getString(R.string.scanned_user));
        }

        CircularPersonView imageView = (CircularPersonView)((ViewHolder)holder).mView.findViewById(R.id.user_list_item_profile_image);
        imageView.setGenericData(model.imageUrl, username);
        // Placeholder rows, meaning a blank name or the literal last name "Attendee", get an empty
        // data-specific string instead of the name passed just above.
        if (StringUtils.isBlank(username) || "Attendee".equals(model.lastName)) {
            imageView.setDataSpecificString("");
        }

        final TextView descText = (TextView) ((ViewHolder)holder).mView.findViewById(R.id.user_list_item_description);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(model.updatedAt);
        // Statuses 2 and 3 are the ones the view model labels as scanned. Their text is the
        // display time, the ago word, a dash, then the processing label.
        if(model.syncStatus == 2 || model.syncStatus == 3) {
            descText.setText(DateUtils.getDisplayTimeForActivityFeed(cal.getTime()) + " " + mContext.getString(R.string.ago) + " - " + mContext.getString(R.string.processing));
        } else {
            descText.setText(DateUtils.getDisplayTimeForActivityFeed(cal.getTime()) + " " + mContext.getString(R.string.ago));
        }

        // Hide follow button
        ImageButton followButton = (ImageButton) ((ViewHolder)holder).mView.findViewById(R.id.user_list_item_follow_button);
        // Rows are reused, so the button is hidden on every bind.
        followButton.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // Zero until setData supplies a non-null list.
        return (mAttendeeScanViewModel == null) ? 0 : mAttendeeScanViewModel.size();
    }
}
