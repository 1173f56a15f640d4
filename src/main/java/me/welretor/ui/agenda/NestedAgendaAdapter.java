/*
 * Binds a list of AgendaViewModel rows into a RecyclerView, drawing each row as a date section
 * header, a session item or a meeting card. getItemViewType picks the layout per row: rows whose
 * type is 1 become date headers, and every other row uses the nested card layout or the simple
 * list layout, chosen once by the hasMicroSessions flag given to the constructor. onBindViewHolder
 * fills one shared ViewHolder shape, setting visibility and colors on every bind because recycled
 * holders may last have shown a different kind of row. Tapping a row records an analytics metric
 * and then opens the item or meeting details screen. setViewTrackerConstant has to run before
 * holders are created, since each holder copies the value into its bookmark button only when it is
 * built.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.ui.meetings.MeetingDetailsFragment;
import me.welretor.ui.meetings.MeetingDetailsFragmentActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * Every row maps to one of three view types, and all three layouts share a single ViewHolder whose
 * lookups leave a field null when the inflated layout lacks that view id.
 */
public class NestedAgendaAdapter extends RecyclerView.Adapter<NestedAgendaAdapter.ViewHolder> {

    public static final String TAG = LogUtils.getTag(NestedAgendaAdapter.class);
    /**
     * View-type constants returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    protected static final int SIMPLE_AGENDA = 0;
    protected static final int NESTED_AGENDA = 1;
    protected static final int DATE_ITEM = 2;
    private Context mContext;

    /**
     * Backing list for all positions; it is read directly in bind, in getItemViewType and in the
     * click listener, so it must not change without a matching notify call.
     */
    protected List<AgendaViewModel> mAgendaViewModels;

    /**
     * The reluctant ".*?" stops at the first closing bracket, so "<IMG src=a><b>x</b>" matches
     * only "<IMG src=a>"; the case-insensitive flag also catches upper-case tags.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img.*?>", Pattern.CASE_INSENSITIVE);
    /**
     * When this is null, bind falls back to the add_to_agenda and added_to_agenda drawables.
     */
    private Drawable mBookmarkDrawable;
    /**
     * Fixed for the adapter's lifetime: true sends every non-date row to the nested card layout,
     * false to the simple list layout.
     */
    protected boolean mHasMicroSessions;
    /**
     * Used as the "View" metadata on item-click metrics; when empty, trackItemClick records
     * nothing.
     */
    private String mViewTrackerConstant;
    /**
     * When true, setLocationText hides the location line for every item row.
     */
    private boolean isLocationMode;

    public NestedAgendaAdapter(Context context, Drawable bookmarkDrawable, boolean hasMicroSessions, boolean isLocationMode) {
        mContext = context;
        this.isLocationMode = isLocationMode;
        WelreTorApplication.getInstance().inject(this);
        mBookmarkDrawable = bookmarkDrawable;
        mHasMicroSessions = hasMicroSessions;
    }

    /**
     * A null list skips the notify call; getItemCount treats null as zero rows.
     */
    public void setData(List<AgendaViewModel> agendaViewModels) {
        mAgendaViewModels = agendaViewModels;
        if (agendaViewModels != null) {
            notifyDataSetChanged();
        }
    }

