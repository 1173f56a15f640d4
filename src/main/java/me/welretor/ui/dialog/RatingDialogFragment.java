/*
 * Shows a dialog where the user rates an item on a rating bar and can add comments, and posts the
 * review only when the rating is above zero. The factory methods pack the item, and optionally a
 * feed activity id, into the arguments. onCreateDialog reads them back, fills the bar and comments
 * from the cached rating, and builds an AlertDialog. Once the dialog is shown, it replaces the
 * positive button's handler so that the dialog stays open on a zero rating. submitReview then
 * sends the rounded rating, the comment text and the activity id through a Reviewer.
 */
package me.welretor.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.action.Reviewer;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.model.Item;
import me.welretor.model.ItemRating;
import me.welretor.model.activityfeed.ActivityFeedItem;
import me.welretor.views.DDRatingBar;

import org.apache.commons.lang3.StringUtils;

@SuppressLint("ValidFragment")
public class RatingDialogFragment extends DialogFragment {
    
    public static final String FRAGMENT_TAG = "RatingDialogFragment";

    public static final String ACTIVITY_ID_KEY = "activity_id";
    public static final String ITEM_KEY = "item";

    private DDRatingBar mRatingBar;
    private EditText mCommentsEditText;

    private Item mItem;
    private String mActivityId;

    private AlertDialog mDialog;
    private Activity mActivity;

    /**
     * The feed variant stores the feed item's target as the rated item and the feed item's id as
     * the activity id, which submitReview later passes along with the review.
     */
    public static RatingDialogFragment createInstance(ActivityFeedItem feedItem) {
        RatingDialogFragment fragment = new RatingDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(ITEM_KEY, feedItem.getTarget());
        args.putSerializable(ACTIVITY_ID_KEY, feedItem.getId());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * No activity id is stored here, so onCreateDialog reads null for it and the review is posted
     * without one.
     */
    public static RatingDialogFragment createInstance(Item item) {
        RatingDialogFragment fragment = new RatingDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(ITEM_KEY, item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mActivity = getActivity();
        mItem = (Item) getArguments().getSerializable(ITEM_KEY);
        mActivityId = getArguments().getString(ACTIVITY_ID_KEY);

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        builder.setTitle(R.string.rate_review)
        // Add the buttons
                .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                 // Left empty on purpose: the real submit behaviour is installed on the button
                 // itself in the show listener below.
                 @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Nothing to do on cancel; AlertDialog dismisses itself after a button's
                    // DialogInterface listener runs.
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // inflate and set dialog rating layout
        View dialogLayout = mActivity.getLayoutInflater().inflate(R.layout.rating_dialog, null);

        builder.setView(dialogLayout);

        TextView itemName = (TextView) dialogLayout.findViewById(R.id.rating_dialog_item_name);
        mRatingBar = (DDRatingBar) dialogLayout.findViewById(R.id.rating_dialog_item_rating);
        mCommentsEditText = (EditText) dialogLayout.findViewById(R.id.rating_dialog_comment);

        itemName.setText(mItem.getName());

        // An earlier rating by this user, looked up by item id, prefills the bar and comments;
        // null means not yet rated, so the bar starts at 0, which the submit check treats as
        // invalid.
        ItemRating rating = UserContextCacheImpl.getInstance().getRating(mItem.getId());

        if (rating != null) {
            mRatingBar.setRating(rating.getRating());

            if (!StringUtils.isBlank(rating.getComments())) {
                mCommentsEditText.setText(rating.getComments());
                // Puts the cursor after the existing comment so typing continues at its end.
                mCommentsEditText.setSelection(rating.getComments().length());
            }
        } else {
            mRatingBar.setRating(0);
        }

        // Add some tracking data on the rating bar itself
        mRatingBar.setTrackerData("item", mItem.getId(), mItem.getListId(), mCommentsEditText
                .getText().toString());

        // Dialog show listener to override click around button
        mDialog = builder.create();
        // Buttons can only be fetched once the dialog exists and is shown. Setting a View click
        // listener replaces AlertDialog's own handler, which would otherwise dismiss the dialog on
        // every click, even with no rating chosen.
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A rating of 0 means nothing was picked, so a toast is shown and the
                        // dialog stays open. Any positive value, e.g. 3.5, submits and then
                        // dismisses.
                        if (mRatingBar.getRating() > 0) {
                            submitReview();
                            mDialog.dismiss();
                        } else {
                            Toast.makeText(mActivity, R.string.invalid_rating_toast,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        // Create the AlertDialog object and return it
        return mDialog;
    }

    private void submitReview() {
        Reviewer reviewer = new Reviewer(getActivity().getApplication());
        // Math.round turns the float rating into a whole number, e.g. 3.5 becomes 4 and 2.4
        // becomes 2.
        reviewer.postReview(mItem.getId(), Math.round(mRatingBar.getRating()), mCommentsEditText
                .getText().toString(), mActivityId);
    }
}
