/*
 * Shows a dialog of suggested people to follow after the user follows someone, using a fragment
 * that has no view and is added by tag. setupFollowRecommendationFragment adds the fragment, and
 * onCreate reads the followed user id and builds the dialog. onResume then asks the server for
 * recommendations; the callback filters them and restarts a cursor loader, and onLoadFinished
 * fills the list and posts a message that shows the dialog. The dialog, its impression id and the
 * count and wait limits are static, so every instance shares them, and closing the dialog removes
 * the fragment.
 */
package me.welretor.ui.channels;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * This class is responsible for all the logic of showing follow recommendations to the user when the user connects
 * to a new user.
 *
 */
public class FollowRecommendationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Used both to stop a second fragment from being added and to find the fragment again when the
     * dialog is dismissed.
     */
    public static final String TAG_FOLLOW_RECOMMENDATION_FRAGMENT = "followRecoFrag";
    public static final String ARGS_NEWLY_FOLLOWING_USER_ID = "newlyFollowingUserId";
    // No of recommendations to be shown.
    private static int MIN_COUNT_FOLLOW_RECOMMENDATION = 3;
    /**
     * Longest time, in milliseconds, allowed between sending the request and handling its
     * response; a slower response shows no dialog.
     */
    private static int MAX_WAIT_TIME_FOR_RECOMMENDATION = 1800;
    /**
     * Static so the static helpers and DialogHandler can reach it; each onCreate replaces it with
     * a newly built dialog.
     */
    private static AlertDialog mDialog = null;
    private static final int FOLLOW_REC_LOADER = 0;
    /**
     * Message code posted to mDialogHandler; only this value makes the handler show the dialog.
     */
    private static final int SHOW_DIALOG = 0;
    /**
     * Impression id that ties the show, close and per-user metrics of one dialog together;
     * initSetup replaces it each time.
     */
    private static String mUUID;

    private Handler mDialogHandler;
    private Context mContext;
    private ListView mList;
    /**
     * Ids left after filtering the server response; each response replaces the list, and the
     * loader builds its query from it.
     */
    private List<String> mRecommendedUserIdList = new ArrayList<>();
    /**
     * At most MIN_COUNT_FOLLOW_RECOMMENDATION users, read from the cursor in cursor order.
     */
    private List<User> mMinRecommendedUserList = new ArrayList<>();
    private long mStartTime;
    private String mNewlyFollowingUserId;
    /**
     * Maps each recommended user id to the algorithm id the server gave for it; entries are added
     * and never removed here, and the adapter gets a copy.
     */
    private Map<String, Integer> mMetricsTrackerMap = new HashMap<>();

    /**
     * Create follow recommendation fragment
     * @param userId new followed user id
     * @param fragActivity FragmentActivity
     */
    public static void setupFollowRecommendationFragment (String userId,
                                                          FragmentActivity fragActivity) {
        // Nothing happens when the feature is off or the id is blank.
        if (isFollowRecommendationEnabled(fragActivity)) {
            Bundle bundle = new Bundle();
            bundle.putString(ARGS_NEWLY_FOLLOWING_USER_ID, userId);

            if(!StringUtils.isBlank(userId)) {
                FollowRecommendationFragment followRecoFrag = new FollowRecommendationFragment();
                followRecoFrag.setArguments(bundle);

                FragmentTransaction ft = fragActivity.getSupportFragmentManager().beginTransaction();
                // If a fragment with this tag is already present, the new one is dropped and the
                // existing one keeps its own user id.
                if (fragActivity.getSupportFragmentManager().findFragmentByTag(TAG_FOLLOW_RECOMMENDATION_FRAGMENT) == null) {
                    ft.add(followRecoFrag, TAG_FOLLOW_RECOMMENDATION_FRAGMENT);
                    ft.commit();
                }
            }
        }
    }

    /**
     * Check follow recommendation is enabled through cloud config
     * @param context Context
     * @return boolean
     */
    public static boolean isFollowRecommendationEnabled(Context context) {
        // Both the identity service and the people-recommendations setting must be on; the setting
        // defaults to true when absent.
        return (Utils.isIdentityServiceEnabled(context)) &&
                CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance().getApplicationContext(), CloudConfigSetting.ENABLE_PEOPLE_RECOMMENDATIONS, true);
    }

    /**
     * Clear follow recommendation fragment
     */
    public static void clearFollowRecommendationFragment() {
        // Records a close of type "profile" (the adapter calls this when a profile is opened); the
        // dismiss then runs the listener that removes the fragment.
        if (mDialog != null) {
            trackCancelDialogImpressionMetric("profile");
            mDialog.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPause clears the id, so the request is sent only on the first resume after onCreate,
        // and later resumes do nothing.
        if (StringUtils.isNotBlank(mNewlyFollowingUserId)) {
            triggerDataSync();
        }
    }

    @Override
    public void onPause() {
        if (mDialogHandler != null) {
            // Drops a pending SHOW_DIALOG so the dialog does not appear after the fragment is
            // paused.
            mDialogHandler.removeCallbacksAndMessages(null);
        }
        mNewlyFollowingUserId = null;
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns null unless there are at least MIN_COUNT_FOLLOW_RECOMMENDATION ids; for example,
        // 2 ids with a minimum of 3 give no loader.
        return (!mRecommendedUserIdList.isEmpty() && (mRecommendedUserIdList.size() >= MIN_COUNT_FOLLOW_RECOMMENDATION)) ?
                new CursorLoader(mContext, UserTable.buildUserListApi(mRecommendedUserIdList), UtilCursor.IChannelUserDetailsQuery.PROJECTION, null, null, null) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        updateMinRecommendedUserList(data);

        // The dialog needs exactly the minimum number of users; if 3 ids match only 2 rows in the
        // table, nothing is shown.
        if (mMinRecommendedUserList.size() == MIN_COUNT_FOLLOW_RECOMMENDATION &&
                getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            FollowRecommendationListAdapter adapter = new FollowRecommendationListAdapter(mContext, mMinRecommendedUserList, mMetricsTrackerMap, mUUID);
            mList.setAdapter(adapter);
            trackShowDialogImpressionMetric();
            // The dialog is shown through a handler message so that onPause can cancel it.
            mDialogHandler.sendEmptyMessage(SHOW_DIALOG);
        }
        if (loader != null && getActivity() != null) {
            // The loader is destroyed after one result, so each server response loads the users
            // only once.
            getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mList != null) {
            mList.setAdapter(null);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // mContext is used later by the loader, the adapter and the server callback.
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null && getArguments().containsKey(ARGS_NEWLY_FOLLOWING_USER_ID)) {
            mNewlyFollowingUserId = getArguments().getString(ARGS_NEWLY_FOLLOWING_USER_ID);
        }

        // Runs in onCreate because it needs getActivity(), which is set once the fragment is
        // attached.
        initSetup();
    }

    /**
     * Sets up all three ways of closing: the cancel button records "in", back or an outside touch
     * records "out", and every dismiss removes the fragment.
     */
    private static void showCustomADialog() {
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);

        String cancelLabel = mDialog.getContext().getString(R.string.cancel);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                trackCancelDialogImpressionMetric("in");
                dialog.dismiss();
            }
        });

        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                trackCancelDialogImpressionMetric("out");
                dialog.dismiss();
            }
        });

        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Remove the fragment once its dialog is gone
                FragmentActivity fragActivity = (FragmentActivity)mDialog.getOwnerActivity();
                // The static listener holds no fragment reference, so it looks the fragment up by
                // tag through the owner activity.
                FollowRecommendationFragment followRecoFrag = (FollowRecommendationFragment) fragActivity.getSupportFragmentManager().findFragmentByTag(TAG_FOLLOW_RECOMMENDATION_FRAGMENT);
                if (followRecoFrag != null && followRecoFrag.isAdded()) {
                    fragActivity.getSupportFragmentManager()
                            .beginTransaction().remove(followRecoFrag).commit();
                }
            }
        });

        if(mDialog != null) {
            mDialog.show();
            // The negative button exists only after show(), so it is coloured afterwards.
            final int buttonColor = UIUtils.getPrimaryColor(mDialog.getContext());
            mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(buttonColor);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            mDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * This method is added to set min count for follow recommendations.
     */
    private static void setMinCountFollowRecommendation(int count) {
        MIN_COUNT_FOLLOW_RECOMMENDATION = count;
    }

    private static void setMaxWaitTimeForRecommendation(int waitTime) {
        MAX_WAIT_TIME_FOR_RECOMMENDATION = waitTime;
    }

    /**
     * type records how the dialog closed: "in" for the cancel button, "out" for back or an outside
     * touch, "profile" when a profile was opened.
     */
    private static void trackCancelDialogImpressionMetric(String type) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("closeFollowRecommendations")
                .addMetadata("ImpressionId", mUUID)
                .addMetadata("Type", type)
                .track();
    }

    /**
     * basic setup of the dialog and data fields.
     *
     */
    private void initSetup() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // The list view is kept so onLoadFinished can give it an adapter later.
        View view = getActivity().getLayoutInflater().inflate(R.layout.follow_recommendation_list, null, false);
        mList = (ListView)view.findViewById(R.id.reco_listview);

        String titleString = getActivity().getString(R.string.suggested_people);
        SpannableString titleSpanString = new SpannableString(titleString);
        // Sets the title to 16 dip; the true flag makes the size dip rather than pixels.
        titleSpanString.setSpan(new AbsoluteSizeSpan(16, true), 0, titleSpanString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            titleSpanString.setSpan(new StyleSpan(Typeface.BOLD), 0,
                    titleSpanString.length(), 0);
        }

        dialogBuilder.setTitle(titleSpanString);
        dialogBuilder.setView(view);
        mDialog = dialogBuilder.create();
        // The owner activity lets the static dismiss listener reach the fragment manager.
        mDialog.setOwnerActivity(getActivity());
        mDialogHandler = new DialogHandler();
        mUUID = Utils.generateUUID();
    }

    /**
     * Request follow recommendations for the newly followed user
     */
    private void triggerDataSync() {
        // Start time read by the callback to measure how long the response took.
        mStartTime = System.nanoTime();
        ServerApi.getFollowRecommendationList(mNewlyFollowingUserId, new FollowRecommendationCallback());
    }

    private void updateMinRecommendedUserList(Cursor cursor) {
        // A new list on each call; the adapter takes its own copy.
        mMinRecommendedUserList = new ArrayList<>();
        if(cursor != null && cursor.moveToFirst()) {
            while(!cursor.isAfterLast()) {
                User rUser = User.createChannelProfileCardCursor(cursor);
                mMinRecommendedUserList.add(rUser);
                // Stops reading once the minimum count is reached, even if the cursor has more
                // rows.
                if(mMinRecommendedUserList.size() == MIN_COUNT_FOLLOW_RECOMMENDATION) {
                    break;
                }
                cursor.moveToNext();
            }
        }
    }

    private void trackShowDialogImpressionMetric() {
        List<TrackerHelper.TrackedSessionRecommendation> trackedFollowRecommendations = new ArrayList<>();
        for(User user : mMinRecommendedUserList) {
            // The algorithm id comes from the map filled by the server callback.
            trackedFollowRecommendations.add(new TrackerHelper.TrackedSessionRecommendation(user.getUserId(), mMetricsTrackerMap.get(user.getUserId())));
        }
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("followRecommendationCard")
                .addMetadata("ImpressionId", mUUID)
                .addMetadata("RecommendationObjects", trackedFollowRecommendations)
                .track();
    }

    /**
     * A custom Handler for handling Dialog message event.
     *
     */
    private static class DialogHandler extends Handler {

        /**
         * mDialogHandler is created in onCreate on the main thread, so this runs on the main
         * thread.
         */
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == SHOW_DIALOG) {
                showCustomADialog();
            }
        }
    }

    /**
     * Fetch follow recommendations from server for newly following user
     *
     */
    private class FollowRecommendationCallback extends NetworkRequestCallBack<List<Recommendation>> {

        @Override
        protected void handleServerError(ResponseException serverError) {
            super.handleServerError(serverError);
            DDLog.e("DD", "FollowRecommendation callback failed", serverError);
        }

        @Override
        protected void handleResponse(ApiResponse<List<Recommendation>> response) {

            // Drops users the current user already follows, and the current user.
            String currentUserId = StateManager.getUserId(mContext);
            List<Recommendation> recommendations = response.getValue();
            mRecommendedUserIdList = new ArrayList<>();

            for (Recommendation recommendedUser : recommendations) {
                String userId = recommendedUser.getId();
                int algorithmId = recommendedUser.getAlgorithmId();
                if (!(UserContextCacheImpl.getInstance().isFollowing(userId)) && !(currentUserId.equals(userId))) {
                    mRecommendedUserIdList.add(userId);
                    mMetricsTrackerMap.put(userId, algorithmId);
                }
            }

            // check for timeout
            long timeElapsedForResponse = TimeUnit.MILLISECONDS.convert((System.nanoTime() - mStartTime), TimeUnit.NANOSECONDS);
            // The limit is already in milliseconds, so 1800 stays 1800.
            long thresholdWaitTime = TimeUnit.MILLISECONDS.convert(MAX_WAIT_TIME_FOR_RECOMMENDATION, TimeUnit.MILLISECONDS);

            if(timeElapsedForResponse <= thresholdWaitTime
                    && getActivity() != null && !getActivity().isFinishing() && isAdded()
                    && mRecommendedUserIdList.size() >= MIN_COUNT_FOLLOW_RECOMMENDATION) {
                // restartLoader replaces any earlier loader with this id and calls onCreateLoader
                // again with the new id list.
                getActivity().getSupportLoaderManager().restartLoader(FOLLOW_REC_LOADER, null, FollowRecommendationFragment.this);
            }
        }
    }

}
