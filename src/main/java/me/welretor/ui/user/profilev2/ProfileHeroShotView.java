/*
 * Renders the top block of a user profile, showing photo, name, title, company, social buttons and
 * up to two action buttons, and logs analytics for what is shown and tapped. init inflates the
 * layout, injects the job manager and binds the view fields. setUser stores the user and calls
 * updateViews, which fills the fields and calls setupActionButton to choose the first button's
 * role from the user and cloud-config settings. Click handlers read mUser and isNetworkPresent
 * when tapped, so they see the newest values. onActivityResult passes results on to the Facebook
 * and Twitter buttons.
 */
package me.welretor.ui.user.profilev2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.action.TextCollector;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.model.v2.responses.MeetingAvailability;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.MailUserJob;
import me.welretor.model.User;
import me.welretor.social.Twitter;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.NetworkStateReceiver;
import me.welretor.ui.linkedinprofileimporter.CreateProfileActivity;
import me.welretor.ui.requestmeeting.RequestMeetingActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;

import org.apache.commons.lang3.StringUtils;

public class ProfileHeroShotView extends LinearLayout implements NetworkStateReceiver.NetworkChangeEventListener {
    public static final int PADDING_TOP = 24;
    protected View mRootView;
    private Context mContext;
    @InjectView(R.id.hero_shot_img)
    CircularPersonView mUserImg;
    @InjectView(R.id.request_meeting_button)
    ColoredButton mRequestMeetingButton;
    @InjectView(R.id.first_button)
    ColoredButton mFirstButton;
    @InjectView(R.id.hero_shot_name)
    TextView mName;
    @InjectView(R.id.hero_shot_title)
    TextView mTitle;
    @InjectView(R.id.hero_shot_company)
    TextView mCompany;
    @InjectView(R.id.hero_shot_linkedin)
    LinkedinSocialButton mLinkedin;
    @InjectView(R.id.hero_shot_twitter)
    TwitterSocialButton mTwitter;
    @InjectView(R.id.hero_shot_facebook)
    FacebookSocialButton mFacebook;
    /**
     * This is null until setUser runs. updateViews and every click handler dereference it.
     */
    private User mUser;
    @Inject
    ApiJobManager mApiJobManager;
    /**
     * This starts as true, so sending a direct message is allowed before any connectivity
     * broadcast arrives. onReceive updates it.
     */
    private boolean isNetworkPresent = true;
    private BroadcastReceiver mNetworkStateReceiver;

    public ProfileHeroShotView(Context context) {
        this(context, null);
    }

    public ProfileHeroShotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileHeroShotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Each call rebinds every field, replaces all click listeners and logs the impressions again.
     */
    public void setUser(User user) {
        this.mUser = user;
        updateViews();
    }

    public void setTwitterButtonEnabled(boolean enabled) {
        if (enabled) {
            mTwitter.setEnabled();
        } else {
            mTwitter.setDisabled();
        }
    }

    public void setLinkedinButtonEnabled(boolean enabled) {
        if (enabled) {
            mLinkedin.setEnabled();
        } else {
            mLinkedin.setDisabled();
        }
    }

    public void setFacebookButtonEnabled(boolean enabled) {
        if (enabled) {
            mFacebook.setEnabled();
        } else {
            mFacebook.setDisabled();
        }
    }

    /**
     * Is the hero shot image view visible given the scroll state of the hosting list
     */
    public boolean isHeroShotImageVisible() {
        // With a 300px image and a 72px top padding, this returns true while getY() is below 372.
        // A height of 0, for example before layout, always counts as visible.
        return mUserImg.getHeight() == 0 || getY() < (mUserImg.getHeight() + getPaddingTop());
    }

    public void unRegisterFBCallback() {
        mFacebook.unRegisterFBCallback();
    }

