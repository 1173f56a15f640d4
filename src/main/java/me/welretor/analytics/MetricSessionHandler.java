/*
 * Tracks app-level metric sessions: a single shared handler sends "session" start and end metrics
 * as the app moves between foreground and background. A nested store keeps the session id and a
 * running event counter in the "metric_storage" shared preferences, so both survive the process.
 * startSession wipes the stored session, so the next getContextSessionForMetric call creates a new
 * UUID session with event id 1; each later call returns the same id with the counter raised by
 * one. The isStartSessionCalled flag makes start and end alternate, and out-of-order calls are
 * logged and ignored.
 */
package me.welretor.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.UUID;

import me.welretor.StateManager;
import me.welretor.image.Utils;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Handles the metric session. Session id and event id are persisted in shared preferences,
 * so they are kept even if the app is killed.
 */
public class MetricSessionHandler {

    private static final String TAG = LogUtils.getTag(MetricSessionHandler.class);
    private static MetricSessionHandler mInstance;
    private final Context mContext;
    private long mSessionStartTimeStamp;
    /**
     * Starts true so that the first onAppReturnedToForeground call starts a session.
     */
    private boolean isAppInBackground = true;
    private boolean isStartSessionCalled;


    private final PersistentMetricSession mPersistentMetricSession;

    private MetricSessionHandler(Context context) {
        // The application context is stored, and endSession passes it to trackForceSync.
        mContext = context.getApplicationContext();
        mSessionStartTimeStamp = System.currentTimeMillis();
        mPersistentMetricSession = new PersistentMetricSession(context);
    }


    /**
     * Once the instance exists, the context passed on later calls is ignored.
     */
    public static MetricSessionHandler getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new MetricSessionHandler(context);
        }
        return mInstance;
    }

    public void onAppReturnedToForeground() {
        // Repeated foreground calls with no background call in between do nothing.
        if (isAppInBackground) {
            startSession();
            DDLog.d(TAG, "App in foreground.Start session called");
            // Set after startSession so that the "Start" value later sent by endSession is the
            // time this foreground period began.
            mSessionStartTimeStamp = System.currentTimeMillis();
            isAppInBackground = false;
            if (StateManager.isLoggedIn(mContext)) {
                Utils.fetchStartUpData();
            }
        }
    }

    public void onAppInBackGround() {
        // Forces a synchronous send; the background flag is set even when endSession skips because
        // no session was started.
        endSession(true);
        DDLog.d(TAG, "App in background. End session called ");
        isAppInBackground = true;
    }

    public void endSession(boolean forceSync) {
        if (isStartSessionCalled) {
            Metric metric = MetricBuilder
                    .create()
                    .setMetricType("session")
                    .setIdentifier("end")
                    .addMetadata("Start", mSessionStartTimeStamp)
                    .build();
            if (forceSync) {
                metric.trackForceSync(mContext);
            } else {
                metric.track();
            }
            // Clearing the flag lets the next startSession go ahead.
            isStartSessionCalled = false;
        } else {
            DDLog.e(TAG, "End session is called before start session. Not registering");
        }

    }

    public void startSession() {
        if (!isStartSessionCalled) {
            // Wiping the stored session first means the next getExistingSession call finds no id
            // and begins a new session at event 1.
            mPersistentMetricSession.clearPreviousSession();
            MetricBuilder.create()
                    .setIdentifier("start")
                    .setMetricType("session")
                    .track();
            isStartSessionCalled = true;
        } else {
            DDLog.e(TAG, "Start session is called before end session. Not registering");
        }
    }

    /**
     * Each call advances the stored event counter, so two calls for one metric get different event
     * ids.
     */
    protected Session getContextSessionForMetric() {
        return mPersistentMetricSession.getExistingSession();
    }


    private static class PersistentMetricSession {

        public static final String METRIC_SESSION_ID = "metric_session_id";
        public static final String METRIC_SESSION_EVENT_ID = "metric_session_event_id";
        private static final String METRIC_SHARED_PREF = "metric_storage";
        private SharedPreferences mMetricSessionSharedPref;

        protected PersistentMetricSession(Context context) {
            mMetricSessionSharedPref = context.getSharedPreferences(METRIC_SHARED_PREF, Context.MODE_PRIVATE);
        }

        /**
         * Clears the stored session and starts a new one with event id 1
         */
        private synchronized Session getNewSession() {
            // Reuses the editor returned after clearing; the earlier commit already emptied the
            // store, and this commit writes only the new id and event id 1.
            SharedPreferences.Editor editor = clearPreviousSession();
            String sessionId = UUID.randomUUID().toString();
            editor.putString(METRIC_SESSION_ID, sessionId);
            editor.putInt(METRIC_SESSION_EVENT_ID, 1);
            editor.commit();
            return new Session(sessionId, 1);
        }

        @NonNull
        protected synchronized SharedPreferences.Editor clearPreviousSession() {
            SharedPreferences.Editor editor = mMetricSessionSharedPref.edit();
            // Removes every key in the metric preferences file, not just the two session keys.
            editor.clear();
            editor.commit();
            return editor;
        }

        /**
         * We will make sure that there is ALWAYS a session at any point of time.
         * If the session id is gone , then this method will start a fresh new session and save it .
         * Will return a session with Same session id BUT incremented event id;
         */
        protected synchronized Session getExistingSession() {
            SharedPreferences.Editor editor = mMetricSessionSharedPref.edit();
            String sessionId = mMetricSessionSharedPref.getString(METRIC_SESSION_ID, null);
            Session session;
            // A missing or blank id starts a new session, so the first call after startSession
            // returns event 1.
            if (StringUtils.isBlank(sessionId)) {
                DDLog.e(TAG, "Session id is null for some reason. Start a new session");
                session = getNewSession();
            } else {


                // With a stored counter of 3, this returns 4 and writes 4 back before returning;
                // an existing id with no counter defaults to 1 and yields 2.
                int previousEventId = mMetricSessionSharedPref.getInt(METRIC_SESSION_EVENT_ID, 1);
                //Updates the event id automatically
                int newEventId = previousEventId + 1;
                editor.putInt(METRIC_SESSION_EVENT_ID, newEventId);
                editor.commit();
                session = new Session(sessionId, newEventId);
            }
            return session;
        }


    }


    protected static class Session implements Serializable {
        String sessionId;
        int eventId;

        protected Session(String sessionId, int eventId) {
            this.sessionId = sessionId;
            this.eventId = eventId;
        }

        @Override
        public String toString() {
            return "Session{" +
                    "sessionId='" + sessionId + '\'' +
                    ", eventId=" + eventId +
                    '}';
        }
    }

}