    public void setViewTrackerConstant(String viewTrackerConstant) {
        this.mViewTrackerConstant = viewTrackerConstant;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;
        // getItemViewType only ever returns these three constants, so the default branch is not
        // reached through this adapter's own type lookup.
        switch (viewType) {
            case SIMPLE_AGENDA:
                View simple_agenda_card = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.agenda_list_item, parent, false);
                holder = new ViewHolder(simple_agenda_card);
                break;
            case NESTED_AGENDA:
                View nested_agenda_card = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.agenda_card_layout, parent, false);
                holder = new ViewHolder(nested_agenda_card);
                break;
            case DATE_ITEM:
                View date_card = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.date_section_header_layouts, parent, false);
                holder = new ViewHolder(date_card);
                break;
            default:
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Holders are recycled, so every view this method touches must be set explicitly on both
        // sides of each condition, or a previous row's state would show through.
        AgendaViewModel agendaViewModel = mAgendaViewModels.get(position);
        Item item = agendaViewModel.item;
        // Date headers only set their label; their layout has none of the item or meeting views.
        if (holder.getItemViewType() == DATE_ITEM) {
            holder.dateHeaderText.setText(agendaViewModel.dayString);
        } else {
            if (item != null) {
                // The simple layout serves both item and meeting rows, so the meeting-only views
                // are hidden before an item is drawn into it.
                if (holder.getItemViewType() == SIMPLE_AGENDA ) {
                    holder.meetingHeader.setVisibility(View.GONE);
                    holder.meetingDescription.setVisibility(View.GONE);
                    holder.meetingStatus.setVisibility(View.GONE);
                    holder.meetingAction.setVisibility(View.GONE);
                }

                // The waitlist label is driven by the user-context cache keyed on the item id, not
                // by the view model.
                boolean isWaitlisted = UserContextCacheImpl.getInstance().isWaitlisted(item.getId());

                holder.waitlistTextView.setVisibility(isWaitlisted ? View.VISIBLE : View.GONE);
                holder.bookmarkButton.setData(item, mBookmarkDrawable);

                // Without a custom drawable, fall back to the default bookmark drawables.
                if (mBookmarkDrawable == null) {
                    holder.bookmarkButton
                            .setDrawables(R.drawable.add_to_agenda, R.drawable.added_to_agenda);
                }

                holder.bookmarkButton.setVisibility(View.VISIBLE);

                holder.titleTextView.setText(item.getName());
                holder.titleTextView.setVisibility(View.VISIBLE);

                // StringUtils.split returns null for a null string, which the null check below
                // handles. For "#FF0000,#00FF00" two child views with weight 1 and height 0 are
                // added, so each fills half of the indicator strip.
                String[] colors = StringUtils.split(item.getColors(), ",");
                Date endDate = item.getEndDate();
                Date startDate = item.getStartDate();

                // Cleared first so a recycled holder does not pile new color strips onto the
                // previous row's ones.
                holder.colorIndicator.removeAllViews();
                if (colors != null && colors.length > 0) {
                    for (String color : colors) {
                        try {
                            View colorView = new View(mContext);
                            colorView.setBackgroundColor(Color.parseColor(color));
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
                            holder.colorIndicator.addView(colorView, params);
                        } catch (Exception e) {
                            DDLog.e(DDLog.DEFAULT_TAG,e.getMessage(), e);
                        }
                    }
                }

                // timeText stays null when either date is missing, which later hides the time view
                // in both layouts instead of leaving a recycled row's text visible.
                String timeText = null;
                boolean isInPast = false;
                if (endDate != null && startDate != null) {
                    isInPast = DateUtils.isInPast(endDate);
                    // Upcoming items show their start-to-end period in the event's configured time
                    // zone; past items show a friendly form of the end time and get the grey title
                    // color.
                    if (!isInPast) {
                        holder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                        holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.light_gray_text_color));
                        timeText = DateUtils.getPeriod(startDate, endDate, CloudConfigFileManager.getEventConfig(mContext).getTimeZone());
                        holder.timeTextView.setText(timeText);
                    } else {
                        timeText = DateUtils.getFriendlyTime(endDate);
                        holder.timeTextView.setText(timeText);
                        holder.titleTextView.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                    }
                }
                setLocationText(holder, item, isInPast);
                if (holder.getItemViewType() == NESTED_AGENDA) {
                    if (StringUtils.isNotBlank(timeText)) {
                        // The nested card always uses the light grey time color, overriding
                        // nothing set above for past items since that branch leaves the time color
                        // unchanged.
                        holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.light_gray_text_color));
                        holder.timeLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeLinearLayout.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(item.getDescription())) {
                        holder.descriptionTextView.setVisibility(View.VISIBLE);
                        String description = item.getDescription();
                        // Image tags are removed first, then Html.fromHtml parses the rest and
                        // toString keeps only the text, so "<b>Intro</b><img src=x>" becomes
                        // "Intro".
                        description = Html.fromHtml(IMG_PATTERN.matcher(description).replaceAll("")).toString();
                        holder.descriptionTextView.setText(description);
                    } else {
                        holder.descriptionTextView.setVisibility(View.GONE);
                    }

                    // The count is passed twice: once to choose the plural form and once as the
                    // format argument, so 3 picks the plural form and shows 3.
                    if (agendaViewModel.microSessionsCount != 0) {
                        holder.viewDetailsLink.setVisibility(View.VISIBLE);
                        holder.microssesionTextView.setVisibility(View.VISIBLE);
                        holder.microssesionTextView.setText(mContext.getResources().getQuantityString(R.plurals.microSessions, agendaViewModel.microSessionsCount, agendaViewModel.microSessionsCount));
                    } else {
                        holder.viewDetailsLink.setVisibility(View.GONE);
                        holder.microssesionTextView.setVisibility(View.GONE);
                    }
                    holder.viewDetailsTextView.setTextColor(UIUtils.getPrimaryColor(mContext));

                } else if (holder.getItemViewType() == SIMPLE_AGENDA) {
                    // The simple layout colors the time text itself, grey for upcoming and the
                    // border color for past items.
                    if (!isInPast) {
                        holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.light_gray_text_color));
                    } else {
                        holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                    }
                    setLocationText(holder, item, isInPast);
                    if (StringUtils.isNotBlank(timeText)) {
                        holder.timeTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeTextView.setVisibility(View.GONE);
                    }
                }
            } else if (agendaViewModel.meeting != null && holder.getItemViewType() != NESTED_AGENDA) {
                MeetingModel meeting = agendaViewModel.meeting;
                // Item-only views are hidden and meeting views made visible on every bind, which
                // also restores the company line that an earlier row may have hidden.
                holder.waitlistTextView.setVisibility(View.GONE);
                holder.bookmarkButton.setVisibility(View.GONE);
                holder.titleTextView.setVisibility(View.GONE);

                holder.meetingHeader.setVisibility(View.VISIBLE);
                holder.meetingUserProfilePic.setVisibility(View.VISIBLE);
                holder.meetingUserName.setVisibility(View.VISIBLE);
                holder.meetingUserCompany.setVisibility(View.VISIBLE);
                holder.meetingDescription.setVisibility(View.VISIBLE);
                holder.meetingStatus.setVisibility(View.VISIBLE);

                MeetingModel.MeetingMember meetingMember = null;
                // Only the first member is used, both for the displayed person and for the status
                // below; an empty or null member list leaves meetingMember null.
                if (meeting.getMembers() != null && !meeting.getMembers().isEmpty()) {
                    meetingMember = meeting.getMembers().get(0);
                }

                //Set the profile data.
                String currentUserId = StateManager.getUserId(mContext);
                // When the current user is the requester and a member exists, the card shows that
                // member; in every other case it shows the requester.
                if (currentUserId.equals(meeting.getRequesterID()) && meetingMember != null) {
                    String meetingMemberName = meetingMember.getFirstName() + " " + meetingMember.getLastName();
                    holder.meetingUserProfilePic.setGenericData(meetingMember.getImageURL(), meetingMemberName);
                    holder.meetingUserName.setText(meetingMemberName);
                    if (StringUtils.isNotEmpty(meetingMember.getCompany())) {
                        holder.meetingUserCompany.setText(meetingMember.getCompany());
                    } else {
                        holder.meetingUserCompany.setVisibility(View.GONE);
                    }
                } else {
                    String meetingMemberName = meeting.getRequesterFirstName() + " " + meeting.getRequesterLastName();
                    holder.meetingUserProfilePic.setGenericData(meeting.getRequesterImageURL(), meetingMemberName);
                    holder.meetingUserName.setText(meetingMemberName);
                    if (StringUtils.isNotEmpty(meeting.getRequesterCompany())) {
                        holder.meetingUserCompany.setText(meeting.getRequesterCompany());
                    } else {
                        holder.meetingUserCompany.setVisibility(View.GONE);
                    }
                }

                // With no member, meetingStatusText stays null, the status line keeps whatever
                // text it had, and the action label is hidden below.
                String meetingStatusText = null;
                // Set the meeting status
                if (meetingMember != null) {
                    int statusId = meetingMember.getInviteStatusID();
                    String meetingMemberId = meetingMember.getMemberID();
                    meetingStatusText = MeetingDetailsFragment.getMeetingStatus(mContext, meetingMemberId, statusId);
                    String statusText = mContext.getResources().getString(R.string.meeting_status) + ": " + meetingStatusText;
                    holder.meetingStatus.setText(statusText);
                }

                // The action prompt appears only when the computed status equals the
                // pending-status string, compared ignoring case.
                if (StringUtils.isNotEmpty(meetingStatusText) && StringUtils.equalsIgnoreCase(meetingStatusText, mContext.getString(R.string.your_pending_meeting_status))) {
                    holder.meetingAction.setText(mContext.getResources().getString(R.string.meeting_action));
                    holder.meetingAction.setTextColor(UIUtils.getPrimaryColor(mContext));
                    holder.meetingAction.setVisibility(View.VISIBLE);
                } else {
                    holder.meetingAction.setVisibility(View.GONE);
                }

                String timeText = null;
                boolean isInPast = false;
                Date endDate = meeting.getTime().getEndTime();
                Date startDate = meeting.getTime().getStartTime();

                // Same period-or-friendly-time rule as item rows, but the time color is set later,
                // inside the simple-layout block.
                if (endDate != null && startDate != null) {
                    isInPast = DateUtils.isInPast(endDate);
                    if (!isInPast) {
                        timeText = DateUtils.getPeriod(startDate, endDate, CloudConfigFileManager.getEventConfig(mContext).getTimeZone());
                        holder.timeTextView.setText(timeText);
                    } else {
                        timeText = DateUtils.getFriendlyTime(endDate);
                        holder.timeTextView.setText(timeText);
                    }
                }

                // Set meeting location
                if (StringUtils.isNotBlank(meeting.getLocation())) {
                    holder.locationTextView.setVisibility(View.VISIBLE);
                    String meetingLocation = mContext.getResources().getString(R.string.location) + ": " + meeting.getLocation();
                    holder.locationTextView.setText(meetingLocation);
                }
                // Set description, if in past, grey out the details
                if (holder.getItemViewType() == SIMPLE_AGENDA) {
                    if (!isInPast) {
                        holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                        holder.meetingDescription.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                        holder.meetingStatus.setTextColor(mContext.getResources().getColor(R.color.dark_text_color));
                        holder.meetingAction.setTextColor(UIUtils.getPrimaryColor(mContext));
                    } else {
                        holder.timeTextView.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                        holder.meetingDescription.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                        holder.meetingStatus.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                        holder.meetingAction.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                    }

                    // Sets location visibility on both sides, so a recycled row with no meeting
                    // location does not keep the previous row's line.
                    if (StringUtils.isBlank(meeting.getLocation())) {
                        holder.locationTextView.setVisibility(View.GONE);
                    } else {
                        holder.locationTextView.setVisibility(View.VISIBLE);
                    }

                    if (StringUtils.isNotBlank(timeText)) {
                        holder.timeTextView.setVisibility(View.VISIBLE);
                    } else {
                        holder.timeTextView.setVisibility(View.GONE);
                    }

                    if (StringUtils.isNotEmpty(meeting.getDescription())) {
                        holder.meetingDescription.setText(meeting.getDescription());
                    } else {
                        // The description view was made visible earlier in this bind, so it is
                        // hidden again here when there is no text.
                        holder.meetingDescription.setVisibility(View.GONE);
                    }

                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Example: type 1 gives DATE_ITEM; any other type gives NESTED_AGENDA when
        // mHasMicroSessions is true and SIMPLE_AGENDA otherwise.
        return mAgendaViewModels.get(position).type == 1 ? DATE_ITEM :
                mHasMicroSessions ? NESTED_AGENDA : SIMPLE_AGENDA;
    }

    /**
     * Return the size of your dataset (invoked by the layout manager)
     */
    @Override
    public int getItemCount() {
        return mAgendaViewModels == null ? 0 : mAgendaViewModels.size();
    }

    /**
     * Looks up every view any of the three layouts may hold; fields for views absent from the
     * inflated layout stay null, so bind code only touches the fields that its view type provides.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView waitlistTextView;
        TextView titleTextView;
        TextView timeTextView;
        TextView locationTextView;
        TextView descriptionTextView;
        TextView microssesionTextView;
        TextView viewDetailsTextView;
        TextView dateHeaderText;
        TextView viewDetailsLink;
        LinearLayout colorIndicator;
        BookmarkButton bookmarkButton;
        View timeLinearLayout;
        CircularPersonView meetingUserProfilePic;
        TextView meetingUserName;
        TextView meetingUserCompany;
        TextView meetingDescription;
        TextView meetingStatus;
        TextView meetingAction;
        View meetingHeader;


        public ViewHolder(final View v) {
            super(v);
            waitlistTextView = (TextView) v.findViewById(R.id.agenda_list_item_waitlist_text);
            titleTextView = (TextView) v.findViewById(R.id.agenda_list_item_title_text);
            timeTextView = (TextView) v.findViewById(R.id.agenda_list_item_time_text);
            locationTextView = (TextView) v.findViewById(R.id.agenda_list_item_location_text);
            bookmarkButton = (BookmarkButton) v.findViewById(R.id.agenda_list_bookmark_button);
            // The date header layout has no bookmark button, hence the null check. The tracker
            // constant is copied now, so changing it later does not reach buttons already created.
            if (bookmarkButton != null) {
                bookmarkButton.setViewTrackerConstant(mViewTrackerConstant);
            }
            colorIndicator = (LinearLayout) v.findViewById(R.id.agenda_list_item_side_indicator);
            descriptionTextView = (TextView) v.findViewById(R.id.description_text_view);
            microssesionTextView = (TextView) v.findViewById(R.id.microsession_count_text_view);
            viewDetailsTextView = (TextView) v.findViewById(R.id.see_details_text_view);
            timeLinearLayout = v.findViewById(R.id.agenda_time_linear_layout);

            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns -1 when the holder is no longer bound to a
                    // position, for example during a removal, and the range check drops such
                    // clicks.
                    int position = getAdapterPosition();
                    if (position >= 0 && position < mAgendaViewModels.size()) {
                        startItemOnClickActivity(mAgendaViewModels.get(position), mContext);
                    }
                }
            });

            dateHeaderText = (TextView) v.findViewById(R.id.date_text);
            viewDetailsLink = (TextView) v.findViewById(R.id.see_details_text_view);
            meetingUserProfilePic = (CircularPersonView) v.findViewById(R.id.meeting_user_profile_pic);
            meetingUserName = (TextView) v.findViewById(R.id.meeting_user_name);
            meetingUserCompany = (TextView) v.findViewById(R.id.meeting_user_company);
            meetingDescription = (TextView) v.findViewById(R.id.meeting_description);
            meetingStatus = (TextView) v.findViewById(R.id.meeting_status);
            meetingAction = (TextView) v.findViewById(R.id.meeting_action);
            meetingHeader = v.findViewById(R.id.meeting_header);
        }
    }

    /**
     * Location text wins over the booth identifier. Plain location text has its compound drawables
     * cleared, while a booth identifier gets a map-pin icon tinted to match its text color: the
     * border color for past items and light grey otherwise.
     */
    private void setLocationText(ViewHolder viewHolder, Item item, boolean isInPast) {
        if (isLocationMode) {
            viewHolder.locationTextView.setVisibility(View.GONE);
        } else {
            if (StringUtils.isNotBlank(item.getLocation())) {
                viewHolder.locationTextView.setVisibility(View.VISIBLE);
                viewHolder.locationTextView.setText(item.getLocation());
                viewHolder.locationTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (StringUtils.isNotBlank(item.getBoothIdentifier())) {
                viewHolder.locationTextView.setVisibility(View.VISIBLE);
                viewHolder.locationTextView.setText(item.getBoothIdentifier());

                if (isInPast) {
                    viewHolder.locationTextView.setTextColor(mContext.getResources().getColor(R.color.feed_target_background_border));
                    viewHolder.locationTextView.setCompoundDrawablesWithIntrinsicBounds(UIUtils.colorImageDrawables(R.drawable.ic_maps_place, mContext, mContext.getResources().getColor(R.color.feed_target_background_border)), null, null, null);
                } else {
                    viewHolder.locationTextView.setTextColor(mContext.getResources().getColor(R.color.light_gray_text_color));
                    viewHolder.locationTextView.setCompoundDrawablesWithIntrinsicBounds(UIUtils.colorImageDrawables(R.drawable.ic_maps_place, mContext, mContext.getResources().getColor(R.color.light_gray_text_color)), null, null, null);
                }
            } else {
                viewHolder.locationTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Item rows take precedence over meeting rows; a row carrying neither opens nothing. In both
     * cases the metric is recorded before the activity starts.
     */
    private void startItemOnClickActivity(AgendaViewModel agendaViewModel, Context context) {
        if(agendaViewModel.item != null) {
            Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(agendaViewModel.item.getId(), context);
            trackItemClick(agendaViewModel.item);
            context.startActivity(intent);
        } else if(agendaViewModel.meeting != null) {
            trackRespondToInviteMetric(agendaViewModel.meeting);
            // The view model's MeetingModel is turned into a Meeting object before being passed to
            // the details screen intent.
            Meeting meeting = Meeting.formMeetingObject(agendaViewModel.meeting);
            Intent meetingDetailsIntent = MeetingDetailsFragmentActivity.createIntent(mContext, meeting, true);
            mContext.startActivity(meetingDetailsIntent);
        }
    }

    /**
     * Records which meeting was opened from the agenda and the first member's invite status, or
     * null status when the meeting has no members.
     */
    private void trackRespondToInviteMetric(MeetingModel meetingModel) {
        // TRACKING
        int meetingID = 0;
        try{
            // A non-numeric id such as "abc" is logged and the metric is still sent with meeting
            // id 0.
            meetingID = Integer.parseInt(meetingModel.getMeetingID());
        } catch (NumberFormatException e) {
            DDLog.e(TAG, "Problems parsing " + meetingModel.getMeetingID());
        }
        String meetingStatusText = null;

        MeetingModel.MeetingMember meetingMember = null;
        if (meetingModel.getMembers() != null && !meetingModel.getMembers().isEmpty()) {
            meetingMember = meetingModel.getMembers().get(0);
            int statusId = meetingMember.getInviteStatusID();
            String meetingMemberId = meetingMember.getMemberID();
            meetingStatusText = MeetingDetailsFragment.getMeetingStatus(mContext, meetingMemberId, statusId);
        }

        MetricBuilder.create("action", "meetingDetailsSetButton").addMetadata("View", "agenda").addMetadata("MeetingId", meetingID).addMetadata("MeetingStatus", meetingStatusText).track();
    }

    /**
     * Nothing is recorded when no tracker constant was set for this adapter.
     */
    private void trackItemClick(Item item) {
        if (StringUtils.isNotEmpty(mViewTrackerConstant)) {
            MetricBuilder mMetricBuilder = MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("itemButton")
                    .addMetadata("ItemId", item.getId())
                    .addMetadata("View", mViewTrackerConstant);

            // An algorithm id of -1 is left out of the metric; any other value is added as
            // AlgorithmId.
            if (item.getAlgorithmId() != -1) {
                mMetricBuilder.addMetadata("AlgorithmId", item.getAlgorithmId());
            }

            // The header id is added only when non-empty, so rows without one send just the item
            // id and view.
            if (StringUtils.isNotEmpty(item.getHeaderId())) {
                mMetricBuilder.addMetadata("HeaderId", item.getHeaderId());
            }

            mMetricBuilder.track();
        }
    }
}
