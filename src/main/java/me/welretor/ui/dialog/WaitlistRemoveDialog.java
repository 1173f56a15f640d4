/*
 * Asks the user to confirm removing an item. The message depends on whether the user cache reports
 * the item as waitlisted. newInstance carries the item id in the arguments, and the caller
 * attaches a listener through the setter. Both buttons log an action metric tagged with the item
 * id and waitlist state. Remove then notifies the listener and clears it, so it fires at most once
 * per dialog.
 */
package me.welretor.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;

public class WaitlistRemoveDialog extends DialogFragment {

    private static final String ARG_ITEM_ID = "itemId";

    /**
     * Held only in this field and not in the arguments, so a fragment recreated by the system has
     * a null listener and the Remove click skips the callback.
     */
    private WaitlistRemoveDialogListener mWaitlistRemoveDialogListener;

    private String mItemId;
    private boolean mIsWaitlisted;

    public static WaitlistRemoveDialog newInstance(String itemId) {
        WaitlistRemoveDialog frag = new WaitlistRemoveDialog();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemId);
        frag.setArguments(args);

        return frag;
    }

    public void setWaitlistRemoveDialogListener(
            WaitlistRemoveDialogListener waitlistRemoveDialogListener) {
        mWaitlistRemoveDialogListener = waitlistRemoveDialogListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mItemId = getArguments().getString(ARG_ITEM_ID);
        // Read once when the dialog is built. The message choice and both metrics use this
        // snapshot, even if the cache changes while the dialog is open.
        mIsWaitlisted = UserContextCacheImpl.getInstance().isWaitlisted(mItemId);

        String description = "";

        if (mIsWaitlisted) {
            description = getString(R.string.waitlist_remove_dialog_description_waitlisted);
        } else {
            description = getString(R.string.waitlist_remove_dialog_description);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.remove_session_from_agenda)).setMessage(description)
                .setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The metric is logged before, and regardless of, the listener callback.
                        trackRemoveAction();
                        if (mWaitlistRemoveDialogListener != null) {
                            mWaitlistRemoveDialogListener.onRemoveItemClicked();
                            // Cleared after the first notification so that a repeated click cannot
                            // trigger the removal twice.
                            mWaitlistRemoveDialogListener = null;
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        trackCancelAction();
                        dismiss();
                        // Dropping the listener on cancel means a later click path cannot reach
                        // the caller.
                        mWaitlistRemoveDialogListener = null;
                    }
                }).create();
    }

    /**
     * Both metrics differ only in identifier. "Type" records the waitlist state captured in
     * onCreateDialog.
     */
    private void trackCancelAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("waitlistCancelButton")
                .addMetadata("View", "item")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Type", mIsWaitlisted ? "waitlisted" : "notWaitlisted")
                .track();
    }

    private void trackRemoveAction() {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("waitlistRemoveButton")
                .addMetadata("View", "item")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Type", mIsWaitlisted ? "waitlisted" : "notWaitlisted")
                .track();
    }

    public interface WaitlistRemoveDialogListener {

        void onRemoveItemClicked();
    }
}