    /**
     * Each call creates a new receiver and overwrites the stored reference, so pair every call
     * with exactly one unRegisterNetworkStateReceiver.
     */
    public void registerNetworkStateReceiver() {
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        mContext.registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    public void unRegisterNetworkStateReceiver() {
        mContext.unregisterReceiver(mNetworkStateReceiver);
    }

    /**
     * Every result goes to both buttons, whatever its requestCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFacebook.onActivityResult(requestCode, resultCode, data);
        mTwitter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This toggles the first button whatever role setupActionButton gave it, including the
     * edit-profile role.
     */
    public void updateSendMessageState(boolean enabled) {
        mFirstButton.setEnabled(enabled);
    }

    @Override
    public void onReceive(boolean hasConnection) {
        isNetworkPresent = hasConnection;
    }


    /**
     * In edit mode injection is skipped and mApiJobManager stays null. ButterKnife.inject must
     * follow inflate, because it looks up the views inside this hierarchy.
     */
    private void init(Context context) {
        //stub check needed for AndroidStudio graphical layout
        if (!isInEditMode()) {
            WelreTorApplication.getInstance().inject(this);
        }
        mContext = context;
        mRootView = inflate(mContext, R.layout.profile_view_hero_shot, this);
        ButterKnife.inject(this);

        setOrientation(VERTICAL);
        final int topPadding = 24;
        setPadding(0, UIUtils.convertDPtoPX(topPadding, mContext), 0, 0);
    }


    protected void updateViews() {

        mRootView.setBackgroundColor(UIUtils.getPrimaryColor(mContext));

        // This passes the image's current height, which is 0 if the view has not been laid out
        // yet.
        mUserImg.setMinimumProfilePicDimension(mUserImg.getHeight());
        mUserImg.setUserData(mUser, 1, "profile");
        setupActionButton();

        mUserImg.updateTextCircleBackgroundColor(UIUtils.getDarkerPrimaryColorWithHSB(mContext, 0.7f));

        mUserImg.setOnClickListener(new OnClickListener() {
            @TargetApi(21)
            @Override
            public void onClick(View v) {
                // The full-size image opens only for a non-blank URL that is not a no-face image,
                // and only then is the tap logged. On Lollipop or later the shared-element
                // transition casts mContext to Activity.
                if (StringUtils.isNotBlank(mUser.getImageUrl()) && !Utils.isUrlNoFaceImage(mUser.getImageUrl())) {
                    Intent intent = FullProfileImageFragmentActivity.createIntent(mContext, mUser.getImageUrl());
                    if (Utils.isLollipopOrHigher()) {
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation(((Activity) mContext),
                                        mUserImg,
                                        mContext.getString(R.string.profile_image_transition));
                        mContext.startActivity(intent, options.toBundle());
                    } else {
                        mContext.startActivity(intent);
                    }
                    trackProfileImageAction();
                }
            }
        });

        // The impression is logged for any non-blank URL, including a no-face image.
        if (StringUtils.isNotBlank(mUser.getImageUrl())) {
            trackUserImageImpression();
        }

        mName.setText(mUser.getName());


        // Title and company are hidden when null, empty or whitespace only.
        if (StringUtils.isNotBlank(mUser.getTitle())) {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(mUser.getTitle());
        } else {
            mTitle.setVisibility(GONE);
        }

        if (StringUtils.isNotBlank(mUser.getCompany())) {
            mCompany.setVisibility(VISIBLE);
            mCompany.setText(mUser.getCompany());
        } else {
            mCompany.setVisibility(GONE);
        }

        mTwitter.setup(mUser, "profile");
        mLinkedin.setup(mUser, "profile");
        mFacebook.setup(mUser, "profile");
        // Social impressions are logged only when someone views another user's profile.
        if (!Utils.isCurrentUser(mUser, mContext)) {
            trackSocialButtonImpression();
        }
    }

    private void trackSocialButtonImpression() {
        // Facebook depends on the viewed user's OAuth flag, but Twitter uses the static
        // Twitter.isConnected() and does not depend on the user. LinkedIn counts when the id is
        // non-empty, even if it is only whitespace. The list may be empty.
        List<String> networkArray = new ArrayList<>();
        if (mUser.isOAuthConnectedToFacebook())
            networkArray.add("facebook");
        if (Twitter.isConnected())
            networkArray.add("twitter");
        if (!StringUtils.isEmpty(mUser.getLinkedInId())) {
            networkArray.add("linkedIn");
        }
        MetricBuilder.create().setMetricType("impression")
                .addMetadata("View", "profile")
                .addMetadata("Networks", networkArray)
                .setIdentifier("profileSocialNetworkButton")
                .track();

    }

    private void setupActionButton() {
        // The first button is made visible and styled here. The final else branch hides it again
        // when no role applies.
        mFirstButton.setVisibility(VISIBLE);
        mFirstButton.setFontFamily("sans-serif-light");
        mFirstButton.setButtonGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mFirstButton.setTextSize(12);
        mFirstButton.setTextAllCaps(false);

        String meetingAvailabilityString = CloudConfigFileManager.getSetting(getContext(), CloudConfigSetting.MEETING_AVAILABILITY_ENABLED);
        MeetingAvailability meetingAvailability = MeetingAvailability.parseAvailability(meetingAvailabilityString);
        // The meeting button is shown for another user when availability is open to anyone, or
        // when that user is an exhibitor and availability is limited to exhibitors. A
        // non-exhibitor under the exhibitors-only setting falls through to the else branch.
        if (!Utils.isCurrentUser(mUser, mContext)
                && (meetingAvailability == MeetingAvailability.MEETING_AVAILABILITY_WITH_ANYONE
                || (mUser.isExhibitor() && meetingAvailability == MeetingAvailability.MEETING_AVAILABILITY_WITH_EXHIBITORS))) {
            mRequestMeetingButton.setVisibility(VISIBLE);
            mRequestMeetingButton.setFontFamily("sans-serif-light");
            mRequestMeetingButton.setTextSize(12);
            mRequestMeetingButton.setData(mContext.getString(R.string.request_meeting), mContext.getResources().getColor(R.color.transparent), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editProfileIntent = RequestMeetingActivity.createRequestMeetingActivityIntent(mContext, mUser, RequestMeetingActivity.CALLING_ACTIVITY.USER_PROFILE);
                    mContext.startActivity(editProfileIntent);
                    MetricBuilder.create("action", "meetingRequestButton")
                            .addMetadata("View", "profile")
                            .addMetadata("UserId", mUser.getUserId())
                            .track();
                }
            });
            mRequestMeetingButton.setDrawableLeft(R.drawable.calendar_white);
            mRequestMeetingButton.setTextAllCaps(false);
            mRequestMeetingButton.setBackgroundResource(R.drawable.transparent_border_white);
            mRequestMeetingButton.setButtonGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else {
            // The cast requires the first button's parent to be a RelativeLayout.
            RelativeLayout.LayoutParams firstButtonLayoutParams = (RelativeLayout.LayoutParams) mFirstButton.getLayoutParams();
            firstButtonLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        }
        // The first match wins. Own profile means edit, then direct messaging, then mail through
        // the text dialog, otherwise the button is hidden. A user who meets both messaging
        // conditions gets direct messaging.
        if (Utils.isCurrentUser(mUser, mContext)) {
            mFirstButton.setData(mContext.getString(R.string.edit_profile), mContext.getResources().getColor(R.color.transparent), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent editProfileIntent = CreateProfileActivity.createProfileActivityIntent(mContext, false);
                    mContext.startActivity(editProfileIntent);
                    trackEditProfileAction();
                }
            });
            mFirstButton.setDrawableLeft(R.drawable.ic_edit_profile);
            mFirstButton.setBackgroundResource(R.drawable.transparent_border_white);
        } else if (Utils.isIdentityServiceEnabled(mContext) && CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.ENABLE_DIRECT_MESSAGING) && mUser.isAllowMessaging()) {
            // checking if allows direct messaging or not
            mFirstButton.setData(mContext.getString(R.string.send_message), mContext.getResources().getColor(R.color.transparent), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Connectivity is checked on each tap, and a toast is shown instead of opening
                    // messaging while offline.
                    if (isNetworkPresent) {
                        Intent intent = MessagingActivity.createIntentDirectMessaging(WelreTorApplication.getInstance(), StringUtils.EMPTY, 0, mUser);
                        mContext.startActivity(intent);
                        trackSendMessageAction();
                    } else {
                        Toast.makeText(mContext, R.string.network_not_available, Toast.LENGTH_LONG).show();
                    }
                }
            });
            mFirstButton.setDrawableLeft(R.drawable.ic_send_message);
            mFirstButton.setBackgroundResource(R.drawable.transparent_border_white);
        } else if (CloudConfigFileManager.isSettingEnabled(mContext, CloudConfigSetting.MESSAGING_ENABLED) && mUser.isAllowMessaging()) {
            mFirstButton.setData(mContext.getString(R.string.send_message), mContext.getResources().getColor(R.color.transparent), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After the dialog returns text, the submit event is logged and a mail job is
                    // queued.
                    new TextCollector(mContext) {
                        @Override
                        protected void onTextCollected(String shoutMessage) {
                            super.onTextCollected(shoutMessage);
                            trackSendPrivateMessage();
                            mailUser(shoutMessage);
                        }

                    }.show(R.string.profile_mail_shouter_title, R.string.profile_mail_shouter_done, R.string.profile_mail_shouter_cancel);
                    // This runs right after the dialog is shown, before any text is entered, so
                    // the start event is logged even if the user cancels.
                    trackSendMessageAction();
                }
            });
            mFirstButton.setDrawableLeft(R.drawable.ic_send_message);
            mFirstButton.setBackgroundResource(R.drawable.transparent_border_white);
        } else {
            mFirstButton.setVisibility(GONE);
        }
    }

    private void mailUser(String mailMessage) {
        // The job is queued in the background, so this returns before the mail is sent.
        mApiJobManager.addJobInBackground(new MailUserJob(mUser.getUserId(), mailMessage));
    }

    private void trackUserImageImpression() {
        MetricBuilder.create().setMetricType("impression")
                .setIdentifier("profilePicture")
                .addMetadata("UserId", mUser.getUserId())
                .track();
    }

    private void trackProfileImageAction() {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("profilePictureButton")
                .addMetadata("UserId", mUser.getUserId())
                .addMetadata("View", "profile").track();
    }

    private void trackEditProfileAction() {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("editProfileButton")
                .addMetadata("View", "profile")
                .track();
    }

    /**
     * This logs that sending a message started. trackSendPrivateMessage logs the submission of the
     * text.
     */
    private void trackSendMessageAction() {
        MetricBuilder.create().setMetricType("action")
                .setIdentifier("startSendMessage")
                .addMetadata("UserId", mUser.getUserId())
                .addMetadata("View", "profile").track();
    }

    /**
     * This is logged only from the text-dialog path, after text has been collected.
     */
    private void trackSendPrivateMessage() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("submitSendMessage")
                .addMetadata("UserId", mUser.getUserId())
                .addMetadata("View", "profile")
                .track();
    }
}
