/*
 * Feeds the scheduled-meetings RecyclerView. Position 0 is a header row, and each later position
 * maps to allMeetings at position minus one. A meeting row shows the date and time in the event's
 * time zone, a status text and coloured dot taken from the first member, and the location. It also
 * shows the requester or the invitee as the title, depending on whether the current user made the
 * request. Tapping a row converts the meeting into a Meeting, logs two metrics and opens
 * MeetingDetailsFragmentActivity.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.Admin;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.model.User;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class ScheduledMeetingsAdapter extends RecyclerView.Adapter<ScheduledMeetingsAdapter.RowHolder> {
    /**
     * PENDING and ACCEPTED are invite-status ids compared against a member's status, while
     * SCHEDULED_TITLE and SCHEDULE are view types. The two pairs share the values 0 and 1 but are
     * used in separate switches.
     */
    public static final int PENDING = 0;
    public static final int ACCEPTED = 1;
    public static final int SCHEDULE = 1;
    public static final int SCHEDULED_TITLE = 0;
    /**
     * Starts empty, so before any data arrives getItemCount returns 1 and only the header is
     * shown. setAllMeetings stores the caller's list reference.
     */
    private List<MeetingModel> allMeetings;
    private LayoutInflater layoutInflater;
    /**
     * Null until setAllMeetings runs, so rows bound before that pass a null zone to DateUtils.
     */
    private String timeZone;
    private Context mContext;

    public ScheduledMeetingsAdapter(Context context) {
        allMeetings = new ArrayList<>();
        mContext = context;
    }

    public void setAllMeetings(List<MeetingModel> meetings) {
        this.allMeetings = meetings;
        // The event time zone is read again from the cloud config each time the data is replaced.
        Admin admin = CloudConfigFileManager.getEventConfig(WelreTorApplication.getInstance());
        timeZone = admin.getTimeZone();
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Created lazily from the first parent. Binding and metric tracking use this inflater's
        // context, and RecyclerView always creates a holder before binding it.
        if (layoutInflater == null) {
            Context context = parent.getContext();
            layoutInflater = LayoutInflater.from(context);
        }
        View inflatedView = null;
        // viewType comes from getItemViewType, which only ever returns 0 for the header or 1 for a
        // meeting row.
        switch (viewType) {
            case SCHEDULED_TITLE:
                inflatedView = layoutInflater.inflate(R.layout.scheduled_meeting_header, parent, false);
                break;
            case SCHEDULE:
                inflatedView = layoutInflater.inflate(R.layout.scheduled_meeting_row, parent, false);
                break;
        }
        return new RowHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The header position yields null, so the header row gets no binding.
        final MeetingModel meetingListItem = getMeeting(position);
        if (meetingListItem != null) {
            //set the date and time text view
            MeetingModel.MeetingTime meetingTime = meetingListItem.getTime();
            // Without a time the date view is not updated. Date, start and end are each formatted
            // in the event time zone and joined by the scheduled_date_time string.
            if (meetingTime != null) {
                String meetingDate = DateUtils.getDateString(DateUtils.DATE_FORMAT.DATE_MONTH_DAY_FORMAT, meetingTime.getStartTime(), timeZone);
                String meetingTimeStart = DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, meetingTime.getStartTime(), timeZone);
                String meetingTimeEnd = DateUtils.getDateString(DateUtils.DATE_FORMAT.TIME_FORMAT, meetingTime.getEndTime(), timeZone);
                String meetingDateTime = layoutInflater.getContext().getString(R.string.scheduled_date_time, meetingDate, meetingTimeStart, meetingTimeEnd);
                holder.mDateTime.setText(meetingDateTime);
            }

            MeetingModel.MeetingMember meetingMember = null;
            List<MeetingModel.MeetingMember> meetingMemberList = meetingListItem.getMembers();

            // The first member is treated as the invitee; both the status colour and the status
            // text come from it.
            if (meetingMemberList != null && !meetingMemberList.isEmpty()) {
                meetingMember = meetingMemberList.get(0);
                if (meetingMember != null) {
                    //set the status for the meeting
                    setMeetingStatusIndicatorColor(holder, meetingMember);
                    int statusId = meetingMember.getInviteStatusID();
                    String meetingMemberId = meetingMember.getMemberID();
                    String meetingStatus = MeetingDetailsFragment.getMeetingStatus(layoutInflater.getContext(), meetingMemberId, statusId);
                    holder.mMeetingStatus.setText(meetingStatus);
                }
            }


            // meetingMember can still be null here. setupMeetingMemberName reads it only when the
            // current user is the requester.
            setupMeetingMemberName(holder, meetingListItem, meetingMember);

            holder.mLocation.setText(meetingListItem.getLocation());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // The Meeting is built once, when the listener is created during binding, not on
                // each click. formMeetingObject reads the first member and the time without null
                // checks.
                Meeting meeting = formMeetingObject(meetingListItem);

                @Override
                public void onClick(View v) {

                    if (meeting != null) {
                        // Metrics are logged before the details activity starts. Passing true
                        // makes that activity add its details fragment from the Meeting.
                        trackMetricOnMeetingListItemClick(meeting.getMeetingID(), meeting.getInviteStatusID(), meeting.getMeetingRequestee().getUserId());
                        Intent meetingDetailsIntent = MeetingDetailsFragmentActivity.createIntent(mContext, meeting, true);
                        mContext.startActivity(meetingDetailsIntent);
                    }
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; every other position is a meeting row.
        if (position == SCHEDULED_TITLE) {
            return SCHEDULED_TITLE;
        }
        return SCHEDULE;
    }

    @Override
    public int getItemCount() {
        // One extra item for the header. Example: 3 meetings give 4 items, and positions 1 to 3
        // map to list indices 0 to 2.
        return allMeetings.size() + 1;
    }

    static class RowHolder extends RecyclerView.ViewHolder {
        TextView mMeetingTitle;
        TextView mDateTime;
        TextView mLocation;
        TextView mMeetingStatus;
        ImageView mStatusIndicatorIcon;
        TextView mNumScheduled;

        /**
         * Both layouts go through the same lookups, and findViewById returns null for any id
         * missing from the inflated layout.
         */
        public RowHolder(View itemView) {
            super(itemView);
            mMeetingTitle = (TextView) itemView.findViewById(R.id.meeting_title);
            mDateTime = (TextView) itemView.findViewById(R.id.date_time);
            mLocation = (TextView) itemView.findViewById(R.id.location);
            mMeetingStatus = (TextView) itemView.findViewById(R.id.meeting_status);
            mStatusIndicatorIcon = (ImageView) itemView.findViewById(R.id.status_indicator_icon);
            mNumScheduled = (TextView) itemView.findViewById(R.id.num_scheduled);

        }
    }


    private void setupMeetingMemberName(RowHolder holder, MeetingModel meetingListItem, MeetingModel.MeetingMember meetingMember) {
        //Requestor/Requestee
        String currentUserId = StateManager.getUserId(mContext);
        String meetingMemberDetails;
        // If the current user is not the requester, the row names the requester. Otherwise it
        // names the first member, the person the user invited.
        if (!currentUserId.equals(meetingListItem.getRequesterID())) {//You are not the requestor, so show the requestor details
            meetingMemberDetails = createMeetingDisplayName(meetingListItem.getRequesterFirstName(), meetingListItem.getRequesterLastName(), meetingListItem.getRequesterCompany());
        } else {
            meetingMemberDetails = createMeetingDisplayName(meetingMember.getFirstName(), meetingMember.getLastName(), meetingMember.getCompany());
        }
        holder.mMeetingTitle.setText(meetingMemberDetails);
    }

    @Nullable
    private String createMeetingDisplayName(String firstName, String lastName, String companyName) {
        StringBuilder nameBuilder = new StringBuilder();
        if (StringUtils.isNotBlank(firstName)) {
            nameBuilder.append(firstName).append(" ").append(lastName);
        } else {
            nameBuilder.append(lastName);
        }
        if (StringUtils.isNotBlank(nameBuilder.toString()) && StringUtils.isNotBlank(companyName)) {
            nameBuilder.append(" ").append(mContext.getString(R.string.from).toLowerCase()).append(" ").append(companyName);
        }
        return nameBuilder.toString();
    }

    private MeetingModel getMeeting(int position) {
        // Position 0 is the header; shifting by one aligns the rest with the list.
        if (position == 0) {
            return null;
        }
        return allMeetings.get(position - 1);
    }

    /**
     * Copies a list item into the Meeting that the details screen takes. The requester fields and
     * the first member become the requestor and requestee users.
     */
    private Meeting formMeetingObject(@NonNull MeetingModel meetingListItem) {
        Meeting meeting = new Meeting();
        meeting.setMeetingID(meetingListItem.getMeetingID());

        //requestor
        User requesterUser = formMeetingUserObject(meetingListItem.getRequesterID(), meetingListItem.getRequesterFirstName(), meetingListItem.getRequesterLastName(), meetingListItem.getRequesterImageURL(), meetingListItem.getRequesterTitle(), meetingListItem.getRequesterCompany());
        meeting.setMeetingRequestor(requesterUser);

        //requestee
        MeetingModel.MeetingMember inviteeMember = meetingListItem.getMembers().get(0);
        User requesteeUser = formMeetingUserObject(inviteeMember.getMemberID(), inviteeMember.getFirstName(), inviteeMember.getLastName(),
                inviteeMember.getImageURL(), inviteeMember.getTitle(), inviteeMember.getCompany());
        meeting.setMeetingRequestee(requesteeUser);
        meeting.setInviteStatusID(inviteeMember.getInviteStatusID());
        //day time and location
        meeting.setDay(meetingListItem.getTime().getStartTime());
        meeting.setTime(meetingListItem.getTime().getStartTime());
        meeting.setEndTime(meetingListItem.getTime().getEndTime());
        meeting.setLocation(meetingListItem.getLocation());
        meeting.setReason(meetingListItem.getDescription());
        return meeting;
    }

    private void setMeetingStatusIndicatorColor(@NonNull RowHolder rowHolder, @NonNull MeetingModel.MeetingMember meetingMember) {
        String currentUserId = StateManager.getUserId(mContext);
        int status = meetingMember.getInviteStatusID();
        String meetingMemberId = meetingMember.getMemberID();
        // Pending meetings where the current user is the invitee get a distinct color
        GradientDrawable statusIcon = (GradientDrawable) rowHolder.mStatusIndicatorIcon.getDrawable().mutate();
        // Statuses other than PENDING and ACCEPTED leave the dot's existing colour unchanged.
        switch (status) {
            case PENDING:
                // Orange marks a pending invite the current user must answer; gray marks one
                // waiting on the other side.
                if (StringUtils.isNotBlank(meetingMemberId) && currentUserId.equals(meetingMemberId)) {
                    statusIcon.setColor(mContext.getResources().getColor(android.R.color.holo_orange_dark));
                } else {
                    statusIcon.setColor(mContext.getResources().getColor(R.color.dark_gray_text_color));
                }
                break;
            case ACCEPTED:
                statusIcon.setColor(mContext.getResources().getColor(android.R.color.holo_green_dark));
                break;
        }
        rowHolder.mStatusIndicatorIcon.setImageDrawable(statusIcon);
    }

    private void trackMetricOnMeetingListItemClick(String meetingID, int meetingStatusID, String meetingUserId) {
        String currentUserId = StateManager.getUserId(layoutInflater.getContext());
        String meetingStatus = null;
        // Uses the same pending split as the indicator colour. Any other status leaves
        // meetingStatus null in the metadata.
        switch (meetingStatusID) {
            case PENDING:
                if (StringUtils.isNotBlank(meetingUserId) && currentUserId.equals(meetingUserId)) {
                    meetingStatus = "pendingYourResponse";
                } else {
                    meetingStatus = "pendingTheirResponse";
                }
                break;
            case ACCEPTED:
                meetingStatus = "confirmed";
                break;
        }

        // Track the tap on the list item as an action.
        MetricBuilder.create().setMetricType("action").setIdentifier("meetingDetailsSetButton")
                .addMetadata("MeetingId", meetingID).addMetadata("MeetingStatus", meetingStatus)
                .track();

        // Track the view of the meeting details.
        MetricBuilder.create().setMetricType("view").setIdentifier("meetingDetailsSet")
                .addMetadata("MeetingId", meetingID).addMetadata("MeetingStatus", meetingStatus).track();
    }

    private User formMeetingUserObject(String userId, String fName, String lName, String imageUrl, String title, String company) {

        // The factory result is then filled again with names, id, title and company through the
        // setters.
        User meetingUser = User.createUserForCircularPersonView(userId, fName, lName, imageUrl, null);
        meetingUser.setFirstName(fName);
        meetingUser.setLastName(lName);
        meetingUser.setUserId(userId);
        meetingUser.setTitle(title);
        meetingUser.setCompany(company);
        return meetingUser;
    }
}
