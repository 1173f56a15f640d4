/*
 * Shows one meeting's details. The meeting comes either from the intent or, when the activity is
 * opened from a push notification, from a server fetch by id. The two createIntent factories set
 * the extras that decide which path onCreate takes. On the push path, MeetingApiCallBack builds
 * the fragment arguments from the response and then posts UPDATE_DB to DBUpdateHandler, which
 * saves the model through MeetingDAO. The static mMeetingModel is the only state the callback and
 * the handler share. onPause clears it and drops any queued handler message, so a write that has
 * not run yet is skipped.
 */
package me.welretor.ui.meetings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.db.dao.MeetingDAO;
import me.welretor.model.Meeting;
import me.welretor.model.MeetingModel;
import me.welretor.ui.requestmeeting.RequestErrorFragment;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class MeetingDetailsFragmentActivity extends TabFragmentActivity {

    private DBUpdateHandler mDBUpdateHandler;
    private static final int UPDATE_DB = 0;
    private ProgressBar mProgressBar;
    /**
     * Static so the static DBUpdateHandler can read it. handleResponse sets it before posting
     * UPDATE_DB, and onPause resets it to null.
     */
    private static MeetingModel mMeetingModel;
    private boolean mIsDestroyed;

    /**
     * Builds the intent for the push path. onCreate finishes the activity when meetingId is null
     * or empty.
     */
    public static Intent createIntent(Context context, String meetingId, boolean isCalledFromPushNotification) {
        Intent i = new Intent(context, MeetingDetailsFragmentActivity.class);
        i.putExtra("meetingId", meetingId);
        i.putExtra("isCalledFromPushNotification", isCalledFromPushNotification);
        return i;
    }

    /**
     * Builds the intent that carries a ready Meeting under "REQUEST". onCreate adds the details
     * fragment only when the flag is true; with false and no push flag the container stays empty.
     */
    public static Intent createIntent(Context context, Meeting meetingRequest, boolean isCalledFromAgendaOrMeetingList) {
        Intent i = new Intent(context, MeetingDetailsFragmentActivity.class);
        i.putExtra("REQUEST", meetingRequest);
        i.putExtra("isCalledFromAgendaOrMeetingList", isCalledFromAgendaOrMeetingList);
        return i;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle args = getIntent().getExtras();

        // Without extras neither path has the data it needs, so the activity closes.
        if (args == null) {
            DDLog.e("meeting details bundle is null. Can't proceed");
            finish();
            return;
        }

        final boolean isCalledFromPush = args.getBoolean("isCalledFromPushNotification");
        final boolean isCalledFromAgenda = args.getBoolean("isCalledFromAgendaOrMeetingList");

        // A fragment already in root_container means the fragment manager restored it after
        // recreation. Adding another here would stack a duplicate and could start a second fetch.
        if (getSupportFragmentManager().findFragmentById(R.id.root_container) != null) {
            return;
        }


        if (isCalledFromPush) {
            showProgressBar();

            // The handler is created before the request so handleResponse has something to post
            // to. Only this push path creates it, and it is also the only path that runs the
            // callback.
            mDBUpdateHandler = new DBUpdateHandler();
            String meetingId = args.getString("meetingId");
            if (StringUtils.isEmpty(meetingId)) {
                DDLog.e("meetingId is null or empty");
                finish();
                return;
            }
            ServerApi.getMeeting(meetingId, new MeetingApiCallBack());
        }else if (isCalledFromAgenda){
            setupMeetingDetailsFragment(args);
        }
    }

    @Override
    public void onBackPressed() {
        // With no fragment tagged MAIN_FRAGMENT there is nothing to step back through, so back
        // closes the activity.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                "MAIN_FRAGMENT");
        if (fragment == null) {
            finish();
            return;
        }

        String className = fragment.getClass().getSimpleName();

        // Fragments are matched by simple class name. The decline and cancel screens handle back
        // themselves; every other fragment gets the default behaviour.
        if (className.equals(MeetingDeclineFragment.class.getSimpleName())) {

            MeetingDeclineFragment declineFragment =
                    (MeetingDeclineFragment) fragment;
            declineFragment.onBackButtonPressed(4);

        } else if (className.equals(MeetingCancelFragment.class.getSimpleName())) {

            MeetingCancelFragment cancelFragment =
                    (MeetingCancelFragment) fragment;
            cancelFragment.onBackButtonPressed(4);

        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        // Drops a queued UPDATE_DB before mMeetingModel is cleared on the next line, so the
        // handler cannot run with the cleared value.
        if (mDBUpdateHandler != null) {
            mDBUpdateHandler.removeCallbacksAndMessages(null);
        }
        mMeetingModel = null;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Read by handleResponse so a response that arrives after destruction does not try to add
        // a fragment.
        mIsDestroyed = true;
        super.onDestroy();
    }

    private class MeetingApiCallBack extends NetworkRequestCallBack<MeetingModel> {
        @Override
        public void onErrorResponse(VolleyError error) {
            DDLog.d("onErrorResponse");
            super.onErrorResponse(error);
            mProgressBar.setVisibility(View.GONE);
            setupGenericErrorFragment();
        }

        @Override
        protected void handleResponse(ApiResponse<MeetingModel> response) {
            DDLog.d("handleResponse success");

            // Stored before UPDATE_DB is posted, because the handler reads this static field
            // rather than the message.
            mMeetingModel = response.getValue();

            Meeting meetingRequest = Meeting.formMeetingObject(mMeetingModel);
            Bundle args = new Bundle();
            // Rebuilds the same arguments the intent path passes, marked as coming from a push.
            args.putBoolean("isCalledFromPushNotification", true);
            args.putSerializable("REQUEST", meetingRequest);
            mProgressBar.setVisibility(View.GONE);
            // The progress bar is hidden either way, but the fragment is added only while the
            // activity is alive. The database write below still runs after destruction.
            if (!mIsDestroyed) {
                setupMeetingDetailsFragment(args);
            }
            // Write to database
            mDBUpdateHandler.sendEmptyMessage(UPDATE_DB);

        }
    }

    /**
     * Static, so it holds no reference to the activity. It writes through the application instance
     * and the static model field.
     */
    private static class DBUpdateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DB:
                    MeetingDAO meetingDAO = new MeetingDAO();
                    // Runs on the thread whose looper the handler was created on, which is the
                    // thread that ran onCreate.
                    meetingDAO.insertOrUpdateMeeting(WelreTorApplication.getInstance(), mMeetingModel);
                    break;
            }
        }
    }

    private void showProgressBar() {
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void setupMeetingDetailsFragment(Bundle args){
        MeetingDetailsFragment meetingDetailsFragment = new MeetingDetailsFragment();
        meetingDetailsFragment.setArguments(args);
        // commitAllowingStateLoss lets the network callback add the fragment even after the
        // activity state has been saved.
        getSupportFragmentManager().beginTransaction().add(R.id.root_container, meetingDetailsFragment).commitAllowingStateLoss();
    }

    private void setupGenericErrorFragment() {
        RequestErrorFragment errorFragment = RequestErrorFragment.createInstance(getString(R.string.trouble_syncing_title),
                getString(R.string.trouble_syncing_message),
                5);
        // Uses a plain commit, unlike the details fragment above.
        getSupportFragmentManager().beginTransaction().add(R.id.root_container, errorFragment).commit();
    }
}
