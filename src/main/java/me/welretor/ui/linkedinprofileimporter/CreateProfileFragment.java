/*
 * Collects the user's profile fields and default sharing switches, then saves them.
 * ProfileDetailsUtils does the field binding, photo handling and required-field checks, and it
 * shares the same mUser instance with this fragment. A LinkedIn import comes back through
 * onActivityResult and copies its non-blank values into mUser before the form is refilled.
 * saveProfile trims and validates the fields, stores the switches, sends mUser to the server and,
 * on success, stores the result and finishes the activity. The menu and the views can be created
 * in either order, so mTextWatchersAdded makes sure the field watchers are set up exactly once
 * with a menu present.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import me.welretor.LoginFlowMetricsTracker;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestProgressDialogCallback;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.User;
import me.welretor.ui.BaseFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.PhotoPicker;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

/**
 * The profile form: first and last name, title, company, photo (the app's PhotoPicker and crop, uploaded by
 * ImageUploadService) and the default "share my posts on" switches, optionally filled from the user's LinkedIn
 * profile (WebOAuthActivity in LinkedIn mode, through social.LinkedIn). "Done" saves the profile on the server
 * and in StateManager and ends CreateProfileActivity with RESULT_OK. It is the profile step of the sign-in flow
 * (fromLogin) and the "edit profile" screen of the user's own profile.
 */
public class CreateProfileFragment extends BaseFragment {

    /**
     * Request code that marks the LinkedIn OAuth result; every other request code is forwarded to
     * ProfileDetailsUtils, so this value must differ from any code that helper starts activities
     * with.
     */
    private static final int LINKEDIN_IMPORT_REQUEST = 7101;
    /**
     * View name sent with both metrics, passed to the photo view and returned by
     * getViewTrackerConstant.
     */
    private static final String VIEW_TRACKER = "profileFiller";

    @InjectView(R.id.linkedin_button)
    Button mImportLinkedinButton;
    @InjectView(R.id.connected_to_linkedin_view)
    TextView connectedToLinkedInview;
    @InjectView(R.id.first_name_editText)
    TextView mFirstName;
    @InjectView(R.id.last_name_editText)
    TextView mLastName;
    @InjectView(R.id.title_editText)
    TextView mTitle;
    @InjectView(R.id.company_editText)
    TextView mCompany;
    @InjectView(R.id.twitter_switch)
    Switch mTwitter;
    @InjectView(R.id.facebook_switch)
    Switch mFacebook;
    @InjectView(R.id.linkedin_switch)
    Switch mLinkedin;
    @InjectView(R.id.profile_pic_view)
    CircularPersonView mProfilePhotoImageView;
    @InjectView(R.id.social_layout)
    RelativeLayout socialLayout;

    /**
     * Created in onCreate, before any view exists; the injected fields are handed to it in
     * onViewCreated.
     */
    private ProfileDetailsUtils mProfileDetailsUtils;
    /**
     * Read from StateManager once in onCreate; the LinkedIn import and saveProfile both change
     * this object, and it is the object sent to the server.
     */
    private User mUser;
    /**
     * Selects the action bar title and whether metrics carry the InitialLogin value.
     */
    private boolean mFromLogin;
    /**
     * Tells onCreateOptionsMenu whether setupUI still has to run with the menu, or whether only
     * the Done item needs refreshing.
     */
    private boolean mTextWatchersAdded;

