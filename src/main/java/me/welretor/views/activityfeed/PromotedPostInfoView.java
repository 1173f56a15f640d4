/*
 * Renders the first activity of a group as a promoted post: note text, an optional image and an
 * optional call-to-action button, followed by an impression metric. Tapping the button does one of
 * two things. For a targeted ad whose route ends in an item id, it opens the meeting-request flow.
 * Otherwise it turns the route into an intent, logs an action metric and starts that intent. Both
 * metrics are tagged targetedOffer with an OfferId, or promotedPost with an ActivityId, depending
 * on isTargetedAd.
 */
package me.welretor.views.activityfeed;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.model.Image;
import me.welretor.model.activityfeed.ActivityFeedGroup;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.model.activityfeed.CallToAction;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

public class PromotedPostInfoView extends ActivityInfoView {

    public PromotedPostInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.promoted_post_activity_info;
    }

    @Override
    public void setInfo(ActivityFeedGroup activityGroup, String channelId) {
        // Records the channel id in the inherited tracker field before anything is rendered.
        mViewTrackerConstant = channelId;
        // The group must hold at least one activity, and only the first is used.
        final ActivityFeedItem activity = activityGroup.getActivities().get(0);

        TextView promotedText = (TextView) findViewById(R.id.promoted_text);
        promotedText.setText(activity.getNotes());

        List<Image> images = activity.getImages();
        // The image shows only when the list exists, is non-empty and its first entry is not null.
        // Otherwise the image view is set to GONE so it takes no space.
        if (images != null && !images.isEmpty() && images.get(0) != null) {
            makePromotedImageVisible(true);

            ImageView imageView = (ImageView) findViewById(R.id.promoted_image);
            String imageURL = images.get(0).getUrl();
            // An IllegalArgumentException from loading is caught and logged, so the rest of the
            // view still renders.
            try {
                Picasso.with(mContext)
                    .load(imageURL)
                    .fit()
                    .centerInside()
                    .into(imageView);
            } catch (IllegalArgumentException e) {
                DDLog.e("Image URL is null", e);
            }
        } else {
            makePromotedImageVisible(false);
        }

        final List<CallToAction> callToActions = activity.getCallToAction();
        // The button is hidden when there is no first call to action or its title is null or
        // empty, because the title is the button's label.
        if (callToActions == null || callToActions.isEmpty() || callToActions.get(0) == null
                || StringUtils.isEmpty(callToActions.get(0).getTitle())) {
            makePromotedCallToActionVisible(false);
        } else {

            ColoredButton callToActionButton = (ColoredButton) findViewById(R.id.promoted_call_to_action);
            // Keeps the button label to a single line.
            callToActionButton.setMaxLines(1);

            makePromotedCallToActionVisible(true);
            callToActionButton.setData(callToActions.get(0).getTitle(), UIUtils.getPrimaryColor(mContext), new OnClickListener() {
    
                @Override
                public void onClick(View v) {
                    // The route is read at click time from the list captured when setInfo ran.
                    String route = callToActions.get(0).getRoute();

                    String exhibitorItemID = null; 
                    // The item id is the text after the last slash. For route "/exhibitors/123",
                    // lastIndexOf gives 11 and the id is "123". A route with no slash yields the
                    // whole route, and an empty or null route leaves the id null.
                    if (StringUtils.isNotEmpty(route)) {
                        exhibitorItemID = route.substring(route.lastIndexOf("/") + 1);
                    }

                    // A targeted ad with a non-empty id goes straight to the meeting request and
                    // logs no action metric. Every other case, including a targeted ad with no
                    // route, goes through the route intent.
                    if (activity.isTargetedAd() && StringUtils.isNotEmpty(exhibitorItemID)) {
                        startExhibitorMeetingFlow(exhibitorItemID);
                    } else {
                        Intent intent = RouteHelper.getIntentFromRoute(route, mContext, activity.getActivityId());
                        trackPromotedPostAction(activity);
                        // The intent carries the call-to-action title under TITLE and the
                        // embedGoogleDocUrl flag set to true.
                        intent.putExtra("TITLE", callToActions.get(0).getTitle());
                        intent.putExtra("TITLE", callToActions.get(0).getTitle());
                        intent.putExtra("embedGoogleDocUrl", true);
                        mContext.startActivity(intent);
                    }
                }
            }
            );
        }

        // The impression is logged on every setInfo call, whether or not the image or button is
        // shown.
        trackPromotedPostImpression(activity);

    }
    /**
     * GONE rather than INVISIBLE, so a hidden button leaves no gap.
     */
    private void makePromotedCallToActionVisible(boolean makeVisible) {
        int visibility = makeVisible ? View.VISIBLE : View.GONE;
        findViewById(R.id.promoted_call_to_action).setVisibility(visibility);
    }

    private void makePromotedImageVisible(boolean makeVisible) {
        int visibility = makeVisible ? View.VISIBLE : View.GONE;
        findViewById(R.id.promoted_image).setVisibility(visibility);
    }

    private void trackPromotedPostImpression(ActivityFeedItem activity) {
        MetricBuilder metricBuilder = MetricBuilder.create();
        metricBuilder.setMetricType("impression");
        if (activity.isTargetedAd()) {
            metricBuilder.setIdentifier("targetedOffer");
            metricBuilder.addMetadata("OfferId", activity.getActivityId());
        } else {
            metricBuilder.addMetadata("ActivityId", activity.getActivityId());
            List<Image> images = activity.getImages();
            // The Image metadata is true under exactly the same test that made the image visible
            // in setInfo.
            metricBuilder.addMetadata("Image", images!=null && !images.isEmpty() && images.get(0)!=null);
            metricBuilder.setIdentifier("promotedPost");
        }
        metricBuilder.track();
    }

    private void trackPromotedPostAction(ActivityFeedItem activity) {
        MetricBuilder metricBuilder = MetricBuilder.create();
        metricBuilder.setMetricType("action");
        if (activity.isTargetedAd()) {
            metricBuilder.setIdentifier("targetedOffer")
            .addMetadata("OfferId", activity.getActivityId());
        } else { 
            metricBuilder.setIdentifier("promotedPost")
            .addMetadata("ActivityId", activity.getActivityId());
        }
        metricBuilder.track();
    }

    /**
     * Only the exhibitor item id and the exhibitor-profile caller tag are passed; the other
     * arguments are null.
     */
    private void startExhibitorMeetingFlow(String exhibitorItemID) {
        // Start the flow to request a meeting.
        Intent scheduleMeetingIntent = RequestMeetingActivity.createRequestMeetingActivityIntent(mContext, null, exhibitorItemID, null, null, null, RequestMeetingActivity.CALLING_ACTIVITY.EXHIBITOR_PROFILE);
        mContext.startActivity(scheduleMeetingIntent);
    }
}
