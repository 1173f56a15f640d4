/*
 * Builds and posts a status update (check-in) with typed notes, at most one photo, an optional
 * tagged item and toggles for sharing to Facebook, Twitter and LinkedIn. onCreate prepares the
 * photo picker, tinted icons, animations and, for a bundled app, the configured update objects.
 * onCreateView wires the buttons and reads the launching intent. Item pickers, OAuth flows and the
 * photo picker report back through onActivityResult. Posting goes through ServerApi.checkin; on
 * success the photo upload and Facebook publishing are started, the confirmation cards are shown
 * and the host activity finishes with a refresh result.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WebOAuthActivity;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.requests.CheckinPost;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ImageUploadService;
import me.welretor.api.services.PublishToFacebookService;
import me.welretor.api.services.ResponseException;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.image.Utils;
import me.welretor.model.Admin;
import me.welretor.model.Confirmation;
import me.welretor.model.Item;
import me.welretor.model.UpdateObjects;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.social.FacebookSessionManager;
import me.welretor.social.LinkedIn;
import me.welretor.social.Twitter;
import me.welretor.ui.confirmationcard.ConfirmationCardFragmentActivity;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.HyveItemsWithTimingsFragmentActivity;
import me.welretor.ui.phone.SubjectListFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;
import me.welretor.util.PhotoPicker;
import me.welretor.views.SocialAutoCompleteTextView;

import org.apache.commons.lang3.StringUtils;

/**
 * Reads ITEM_KEY, ITEM_ID_KEY and SEND extras from its host activity's intent, and on a successful
 * post sets that activity's result to RESULT_OK with "shouldRefresh" true before finishing it.
 */
public class UpdateFragment extends BaseFragment  {

	public static final String INTENT_ARGS = "ARGS";
	/**
	 * Extra that launchActivity sets to true on every picker intent it starts.
	 */
	private static final String IS_INTENT_UPDATE = "isUpdate";
	public static final String ITEM_ID_KEY = "itemid";
	public static final String ITEM_KEY = "item";
	private static final String TAG = LogUtils.getTag(UpdateFragment.class);

	/**
	 * Set in onCreate when StateManager reports a bundled app; it controls the button labels in
	 * createUpdateObjectButton and the routing in launchActivity.
	 */
	private boolean isBundledApp = false;
	/**
	 * Stays 0 unless the app is bundled, and in that case onCreateView disables the tag button
	 * unless the screen was opened for an item.
	 */
	private int mUpdateObjectsCount;
	private List<UpdateObjects> mUpdateObjects;
	/**
	 * True while the update-object picker overlay covers the compose content; a back press closes
	 * the overlay before anything else.
	 */
	private boolean isUpdateObjectPickerShowing = false;
	
	private EditText mUpdateTextView;
	private User mUser;

	private Drawable mActivePhoto;
	private View					mPictureContainer;

	/**
	 * Request codes whose successful results carry the picked Item under ITEM_KEY; launchActivity
	 * always uses SELECT_ITEM.
	 */
	public final static int SELECT_PLACE = 0;

	public static final int SELECT_ITEM = 1;

	private BroadcastReceiver mPhotoUploadedReceiver;

	private Button 					mTagButton;
	/**
	 * The tagged item, or null when nothing is tagged; it becomes the CheckinPost target and
	 * decides what a tap on the tag button does.
	 */
	private Item 					mTagItem = null;
	/**
	 * Makes the "enterStatusUpdateTextField" metric fire only on the first text change of this
	 * fragment instance.
	 */
	private boolean isPostTextViewEnterTextTracked = false;

	private AbstractAction 	mFacebook;
	private AbstractAction 	mTwitter;
	private AbstractAction 	mLinkedin;
	private AbstractAction 	mAddPhoto;
	/**
	 * True when the screen was opened for a given item; the tag button then only repeats the
	 * tagged-item toast and cannot remove the tag.
	 */
	private boolean 		mCameFromItem;
	private MenuItem 		mPostButton;

	private ViewGroup 		mContentContainer;
	private ViewGroup 		mUpdateObjectsContainer;

	private Animation 		slideUpAnim;
	private Animation 		fadeOutAnim;
	private Animation 		slideDownAnim;
	private Animation 		fadeInAnim;

	/**
	 * Holds the confirmation from the last server response until showConformationCard passes it on
	 * and clears it.
	 */
	private Confirmation	mConfirmation;

	/**
	 * LINKEDIN_AUTHORIZATION is the request code launchOAuthLinkedIn uses; onActivityResult checks
	 * results under FACEBOOK_AUTHORIZATION and LINKEDIN_AUTHORIZATION.
	 */
	private static final int FACEBOOK_AUTHORIZATION = 200;
	private static final int TWITTER_AUTHORIZATION = 201;
	private static final int LINKEDIN_AUTHORIZATION = 202;

