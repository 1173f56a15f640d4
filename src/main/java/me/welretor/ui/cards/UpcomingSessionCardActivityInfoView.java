/*
 * Renders an activity-feed card for an upcoming session. It shows the start time in the event time
 * zone, an optional location, the name in the primary colour, and an attendee count with a face
 * pile when there are attendees. Each render logs an impression metric with the session id.
 * Tapping anywhere on the card logs an action metric and opens the item details screen for that
 * session.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.agenda.UpcomingSessions;
import me.welretor.ui.agenda.details.view.HorizontalPersonListView;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.activityfeed.ActivityInfoView;

import org.apache.commons.lang3.StringUtils;

public class UpcomingSessionCardActivityInfoView extends ActivityInfoView {
	private Context mContext;
	/**
	 * One formatter shared by every instance. Once a render sets the event time zone it stays set
	 * for later renders and other cards. Times look like 9:05 AM.
	 */
	private static final DateFormat DATE_FORMAT = new SimpleDateFormat("h:mm a");

	@InjectView(R.id.upcoming_session_attending_container)
	ViewGroup mSessionAttendingContainer;
	
	@InjectView(R.id.upcoming_session_time)
	TextView mSessionTime;

	@InjectView(R.id.upcoming_session_location)
	TextView mSessionLocation;

	@InjectView(R.id.upcoming_session_name)
	TextView mSessionName;

	@InjectView(R.id.upcoming_session_attending_textview)
	TextView mSessionAttendingCount;
	
	@InjectView(R.id.upcoming_session_facepile)
	HorizontalPersonListView mSessionFacepile;
	

	public UpcomingSessionCardActivityInfoView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void renderSingleItem(final ActivityFeedItem activityFeedItem) {
		ButterKnife.inject(this);
		if (activityFeedItem != null
				&& activityFeedItem.getActivityContext() != null) {
			String timezone = CloudConfigFileManager
					.getEventConfig(mContext).getTimeZone();
			// With no configured time zone the formatter keeps the zone it already had, which is
			// the device default until one is set.
			if (!StringUtils.isEmpty(timezone)) {
				DATE_FORMAT.setTimeZone(TimeZone.getTimeZone(timezone));
			}

			final UpcomingSessions session = activityFeedItem
					.getActivityContext().getFavorite();
			
			MetricBuilder.create().setMetricType("impression").setIdentifier("upcomingSession")
			.addMetadata("ItemId", session.getId()).track();
			
			mSessionTime
					.setText(getResources().getString(R.string.starting_at_,
							DATE_FORMAT.format(session.getStartTime())));
			if (StringUtils.isNotBlank(session.getLocation())) {
				mSessionLocation.setVisibility(View.VISIBLE);
				mSessionLocation.setText(getResources().getString(
						R.string.where_, session.getLocation()));
			} else {
				mSessionLocation.setVisibility(View.GONE);
			}
			mSessionName.setText(session.getName());
			mSessionName.setTextColor(UIUtils.getPrimaryColor(mContext));

			// Needs both a positive count and a non-empty attendee list. A count of 4 with an
			// empty list hides the whole attending row.
			if (session.getAttendingCount() > 0 && !session.getAttendees().isEmpty()) {
				mSessionAttendingContainer.setVisibility(View.VISIBLE);

				String attendingText = getResources().getString(
						R.string.x_attending, session.getAttendingCount());
				mSessionAttendingCount.setText(attendingText);

				mSessionFacepile.bindData(session.getAttendees(),mViewTrackerConstant);
			} else {
				mSessionAttendingContainer.setVisibility(View.GONE);
			}
			
			OnClickListener onClickListener = new View.OnClickListener() {
				// The listener keeps its own reference to the session, so a tap uses the session
				// from the render that created it. A later render replaces the listener through
				// setOnClickListener.
				private UpcomingSessions upcomingSession = session;
				@Override
				public void onClick(View view) {
					Intent intent = ItemDetailsFragmentActivity
							.createItemDetailsIntent(upcomingSession.getId(),
									mContext);
					
					MetricBuilder.create().setMetricType("action")
					.setIdentifier("upcomingSessionButton")
					.addMetadata("ItemId", upcomingSession.getId()).addMetadata("View", "activities").track();
					
					mContext.startActivity(intent);
				}
			};

			setOnClickListener(onClickListener);
		}
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.upcoming_session_card;
	}
}
