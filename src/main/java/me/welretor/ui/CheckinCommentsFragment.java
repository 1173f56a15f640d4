/*
 * Shows one activity-feed post with its comments and lets the user comment, like, delete, flag it
 * or mute its author. onCreate reads the post, its id and group id from the fragment arguments,
 * then registers for reply broadcasts and EventBus events until onDestroy. onCreateView builds the
 * input and list, then starts two independent sources of data: a cursor loader over the local
 * activity table for this id, and a server fetch routed through a SyncStatusUpdaterFragment. Each
 * loaded row replaces mActivityFeedItem and posts a handler message that rebuilds the adapter and
 * refreshes the like icon. Likes and comments are queued as background jobs on ApiJobManager;
 * finished like jobs come back as JobStatusEvents that refresh the icon again.
 */
package me.welretor.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.Locale;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ActivityTable;
import me.welretor.image.Utils;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinCommentJob;
import me.welretor.job.CheckinLikerJob;
import me.welretor.job.JobStatusEvent;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.tasks.DeleteActivityFeedItemAndGroupTask;
import me.welretor.ui.dialog.CommentDialogFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.CheckinCommentsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.offline.NetworkConnectivityManager;
import me.welretor.views.SocialAutoCompleteTextView;
import me.welretor.views.activityfeed.UpdateActivityFeedItemTask;

/**
 * Acts as the loader callback for the post cursor, the click listener for comment rows, and a
 * layout listener that scrolls the list to the end once the soft keyboard opens.
 */
