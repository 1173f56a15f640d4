/*
 * Serializable analytics record handed to DDTrackerService as an intent extra. Callers set the
 * type and context; the service fills in the session, user, application, device and creation time
 * before writing. The service's Gson policy turns these field names into upper camel case keys on
 * disk. track starts the service through the application instance, while trackForceSync uses a
 * caller-supplied Context and forces an upload after writing.
 */
package me.welretor.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.Serializable;

import me.welretor.WelreTorApplication;

public class Metric implements Serializable {

    // DO NOT CHANGE THESE VALUES!

    public static final String METRIC_TYPE_USER_ACTION = "action";
    /**
     * These strings are stored as the metric type in files on disk and in uploaded batches, which
     * is why the warning above asks that they stay fixed.
     */
    public static final String METRIC_TYPE_CHECKPOINT = "checkpoint";
    public static final String METRIC_TYPE_PAGE_VIEW = "view";
    public static final String METRIC_TYPE_ERROR = "error";
    public static final String METRIC_TYPE_IMPRESSION = "impression";
    public static final String METRIC_TYPE_NOTIFICATION = "notification";
    public static final String METRIC_TYPE_STATE = "state";
    public static final String METRIC_TYPE_SESSION = "session";

    private static final long serialVersionUID = 1L;

    private int schemaVersion;
    private MetricSessionHandler.Session session;
    private String metricType;
    private long created;
    private MetricApplication application;
    private MetricUser user;
    private MetricDevice device;
    /**
     * Written to JSON under the key "Context", even though its accessors are named
     * getMetricContext and setMetricContext.
     */
    private MetricContext context;


    /**
     * Empty marker annotation placed on setMetricType's parameter.
     */
    public @interface IdMetricType {
    }

    public String getMetricType() {
        return metricType;
    }

    public void setMetricType(@IdMetricType String metricType) {
        this.metricType = metricType;
    }

    public long getCreated() {
        return created;
    }

    /**
     * DDTrackerService overwrites this with the current time when it handles the metric.
     */
    public void setCreated(long created) {
        this.created = created;
    }

    public MetricSessionHandler.Session getSession() {
        return session;
    }

    public void setSession(MetricSessionHandler.Session session) {
        this.session = session;
    }


    /**
     * Writes the metric without forcing an upload, so it is only sent once MAX_REQUEST_BATCH files
     * are stored.
     */
    public void track() {
        Intent trackService = new Intent(WelreTorApplication.getInstance(), DDTrackerService.class);
        trackService.setAction(DDTrackerService.TRACK);

        Bundle extras = new Bundle();
        extras.putSerializable(DDTrackerService.METRIC_EXTRA, this);
        trackService.putExtras(extras);

        WelreTorApplication.getInstance().startService(trackService);
    }

    /**
     * Writes the metric and then uploads up to one batch at once, whatever the stored count.
     */
    public void trackForceSync(Context context) {
        Intent trackService = new Intent(context, DDTrackerService.class);
        trackService.setAction(DDTrackerService.TRACK_FORCE_SYNC);

        Bundle extras = new Bundle();
        extras.putSerializable(DDTrackerService.METRIC_EXTRA, this);
        trackService.putExtras(extras);

        context.startService(trackService);
    }

    public int getSchemaVersion() {
        return schemaVersion;
    }

    public void setSchemaVersion(int schemaVersion) {
        this.schemaVersion = schemaVersion;
    }

    public MetricDevice getDevice() {
        return device;
    }

    public void setDevice(MetricDevice device) {
        this.device = device;
    }

    public MetricUser getUser() {
        return user;
    }

    public void setUser(MetricUser user) {
        this.user = user;
    }

    public MetricApplication getApplication() {
        return application;
    }

    public void setApplication(MetricApplication application) {
        this.application = application;
    }

    public MetricContext getMetricContext() {
        return context;
    }

    public void setMetricContext(MetricContext context) {
        this.context = context;
    }

    @Override
    public String toString() {
        return "Metric{" +
                "schemaVersion=" + schemaVersion +
                ", session=" + session +
                ", metricType='" + metricType + '\'' +
                ", created=" + created +
                ", application=" + application +
                ", user=" + user +
                ", device=" + device +
                ", context=" + context +
                '}';

    }
}
