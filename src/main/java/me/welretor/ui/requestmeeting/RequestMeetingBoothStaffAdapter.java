/*
 * Backs the booth-staff picker list: row 0 is a fixed choose-staff entry with an icon, and each
 * later row shows one staff member. Tapping a row logs a metric for a concrete staff member. It
 * then posts a REQUESTEE_EVENT on the default EventBus carrying the chosen user, or null for row
 * 0.
 */
package me.welretor.ui.requestmeeting;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.events.RequestMeetingEvent;
import me.welretor.model.User;
import me.welretor.views.CircularPersonView;

public class RequestMeetingBoothStaffAdapter extends RecyclerView.Adapter<RequestMeetingBoothStaffAdapter.RowHolder> {

    private LayoutInflater mLayoutInflater;
    /**
     * Starts empty so getItemCount returns 1, just the fixed row, before a list is set.
     */
    private List<User> mBoothStaffList = new ArrayList<>();

    /**
     * Keeps the given list reference and redraws every row.
     */
    public void setBoothStaffList(List<User> boothStaffList) {
        mBoothStaffList = boothStaffList;
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created once from the first parent and reused, including by onBindViewHolder for
        // drawables and strings.
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }

        View inflatedView = mLayoutInflater.inflate(R.layout.request_people_row, parent, false);
        RowHolder rowHolder = new RowHolder(inflatedView);
        return rowHolder;
    }

    @Override
    public void onBindViewHolder(final RowHolder holder, int position) {
        // Row 0 has no backing user, so it shows the icon and fixed text instead of a portrait.
        if (position == 0) {
            holder.mIcon.setVisibility(View.VISIBLE);
            holder.mUserImage.setVisibility(View.GONE);
            holder.mIcon.setBackgroundDrawable(mLayoutInflater.getContext().getResources().getDrawable(R.drawable.userplus));
            holder.mName.setText(mLayoutInflater.getContext().getString(R.string.choose_booth_staff));
            holder.mTitle.setText(mLayoutInflater.getContext().getString(R.string.pick_staff_member));

        } else {
            User user = getBoothStaff(position);
            holder.mIcon.setVisibility(View.GONE);
            holder.mUserImage.setVisibility(View.VISIBLE);
            holder.mUserImage.setUserData(user, 1, null);
            holder.mName.setText(user.getName());
            holder.mTitle.setText(user.getTitle());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time rather than the bound position, since the
                // holder's position may have changed after binding.
                int selectedWhomPosition = holder.getAdapterPosition();
                User whom = getBoothStaff(selectedWhomPosition);
                trackMetricBoothStaffPreference(whom);
                EventBus.getDefault().post(new RequestMeetingEvent<User>(new RequestMeetingRow<User>(whom), RequestMeetingEvent.REQUESTEE_EVENT));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mBoothStaffList.size() + 1; //add one row for choosing no specific staff member
    }

    /**
     * Shifts by one past the fixed row: with three staff there are four rows, and position 2
     * returns list entry 1; position 0 returns null.
     */
    protected User getBoothStaff(int index) {
        if (index == 0) {
            return null;//first row - not explicit user
        } else {
            return mBoothStaffList.get(index-1);
        }
    }

    private void trackMetricBoothStaffPreference(User preferredBoothStaff) {
        // Skips the metric for the null, no-specific-staff choice.
        if (preferredBoothStaff != null) {
            MetricBuilder.create().setMetricType("action")
                    .setIdentifier("meetingBoothStaffDetailButton")
                    .addMetadata("UserId", preferredBoothStaff.getUserId())
                    .track();
        }
    }

    // Row Holder
    static class RowHolder extends RecyclerView.ViewHolder {
        /**
         * Holds both a portrait view and an icon; binding makes exactly one of them visible per
         * row.
         */
        CircularPersonView mUserImage;
        ImageView mIcon;
        TextView mName;
        TextView mTitle;

        public RowHolder(View itemView) {
            super(itemView);
            mUserImage = (CircularPersonView) itemView.findViewById(R.id.user_image);
            mIcon = (ImageView) itemView.findViewById(R.id.icon);
            mName = (TextView) itemView.findViewById(R.id.name);
            mTitle = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