    public static CreateProfileFragment createInstance() {
        return new CreateProfileFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // Missing arguments count as edit mode, not the sign-in flow.
        mFromLogin = args != null && args.getBoolean(CreateProfileActivity.FROM_LOGIN, false);
        mUser = StateManager.getUser(getActivity());
        mProfileDetailsUtils = new ProfileDetailsUtils(mUser, getActivity(), this, mFromLogin);
        mProfileDetailsUtils.initializeForFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.create_profile_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.inject(this, view);
        setFlockActionBarTitle(mFromLogin ? R.string.create_profile_title : R.string.edit_profile);

        mProfileDetailsUtils.setFirstName(mFirstName);
        mProfileDetailsUtils.setLastName(mLastName);
        mProfileDetailsUtils.setTitle(mTitle);
        mProfileDetailsUtils.setCompany(mCompany);
        mProfileDetailsUtils.setProfilePhotoImageView(mProfilePhotoImageView);
        // The form is filled from mUser only on a fresh start; after recreation, refilling would
        // overwrite the text the fields restored.
        if (savedInstanceState == null) {
            mProfileDetailsUtils.updateProfileDetails();
        }
        mProfilePhotoImageView.setUserData(mUser, CircularPersonView.TYPE_ATTENDEE, VIEW_TRACKER);
        mProfileDetailsUtils.setupUI();
        // setupUI only watches the fields once the menu is there (see onCreateOptionsMenu)
        mTextWatchersAdded = mProfileDetailsUtils.getMenu() != null;

        // The same flag both hides the import button and blocks the automatic import further down.
        boolean linkedInImport = CloudConfigFileManager.isSettingEnabled(getActivity(), CloudConfigSetting.ENABLE_LINKEDIN_PROFILE_IMPORT, true);
        mImportLinkedinButton.setVisibility(linkedInImport ? View.VISIBLE : View.GONE);
        // The "connected" label stays hidden until applyLinkedInProfile succeeds.
        connectedToLinkedInview.setVisibility(View.GONE);

        // The switches start from application-wide values; saveProfile writes the user's choice
        // back through StateManager.
        WelreTorApplication app = WelreTorApplication.getInstance();
        mFacebook.setChecked(app.isToPushToFacebook());
        mTwitter.setChecked(app.isToPushToTwitter());
        mLinkedin.setChecked(app.isPushToLinkedIn());

        // The automatic import runs only on first creation, so recreating the view does not open
        // the OAuth screen again; it also needs the feature flag and PROVISION_LINKEDIN_EXTRA set
        // to true.
        if (savedInstanceState == null && linkedInImport && getArguments() != null
                && getArguments().getBoolean(CreateProfileActivity.PROVISION_LINKEDIN_EXTRA, false)) {
            startLinkedInImport();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while the fragment is resumed, paired with the
        // unregister in onPause.
        mProfileDetailsUtils.registerPhotoReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        mProfileDetailsUtils.unRegisterPhotoReceiver();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This nulls the injected views, so until the next onViewCreated, code that touches them
        // has to check for null, as onCreateOptionsMenu does.
        ButterKnife.reset(this);
    }

    @Override
    public String getViewTrackerConstant() {
        return VIEW_TRACKER;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps repeated menu builds from adding duplicate items.
        menu.clear();
        inflater.inflate(R.menu.create_profile_menu, menu);
        mProfileDetailsUtils.setMenu(menu);
        // When the menu is built without views, only the menu is stored; onViewCreated then sees
        // it through getMenu and runs setupUI itself.
        if (mFirstName != null) {
            if (!mTextWatchersAdded) {
                // Now that there is a menu, setupUI also watches the fields and shows "Done" once the names are filled
                mProfileDetailsUtils.setupUI();
                mTextWatchersAdded = true;
            } else {
                // On a later rebuild of the menu, Done is shown and enabled only if the required
                // fields are filled right now.
                boolean filled = mProfileDetailsUtils.areRequiredFieldsFilled();
                MenuItem done = menu.findItem(R.id.action_done);
                done.setVisible(filled);
                done.setEnabled(filled);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            saveProfile();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // The home arrow behaves the same as the back button.
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.linkedin_button)
    void linkedinButtonOnClick() {
        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("importLinkedInButton")
                .addMetadata("View", VIEW_TRACKER);
        if (mFromLogin) {
            metricBuilder.addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(getActivity()).getInitialLogin());
        }
        metricBuilder.track();
        startLinkedInImport();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LINKEDIN_IMPORT_REQUEST) {
            // A cancelled import, or a result without a User extra, leaves the form untouched.
            if (resultCode == Activity.RESULT_OK && data != null) {
                User linkedInUser = (User) data.getSerializableExtra(WebOAuthActivity.INTENT_RESULT_USER);
                if (linkedInUser != null) {
                    applyLinkedInProfile(linkedInUser);
                }
            }
        } else {
            mProfileDetailsUtils.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results requested by the photo picker go back to that picker; every other
        // request code goes to the default handling.
        if (requestCode == PhotoPicker.REQUEST_CODE_ASK_PERMISSIONS || requestCode == PhotoPicker.REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            mProfileDetailsUtils.getPhotoPicker().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startLinkedInImport() {
        // Import only: the profile is saved with the rest of the form when the user taps "Done"
        startActivityForResult(WebOAuthActivity.createIntent(getActivity(), WebOAuthActivity.MODE_LINKEDIN), LINKEDIN_IMPORT_REQUEST);
    }

    /**
     * Fills the form with what LinkedIn knows of the user, and takes over the LinkedIn photo as the profile photo.
     */
    private void applyLinkedInProfile(User linkedInUser) {
        // A field is overwritten only when the LinkedIn value is not blank; for example, an empty
        // LinkedIn title keeps an existing title such as "Engineer".
        if (StringUtils.isNotBlank(linkedInUser.getFirstName())) {
            mUser.setFirstName(linkedInUser.getFirstName());
        }
        if (StringUtils.isNotBlank(linkedInUser.getLastName())) {
            mUser.setLastName(linkedInUser.getLastName());
        }
        if (StringUtils.isNotBlank(linkedInUser.getTitle())) {
            mUser.setTitle(linkedInUser.getTitle());
        }
        if (StringUtils.isNotBlank(linkedInUser.getCompany())) {
            mUser.setCompany(linkedInUser.getCompany());
        }
        if (StringUtils.isNotBlank(linkedInUser.getLinkedInId())) {
            mUser.setLinkedInId(linkedInUser.getLinkedInId());
        }
        // The helper gets the updated user before refilling the fields, so the form shows the
        // imported values.
        mProfileDetailsUtils.setUser(mUser);
        mProfileDetailsUtils.updateProfileDetails();
        // After a successful import the button gives way to the connected label, so the import
        // can't be started again from here.
        mImportLinkedinButton.setVisibility(View.GONE);
        connectedToLinkedInview.setVisibility(View.VISIBLE);
        // The photo is replaced only when LinkedIn supplies an image URL; the setUserData call
        // afterwards redraws the circle from mUser in either case.
        if (StringUtils.isNotBlank(linkedInUser.getImageUrl())) {
            mUser.setImageUrl(linkedInUser.getImageUrl());
            mProfileDetailsUtils.updateProfilePic();
        }
        mProfilePhotoImageView.setUserData(mUser, CircularPersonView.TYPE_ATTENDEE, VIEW_TRACKER);
    }

    private void saveProfile() {
        // Trimming makes whitespace-only input count as empty; for example, a first name of "   "
        // becomes "" and shows the name toast.
        String firstName = mFirstName.getText().toString().trim();
        String lastName = mLastName.getText().toString().trim();
        String title = mTitle.getText().toString().trim();
        String company = mCompany.getText().toString().trim();
        // The checks run in order: names, then title, then company. The first that fails shows its
        // toast and returns before anything is written to mUser or StateManager.
        if (firstName.isEmpty() || lastName.isEmpty()) {
            Toast.makeText(getActivity(), R.string.profile_name_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // Title and company are enforced only when the helper reports them as required.
        if (title.isEmpty() && mProfileDetailsUtils.isTitleFieldRequired()) {
            Toast.makeText(getActivity(), R.string.profile_title_required, Toast.LENGTH_SHORT).show();
            return;
        }
        if (company.isEmpty() && mProfileDetailsUtils.isCompanyFieldRequired()) {
            Toast.makeText(getActivity(), R.string.profile_company_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // mUser changes only after every check has passed.
        mUser.setFirstName(firstName);
        mUser.setLastName(lastName);
        mUser.setTitle(title);
        mUser.setCompany(company);

        final Activity activity = getActivity();
        // The switch choices are stored before the server call, so they stay saved even if the
        // update fails.
        StateManager.setPushToFacebook(activity, mFacebook.isChecked());
        StateManager.setPushToTwitter(activity, mTwitter.isChecked());
        StateManager.setPushToLinkedIn(activity, mLinkedin.isChecked());

        MetricBuilder metricBuilder = MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("saveProfileButton")
                .addMetadata("View", VIEW_TRACKER);
        if (mFromLogin) {
            metricBuilder.addMetadata("InitialLogin", LoginFlowMetricsTracker.getLoginFlowMetricsTracker(activity).getInitialLogin());
        }
        metricBuilder.track();

        ServerApi.updateUser(mUser, false, new NetworkRequestProgressDialogCallback<User>(activity, R.string.profile_saving) {
            @Override
            public void onResult(ApiResponse<User> response) {
                // If the response carries no user, the locally edited mUser is stored instead.
                User saved = response.getValue() != null ? response.getValue() : mUser;
                // The stored password token is passed back unchanged along with the new user.
                StateManager.updateUser(activity, saved, StateManager.getPasswordToken(activity));
                StateManager.setUserProfileSetup(activity, true);
                WelreTorApplication.getInstance().updateUser(saved);
                // RESULT_OK tells the caller the profile was saved before the activity closes.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            }

            @Override
            public void onError(ResponseException e) {
                // On failure the error is only logged; the activity stays open with the entered
                // values, so Done can be tapped again.
                DDLog.e("Could not save the profile", e);
            }
        });
    }
}
