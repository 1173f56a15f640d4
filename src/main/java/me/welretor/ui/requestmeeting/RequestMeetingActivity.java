/*
 * Hosts the meeting-request flow, started through one of two intent factories: one for a plain
 * user, one for an exhibitor identified by item id. onCreate reads the extras. When an exhibitor's
 * name, booth identifier or staff list is absent, it first loads them from the content provider on
 * a background task and only then runs completeInit. completeInit validates, shows the main
 * fragment and builds the MeetingRequestHandler that fragments obtain through
 * getMeetingRequestHandler. Fragments share the single root container and the MAIN_FRAGMENT tag,
 * and they return through onFragmentReturn and the custom back handling.
 */
package me.welretor.ui.requestmeeting;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.TabFragmentActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.targetedoffers.TargetedOfferViewModel;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class RequestMeetingActivity extends TabFragmentActivity {
    /**
     * Slot value passed to getMeetingAvailability on the non-exhibitor path.
     */
    public static final int DEFAULT_TIME_SLOT = 30;
    public static final String USER = "User";
    /**
     * Extra key holding the CALLING_ACTIVITY ordinal; getBundleArgs treats its absence as an
     * error.
     */
    public static final String CALLINGACTIVITY = "CALLING_ACTIVITY";

    private User mUser;
    private String mTargetedOfferId;
    private String mExhibitorItemId;
    private String mExhibitorName;
    private String mExhibitorBoothIdentifier;
    private List<User> mBoothStaffList;
    private CALLING_ACTIVITY mCallingActivity;

    private MeetingRequestHandler mMeetingRequestHandler;
    /**
     * Non-null only when getBundleArgs started an exhibitor lookup; onCreate uses this to defer
     * completeInit until the task's onPostExecute.
     */
    private FetchExhibitorDetailsAsyncTask mFetchExhibitorDetailsTask = null;
    private RequestMeetingMainFragment mRequestMeetingMainFragment;

    /**
     * Builds the intent for a user target; the enum is stored as its ordinal and turned back by
     * CALLING_ACTIVITY.getActivity, so USER_PROFILE travels as 0 and EXHIBITOR_PROFILE as 1.
     */
    public static Intent createRequestMeetingActivityIntent(Context context, User user, CALLING_ACTIVITY callingActivity) {
        Intent intent = new Intent(context, RequestMeetingActivity.class);

        intent.putExtra(USER, user);
        intent.putExtra(CALLINGACTIVITY, callingActivity.ordinal());

        return intent;
    }

    /**
     * Builds the intent for an exhibitor target; no USER extra is set, so mUser stays null and
     * isExhibitor picks the exhibitor path. Any nullable details left out are fetched in the
     * background before setup finishes.
     */
    public static Intent createRequestMeetingActivityIntent(Context context, @Nullable String targetedOfferId, @NonNull String exhibitorItemId,
                                                            @Nullable String exhibitorBoothIdentifier, @Nullable List<User> boothStaffList, @Nullable String exhibitorName, CALLING_ACTIVITY callingActivity) {
        Intent intent = new Intent(context, RequestMeetingActivity.class);

        intent.putExtra("targetedOfferID", targetedOfferId);
        intent.putExtra("exhibitorItemID", exhibitorItemId); //not exhibitor user!
        intent.putExtra("boothIdentifier", exhibitorBoothIdentifier);
        // The cast means a non-null list must itself be Serializable; a null list is stored as
        // null and later triggers the staff lookup.
        intent.putExtra("boothStaffList", (Serializable) boothStaffList);
        intent.putExtra("exhibitorName", exhibitorName);
        intent.putExtra(CALLINGACTIVITY, callingActivity.ordinal());

        return intent;
    }

    public void trackViewMetrics(String title) {
        MetricBuilder.create("view", title).track();
    }

    public void enableHomeButton(boolean enabled) {
        getSupportActionBar().setHomeButtonEnabled(enabled);
        getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
    }

    public MeetingRequestHandler getMeetingRequestHandler() {
        return mMeetingRequestHandler;
    }

    /**
     * Called by child fragments when leaving: unwinds one back-stack entry if there is one,
     * otherwise puts the main fragment back into the root container under the shared tag.
     */
    public void onFragmentReturn() {
        UIUtils.hideKeyboard(this);
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.root_container, mRequestMeetingMainFragment, "MAIN_FRAGMENT").commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableHomeButton(true);

        getBundleArgs();

        // When getBundleArgs started a lookup, setup waits for onPostExecute to call completeInit
        // instead.
        if (mFetchExhibitorDetailsTask == null) {
            completeInit();
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Different fragment classes may carry this tag, so the concrete class found decides the
        // back behaviour.
        Fragment fragment = fm.findFragmentByTag("MAIN_FRAGMENT");

        if (fragment != null) {
            String fragmentName = fragment.getClass().getSimpleName();

            if (fragmentName.equals(RequestMeetingConfirmationFragment.class.getSimpleName())) {
                ((RequestMeetingConfirmationFragment)fragment).onBackPressed();

            } else if (fragmentName.equals(RequestErrorFragment.class.getSimpleName())) {
                // For error type 1 with at least two entries, two entries are popped at once,
                // going back two screens instead of one.
                if (((RequestErrorFragment) fragment).getErrorType() == 1 && fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack();
                    fm.popBackStack();
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(true) interrupts the lookup, and a cancelled AsyncTask does not run
        // onPostExecute, so completeInit cannot run on a destroyed activity.
        if (mFetchExhibitorDetailsTask != null) {
            mFetchExhibitorDetailsTask.cancel(true);
        }
    }

    /**
     * Runs once all details are available, either directly from onCreate or after the background
     * lookup.
     */
    private void completeInit() {
        if (!allowedToRequestMeeting()) {
            finish();
        }
        addFirstFragment();

        User currentUser = (User) WelreTorApplication.getInstance().getUser(this);
        // An exhibitor target gets a handler built from the current user only; a user target also
        // passes the requestee and immediately asks for its availability.
        if (isExhibitor()) {
            mMeetingRequestHandler = new MeetingRequestHandler(currentUser);
        } else {
            mMeetingRequestHandler = new MeetingRequestHandler(currentUser, mUser);
            mMeetingRequestHandler.getMeetingAvailability(mUser, DEFAULT_TIME_SLOT);
        }
    }

    /**
     * Reads the extras and requires either a User or an exhibitor item id plus a calling activity,
     * throwing IllegalArgumentException otherwise.
     */
    private void getBundleArgs() {
        final Bundle b = getIntent().getExtras();
        mUser = (User) b.getSerializable(USER);
        mTargetedOfferId = b.getString("targetedOfferID");
        mExhibitorItemId = b.getString("exhibitorItemID");
        if (mUser == null && StringUtils.isEmpty(mExhibitorItemId)) {
            throw new IllegalArgumentException("User/Exhibitor not supplied");
        }
        // -1 is the sentinel for a missing extra; the factories only ever store 0 or 1.
        int callingActivity = b.getInt(CALLINGACTIVITY, -1);
        if (callingActivity == -1) {
            throw new IllegalArgumentException("Calling Activity not supplied");
        } else {
            mCallingActivity = CALLING_ACTIVITY.getActivity(callingActivity);
        }
        mExhibitorName = b.getString("exhibitorName");
        mExhibitorBoothIdentifier = b.getString("boothIdentifier");

        mBoothStaffList = (ArrayList<User>) b.getSerializable("boothStaffList");
        // Example: an item id with a name and booth identifier but no staff list still starts the
        // lookup, which then fills only the staff list.
        if (StringUtils.isNotEmpty(mExhibitorItemId) && (mBoothStaffList == null || StringUtils.isEmpty(mExhibitorName) || StringUtils.isEmpty(mExhibitorBoothIdentifier))) {
            mFetchExhibitorDetailsTask = new FetchExhibitorDetailsAsyncTask();
            mFetchExhibitorDetailsTask.execute(mExhibitorItemId);
        }
    }

    private boolean isExhibitor() {
        return StringUtils.isNotEmpty(mExhibitorItemId);
    }

    /**
     * Helper function to populate the first fragment
     */
    protected void addFirstFragment() {
        // On recreation the fragment manager may already hold the tagged fragment; reusing it
        // avoids adding a duplicate.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("MAIN_FRAGMENT");
        if (restored instanceof RequestMeetingMainFragment) {
            mRequestMeetingMainFragment = (RequestMeetingMainFragment) restored;
            return;
        }
        if (isExhibitor()){
            mRequestMeetingMainFragment = RequestMeetingMainFragment.createInstance(mTargetedOfferId, mExhibitorItemId, mExhibitorBoothIdentifier, mBoothStaffList, mExhibitorName, mCallingActivity);
        } else{
            mRequestMeetingMainFragment = RequestMeetingMainFragment.createInstance((User) getIntent().getSerializableExtra(USER), mCallingActivity);
        }

        // When a different fragment holds the tag, the new main fragment is only kept so that
        // onFragmentReturn can swap it in later.
        if (restored == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.root_container, mRequestMeetingMainFragment, "MAIN_FRAGMENT")
                    .commit();
        }
    }

    /**
     * We need Exhibitor User details if Exhibitor is coming in as itemId, as well as full booth staff details
     * If those are not available for any reason, we cannot really proceed. So exit at this point
     */
    private boolean allowedToRequestMeeting() {
        // Example: an item id whose lookup found no staff rows gives an empty list, this returns
        // false, and completeInit finishes the activity. A user target always passes.
        if (StringUtils.isNotEmpty(mExhibitorItemId)) {
            if (StringUtils.isEmpty(mExhibitorName) || mBoothStaffList == null || mBoothStaffList.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Use the ids supplied by exhibitor bundle (if available) to attempt to lookup names and booth staff
     */
    private class FetchExhibitorDetailsAsyncTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            // Runs on a worker thread and writes the activity fields directly; onPostExecute then
            // reads them on the main thread.
            String exhibitorId = params[0];
            ContentResolver cr = RequestMeetingActivity.this.getApplicationContext().getContentResolver();
            Cursor cursor;
            if (StringUtils.isEmpty(mExhibitorName) || StringUtils.isEmpty(mExhibitorBoothIdentifier)) {
                cursor = cr.query(ItemTable.buildItemUri(exhibitorId), TargetedOfferViewModel.TargetedOfferItemColumn.PROJECTION, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            // Column positions 1 and 3 follow the order of
                            // TargetedOfferItemColumn.PROJECTION.
                            mExhibitorName = cursor.getString(1);
                            mExhibitorBoothIdentifier = cursor.getString(3);
                        }
                    }catch (Exception ex) {
                        DDLog.e(DDLog.DEFAULT_TAG, ex.getLocalizedMessage(), ex);
                    }finally {
                        cursor.close();
                    }
                }
            }

            //Resolve our exhibitor booth staff from an exhibitor id lookup
            if (mBoothStaffList == null) {
                List<User> boothStaffList = new ArrayList<>();
                // Staff come back sorted by last name with a localized collation, with ties broken
                // by user id.
                cursor = cr.query(UserExhibitorMappingTable.buildGetLocalBoothStaffUsersByExhibitorId(exhibitorId), UtilCursor.IUserDetailsQuery.PROJECTION,
                        null, null, "last_name COLLATE LOCALIZED, user.user_id");

                if (cursor != null) {
                    try {
                        while (cursor.moveToNext()) {
                            User user = User.createUserFromCursor(cursor);
                            boothStaffList.add(user);
                        }

                        // Assigned only after every row is read, so a failure partway through
                        // leaves the list null and allowedToRequestMeeting rejects the request; no
                        // rows gives an empty list, which is rejected too.
                        mBoothStaffList = boothStaffList;
                    } catch (Exception ex) {
                        DDLog.e(DDLog.DEFAULT_TAG, ex.getLocalizedMessage(), ex);
                    } finally {
                        cursor.close();
                    }
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void voids) {
            super.onPostExecute(voids);
            // Back on the main thread, this continues the setup that onCreate deferred.
            completeInit();
        }
    }

    public enum CALLING_ACTIVITY {
        USER_PROFILE, EXHIBITOR_PROFILE;
        /**
         * Maps a stored ordinal back to a constant: 1 gives EXHIBITOR_PROFILE, and any other
         * value, such as 0 or 7, gives USER_PROFILE.
         */
        static CALLING_ACTIVITY getActivity(int callingActivityId) {
            CALLING_ACTIVITY callingActivity;
            switch (callingActivityId) {
                case 1:
                    callingActivity = EXHIBITOR_PROFILE;
                    break;
                default:
                    callingActivity = USER_PROFILE;
                    break;
            }
            return callingActivity;
        }
    }
}
