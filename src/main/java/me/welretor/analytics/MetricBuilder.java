/*
 * Builds a Metric step by step and can track it in the same call. Callers set a metric type and an
 * identifier, add metadata, then call build or track. build checks both required values and looks
 * up a per-type version from integer resources. It then wraps identifier, version and metadata in
 * a MetricContext and fixes the schema version at 1. Each metadata value passes through fixIds as
 * it is added, which trims ActivityId values and, when Utils.isSoepEnabled() is false, turns
 * string ids under the listed keys into integers.
 */
package me.welretor.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * MetricBuilder makes it easier to build metrics using builder design pattern and then track them.
 */
public class MetricBuilder {
    private static final String TAG = LogUtils.getTag(MetricBuilder.class);
    /**
     * Keys whose values fixIds converts to integers; they are matched case-sensitively through
     * contains, so "itemid" would be left as it is.
     */
    private static final List<String> KEYS_FOR_INT_CONVERSION_FIX = new ArrayList<>();


    /**
     * Handed to the MetricContext by reference in build, not copied, so addMetadata calls made
     * after build still change the built metric's metadata.
     */
    private Map<String, Object> metadataMap = new HashMap<>();
    private String identifier;
    /**
     * One Metric per builder; build fills in and returns this same object each time it is called.
     */
    private Metric metric;

    static {
        //Values of these keys are sent as Integer instead of String if soep is not enabled.
        KEYS_FOR_INT_CONVERSION_FIX.add("PollId");
        KEYS_FOR_INT_CONVERSION_FIX.add("ItemId");
        KEYS_FOR_INT_CONVERSION_FIX.add("ListId");
        KEYS_FOR_INT_CONVERSION_FIX.add("ListGroupId");
        KEYS_FOR_INT_CONVERSION_FIX.add("FilterId");
        KEYS_FOR_INT_CONVERSION_FIX.add("GroupId");
        KEYS_FOR_INT_CONVERSION_FIX.add("FilterGroupId");
        KEYS_FOR_INT_CONVERSION_FIX.add("SurveyQuestionId");
        KEYS_FOR_INT_CONVERSION_FIX.add("SatisfactionId");
        KEYS_FOR_INT_CONVERSION_FIX.add("SurveyId");
        KEYS_FOR_INT_CONVERSION_FIX.add("SurveyResponseId");
        KEYS_FOR_INT_CONVERSION_FIX.add("MessageId");
        KEYS_FOR_INT_CONVERSION_FIX.add("ActivityId");
        KEYS_FOR_INT_CONVERSION_FIX.add("UserId");
        KEYS_FOR_INT_CONVERSION_FIX.add("AssociatedViewItemId");
        KEYS_FOR_INT_CONVERSION_FIX.add("FileId");
        KEYS_FOR_INT_CONVERSION_FIX.add("TargetItemId");
        KEYS_FOR_INT_CONVERSION_FIX.add("FirstItemId");
        KEYS_FOR_INT_CONVERSION_FIX.add("Items");
        KEYS_FOR_INT_CONVERSION_FIX.add("DisplaySpeakers");
        KEYS_FOR_INT_CONVERSION_FIX.add("DisplayLinksAndFiles");
        KEYS_FOR_INT_CONVERSION_FIX.add("DisplaySessions");
        KEYS_FOR_INT_CONVERSION_FIX.add("LinkId");
        KEYS_FOR_INT_CONVERSION_FIX.add("Files");
        KEYS_FOR_INT_CONVERSION_FIX.add("sessionRecommendationHeader");
        KEYS_FOR_INT_CONVERSION_FIX.add("followRecommendationCard");
        KEYS_FOR_INT_CONVERSION_FIX.add("Groups");
        KEYS_FOR_INT_CONVERSION_FIX.add("CategoryDisplay");
    }


    private MetricBuilder(Metric metric) {
        this.metric = metric;

    }

    public static MetricBuilder create() {
        // Each builder starts from its own new Metric, so two builders share no metric state.
        return new MetricBuilder(new Metric());
    }


    public static MetricBuilder create(@Metric.IdMetricType String metricType, String identifier) {
        // Shorthand for create().setMetricType(...).setIdentifier(...); metadata still has to be
        // added afterwards.
        return MetricBuilder.create().setMetricType(metricType).setIdentifier(identifier);
    }

    /**
     * Mandatory
     * Can be one of following values
     * view
     * impression
     * checkpoint
     * notification
     * state
     * error
     * session
     * action
     */
    public MetricBuilder setMetricType(@Metric.IdMetricType String metricType) {
        this.metric.setMetricType(metricType);
        return this;
    }

    /**
     * Mandatory Identifies the exact metric
     */
    public MetricBuilder setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    /**
     * Null values are dropped rather than stored, and a repeated key replaces the earlier value.
     * The value stored is the output of fixIds, so the map can hold an Integer or a new List
     * instead of the object passed in.
     */
    public MetricBuilder addMetadata(String metadataKey, Object metadataValue) {
        if (metadataValue != null) {

            Object converedMetadataValue = fixIds(metadataKey, metadataValue);

            this.metadataMap.put(metadataKey, converedMetadataValue);
        }
        return this;
    }

