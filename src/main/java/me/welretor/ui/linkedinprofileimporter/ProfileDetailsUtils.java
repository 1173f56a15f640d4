/*
 * Backs a profile-completion screen. It holds the user model plus the first name, last name,
 * title, company and photo views, which the owning screen injects through setters, and then wires
 * them together. The screen sets the views and an optional menu, calls initialize or
 * initializeForFragment to build the PhotoPicker, then calls setupUI, and forwards activity
 * results to handleOnActivityResult. A cropped or downloaded photo goes through uploadImage to
 * ImageUploadService. A broadcast received after registerPhotoReceiver stores the resulting image
 * URL in the user and in StateManager. Text watchers show the done menu item only while both name
 * fields hold non-blank text, and first edits and photo taps are tracked as metrics.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.services.ImageUploadService;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.DownloadImageTask;
import me.welretor.image.IImageDownloadedCallback;
import me.welretor.image.Utils;
import me.welretor.model.Image;
import me.welretor.model.User;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.PhotoPicker;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class ProfileDetailsUtils {
    private User mUser;
    private PhotoPicker mPhotoPicker;
    private CircularPersonView mProfilePhotoImageView;

    private TextView mFirstName;
    private TextView mLastName;
    private TextView mTitle;
    private TextView mCompany;

    private Activity mActivity;
    private Fragment mFragment;
    /**
     * Created by registerPhotoReceiver and kept so unRegisterPhotoReceiver can detach the same
     * instance.
     */
    private BroadcastReceiver mPhotoUploadedReceiver;

    /**
     * Optional; while it is null, setupUI attaches no text watchers and setUpMenu does nothing.
     */
    private Menu mMenu;
    /**
     * When true, every tracked metric gets the InitialLogin metadata from addInitialLoginMetric.
     */
    private boolean mFromLogin;

    /**
     * These are substrings looked for in the lowercased required-fields cloud setting.
     */
    private static final String TITLE_FIELD_SETTING = "title";
    private static final String COMPANY_FIELD_SETTING = "company";

    public ProfileDetailsUtils(User user, Activity activity, Fragment fragment, boolean isFromLogin){
        this.mUser = user;
        this.mFragment = fragment;
        this.mActivity = activity;
        this.mFromLogin = isFromLogin;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public void setMenu(Menu mMenu) {
        this.mMenu = mMenu;
    }

    public User getUser() {
        return mUser;
    }

    public void setUser(@NonNull User mUser) {
        this.mUser = mUser;
    }

    public PhotoPicker getPhotoPicker() {
        return mPhotoPicker;
    }

    public void setPhotoPicker(@NonNull PhotoPicker mPhotoPicker) {
        this.mPhotoPicker = mPhotoPicker;
    }

    public TextView getFirstName() {
        return mFirstName;
    }

    public void setFirstName(@NonNull TextView mFirstName) {
        this.mFirstName = mFirstName;
    }

    public TextView getLastName() {
        return mLastName;
    }

    public void setLastName(@NonNull TextView mLastName) {
        this.mLastName = mLastName;
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setTitle(@NonNull TextView mTitle) {
        this.mTitle = mTitle;
    }

    public TextView getCompany() {
        return mCompany;
    }

    public void setCompany(@NonNull TextView mCompany) {
        this.mCompany = mCompany;
    }

    public CircularPersonView getProfilePhotoImageView() {
        return mProfilePhotoImageView;
    }

    public void setProfilePhotoImageView(@NonNull CircularPersonView mProfilePhotoImageView) {
        this.mProfilePhotoImageView = mProfilePhotoImageView;
    }

    /**
     * Builds the picker around the activity, and its cropped result is sent to uploadImage. This
     * or initializeForFragment must run before the photo view is tapped or handleOnActivityResult
     * is called, because both use mPhotoPicker.
     */
    public void initialize() {
        mPhotoPicker = new PhotoPicker(mActivity,
                new PhotoPicker.CroppedPhotoHandler() {
                    @Override
                    public void handleCroppedPhoto(Uri imageUri) {
                        uploadImage(imageUri);
                    }
                });

    }

    /**
     * Same as initialize, but hands the fragment rather than the activity to PhotoPicker.
     */
    public void initializeForFragment() {
        mPhotoPicker = new PhotoPicker(mFragment,
                new PhotoPicker.CroppedPhotoHandler() {
                    @Override
                    public void handleCroppedPhoto(Uri imageUri) {
                        uploadImage(imageUri);
                    }
                });

    }

    /**
     * Expects mProfilePhotoImageView and both name views to be set, since they are dereferenced
     * without null checks below and in areRequiredFieldsFilled.
     */
    public void setupUI() {
        // Captures the current texts before wiring; a null value means that view was never set,
        // and the write-back below skips it.
        String firstName = null;
        String lastName = null;
        String title = null;
        String company = null;
        if (mFirstName != null) {
            firstName = mFirstName.getText().toString();
        }
        if (mLastName != null) {
            lastName = mLastName.getText().toString();
        }
        if (mTitle != null) {
            title = mTitle.getText().toString();
        }
        if (mCompany != null) {
            company = mCompany.getText().toString();
        }

        // With a menu present, all four text views must be set, otherwise adding the watchers
        // fails.
        if (mMenu != null) {
            mFirstName.addTextChangedListener(new ProfileTextWatcher("enterFirstNameTextField"));
            mLastName.addTextChangedListener(new ProfileTextWatcher("enterLastNameTextField"));
            mTitle.addTextChangedListener(new ProfileTextWatcher("enterTitleTextField"));
            mCompany.addTextChangedListener(new ProfileTextWatcher("enterCompanyTextField"));
        }

        // Only a clickable photo view gets the tap handler, which tracks the tap and opens the
        // picker's photo dialog.
        if (mProfilePhotoImageView.isClickable()) {
            mProfilePhotoImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Track Metric
                    MetricBuilder metricBuilder = MetricBuilder.create().
                            setMetricType("action")
                            .setIdentifier("changeProfilePhotoButton")
                            .addMetadata("View", "profileFiller");
                    addInitialLoginMetric(metricBuilder);
                    metricBuilder.track();

                    // The picker receives the identifier to track if the dialog is cancelled, plus
                    // a builder already carrying the view metadata.
                    mPhotoPicker.showSelectPhotoDialog("cancelProfilePhotoAction",
                            MetricBuilder.create().addMetadata("View", "profileFiller"));
                }
            });
        }

        if (firstName != null) {
            mFirstName.setText(firstName);
        }
        if (lastName != null) {
            mLastName.setText(lastName);
        }
        if (title != null) {
            mTitle.setText(title);
        }
        if (company != null) {
            mCompany.setText(company);
        }
        // Sets the initial visibility of the done item from the current name texts.
        setUpMenu(areRequiredFieldsFilled());
    }

    /**
     * Delegates entirely to the picker, so mPhotoPicker must already exist.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent intent) {
        mPhotoPicker.handleOnActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Listens on mActivity for the photo_uploaded action; each call replaces the stored receiver,
     * so pair every call with unRegisterPhotoReceiver.
     */
    public void registerPhotoReceiver() {
        mPhotoUploadedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing or null result leaves the user unchanged, but the photo view is still
                // refreshed below.
                if (intent.hasExtra("photoUploadResult")) {
                    Image profilePhoto = (Image) intent.getSerializableExtra("photoUploadResult");
                    if (profilePhoto != null) {
                        mUser.setImageUrl(profilePhoto.getUrl());
                        // Persists the updated user together with the stored password token, so
                        // the new image URL outlives this screen.
                        StateManager.updateUser(mActivity, mUser, StateManager.getPasswordToken(mActivity));
                    }
                }
                mProfilePhotoImageView.setUserData(mUser, 1, "profileFiller");
            }
        };

        IntentFilter filter = new IntentFilter("me.welretor.photo_uploaded");
        mActivity.registerReceiver(mPhotoUploadedReceiver, filter);
    }

    /**
     * Does nothing if registerPhotoReceiver was never called.
     */
    public void unRegisterPhotoReceiver() {
        if (mPhotoUploadedReceiver != null) {
            mActivity.unregisterReceiver(mPhotoUploadedReceiver);
        }
    }

    /**
     * Overwrites all four views with the model values, including null or empty ones, unlike initUI
     * which skips blanks.
     */
    public void updateProfileDetails() {
        mFirstName.setText(mUser.getFirstName());
        mLastName.setText(mUser.getLastName());
        mTitle.setText(mUser.getTitle());
        mCompany.setText(mUser.getCompany());
    }

    public boolean isTitleFieldRequired() {
        return isFieldRequired(TITLE_FIELD_SETTING);
    }

    public boolean isCompanyFieldRequired() {
        return isFieldRequired(COMPANY_FIELD_SETTING);
    }

    /**
     * Plain substring test on the lowercased setting, e.g. a setting of "Title,Company" becomes
     * "title,company" and contains "title", so the title field counts as required.
     */
    public boolean isFieldRequired(String fieldName) {
        // The setting must be non-null here, because it is lowercased without a check.
        String settingValue = CloudConfigFileManager.getSetting(mActivity, CloudConfigSetting.REQUIRED_FIELDS_FOR_REGISTRATION);
        settingValue = settingValue.toLowerCase(Locale.US);
        return settingValue.contains(fieldName);
    }

    /**
     * Trimming makes whitespace-only names count as empty; title and company are not checked here
     * even when isFieldRequired says they are required.
     */
    public boolean areRequiredFieldsFilled() {
        return (mFirstName.getText().toString().trim().length() > 0 && mLastName.getText().toString().trim().length() > 0);
    }

    /**
     * Downloads the image at the user's current URL while showing a progress message, then
     * re-uploads it through uploadImage; a null URI from the download is ignored.
     */
    public void updateProfilePic() {
        DownloadImageTask downloadImageTask = new DownloadImageTask(mActivity, mActivity.getString(R.string.downloading_image_), false);
        downloadImageTask.setImageDownloadedCallback(new IImageDownloadedCallback() {
            @Override
            public void imageDownloaded(Uri imageUri) {
                if (imageUri != null) {
                    uploadImage(imageUri);
                }
            }
        });
        downloadImageTask.execute(mUser.getImageUrl());
    }

    /**
     * The menu must contain action_done, since the found item is used without a null check.
     */
    private void setUpMenu(boolean isAllFilled) {
        if (mMenu != null) {
            MenuItem menuitem = mMenu.findItem(R.id.action_done);
            menuitem.setVisible(isAllFilled);
            menuitem.setEnabled(isAllFilled);
        }
    }

    private class ProfileTextWatcher implements TextWatcher {
        private String mAction;
        /**
         * Makes each watcher track its metric at most once, on the first text change of its field.
         */
        private boolean isTracked = false;

        public ProfileTextWatcher(String action) {
            this.mAction = action;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // A blank action identifier is never tracked.
            if (!isTracked && StringUtils.isNotBlank(mAction)) {
                trackProfileFillAction();
                isTracked = true;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This watcher is only attached when mMenu is non-null, so mMenu is not checked. The
            // item is toggled only when the filled state and its enabled state disagree, e.g.
            // typing the last missing name character enables it once.
            MenuItem menuItem = mMenu.findItem(R.id.action_done);
            if (menuItem != null) {
                if (areRequiredFieldsFilled() && !menuItem.isEnabled()) {
                    setUpMenu(true);
                } else if (!areRequiredFieldsFilled() && menuItem.isEnabled()) {
                    setUpMenu(false);
                }
            }
        }

        private void trackProfileFillAction() {
            MetricBuilder metricBuilder = MetricBuilder.create().
                    setMetricType("action")
                    .setIdentifier(mAction)
                    .addMetadata("View", "profileFiller");
            addInitialLoginMetric(metricBuilder);
            metricBuilder.track();
        }
    }

    /**
     * Takes the URI to upload, which must be non-null because it is used for the preview URL at
     * the end.
     */
    private void uploadImage(Uri imageUri) {
        Uri uri = imageUri;
        if (uri != null && uri.getScheme() != null) {
            if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                uri = Utils.getRealPathFromURI(mActivity, uri);
            }
        }

        // If resolution failed, the user sees an error toast and nothing is uploaded, but the
        // preview below still updates.
        if (uri == null) {
            Toast.makeText(mActivity, R.string.error_uploading_photo, Toast.LENGTH_SHORT).show();
        } else {
            // Upload the photo.
           ImageUploadService.uploadProfilePhotos(mActivity, "" + mUser.getId(), uri);
        }

        // Stores the original URI as the image URL so the view shows the picked photo right away;
        // the upload broadcast later replaces it with the uploaded image's URL.
        mUser.setImageUrl(imageUri.toString());
        mProfilePhotoImageView.setUserData(mUser, 1, "profileFiller");
    }

    /**
     * Fills only the fields whose model value is non-blank, turns off photo clicks and sets the
     * done item from the name fields.
     */
    private void initUI() {
        if (StringUtils.isNotBlank(mUser.getFirstName())) {
            mFirstName.setText(mUser.getFirstName());
        }

        if (StringUtils.isNotBlank(mUser.getLastName())) {
            mLastName.setText(mUser.getLastName());
        }

        if (StringUtils.isNotBlank(mUser.getTitle())) {
            mTitle.setText(mUser.getTitle());
        }

        if (StringUtils.isNotBlank(mUser.getCompany())) {
            mCompany.setText(mUser.getCompany());
        }

        mProfilePhotoImageView.setUserData(mUser, 1, "profileFiller");
        mProfilePhotoImageView.shouldHandleClicks(false);

        setUpMenu(areRequiredFieldsFilled());
    }

    /**
     * Adds the metadata only in the login flow; otherwise the builder is left unchanged.
     */
    private void addInitialLoginMetric(MetricBuilder metricBuilder) {
        if (mFromLogin) {
            metricBuilder.addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(mActivity).getInitialLogin());
        }
    }
}