	/**
	 * Created in the FacebookAction constructor, so it stays null until onCreateView builds
	 * mFacebook; onActivityResult and onDestroy depend on that order.
	 */
	private FacebookSessionManager 		mFacebookSM;
	private PhotoPicker					mPhotoPicker;
	private ImageView 					mPictureView;
	/**
	 * Uri of the cropped photo. When non-null, the post expects one image and the photo is
	 * uploaded after the server accepts the check-in; removePhoto clears it.
	 */
	private Uri 						mPhotoUri;
	private SocialAutoCompleteTextView 	mMultiAutoCompleteTextView;
	private Drawable 					mActiveFacebook;
	private Drawable 					mActiveTwitter;
	private Drawable 					mActiveLinkedin;
	private Twitter 					twitter;

	/**
	 * Maps Facebook session states to UI. A granted publish permission stores the push preference
	 * and lights the toggle. A successful or failed post both go on to the confirmation cards, and
	 * a failure also turns the preference off and shows a toast. A token error closes the session.
	 */
	FacebookSessionManager.FacebookCallback facebookSMCalback = new FacebookSessionManager.FacebookCallback(){

		@Override
		public void updateUIState(FacebookSessionManager.FacebookState state) {
			if (state == FacebookSessionManager.FacebookState.PUBLISH_PERM_GRANTED) {
				StateManager.setPushToFacebook(getActivity(), true);
				mFacebook.setActive(true);
			} else if(state == FacebookSessionManager.FacebookState.POST_TO_FACEBOOK_SUCCESS) {
				showConformationCard();
			} else if (state == FacebookSessionManager.FacebookState.ERROR_CLEAR_TOKEN) {
				mFacebookSM.closeSession(true);
			} else if(state == FacebookSessionManager.FacebookState.POST_TO_FACEBOOK_ERROR) {
				showConformationCard();
				StateManager.setPushToFacebook(getActivity(), false);
				Toast.makeText(getActivity(), R.string.post_failed_facebook,
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void updateFacebookUserId(String id) {

		}

	};

	/**
	 * Analytics view name; trackUserCheckin sends it again as the "View" metadata.
	 */
	@Override
	public String getViewTrackerConstant() {
		return "statusUpdateCompose";
	}

	/**
	 * Reverses showUpdateObjectView: the content fades in, the picker slides out, and the Post
	 * item returns. mPostButton is null until onCreateOptionsMenu has run, hence the check.
	 */
	public void hideUpdateObjectView() {
		isUpdateObjectPickerShowing = false;
		mContentContainer.setVisibility(View.VISIBLE);
		mContentContainer.setAnimation(fadeInAnim);
		fadeInAnim.start();
		mUpdateObjectsContainer.setAnimation(slideDownAnim);
		slideDownAnim.start();
		mUpdateObjectsContainer.setVisibility(View.INVISIBLE);
		if (mPostButton != null){
			mPostButton.setVisible(true);
		}
	}

	/**
	 * Same state change without animation, used when returning from another activity so the
	 * compose content is visible straight away.
	 */
	public void hideUpdateObjectViewNoAnimation() {
		isUpdateObjectPickerShowing = false;
		mContentContainer.setVisibility(View.VISIBLE);
		mUpdateObjectsContainer.setVisibility(View.INVISIBLE);
		if (mPostButton != null){
			mPostButton.setVisible(true);
		}
	}
	
	/**
	 * Every activity result is forwarded to the Facebook session manager, whatever the request
	 * code, so it can complete its own login flow.
	 */
	public void updateSession(int requestCode, int resultCode, Intent data) {
		mFacebookSM.updateSessionData(requestCode, resultCode, data);

	}

	/**
	 * Three cases, in this order: an open picker is closed; typed text, a visible photo or a tag
	 * triggers a discard confirmation; otherwise the activity finishes at once. It always returns
	 * true, so the back press counts as consumed.
	 */
	@Override
	public boolean onBackButtonPressed(int keyCode) {
		// Close update objects
		if (isUpdateObjectPickerShowing) {
			hideUpdateObjectView();
		} else if (hasUserTakenAction()) {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
			alertbox.setTitle(R.string.update);
			alertbox.setMessage(R.string.discard_update_confirmation);
			alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MetricBuilder.create().setMetricType("action").setIdentifier("cancelStatusUpdateButton").addMetadata("View", "statusUpdateCompose").track();
					getActivity().finish();
				}
			});
			alertbox.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			alertbox.show();
		} else {
			getActivity().finish();
		}
		return true;

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs first so that returning from a picker or an OAuth screen always shows the compose
		// content, whatever the result.
		hideUpdateObjectViewNoAnimation();
		boolean shouldShowKeyboard = true;


		updateSession(requestCode, resultCode, data);
		// A Twitter result is handed to the auth client in both branches; only RESULT_OK lights
		// the toggle, and any other result under that request code turns it off.
		if(resultCode == Activity.RESULT_OK && requestCode == twitter.getTwitterAuthClient().getRequestCode()) {
			twitter.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
			mTwitter.setActive(true);
		}else if(requestCode == twitter.getTwitterAuthClient().getRequestCode()) {
			twitter.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
			mTwitter.setActive(false);
		}

		// These three request codes belong to the photo picker and go to it in the else branch.
		// Every other code is checked against the OAuth and picker codes here.
		if ((requestCode!=9991 && requestCode!=9992) && requestCode!=9993 ) {
			if (requestCode == FACEBOOK_AUTHORIZATION){
				if (resultCode != Activity.RESULT_OK){
					mFacebook.setActive(false);
					DDLog.w(TAG, "facebook not ok");
				} else {
					mFacebook.setActive(true);
				}
			} else if (requestCode == LINKEDIN_AUTHORIZATION){
				if (resultCode != Activity.RESULT_OK){
					mLinkedin.setActive(false);
					DDLog.w(TAG, "LinkedIn not ok");
				} else {
					mLinkedin.setActive(true);
				}
			} else if (resultCode == Activity.RESULT_OK && ((requestCode == SELECT_PLACE) || (requestCode == SELECT_ITEM)) && data != null) {
				Item item = (Item) data.getSerializableExtra(ITEM_KEY);
				addItem(item);
			}
		} else {
			mPhotoPicker.handleOnActivityResult(requestCode, resultCode, data);
			// The keyboard stays hidden after photo results so it does not cover the new preview.
			shouldShowKeyboard = false;
		}

		if (shouldShowKeyboard){
			UIUtils.showKeyboard(getActivity(), mUpdateTextView);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// Permission results under codes 123 and 124 go to the photo picker; every other code goes
		// to the superclass.
		switch (requestCode) {
		case 123:
		case 124:
			mPhotoPicker.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;

		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu runs and adds the Post item.
		setHasOptionsMenu(true);

		mUser = StateManager.getUser(getActivity());

		// The handler receives the cropped image. A non-null Uri is stored and resolved to a file
		// path off the main thread by GetImagePath, which then calls updatePhoto; null only shows
		// an error toast.
		mPhotoPicker = new PhotoPicker(this, new PhotoPicker.CroppedPhotoHandler(){

			@Override
			public void handleCroppedPhoto(Uri imageUri) {
				if (imageUri != null){
					mPhotoUri = imageUri;
					new GetImagePath().execute(imageUri);
				} else {
					Toast.makeText(getActivity(), R.string.error_loading_image, Toast.LENGTH_SHORT).show();
				}					
			}

		});

		// Only a bundled app loads update objects from the event config; the count drives
		// initializeUpdateObjects and the tag button state in onCreateView.
		if(StateManager.isBundledApp(getActivity())){
			Admin eventConfig = CloudConfigFileManager.getEventConfig(getActivity());
			mUpdateObjects = eventConfig.getConfiguration().getUpdateObjects();
			mUpdateObjectsCount = mUpdateObjects.size();
			isBundledApp = true;
		}

		// The active-state icons are tinted with the app's primary colour; the normal icons come
		// from the selector drawables in onCreateView.
		int accentColor = UIUtils.getPrimaryColor(getActivity());
		mActivePhoto = UIUtils.colorImageDrawablesAndMutate(R.drawable.add_photo_selected, getActivity(), accentColor);
		mActiveFacebook = UIUtils.colorImageDrawablesAndMutate(R.drawable.facebook_selected, getActivity(), accentColor);
		mActiveTwitter = UIUtils.colorImageDrawablesAndMutate(R.drawable.twitter_selected, getActivity(), accentColor);
		mActiveLinkedin = UIUtils.colorImageDrawablesAndMutate(R.drawable.linkedin_selected, getActivity(), accentColor);

		// Load the animations
		slideUpAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_bottom);
		slideDownAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_bottom);
		fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
		fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

		super.onCreate(savedInstanceState);
		twitter = new Twitter(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		final View root = inflater.inflate(R.layout.update, container, false);

		final Resources res = getActivity().getResources();

		mContentContainer = (ViewGroup) root.findViewById(R.id.update_content_container);
		mUpdateObjectsContainer = (ViewGroup) root.findViewById(R.id.update_objects_container);

		//Init actions
		mAddPhoto = new AddPhotoAction(((ImageButton) root.findViewById(R.id.update_add_photo)), res.getDrawable(R.drawable.add_photo_selector), mActivePhoto);
		mTagButton = (Button) root.findViewById(R.id.update_locate);
		mFacebook = new FacebookAction(((ImageButton) root.findViewById(R.id.update_facebook)), res.getDrawable(R.drawable.facebook_selector), mActiveFacebook);
		mTwitter = new TwitterAction(((ImageButton) root.findViewById(R.id.update_twitter)), res.getDrawable(R.drawable.twitter_selector), mActiveTwitter);
		mLinkedin = new LinkedinAction(((ImageButton) root.findViewById(R.id.update_linkedin)), res.getDrawable(R.drawable.linkedin_selector), mActiveLinkedin);

		// The tap depends on state. Opened for an item, it only repeats the toast. With no tag, it
		// opens the picker overlay. With a tag, it asks whether to remove it.
		mTagButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mCameFromItem) {
					showTaggedItemToast();
				}else if(mTagItem == null) {
					showUpdateObjectView();
					trackAddItemAction();
				} else {
					trackRemoveItemAction(mTagItem);
					removeItem();
				}
			}
		});

		// prep camera and picture selection
		mPictureContainer = root.findViewById(R.id.update_picture_container);
		mPictureView = ((ImageView) root.findViewById(R.id.update_picture));

		//prep update text view
		mUpdateTextView = (EditText)root.findViewById(R.id.update_text);

		mUpdateTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (!isPostTextViewEnterTextTracked) {
					MetricBuilder.create().setMetricType("action").setIdentifier("enterStatusUpdateTextField").addMetadata("View", "statusUpdateCompose").track();
					isPostTextViewEnterTextTracked = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});


		root.findViewById(R.id.update_picture_remove).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				removePhoto();
			}
		});


		// ITEM_KEY takes precedence over ITEM_ID_KEY. With only an id, mCameFromItem is set at
		// once and the item is loaded by GetItemTask, so the tag appears after the query
		// completes.
		if (getActivity().getIntent().hasExtra(ITEM_KEY)) {
			Item item = (Item) getActivity().getIntent().getSerializableExtra(ITEM_KEY);
			if (item != null){
				setInitialItem(item);
			}
		}else if (getActivity().getIntent().hasExtra(ITEM_ID_KEY)){
			String itemId = getActivity().getIntent().getStringExtra(ITEM_ID_KEY);
			if (StringUtils.isNotBlank(itemId)){
				mCameFromItem = true;
				new GetItemTask().execute(new String[]{itemId});
			}
		}

		initiliazeSocialConnections();

		// Buttons for update objects are created only in a bundled app. Without them, the tag
		// button is disabled unless an item came with the intent.
		if(mUpdateObjectsCount > 0){
			initializeUpdateObjects();
		}else if (!mCameFromItem) {
			mTagButton.setEnabled(false);
		}
		try{
			// For a SEND intent, shared text is parsed as HTML into the text field. Otherwise a
			// shared stream is passed to the photo picker as a successful result under its own
			// request code. Any exception here is caught and ignored, leaving the compose screen
			// open.
			if(getActivity().getIntent().getAction()!=null && getActivity().getIntent().getAction().equals("android.intent.action.SEND")) {

				Bundle b = getActivity().getIntent().getExtras();
				if(b!=null && b.get(Intent.EXTRA_TEXT)!=null) {
					String message = getActivity().getIntent().getExtras().get(Intent.EXTRA_TEXT).toString();
					mUpdateTextView.setText(Html.fromHtml(message));
				}else if(b!=null && b.get(Intent.EXTRA_STREAM)!=null){
					mPhotoPicker.handleOnActivityResult(9994, Activity.RESULT_OK, getActivity().getIntent());
				}
			}
		}catch(Exception e){
		}
		// Looks up the same view as mUpdateTextView (id update_text) under its subclass type, so
		// checkin can read its metadata tags.
		mMultiAutoCompleteTextView = (SocialAutoCompleteTextView) root.findViewById (R.id.update_text);

		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the keyboard once the activity exists, so the text field has focus as soon as the
		// screen opens.
		UIUtils.showKeyboard(getActivity(), mUpdateTextView);
		setActionBarTitle(R.string.status);

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setActionBarDisplayShowTitleEnabled(true);
		// Clears the session manager that FacebookAction created in onCreateView.
		mFacebookSM.clearFacebookSM();

		if (mPhotoPicker != null) {
			mPhotoPicker = null;
		}

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first leaves only this fragment's menu items.
		menu.clear();
		inflater.inflate(R.menu.update_menu, menu);

		// Kept so the Post item can be hidden while the picker shows and disabled while a post is
		// in flight.
		mPostButton = menu.findItem(R.id.menu_update_post);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		// Handle item selection
		if (item.getItemId() == R.id.menu_update_post) {
			// Posting needs a visible photo or non-blank text; a tag alone is not enough. The Post
			// item is disabled until a failure callback in checkin re-enables it, which blocks a
			// second submission.
			if (!isDataEntered()) {
				Toast.makeText(getActivity(), R.string.nothing_to_post, Toast.LENGTH_SHORT).show();
			}else {
				mPostButton.setEnabled(false);
				UIUtils.hideKeyboard(getActivity());
				trackUserCheckin();
				checkin();
			}
		} else if(item.getItemId() == android.R.id.home) {
			// The action bar home button uses the same discard logic as the back key.
			onBackButtonPressed(0);
		}  else {
			handled = super.onOptionsItemSelected(item);

		}
		return handled;
	}

	/**
	 * Mirror of hideUpdateObjectView: the content fades out, the picker slides up, the keyboard
	 * hides, the Post item is hidden, and a view metric is tracked.
	 */
	private void showUpdateObjectView() {
		isUpdateObjectPickerShowing = true;
		mContentContainer.setAnimation(fadeOutAnim);
		fadeOutAnim.start();
		mUpdateObjectsContainer.setVisibility(View.VISIBLE);
		mUpdateObjectsContainer.setAnimation(slideUpAnim);
		slideUpAnim.start();
		UIUtils.hideKeyboard(getActivity());
		mContentContainer.setVisibility(View.INVISIBLE);
		if (mPostButton != null){
			mPostButton.setVisible(false);
		}

		MetricBuilder.create().setMetricType("view").setIdentifier("checkIntoList").track();

	}

	/**
	 * Acts only while the fragment is attached, because GetItemTask can finish after it has been
	 * detached.
	 */
	private void setInitialItem(Item item){
		if (isAdded()){
			if (item != null) {
				mCameFromItem = true;
				addItem(item);
			} else {
				mCameFromItem = false;
			}
		}
	}

	/**
	 * On confirmation, the preview is hidden, the add-photo toggle turns off, mPhotoUri is cleared
	 * and the text field gets height -1 (MATCH_PARENT) back, so isDataEntered and
	 * hasUserTakenAction stop counting the photo.
	 */
	private void removePhoto(){
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
		alertbox.setTitle(R.string.remove_picture);
		alertbox.setMessage(R.string.remove_picture_message);
		alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				mPictureContainer.setVisibility(View.GONE);
				mAddPhoto.setActive(false);
				mPhotoUri = null;
				mUpdateTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, -1));
				MetricBuilder.create().setMetricType("action").addMetadata("View", "statusUpdateCompose").setIdentifier("confirmRemovePhoto").track();
			}
		});

		alertbox.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				MetricBuilder.create().setMetricType("action").addMetadata("View", "statusUpdateCompose").setIdentifier("cancelRemovePhoto").track();
			}
		});

		alertbox.show();

		// Tracked when the dialog opens, before the user chooses.
		MetricBuilder.create().setMetricType("action").addMetadata("View", "statusUpdateCompose").setIdentifier("removePhotoButton").track();
	}

	private void removeItem() {
		final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action").addMetadata("View", "statusUpdateCompose").addMetadata("ItemId", mTagItem.getId());
		AlertDialog.Builder alertbox = new AlertDialog.Builder(getActivity());
		alertbox.setTitle(R.string.remove_tag);
		alertbox.setMessage(getResources().getString(R.string.remove_tag_message) + "\n" + mTagItem.getName());
		alertbox.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				metricBuilder.setIdentifier("confirmRemoveItem").track();
				mTagButton.setText(R.string.im_at);
				mTagItem = null;
			}
		});
		alertbox.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				metricBuilder.setIdentifier("cancelRemoveItem").track();
			}
		});
		alertbox.show();
	}

	/**
	 * The item must be non-null because its id goes into the metric. The tag button shows the
	 * item's name, and a toast confirms the tag.
	 */
	private void addItem(Item item){
		MetricBuilder.create().setMetricType("action").addMetadata("View", "statusUpdateCompose").addMetadata("ItemId", item.getId()).setIdentifier("itemButton").track();
		mTagItem = item;

		mTagButton.setText(item.getName());
		showTaggedItemToast();
	}

	private void showTaggedItemToast(){
		if (mTagItem != null && mTagItem.getName() != null){
			Toast.makeText(getActivity(), getResources().getString(R.string.you_tagged, mTagItem.getName()), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A null path only shows an error toast. Otherwise the text field shrinks to wrap_content, the
	 * preview is shown and the add-photo toggle lights before Picasso loads the file, scaled to
	 * fit the ImageView.
	 */
	private void updatePhoto(final String selectedImageFilePath) {

		if (selectedImageFilePath != null){
			mUpdateTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			mPictureContainer.setVisibility(View.VISIBLE);
			mAddPhoto.setActive(true);
			try {
				Picasso picassoStrict = new Picasso.Builder(getActivity()).listener(new Picasso.Listener(){
					@Override
					public void onImageLoadFailed(Picasso picasso, Uri uri,
							Exception exception) {
						// The class names must match exactly, so only a plain IOException, not a
						// subclass, triggers the retry without fit().
						if(exception.getClass().getName().equals(IOException.class.getName())){
							// Retry the load without fit()
							picasso.load(new File(selectedImageFilePath)).into(mPictureView);
						}
					}
				}).build();
				picassoStrict.load(new File(selectedImageFilePath)).fit().into(mPictureView);
			} catch (Exception e) {
				DDLog.e(TAG, e.getLocalizedMessage(), e);
				displayErrorToast();
				mAddPhoto.setActive(false);
			}
		}else{
			displayErrorToast();
		}
	}

	private void displayErrorToast(){
		Toast.makeText(getActivity(), R.string.could_not_retrieve_photo_, Toast.LENGTH_SHORT).show();
	}

	/**
	 * A toggle starts lit only when the config enables it and the stored push preference for that
	 * network is on; disabled toggles keep their inactive default.
	 */
	private void initiliazeSocialConnections() {

		parseSocialConfig();

		if (mFacebook.isEnabled()) {
			if (WelreTorApplication.getInstance().isToPushToFacebook()) {
				mFacebook.setActive(true);
			} else {
				mFacebook.setActive(false);
			}
		}
		if (mTwitter.isEnabled()) {
			if (WelreTorApplication.getInstance().isToPushToTwitter()) {
				mTwitter.setActive(true);
			} else {
				mTwitter.setActive(false);
			}
		}
		if (mLinkedin.isEnabled()) {
			if (WelreTorApplication.getInstance().isPushToLinkedIn()) {
				mLinkedin.setActive(true);
			} else {
				mLinkedin.setActive(false);
			}
		}
	}

	/**
	 * Each network is enabled by a substring match on the cloud-config setting; Twitter is also
	 * hidden when UIUtils reports it is off for security. A disabled toggle's button is set to
	 * GONE.
	 */
	private void parseSocialConfig(){
		String socialConfig = CloudConfigFileManager.getSetting(getActivity(), CloudConfigSetting.SOCIAL_NETWORKS);
		
		mFacebook.setEnabled(socialConfig.contains("FacebookPlugin"));
		mTwitter.setEnabled(socialConfig.contains("TwitterPlugin") &&  ! UIUtils.isTwitterOffForSecurity(getActivity()));
		mLinkedin.setEnabled(socialConfig.contains("LinkedInPlugin"));
	}

	/**
	 * Without the push preference, a publish session is opened, and the callback lights the toggle
	 * once permission is granted. With the preference on, the toggle is flipped instead and the
	 * preference is forced off.
	 */
	protected void launchOAuthFacebook() {
		if (!WelreTorApplication.getInstance().isToPushToFacebook()) {
			mFacebookSM.openSessionForPublish();
		} else {
			mFacebook.toggleActive();
			StateManager.setPushToFacebook(getActivity(), false);
		}
	}

	/**
	 * When no account is connected, the connect flow starts and onActivityResult sets the toggle
	 * from its result; otherwise the toggle is flipped, which also stores the preference.
	 */
	protected void launchOAuthTwitter() {

		if(!Twitter.isConnected()) {
			twitter.connectAccount(getActivity());
		}else {
			mTwitter.toggleActive();
		}
	}

	/**
	 * A user without a LinkedIn id is sent to WebOAuthActivity, and its result comes back under
	 * LINKEDIN_AUTHORIZATION; otherwise the toggle is flipped.
	 */
	protected void launchOAuthLinkedIn() {
		if (StringUtils.isEmpty(mUser.getLinkedInId())){
			// Launch the LinkedIn OAuth UI page.
			Intent intent = new Intent(getActivity(), WebOAuthActivity.class);
			intent.putExtra("MODE", 2);
			intent.putExtra("LINKEDIN_SAVE_USER", true);
			startActivityForResult(intent, LINKEDIN_AUTHORIZATION);
		}else{
			mLinkedin.toggleActive();
		}
	}

	/**
	 * One button per update object, in config order; each button's position later sets its view
	 * id.
	 */
	private void initializeUpdateObjects(){
		for(int i=0; i<mUpdateObjectsCount; i++)
		{
			createUpdateObjectButton(mUpdateObjects.get(i), i);

		}
	}

	/**
	 * inflate with attachToRoot true returns mUpdateObjectsContainer itself, so findViewById finds
	 * the first child still carrying id update_button. Renumbering each button to position + 2 is
	 * what lets the next call find the newly added button.
	 */
	protected Button createUpdateObjectButton(final UpdateObjects updateObject, int position) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.update_button, mUpdateObjectsContainer, true);
		Button b = (Button) layout.findViewById(R.id.update_button);

		// The label is the description with every '?' removed, localized, then given one trailing
		// '?'. For example, "Where are you?" becomes "Where are you", is localized, and ends with
		// a single '?'.
		if(isBundledApp){
			// remove question mark
			String desc = updateObject.getDescription().replace("?", "");

			desc = Utils.getLocalizeString(getActivity(), desc);

			desc = desc + "?";
			b.setText(desc);


			String[] descSplit = desc.split(" ");

			String verb = descSplit.length > 1 ? descSplit[1] : null;

			if (verb == null){ verb = desc; }

			verb = verb.replace("?", "");

			if (isBundledApp) { b.setId(position + 2); }

		}

		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Every update object starts its picker with SELECT_ITEM, so onActivityResult
				// treats the result as an item to tag.
				final int requestCode = UpdateFragment.SELECT_ITEM;

				launchActivity(updateObject, requestCode);

			}
		});
		return b;
	}

	/**
	 * A controller name containing "Topics" opens the timed item list with the topic id as ListId.
	 * One containing "Subjects" opens the subject list with ListGroupId. Any other name still
	 * tracks the metric but leaves activityClass null, so nothing is launched.
	 */
	private void launchActivity(UpdateObjects updateObject, int requestCode) {
		String topicId = null;
		String topicTitle = null;
		Class activityClass = null;
		int icon = 0;
		if (isBundledApp) {
			MetricBuilder topicButtonMetricBuilder = MetricBuilder.create().setMetricType("action").setIdentifier("itemButton").addMetadata("View", "statusUpdateCompose");
			topicId = updateObject.getTopicId();
			topicTitle =  updateObject.getDescription();


			if (updateObject.getController().contains("Topics")) {
				topicButtonMetricBuilder.addMetadata("ListId", topicId);
				activityClass = HyveItemsWithTimingsFragmentActivity.class;
			} else if (updateObject.getController().contains("Subjects")) {
				topicButtonMetricBuilder.addMetadata("ListGroupId", topicId);
				activityClass = SubjectListFragmentActivity.class;
			}
			topicButtonMetricBuilder.track();

			icon = R.drawable.icon;
		} 

		if (activityClass != null) {
			Intent intent = new Intent(getActivity(), activityClass);
			intent.putExtra("ARGS", topicId);
			intent.putExtra("ICON", icon);
			intent.putExtra("icon", updateObject.getIcon());
			if (topicTitle != null){
				intent.putExtra("TITLE", topicTitle);
			}
			intent.putExtra(IS_INTENT_UPDATE, true);
			startActivityForResult(intent, requestCode);
			getActivity().overridePendingTransition(R.anim.slide_in_from_right,R.anim.slide_out_to_left);
		}

	}

	/**
	 * Used by the back logic: any typed text (even whitespace), a visible photo or a tag counts as
	 * unsaved work.
	 */
	private boolean hasUserTakenAction() {
		return getCheckinNotes().length() > 0 || mPictureContainer.isShown() || (mTagItem != null);
	}

	private boolean isDataEntered() {
		return mPictureContainer.isShown() || getCheckinNotes().trim().length() > 0;

	}

	/**
	 * Twitter and LinkedIn are off in the server post. When active, they are posted directly here
	 * before the server call, whatever its outcome. Facebook goes in the post flag and is also
	 * published by a service after success.
	 */
	private void checkin() {
		CheckinPost post = new CheckinPost();
		post.setNotes(getCheckinNotes());
		post.setTarget(mTagItem);
		post.setPostToFacebook(mFacebook.isActive());
		post.setPostToTwitter(false);
		post.setPostToLinkedIn(false);
		post.setNotify(StateManager.getUserSettings(getActivity()).isSendToFollowers());
		post.setMetadataTags(mMultiAutoCompleteTextView.getMetadataTags());
		if (mPhotoUri != null){
			post.setExpectedImageCount(1);
		}

		if (mLinkedin.isActive()){
			LinkedIn.postToLinkedIn(getCheckinNotes());
		}
		if(mTwitter.isActive()) {
			Twitter.postCheckin(getActivity(), getCheckinNotes());
		}

		// Execute post to server
		ServerApi.checkin(post, new NetworkRequestCallBack<ActivityFeedItem>() {

			@Override
			protected void handleNoNetwork(ResponseException ex) {
				super.handleNoNetwork(ex);
				mPostButton.setEnabled(true);
			}

			@Override
			protected void handleServerError(ResponseException ex) {
				super.handleServerError(ex);
				if (isAdded()) {
					Toast.makeText(getActivity(), R.string.couldnt_post_update_please_try_again, Toast.LENGTH_SHORT).show();
					mPostButton.setEnabled(true);
				}
			}

			@Override
			protected void handleResponse(ApiResponse<ActivityFeedItem> apiResponse) {
				mConfirmation = apiResponse.getConfirmation();
				if (mPhotoUri!=null){
					ImageUploadService.uploadCheckinPhoto(WelreTorApplication.getInstance().getApplicationContext(), apiResponse.getValue().getId(), mPhotoUri);
				}
				if (publishToSocialNW()){
					Intent intent = PublishToFacebookService.createIntent(getActivity(), getCheckinNotes(), mPhotoUri);
					getActivity().startService(intent);
				}
				showConformationCard();
			}
		});

	}

	private boolean publishToSocialNW(){
		return mFacebook.isActive();
	}

	/**
	 * Reached after a server success and from the Facebook callback. The cards are shown from the
	 * activity captured first. The result is set and the activity finished only while attached,
	 * and mConfirmation is cleared either way.
	 */
	private void showConformationCard(){

		Activity activity = getActivity();
		ConfirmationCardFragmentActivity.showConfirmationCards(mConfirmation, activity);

		Intent returnIntent = new Intent();
		returnIntent.putExtra("shouldRefresh", true);

		if (isAdded()) {
			getActivity().setResult(Activity.RESULT_OK, returnIntent);
			activity.finish();
		}
		mConfirmation = null;
	}

	private String getCheckinNotes() {
		return mUpdateTextView.getText().toString();
	}

	/**
	 * The constructor also creates mFacebookSM with this fragment's callback, so this is the one
	 * place the session manager is made.
	 */
	private class FacebookAction extends AbstractAction {

		public FacebookAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			super(button, normalDrawable, activeDrawable);
			mFacebookSM = new FacebookSessionManager(getActivity(), facebookSMCalback);
		}

		/**
		 * Stores the new toggle state as the Facebook push preference.
		 */
		@Override
		public void toggleActive() {
			super.toggleActive();
			StateManager.setPushToFacebook(getActivity(), isActive());
		}

		@Override
		public void doAction() {
			// Nothing happens in guest mode, or when the config has disabled Facebook.
			if (!Utils.checkAndHandleGuestMode(getActivity())){
				if (isEnabled()){
					launchOAuthFacebook();
				}
			}
		}

	}

	private class TwitterAction extends AbstractAction {

		public TwitterAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			super(button, normalDrawable, activeDrawable);
		}

		@Override
		public void toggleActive() {
			super.toggleActive();
			StateManager.setPushToTwitter(getActivity(), isActive());
		}

		@Override
		public void doAction() {
			if (!Utils.checkAndHandleGuestMode(getActivity())){
				launchOAuthTwitter();
			}
		}

	}

	private class LinkedinAction extends AbstractAction {

		public LinkedinAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			super(button, normalDrawable, activeDrawable);
		}

		@Override
		public void toggleActive() {
			super.toggleActive();
			StateManager.setPushToLinkedIn(getActivity(), isActive());
		}

		@Override
		public void doAction() {
			if (!Utils.checkAndHandleGuestMode(getActivity())){
				if (isEnabled()){
					launchOAuthLinkedIn();
				}
			}
		}

	}

	/**
	 * Tapping the lit photo button asks to remove the photo instead of flipping the state, so its
	 * state changes only through updatePhoto and removePhoto.
	 */
	private class AddPhotoAction extends AbstractAction {

		public AddPhotoAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			super(button, normalDrawable, activeDrawable);
		}

		@Override
		public void toggleActive() {
			removePhoto();
		}

		@Override
		public void doAction() {
			MetricBuilder.create().setMetricType("action").setIdentifier("uploadPhotoButton").addMetadata("View", "statusUpdateCompose").track();

			mPhotoPicker.showSelectPhotoDialog("cancelUploadPhotoButton", MetricBuilder.create().addMetadata("View", "statusUpdateCompose"));
		}

	}

	/**
	 * A social or photo toggle drawn by an ImageButton. A click on an active toggle calls
	 * toggleActive; a click on an inactive one calls doAction, which subclasses use to connect,
	 * ask for permission or pick a photo.
	 */
	private abstract class AbstractAction {

		private ImageButton actionButton;
		private Drawable normalDrawable;
		private Drawable activeDrawable;

		private boolean active = false;
		private boolean enabled = true;

		public AbstractAction(ImageButton button, Drawable normalDrawable, Drawable activeDrawable) {
			actionButton = button;
			this.normalDrawable = normalDrawable;
			this.activeDrawable = activeDrawable;
			actionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isActive()){
						toggleActive();
					} else {
						doAction();
					}
				}
			});
		}

		public boolean isActive() {
			return active;
		}

		/**
		 * Swaps between the active and normal drawables to match the flag.
		 */
		public void setActive(boolean active) {
			this.active = active;
			if (actionButton != null){
				if (active){
					actionButton.setImageDrawable(activeDrawable);
				} else {
					actionButton.setImageDrawable(normalDrawable);
				}
			}
		}

		public void toggleActive() {
			setActive(!isActive());
		}

		public abstract void doAction();

		public boolean isEnabled() {
			return enabled;
		}

		/**
		 * Enabled controls only visibility: a disabled button is GONE and cannot be clicked.
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
			if (enabled){
				actionButton.setVisibility(View.VISIBLE);
			} else {
				actionButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Resolves the cropped image Uri to a file path off the main thread, falling back to the Uri's
	 * own path when no real path is found, then hands the path to updatePhoto on the main thread.
	 */
	private class GetImagePath extends AsyncTask<Uri, Void, String> {

		private Uri mUploadedImageUri;

		@Override
		protected String doInBackground(Uri... params) {
			mUploadedImageUri = params[0];

			Uri realPath = Utils.getRealPathFromURI(WelreTorApplication.getInstance().getApplicationContext(), mUploadedImageUri);

			return realPath != null? realPath.toString(): mUploadedImageUri.getPath();
		}

		@Override
		protected void onPostExecute(String result) {
			updatePhoto(result);
		}
	}

	private void trackUserCheckin() {
		// "Image" is true when no photo is attached, since it records mPhotoUri == null; "ItemId"
		// is null when nothing is tagged.
		MetricBuilder.create().setMetricType("action").setIdentifier("submitStatusUpdateButton").addMetadata("ItemId", mTagItem == null ? null : mTagItem.getId()).addMetadata("Image", mPhotoUri == null).addMetadata("View", getViewTrackerConstant()).track();
	}

	private void trackAddItemAction() {
		MetricBuilder.create().setMetricType("action").setIdentifier("addItemButton").addMetadata("View", "statusUpdateCompose").track();
	}

	private void trackRemoveItemAction(final @Nullable Item item) {
		MetricBuilder.create().setMetricType("action").setIdentifier("removeItemButton").addMetadata("View", "statusUpdateCompose").addMetadata("ItemId", item != null? item.getId(): null).track();
	}

	/**
	 * Looks the item up by id through the content resolver and builds an Item from the first row
	 * only, returning null when no row matches. A found item goes to setInitialItem, which ignores
	 * it once the fragment is detached.
	 */
	private class GetItemTask extends AsyncTask<String, Void, Item> {

		private String itemId;
		@Override
		protected Item doInBackground(String... strings) {
			itemId = strings[0];

			Cursor cursor = getActivity().getContentResolver().query(ItemTable.buildItemUri(itemId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);

			Item item = null;
			if (cursor.moveToFirst()){
				item = new Item(cursor, false);
			}
			cursor.close();

			return item;
		}

		@Override
		protected void onPostExecute(Item item) {
			super.onPostExecute(item);
			if (item != null){
				setInitialItem(item);
			}
		}
	}

}