public class CheckinCommentsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * onCreate and onResume read these keys from the fragment arguments, and createIntent writes
	 * some of them as Intent extras.
	 */
	public static final String INTENT_ARG_ACTVIVTY_FEED_ITEM_OBJECT = "ACTIVITY_FEED_ITEM_OBJECT";
	public static final String INTENT_ARG_ACTIVITY_ID = "ACTIVITY_ID";
	public static final String INTENT_ARG_ACTIVITY_GROUP_ID = "ACTIVITY_GROUP_ID";
	public static final String INTENT_ARG_GO_TO_COMMENT = "GO_TO_COMMENT";
	public static final String INTENT_ARG_NOTIFICATION_ID = "NOTIFICATION_ID";
	public static final String INTENT_ARG_SCROLL_TO_BOTTOM = "SCROLL_TO_BOTTOM";
	public static final String INTENT_ARG_SHOW_KEYBOARD = "SHOW_KEYBOARD";

	/**
	 * Action of the local broadcast that asks for a reply; the comment to reply to travels as a
	 * Serializable extra under "checkinCommentKey".
	 */
	public static final String INTENT_FILTER_REPLY = "INTENT_FILTER_REPLY";
	private SocialAutoCompleteTextView mSocialAutoCompleteTextView;
	private ImageButton mSendButton;
	private View mLoading;
	private View mSendLoading;
	private String mActivityId;
	private String mActivityGroupId;
	private ActivityFeedItem mActivityFeedItem;
	private Gson mGson;
	private ListView mListView;
	private CheckinDetailsAdapter mAdapter;
	private MenuItem mLikeMenuItem;
	

	private View mRootView;
	/**
	 * Set only from server responses in flagMessage and muteUser, and not saved anywhere, so a
	 * recreated fragment starts with both false again.
	 */
	private boolean isFlagged = false;
	private boolean isMuted = false;
	@Inject
	ApiJobManager mApiJobManager;
	
	/**
	 * Rebuilds the list from whatever mActivityFeedItem holds when the message is handled. The
	 * loader id doubles as the message code, and any other code is ignored. The input is enabled
	 * and the loading views hidden even when no post has been loaded.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what){
			case ACTIVITY_DETAILS_LOADER_IDENTIFIER:
				if (mActivityFeedItem != null) {
					mAdapter = new CheckinDetailsAdapter(getActivity(),mActivityFeedItem,getViewTrackerConstant());
					mListView.setAdapter(mAdapter);
					updateLikeIconState();
				}
				mSocialAutoCompleteTextView.setEnabled(true);
				hideLoadingViews();
				break;
			}
		}
	};
	
	/**
	 * Used both as the loader id in onCreateLoader and onLoadFinished and as the handler message
	 * code.
	 */
	private static final int ACTIVITY_DETAILS_LOADER_IDENTIFIER = 703;
	/**
	 * Largest height difference seen so far. onGlobalLayout scrolls only when a new maximum
	 * appears, so repeated layouts with the same keyboard open do not scroll again.
	 */
	private int maxDiffHeightForKeyboard=0;

	/**
	 * Opens CheckinCommentsFragmentActivity. The group id, scroll and keyboard flags are never set
	 * here, so those arguments fall back to their defaults on the receiving side.
	 */
	public static Intent createIntent(Context context,String activityId,ActivityFeedItem activityFeedItem,boolean goToCommentDirectly,int notificationId){		
		Intent intent = new Intent(context,CheckinCommentsFragmentActivity.class);
		intent.putExtra(INTENT_ARG_ACTIVITY_ID, activityId);
		intent.putExtra(INTENT_ARG_ACTVIVTY_FEED_ITEM_OBJECT, activityFeedItem);
		intent.putExtra(INTENT_ARG_GO_TO_COMMENT, goToCommentDirectly);
		intent.putExtra(INTENT_ARG_NOTIFICATION_ID, notificationId);
		return intent;
	}
	
	public static Intent createIntent(Context context,String activityId,ActivityFeedItem activityFeedItem){
		// A notification id of -1 makes the "> 0" check in onCreate skip cancelling a
		// notification.
		return createIntent(context, activityId, activityFeedItem, false, -1);
	}

	public void showNoticeDialog(CheckinComment checkinComment) {
		DialogFragment dialog = CommentDialogFragment.newInstance(checkinComment,
				mActivityId, mActivityFeedItem);
		// Uses the platform fragment manager, not the support one, because CommentDialogFragment
		// is built as an android.app.DialogFragment.
		dialog.show(getActivity().getFragmentManager(), "CommmentDialogFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WelreTorApplication.getInstance().inject(this);
		mGson = Utils.createGsonParser();

		Bundle arguments = getArguments();

		// Fragment arguments must be present here; the serialized post may be absent, in which
		// case the view waits for the loader.
		mActivityFeedItem = (ActivityFeedItem) arguments.getSerializable(INTENT_ARG_ACTVIVTY_FEED_ITEM_OBJECT);
		mActivityId = arguments.getString(INTENT_ARG_ACTIVITY_ID);
		mActivityGroupId =  arguments.getString(INTENT_ARG_ACTIVITY_GROUP_ID);
		// Only ids greater than zero are cancelled, so the default -1 and an explicit 0 both leave
		// the notification panel alone.
		if(arguments.getInt(INTENT_ARG_NOTIFICATION_ID,-1) > 0){
			NotificationManager nManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			nManager.cancel(arguments.getInt(INTENT_ARG_NOTIFICATION_ID));
		}
		setHasOptionsMenu(true);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		
		// Both registrations last for the whole fragment lifetime, so reply broadcasts and job
		// events also arrive while paused. onDestroy has to undo both.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnDialogReplyClickMessageReceiver, new IntentFilter(INTENT_FILTER_REPLY));
		
		EventBus.getDefault().register(this);
		
	}
	
	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				mOnDialogReplyClickMessageReceiver);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toReturn;
		// Every item handled here returns true. Delete, flag and mute only take effect after the
		// user confirms in a dialog.
		if(item.getItemId() == R.id.menu_delete){	
			AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
			d.setMessage(R.string.do_you_want_to_delete_this_post);
			d.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					deleteCheckin();
				}
			});
			d.setNegativeButton(R.string.no, null);
			d.show();
			toReturn = true;
		}else if(item.getItemId() == R.id.menu_like){			
			// Swaps the like icon for a progress view; updateLikeIconState clears it again by
			// setting the action view to null once a post is present.
			mLikeMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			performLike();
			toReturn = true;
		}else if(item.getItemId() == R.id.menu_flag_action){
			// Once a flag has succeeded, a second attempt only shows a toast and does not call the
			// server.
			if(!isFlagged){
				AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
				d.setTitle(getString(R.string.flag_status_update));
				d.setMessage(getString(R.string.are_you_sure_you_want_to_flay_as_inapprorpraite));
				d.setPositiveButton(getString(R.string.flag), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						flagMessage();
					}
				});
				d.setNegativeButton(R.string.cancel, null);
				d.show();
			}else{
				Toast.makeText(getActivity(), getString(R.string.already_flagged), Toast.LENGTH_SHORT).show();
			}
			toReturn = true;
		}
		else if(item.getItemId() == R.id.menu_block_user_action){
			if(!isMuted){
				AlertDialog.Builder d = new AlertDialog.Builder(getActivity());
				d.setTitle(getString(R.string.mute_update));
				// Names the author in the warning, or falls back to the generic user string when
				// the post or its source is missing.
				d.setMessage(getString(R.string.mute_update_warning,mActivityFeedItem != null && mActivityFeedItem.getSource() != null ? mActivityFeedItem.getSource().getFirstName() : getString(R.string.user)));
				d.setPositiveButton(getString(R.string.mute), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						muteUser();
					}
				});
				d.setNegativeButton(R.string.cancel, null);
				d.show();
			}else{
				Toast.makeText(getActivity(), getString(R.string.already_muted), Toast.LENGTH_SHORT).show();
			}
			toReturn = true;
		}
		else{
			toReturn = super.onOptionsItemSelected(item);
		}
		return toReturn;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.comments_details, container, false);
		mSendButton = (ImageButton) mRootView.findViewById(R.id.comments_send_button);
		mLoading = mRootView.findViewById(R.id.empty_progress_bar);
		mSendLoading = mRootView.findViewById(R.id.comments_send_loading);

		mSocialAutoCompleteTextView = (SocialAutoCompleteTextView) mRootView.findViewById(R.id.comments_editText);
		mSocialAutoCompleteTextView = (SocialAutoCompleteTextView) mRootView.findViewById(R.id.comments_editText);
		// finish() does not stop this method, so the view is still built and returned;
		// performComment and the loader would then work with a null id.
		if(mActivityId == null){
			Toast.makeText(getActivity(), R.string.bad_configuration_of_view_id_expected,Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}

		mSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				performComment(mActivityId);
			}
		});
		// The button stays disabled until the trimmed text is non-empty, so input like "   " keeps
		// it off.
		mSendButton.setEnabled(false);
		mSocialAutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mSendButton.setEnabled(s.toString().trim().length() > 0);
			}
		});

		mListView = (ListView) mRootView.findViewById(R.id.checkin_details_listview);
		mListView.setOnItemClickListener(this);
		// A post passed in the arguments is shown at once; otherwise the loading view stays until
		// the loader delivers a row.
		if (mActivityFeedItem != null) {
			mAdapter = new CheckinDetailsAdapter(getActivity(),mActivityFeedItem,getViewTrackerConstant());
			mListView.setAdapter(mAdapter);
			hideLoadingViews();

		}
		// restartLoader drops any earlier loader with this id, so the query runs again against the
		// current mActivityId.
		getLoaderManager().restartLoader(ACTIVITY_DETAILS_LOADER_IDENTIFIER, null, this);
		// Asks the server for the post at the same time that the local query runs.
		triggerDataSync(mActivityId);

		
		
		return mRootView;

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		String loggedInUserId = StateManager.getUserId(getActivity());
		// The author of the post gets one menu and everyone else gets the flag menu; the like item
		// is added in both cases.
		if (mActivityFeedItem != null && mActivityFeedItem.getSource() != null && mActivityFeedItem.getSource().getId().equals(loggedInUserId)) {
			inflater.inflate(R.menu.checkin_comments_menu, menu);
		} else {
			inflater.inflate(R.menu.flag_menu, menu);
		}

		inflater.inflate(R.menu.like_menu, menu);
		mLikeMenuItem = menu.findItem(R.id.menu_like);
		// mLikeMenuItem is null until this point, so any earlier updateLikeIconState call does
		// nothing.
		updateLikeIconState();
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Only the flag menu holds the mute item, so the title is renamed with the author's first
		// name only for posts by other users.
		if (mActivityFeedItem != null && mActivityFeedItem.getSource() != null && menu.findItem(R.id.menu_block_user_action) != null) {
			menu.findItem(R.id.menu_block_user_action).setTitle(getString(R.string.mute_updates,  mActivityFeedItem.getSource().getFirstName()));
		}	
	}

	@Override
	public String getViewTrackerConstant() {
		return "statusUpdate";
	}


	@Override
	public void onResume() {
		super.onResume();

		Bundle arguments = getArguments();

		if(arguments != null){
			// Both flags are rechecked on every resume, so the keyboard and the scroll listener
			// come back each time the fragment returns to the foreground.
			if(arguments.getBoolean(INTENT_ARG_SHOW_KEYBOARD,false)){
				showCommentTextInput();
			}
			if(arguments.getBoolean(INTENT_ARG_SCROLL_TO_BOTTOM,false)){
					mRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);			
			}
			
			if(arguments.getBoolean(INTENT_ARG_GO_TO_COMMENT,false)){	
			}
			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		UIUtils.hideKeyboard(getActivity());
	}

	@Override
	protected void trackFragmentView() {
		MetricBuilder.create()
		.setMetricType("view")
		.setIdentifier(getViewTrackerConstant())
		.addMetadata("ActivityId", mActivityId)
		.track();
	}
	private BroadcastReceiver mOnDialogReplyClickMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without extras, or without a comment under the expected key, are ignored.
			if (intent.getExtras() != null) {
				if (intent.getSerializableExtra("checkinCommentKey") != null) {
					CheckinComment checkinComment = (CheckinComment) intent.getSerializableExtra("checkinCommentKey");
					replyToComment(checkinComment);
				}
			}
		}
	};

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		CursorLoader l = null;
		// Any other id returns null. Rows are sorted newest first, and onLoadFinished reads only
		// the first one.
		if(id == ACTIVITY_DETAILS_LOADER_IDENTIFIER){
			Uri uri = ActivityTable.buildbyActivityId(mActivityId);
			l = new CursorLoader(getActivity(), uri, UtilCursor.IActivityQuery.PROJECTION, null, null, "created DESC");
		}
		return l;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		if(loader.getId() == ACTIVITY_DETAILS_LOADER_IDENTIFIER){
			// An empty cursor leaves the current post and list untouched.
			if(data.moveToFirst()){
				mActivityFeedItem = new ActivityFeedItem(data, mGson);
				handler.sendEmptyMessage(ACTIVITY_DETAILS_LOADER_IDENTIFIER);
				if(getActivity() != null && !getActivity().isFinishing()){
					// Rebuilds the menu so onCreateOptionsMenu can repeat the author check now
					// that the post's source is known.
					getActivity().invalidateOptionsMenu();
				}
			}
			
			
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
		// The position is passed straight to the adapter, so mAdapter must already exist, which
		// happens only once a post has been shown.
		CheckinComment checkinComment = mAdapter.getItem(pos);
		showNoticeDialog(checkinComment);		
	}

	@Override
	public void onGlobalLayout() {
		// Window height minus fragment height. For example, 1920 - 1100 = 820 exceeds 100 and is
		// treated as an open keyboard, while a small gap such as 60 is ignored.
		int heightDiff = mRootView.getRootView().getHeight() - mRootView.getHeight();
		if (heightDiff > 100) { 
			if(heightDiff > maxDiffHeightForKeyboard){
					maxDiffHeightForKeyboard = heightDiff;
				// we run it after some delay as it takes time for the UI needs to update itself
				if(mListView != null && mListView.getCount() > 1){
					mListView.post(new Runnable() {
						@Override
						public void run() {
							// Select the last row so it will scroll into view...
							mListView.smoothScrollToPosition(mListView.getCount()-1);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Three states: no menu yet, so nothing happens; no post, so the item is disabled; otherwise
	 * it is enabled, the progress view is cleared, and the icon follows the liked state held in
	 * UserContextCacheImpl.
	 */
	private void updateLikeIconState() {
		if (mLikeMenuItem != null) {
			if (mActivityFeedItem != null) {
				mLikeMenuItem.setEnabled(true);
				mLikeMenuItem.setActionView(null);
				if(UserContextCacheImpl.getInstance().isLiked(mActivityFeedItem)){
					mLikeMenuItem.setIcon(R.drawable.liked_actionbar);
				} else {
					mLikeMenuItem.setIcon(R.drawable.like_actionbar);
				}
			} else {
				mLikeMenuItem.setEnabled(false);
			}
		}
	}
	
	private void deleteCheckin() {
		ServerApi.deleteCheckin(mActivityId, new NetworkRequestCallBack<ActivityFeedItem>() {
			@Override
			protected void handleResponse(ApiResponse<ActivityFeedItem> response) {
				// Removes the post and its group locally. Then it closes the screen only if the
				// activity still exists and is not already finishing.
				new DeleteActivityFeedItemAndGroupTask(mActivityId, mActivityGroupId).execute();
				Activity activity = getActivity();
				if (activity != null && !activity.isFinishing()) {
					activity.finish();
				}
			}
		});
	}
	
	private void flagMessage() {
		ServerApi.flagCheckin(mActivityId, new NetworkRequestCallBack<Boolean>() {
			@Override
			protected void handleResponse(ApiResponse<Boolean> response) {
				// The response may arrive after the fragment is detached; in that case getString
				// would fail, so the toast and the state update are skipped.
				if (isAdded()) {
					String message;
					if (response.getValue()) {
						message = getString(R.string.flagging_statusupdate_complete);
					} else {
						message = getString(R.string.flagging_statusupdate_failed);
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					// A false result leaves isFlagged false, so the user can try flagging again.
					isFlagged = response.getValue();
				}
			}
		});
	}
	
	private void muteUser() {
		// Without a loaded author there is no user id to send, so only a generic error is shown.
		if (mActivityFeedItem != null && mActivityFeedItem.getSource() != null) {
			ServerApi.blockUser(mActivityFeedItem.getSource().getUserId(), new NetworkRequestCallBack<Boolean>() {
				@Override
				protected void handleResponse(ApiResponse<Boolean> response) {
					if (isAdded()) {
						String message;
						if (response.getValue()) {
							message = getString(R.string.user_mute_complete);
						} else {
							message = getString(R.string.user_mute_failed, mActivityFeedItem.getSource().getFirstName());
						}
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
						// A false result leaves isMuted false, so the user can try muting again.
						isMuted = response.getValue();
					}
				}
			});
		} else {
			Toast.makeText(getActivity(), R.string.generic_error_message, Toast.LENGTH_SHORT).show();
		}
	}
	private void showCommentTextInput(){
		if(mSocialAutoCompleteTextView != null){
			mSocialAutoCompleteTextView.requestFocus();
			UIUtils.showKeyboard(getActivity(),mSocialAutoCompleteTextView);
		}
	}
	
	 protected void performLike() {
	        // Refreshes the icon before queueing the job; the finished job later reports back
	        // through onEventMainThread.
	        updateLikeIconState();
	        mApiJobManager.addJobInBackground(new CheckinLikerJob(mActivityFeedItem));
	    }
	
	/**
	 * EventBus calls this on the main thread for each posted JobStatusEvent. Only like jobs
	 * refresh the icon, so it picks up whatever the job left in the like cache.
	 */
	public void onEventMainThread(JobStatusEvent jobStatusEvent) {
    	if (isAdded() && jobStatusEvent.mJob instanceof CheckinLikerJob) {
    		updateLikeIconState();
    	}
	}
	
    private void updateCheckin(ActivityFeedItem mActivityFeedItem, Context mContext) {
    	new UpdateActivityFeedItemTask(mContext,mActivityFeedItem).execute();
    } 
    
    private void performComment(String checkinId) {
		// The raw, untrimmed text is checked below, but the send button is already disabled for
		// blank input by the watcher in onCreateView.
		String comment = mSocialAutoCompleteTextView.getText().toString();
		CheckinComment checkinComment = new CheckinComment();
		checkinComment.setComments(comment);
		checkinComment.setMetadataTags(mSocialAutoCompleteTextView.getMetadataTags());
		if (comment.length() > 0) {
			// The comment is sent through the job queue with the text and mention tags. After that
			// the field is cleared and the soft keyboard hidden, so a second tap finds empty text
			// and does nothing.
			mApiJobManager.addJobInBackground(new CheckinCommentJob(mActivityId, checkinComment, true,mActivityFeedItem));
			trackPostCommentMetric(checkinId);
			mSocialAutoCompleteTextView.setText(null);
			mSocialAutoCompleteTextView.clearFocus();
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSocialAutoCompleteTextView.getWindowToken(), 0);
	    }
	}
    
	private void triggerDataSync(String checkinId) {
		// The updater fragment is looked up by this class's simple name, so all instances of this
		// screen share one updater.
		SyncStatusUpdaterFragment updaterFragment = SyncStatusUpdaterFragment.getInstance(CheckinCommentsFragment.class.getSimpleName(), getFragmentManager());
		updaterFragment.setCallback(new SyncStatusUpdaterFragment.OnFinishedCallback() {
			@Override
			public void onSuccess(Bundle resultData) {
			}

			@Override
			public void onError(Bundle resultData) {
				NetworkConnectivityManager connectivityManager = WelreTorApplication.getInstance().getConnectivityManager();
				// A failed fetch shows the "not found" dialog only while the device is connected,
				// so offline failures fail silently and any cached row stays visible.
				if (connectivityManager.getNetworkState() == NetworkConnectivityManager.State.CONNECTED) {
					displayNoCheckinFoundDialog();
				}
			}

			@Override
			public void onRunning() {
			}
		});
		ServerApi.getActivityFeedItem(checkinId, updaterFragment.getReceiver());
	}

	private void displayNoCheckinFoundDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.cant_find_checkin);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing the dialog closes the whole screen.
				getActivity().finish();
			}
		});
		builder.show();
	}
	
	private void replyToComment(CheckinComment checkinComment) {
		String username = checkinComment.getUser().getName();
		// Replaces any text already typed with "@name", for example "@Alex", and records the user
		// as a mention so performComment sends it with the comment's metadata tags.
		mSocialAutoCompleteTextView.setText(String.format(Locale.getDefault(), "@%s", username));
		mSocialAutoCompleteTextView.addReplyUserMention(checkinComment.getUser());
		UIUtils.showKeyboard(getActivity(), mSocialAutoCompleteTextView);
	}
	
	/**
	 * Besides hiding the progress view, this enables both the comment field and the send loading
	 * view.
	 */
	private void hideLoadingViews(){
		mLoading.setVisibility(View.GONE);
		mSocialAutoCompleteTextView.setEnabled(true);
		mSendLoading.setEnabled(true);
	}
	
	/**
	 * Records the comment action with the post id and this screen's tracker name "statusUpdate".
	 */
	private void trackPostCommentMetric(String checkinId) {
		MetricBuilder.create()
		.setMetricType("action")
		.setIdentifier("submitCommentButton")
		.addMetadata("ActivityId", checkinId)
		.addMetadata("View", getViewTrackerConstant())
		.track();
	}
}