    public Metric build() {
        // The type is checked first because getMetricVersion switches on it, and a switch on a
        // null string throws NullPointerException; each failed check is logged and then thrown.
        if (StringUtils.isBlank(metric.getMetricType())) {
            DDLog.e(TAG, "Metric type must be set");
            throw new IllegalArgumentException("Metric type must be set");
        }

        if (StringUtils.isBlank(identifier)) {
            DDLog.e(TAG, "Identifier type must be set");
            throw new IllegalArgumentException("Identifier must be set");
        }

        // The identifier is kept on the builder rather than on the Metric, and this is the only
        // place it reaches the metric.
        MetricContext metricContext = new MetricContext(getMetricVersion(), this.identifier);

        metricContext.setMetaData(metadataMap);

        this.metric.setMetricContext(metricContext);
        this.metric.setSchemaVersion(1);
        return metric;
    }

    /**
     * Builds and tracks in one step, so the same IllegalArgumentException rules apply; the built
     * Metric is not returned to the caller.
     */
    public void track() {
        Metric newMetric = build();
        newMetric.track();
    }

    /**
     * Get corresponding version of the passed metric type
     */
    private int getMetricVersion() {
        // Any type outside the eight cases keeps version 1; each listed case reads its own integer
        // resource, for example "view" reads R.integer.metric_view_version.
        int metricVersion = 1;
        switch (metric.getMetricType()) {
            case "impression":
                metricVersion = WelreTorApplication.getInstance().getResources().getInteger(R.integer.metric_impression_version);
                break;
            case "view":
                metricVersion = WelreTorApplication.getInstance().getResources().getInteger(R.integer.metric_view_version);
                break;
            case "checkpoint":
                metricVersion = WelreTorApplication.getInstance().getResources().getInteger(R.integer.metric_checkpoint_version);
                break;
            case "notification":
                metricVersion = WelreTorApplication.getInstance().getResources().getInteger(R.integer.metric_notification_version);
                break;
            case "state":
                metricVersion = WelreTorApplication.getInstance().getResources().getInteger(R.integer.metric_state_version);
                break;
            case "error":
                metricVersion = WelreTorApplication.getInstance().getResources().getInteger(R.integer.metric_error_version);
                break;
            case "session":
                metricVersion = WelreTorApplication.getInstance().getResources().getInteger(R.integer.metric_session_version);
                break;
            case "action":
                metricVersion = WelreTorApplication.getInstance().getResources().getInteger(R.integer.metric_action_version);
                break;
        }
        return metricVersion;
    }


    private Object fixIds(String metadataKey, Object metadataValue) {
        Object convertedValue = metadataValue;
        // strips everything up to and including the first dash from an ActivityId
        if (metadataKey.equalsIgnoreCase("ActivityId")) {
            // Matched case-insensitively, unlike the list check below. "abc-12" becomes "12"; with
            // no dash, indexOf gives -1, and adding 1 gives 0, so the whole string is kept.
            convertedValue = ((String) metadataValue).substring(((String) metadataValue).indexOf("-") + 1);
        }
        // Conversion runs only when soep is disabled and the key is listed; otherwise the value,
        // possibly trimmed above, is returned unchanged.
        if (!Utils.isSoepEnabled() && KEYS_FOR_INT_CONVERSION_FIX.contains(metadataKey)) {
            if (convertedValue instanceof String) {
                int intId = Utils.stringToInt((String) convertedValue);
                // A result of 0 counts as a failed conversion, so the string is kept as it is.
                if (intId != 0) {
                    return intId;
                }
            } else if (convertedValue instanceof List && ((List) convertedValue).size() > 0 && ((List) convertedValue).get(0) instanceof String) {
                List list = (List) convertedValue;
                List listOfInts = new ArrayList();
                for (Object val : list) {
                    int intId = Utils.stringToInt((String) val);
                    // Entries that convert to 0 are left out, so the returned list can be shorter
                    // than the input.
                    if (intId != 0) {
                        listOfInts.add(intId);
                    }
                }
                return listOfInts;
            } else if (convertedValue instanceof List && ((List) convertedValue).size() > 0 && ((List) convertedValue).get(0) instanceof TrackerHelper.TrackedSessionRecommendation) {
                List list = (List) convertedValue;
                List<TrackerHelper.TrackedSessionRecommendationWithIntegerIds> listOfSessionRecommendationsWithIntIds = new ArrayList<>();
                for (Object val : list) {
                    TrackerHelper.TrackedSessionRecommendation trackedSessionRecommendation = (TrackerHelper.TrackedSessionRecommendation) val;
                    int intId = Utils.stringToInt(trackedSessionRecommendation.itemId);
                    if (intId != 0) {
                        listOfSessionRecommendationsWithIntIds.add(new TrackerHelper.TrackedSessionRecommendationWithIntegerIds(intId, trackedSessionRecommendation.algorithmId));
                    }
                }
                return listOfSessionRecommendationsWithIntIds;
            }
        }
        return convertedValue;
    }


}
