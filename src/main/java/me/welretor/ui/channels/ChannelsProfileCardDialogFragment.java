/*
 * Shows a dialog card for one chat user, with name, company, title and photo, and buttons to
 * follow, block, open a direct chat or open the full profile. onCreate reads the user id, room id
 * and DM flag that createInstance stored in the arguments. onCreateDialog then inflates the
 * layout, binds the views, injects the job and messaging managers, wires the click listeners and
 * starts a cursor loader for the user's row. onLoadFinished builds the User and posts
 * initializeUserData to the handler. onResume and userContextCacheUpdated refresh the follow and
 * block states. Each button action records an action metric, tagged with the item id when one is
 * set.
 */
package me.welretor.ui.channels;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.Calendar;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cache.UserContextCacheListener;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.FollowerJob;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class ChannelsProfileCardDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>, UserContextCacheListener {

    /**
     * Argument keys shared by createInstance and onCreate; both must use these same constants for
     * the values to round-trip through the bundle.
     */
    public static final String FRAGMENT_TAG = "profile_view_dialog";
    public static final String USER_ID = "user_id";
    public static final String ROOM_ID = "room_id";
    public static final String IS_FROM_DM = "isfromdm";

    /**
     * Loader id for the user row; restartLoader with this id replaces any earlier load this
     * fragment started.
     */
    private static final int USER_PROFILE_LOADER = 1957;

    /**
     * Filled by the object graph injection in onCreateDialog and null before it. onResume reads
     * mMessagingManager and relies on the DialogFragment lifecycle creating the dialog first.
     */
    @Inject ApiJobManager mApiJobManager;
    @Inject MessagingManager mMessagingManager;

    /**
     * Set by ButterKnife.inject in onCreateDialog from the inflated card layout, one field per
     * resource id.
     */
    @InjectView(R.id.profile_name) TextView mProfileNameTV;
    @InjectView(R.id.profile_company) TextView mProfileCompanyTV;
    @InjectView(R.id.profile_title) TextView mProfileTitleTV;
    @InjectView(R.id.profile_pic) CircularPersonView mProfilePhotoImageView;

    @InjectView(R.id.cancel) ImageView mCancel;
    @InjectView(R.id.block) LinearLayout mBlockButton;
    @InjectView(R.id.chat) LinearLayout mChatButton;
    @InjectView(R.id.follow) LinearLayout mFollowButton;

    @InjectView(R.id.block_button_image) ImageView mBlockButtonImage;
    @InjectView(R.id.block_button_text) TextView mBlockButtonTV;
    @InjectView(R.id.follow_button_image) ImageView mFollowButtonImage;
    @InjectView(R.id.follow_button_text) TextView mFollowButtonTV;
    @InjectView(R.id.chat_button_image) ImageView mChatButtonImage;
    @InjectView(R.id.chat_button_text) TextView mChatButtonTV;

    /**
     * Root of the inflated card; initializeUserData skips all view updates while it is null.
     */
    private View mPersonDetailsView;

    private String mUserId;
    private int mRoomId;
    /**
     * Null until the loader returns a row; while it is null, the chat button only dismisses the
     * card.
     */
    private User mUser;
    /**
     * Local follow state. A click toggles it before the background job runs, and it is resynced
     * from UserContextCacheImpl on resume and on cache updates.
     */
    private boolean mIsFollowing;
    /**
     * True when the card was opened from a direct message; the chat button then closes the card
     * instead of opening a new conversation.
     */
    private boolean mIsFromDM;
    private boolean mIsBlocked;

    /**
     * Optional metric tag; when it is null or empty, setItemIdMetric adds nothing.
     */
    private String mItemId;
    /**
     * Bound to the thread that constructs the fragment, and used to post the view fill from
     * onLoadFinished.
     */
    private Handler mHandler = new Handler();

    /**
     * Stores the user id, room id and DM flag in the arguments bundle so they survive recreation
     * of the fragment. setItemId is separate and is kept only in the instance field.
     */
    public static ChannelsProfileCardDialogFragment createInstance(String userId, int roomId, boolean isFromDM) {
        ChannelsProfileCardDialogFragment chatProfileViewDialogFragment =  new ChannelsProfileCardDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        bundle.putInt(ROOM_ID, roomId);
        bundle.putBoolean(IS_FROM_DM, isFromDM);
        chatProfileViewDialogFragment.setArguments(bundle);
        return chatProfileViewDialogFragment;
    }

    /**
     * Item id added to the tracked metrics, if set.
     */
    public void setItemId(String itemId) {
        mItemId = itemId;
    }

    @Override
    public void userContextCacheUpdated() {
        // The button is redrawn only when the cached follow state differs from the local one. For
        // example, a click that already set mIsFollowing to true, then confirmed by the cache,
        // causes no redraw.
        boolean isFollowing = UserContextCacheImpl.getInstance().isFollowing(mUserId);
        if (mIsFollowing != isFollowing) {
            mIsFollowing = isFollowing;
            updateFollowButtonUI();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing ROOM_ID reads as 0 and a missing USER_ID as null. A missing IS_FROM_DM
        // defaults to true, which makes the chat button only dismiss the card.
        Bundle arguments = getArguments();
        mUserId = arguments.getString(USER_ID);
        mRoomId = arguments.getInt(ROOM_ID);
        mIsFromDM = arguments.getBoolean(IS_FROM_DM, true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder profileBuilder = new AlertDialog.Builder(getActivity());
        mPersonDetailsView = getActivity().getLayoutInflater().inflate(R.layout.channels_profile_card_view_dialog_fragment, null);
        // Views must be bound before the listeners below are attached. Injection must come before
        // loadUserData, because onLoadFinished uses mMessagingManager.
        ButterKnife.inject(this, mPersonDetailsView);

        WelreTorApplication.getInstance().inject(this);
        profileBuilder.setView(mPersonDetailsView);

        final AlertDialog profileDialog = profileBuilder.create();
        // Touching outside the card or pressing back cancels it.
        profileDialog.setCanceledOnTouchOutside(true);
        profileDialog.setCancelable(true);

        mCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancels the dialog first, then records a cancelX action with the room and user
                // ids.
                getDialog().cancel();
                MetricBuilder builder = MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("chatProfileButton")
                        .addMetadata("ChannelId",mRoomId)
                        .addMetadata("UserId",mUserId)
                        .addMetadata("Type","cancelX");
                setItemIdMetric(builder);
                builder.track();
            }
        });

        mFollowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handleFollowButtonClick();
            }
        });

        // The chat button is always drawn in the accent colour; unlike follow and block it has no
        // state to show.
        mChatButtonTV.setTextColor(getResources().getColor(R.color.material_color_accent));
        Utils.tintDrawable(mChatButtonImage.getDrawable(), getResources().getColor(R.color.material_color_accent));
        mChatButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                MetricBuilder builder = MetricBuilder.create()
                        .setMetricType("action")
                        .setIdentifier("chatProfileButton")
                        .addMetadata("ChannelId",mRoomId)
                        .addMetadata("UserId",mUserId)
                        .addMetadata("Type","messageCompose");
                setItemIdMetric(builder);
                builder.track();
                // Opens a direct conversation with the loaded user only when the card was not
                // opened from a DM and the user row has loaded; otherwise the card just closes.
                // The metric above is tracked in both cases.
                if (!mIsFromDM && mUser != null) {
                    final Intent intent = MessagingActivity.createIntentDirectMessaging(WelreTorApplication.getInstance(),"",0, mUser);
                    ChannelsProfileCardDialogFragment.this.startActivity(intent);
                } else {
                    dismiss();
                }
            }
        });

        mBlockButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                handleBlockButtonClick();
            }
        });

        mProfilePhotoImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                launchProfileDetail();
            }
        });

        // Starts the load after the views and managers are ready; results arrive in
        // onLoadFinished.
        loadUserData();

        return profileDialog;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        // Queries the user's row by id with the channel-user projection, with no selection or sort
        // order; onLoadFinished reads only the first row.
        return new CursorLoader(getActivity(), UserTable.buildGetByUserId(mUserId), UtilCursor.IChannelUserDetailsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        // A null or empty cursor leaves mUser null and the card fields unfilled.
        if(cursor != null && cursor.moveToFirst()) {
            mUser = User.createChannelProfileCardCursor(cursor);
            // Checks the block state against the id taken from the row, and can set mIsBlocked
            // here before or after onResume checks it with mUserId.
            if (mMessagingManager.isUserBlocked(mUser.getUserId())) {
                mIsBlocked = true;
                updateBlockButtonUI();
            }
            // The fill is posted only while the fragment is added, and runs on the handler's
            // thread after this callback returns.
            if (ChannelsProfileCardDialogFragment.this.isAdded()) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        initializeUserData(mUser);
                    }
                });
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        //Nothing
    }

    public void onResume() {
        super.onResume();
        // Both states are read again on each resume, so changes made elsewhere while the card was
        // paused show on the buttons.
        mIsFollowing = UserContextCacheImpl.getInstance().isFollowing(mUserId);
        updateFollowButtonUI();
        mIsBlocked = mMessagingManager.isUserBlocked(mUserId);
        updateBlockButtonUI();
    }

    public void onPause() {
        super.onPause();
    }

    private void loadUserData() {
        // restartLoader discards any earlier result for this id, so each dialog creation queries
        // the row again.
        getLoaderManager().restartLoader(USER_PROFILE_LOADER, null, this);
    }

    private void launchProfileDetail() {

        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("profilePictureButton")
                .addMetadata("View", "chat")
                .addMetadata("UserId", mUserId);
        setItemIdMetric(metricBuilder);
        metricBuilder.track();

        // Opens the profile by user id, so it works even before the loader has produced mUser.
        final Intent intent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mUserId, getActivity());
        startActivity(intent);
    }

    private void handleBlockButtonClick() {
        // The same record, stamped with the current time, is used for either branch.
        ChannelBlockedUser blockedUser = new ChannelBlockedUser(mUserId, Calendar.getInstance().getTime());
        // Unblocking applies at once, with no confirmation and no metric.
        if (mIsBlocked) {
            mMessagingManager.removeBlockedUser(blockedUser);
            mIsBlocked = !mIsBlocked;
            updateBlockButtonUI();
        }
        else {
            // Blocking waits for confirmation: mIsBlocked and the button change only on OK. The
            // mute metric below is tracked as soon as the alert is shown, whether or not the user
            // confirms.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), 0);
            alertDialogBuilder.setTitle(R.string.block_dialog_title);
            alertDialogBuilder.setMessage(R.string.block_dialog_body).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    mMessagingManager.addBlockedUser(blockedUser);
                    mIsBlocked = !mIsBlocked;
                    updateBlockButtonUI();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel shows this card's dialog again.
                    getDialog().show();
                }
            });

            AlertDialog blockdialog = alertDialogBuilder.create();
            blockdialog.show();
            MetricBuilder metricBuilder = MetricBuilder.create()
                    .setMetricType("action")
                    .setIdentifier("chatProfileButton")
                    .addMetadata("ChannelId",mRoomId)
                    .addMetadata("UserId",mUserId)
                    .addMetadata("Type","mute");
            setItemIdMetric(metricBuilder);
            metricBuilder.track();
        }
    }

    private void handleFollowButtonClick() {
        // The follow job is queued in the background and the local state flips at once, so the
        // button shows the new state before the job runs. ToggledTo reports the new local state;
        // for example, following true becomes false and gives off.
        mApiJobManager.addJobInBackground(new FollowerJob(mUserId));
        mIsFollowing = !mIsFollowing;
        String toggledto = (mIsFollowing) ? "on" : "off";
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("followButton")
                .addMetadata("View", "chat")
                .addMetadata("UserId",mUserId)
                .addMetadata("ToggledTo",toggledto);
        setItemIdMetric(metricBuilder);
        metricBuilder.track();
        updateFollowButtonUI();
    }

    private void updateFollowButtonUI() {
        if (mIsFollowing) {
            // Following uses the primary colour and the following drawable; otherwise the accent
            // colour and the follow drawable. The drawable is set before tinting because the tint
            // applies to the current drawable.
            int primaryColor = UIUtils.getPrimaryColor(getActivity());
            mFollowButtonTV.setTextColor(primaryColor);
            mFollowButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.channel_following));
            Utils.tintDrawable(mFollowButtonImage.getDrawable(), primaryColor);
        }
        else {
            mFollowButtonTV.setTextColor(getResources().getColor(R.color.material_color_accent));
            mFollowButtonImage.setImageDrawable(getResources().getDrawable(R.drawable.channel_follow));
            Utils.tintDrawable(mFollowButtonImage.getDrawable(), getResources().getColor(R.color.material_color_accent));
        }
    }

    private void updateBlockButtonUI() {
        if (mIsBlocked) {
            // Blocked shows the blocked label in red; unblocked restores the block label in the
            // accent colour. The image keeps its drawable and is only tinted.
            mBlockButtonTV.setText(R.string.blocked);
            mBlockButtonTV.setTextColor(Color.RED);
            Utils.tintDrawable(mBlockButtonImage.getDrawable(),Color.RED);
        }
        else {
            mBlockButtonTV.setText(R.string.block);
            mBlockButtonTV.setTextColor(getResources().getColor(R.color.material_color_accent));
            Utils.tintDrawable(mBlockButtonImage.getDrawable(), getResources().getColor(R.color.material_color_accent));
        }
    }

    private void initializeUserData(User user) {
        if (mPersonDetailsView != null) {
            if (mProfileNameTV != null) {
                // Company and title rows are hidden when their value is blank (null, empty or
                // whitespace only), so the card shows only the fields the user has.
                mProfileNameTV.setText(user.createUserViewName());
            }
            if (mProfileCompanyTV != null && !StringUtils.isBlank(user.getCompany())) {
                mProfileCompanyTV.setText(user.getCompany());
            } else {
                mProfileCompanyTV.setVisibility(View.GONE);
            }

            if (mProfileTitleTV != null && !StringUtils.isBlank(user.getTitle())) {
                mProfileTitleTV.setText(user.getTitle());
            } else {
                mProfileTitleTV.setVisibility(View.GONE);
            }
            if (mProfilePhotoImageView != null) {
                mProfilePhotoImageView.setUserData(user, 1, null);
            }
        }
    }
    /**
     * Tracking
     */
    private void setItemIdMetric(MetricBuilder builder) {
        // Adds ItemId only for a non-empty id; a null or empty id leaves the metric unchanged.
        if (StringUtils.isNotEmpty(mItemId)) {
            builder.addMetadata("ItemId", mItemId);
        }
    }
}
