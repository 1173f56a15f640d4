/*
 * Shows an options list for one check-in comment and carries out the chosen action. newInstance
 * packs the comment, activity id and feed item into the arguments, and onCreateDialog unpacks
 * them. It then decides whether the current user may delete the comment and builds an AlertDialog
 * from one of two string arrays. The click listener maps the tapped index to a handler: open the
 * author's profile, broadcast a reply request, copy the text, or queue a delete job on the
 * injected ApiJobManager.
 */
package me.welretor.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.events.ApiSyncStatus;
import me.welretor.job.ApiJobManager;
import me.welretor.job.CheckinCommentJob;
import me.welretor.model.CheckinComment;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;

import org.apache.commons.lang3.StringUtils;

public class CommentDialogFragment extends DialogFragment {
	public final static String ACTIVITY_ID_KEY = "activityIdKey";
	public final static String ACTIVITY_FEED_ITEM_KEY = "activityFeedItemKey";
	public final static String CHECKIN_COMMENT_KEY = "checkinCommentKey";
	/**
	 * These are item indexes into the string arrays chosen in onCreateDialog, and they must match
	 * the entry order of both arrays, because the click listener switches on the raw index.
	 */
	private final static int REPLY_POS = 1;
	private final static int VIEW_PROFILE_POS = 0;
	private final static int DELETE_POS = 3;
	private final static int COPY_POS = 2;

	private CheckinComment mCheckinComment;
	private String mActivityId;
	private ActivityFeedItem mActivityFeedItem;
	@Inject
	ApiJobManager mApiJobManager;
	
	public CommentDialogFragment() {
	}
	
	/**
	 * All three values are required, because onCreateDialog treats a null in any of them as a
	 * failed open and shows the error toast instead of the options.
	 */
	public static CommentDialogFragment newInstance(CheckinComment checkinComment, String activityId, ActivityFeedItem activityFeedItem)
	{
		CommentDialogFragment commentDialogFragment = new CommentDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(CHECKIN_COMMENT_KEY, checkinComment);
		args.putSerializable(ACTIVITY_FEED_ITEM_KEY, activityFeedItem);
		args.putString(ACTIVITY_ID_KEY, activityId);
		commentDialogFragment.setArguments(args);
		return commentDialogFragment;
	}
	
	@Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Injection must run before any handler fires, because deleteComment uses mApiJobManager
		// without a null check.
		WelreTorApplication.getInstance().inject(this);
		
		if (getArguments() != null && getArguments().getSerializable(CHECKIN_COMMENT_KEY) != null &&
				getArguments().getString(ACTIVITY_ID_KEY) != null && getArguments().getSerializable(ACTIVITY_FEED_ITEM_KEY) != null) {
			 mCheckinComment = (CheckinComment) getArguments().getSerializable(CHECKIN_COMMENT_KEY);
			 mActivityId = getArguments().getString(ACTIVITY_ID_KEY);
			 mActivityFeedItem = (ActivityFeedItem) getArguments().getSerializable(ACTIVITY_FEED_ITEM_KEY);
		}
		else {
			// When arguments are missing, the fragment removes itself, shows a toast and still
			// returns the base dialog, since onCreateDialog must return a Dialog.
			getActivity().getFragmentManager().beginTransaction().remove(this).commit();
			
			Toast.makeText(WelreTorApplication.getInstance(), getString(R.string.comment_dialog_open_failed), Toast.LENGTH_SHORT).show();
			
			return super.onCreateDialog(savedInstanceState);
		}
		

		// Figure out if this is our comment.  If so, we can remove.
		String userId = StateManager.getUserId(getActivity());
		// Deletion starts as allowed only when the author's id equals the stored user id, and the
		// two checks below can only turn it off. Example: an own comment with getUpdated() null
		// and state SYNC_COMPLETE gives false, so the non-user list is shown.
		boolean mCanDeleteComment = StringUtils.equals(mCheckinComment.getUser().getId(), userId);		
		
		/** A synced comment that was never updated can't be deleted **/
		if (mCheckinComment.getUpdated() == null && mCheckinComment.getSyncState() == ApiSyncStatus.SYNC_COMPLETE) {
			mCanDeleteComment = false;
		} 
		
		/** A comment that isn't synced yet can't be deleted either **/
		if (mCheckinComment.getSyncState() == ApiSyncStatus.NOT_SYNCED) {
			mCanDeleteComment = false;
		}
		
		int arrId = 0;
		if (mCanDeleteComment) {
			arrId = R.array.comment_dialog_items_for_user;
		}
		else {
			arrId = R.array.comment_dialog_items_not_user;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.comment_options))
		.setItems(arrId, new  DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the index of the tapped entry in the array chosen above, and an index
				// with no case does nothing.
				switch (which) {
				case VIEW_PROFILE_POS:
					viewProfileClick();
					break;
				case REPLY_POS:
					replyToCommentClick();
					break;
				case COPY_POS:
					copyCommentClick();
					break;
				case DELETE_POS:
					deleteComment();
					break;
				}				
			}
		});

		builder.setCancelable(true);
		return builder.create();
	}
	
	/** Click Handlers **/
	private void viewProfileClick() {
		Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(mCheckinComment.getUser().getUserId(), getActivity(), mActivityId);
		getActivity().startActivity(profileIntent);		
	}
	
	private void replyToCommentClick() {
		// Any receiver registered with LocalBroadcastManager for the action INTENT_FILTER_REPLY
		// gets the comment under CHECKIN_COMMENT_KEY, so that action string and key must match on
		// the receiving side.
		Intent intent = new Intent("INTENT_FILTER_REPLY");
		intent.putExtra(CHECKIN_COMMENT_KEY, mCheckinComment);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}
	
	private void copyCommentClick() {
		// gets a handle to the clipboard service.
		ClipboardManager clipboard = (ClipboardManager)
		getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// Creates a new text clip to put on the clipboard
		ClipData clip = ClipData.newPlainText("Comment", mCheckinComment.getComments());
		// Set the clipboard's primary clip.
		clipboard.setPrimaryClip(clip);		
	}
	
	private void deleteComment() {
		// The delete is queued as a background job rather than run here.
		mApiJobManager.addJobInBackground(new CheckinCommentJob(mActivityId, mCheckinComment, false, mActivityFeedItem));
	}
}
