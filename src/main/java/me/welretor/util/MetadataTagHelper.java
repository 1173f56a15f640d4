/*
 * Turns one metadata tag's character range in a piece of text into a colored, clickable link
 * without an underline. A tap tracks a metric and opens the tag's route. The tag is held for the
 * helper's lifetime, and the click handler reads it again on each tap. MetadataTagListHelper calls
 * this once per tag, passing in the text it has built so far.
 */
package me.welretor.util;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import me.welretor.analytics.MetricBuilder;
import me.welretor.api.impl.util.RouteHelper;
import me.welretor.model.Route;
import me.welretor.model.activityfeed.MetadataTag;

public class MetadataTagHelper {
    private MetadataTag mMetadataTag;

    public MetadataTagHelper(MetadataTag metadataTag) {
        mMetadataTag = metadataTag;
    }

    public SpannableString createMetadataTagSpannableString(final Context context, CharSequence text,
                                                            int color) {
        SpannableString spannableString = new SpannableString(text);

        // A null tag gives a plain copy of the text with no spans.
        if (mMetadataTag != null) {
            int start = mMetadataTag.getStartIndex();
            int end = start + mMetadataTag.getLength();

            // Only tag ranges that lie within the text
            if (start >= 0 && end <= text.length()) {
                ClickableSpan clickableSpan = createMetadataTagClickableSpan(context);
                spannableString.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(color), start, end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannableString;
    }

    /**
     * @return A ClickableSpan which tracks the tap and starts an activity for the metadata
     * tag's route.
     */
    private ClickableSpan createMetadataTagClickableSpan(final Context context) {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // Only HASHTAG and PROFILE routes record a metric, but every route type still
                // starts the activity built from the route.
                Route routeModel = RouteHelper.getRouteModelFromRoute(mMetadataTag.getRoute());
                if (routeModel.getType() == Route.RouteType.HASHTAG) {
                    MetricBuilder.create()
                            .setMetricType("action")
                            .setIdentifier("hashtagButton")
                            .addMetadata("View", "activities")
                            .addMetadata("Text", mMetadataTag.getValue())
                            .track();
                } else if (routeModel.getType() == Route.RouteType.PROFILE) {
                    MetricBuilder.create()
                            .setMetricType("action")
                            .setIdentifier("mentionButton")
                            .addMetadata("View", "activities")
                            .addMetadata("UserId", mMetadataTag.getValue())
                            .track();
                }
                context.startActivity(RouteHelper.getIntentFromRoute(mMetadataTag.getRoute(), context, null));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // super first applies the standard link styling, and only the underline is then
                // turned off.
                ds.setUnderlineText(false);
            }
        };
    }
}
