/*
 * Lets the user add or edit the note on one Lead. createInstance stores the lead in the arguments,
 * and onCreateDialog reads it back, picks an Add or Edit title and pre-fills the text field.
 * Submit records a metric, hands the raw text to the callback, saves the trimmed note through a
 * content provider UPDATE and dismisses. Cancel only records a metric.
 */
package me.welretor.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.model.Lead;
import me.welretor.ui.LeadDetailsFragment;
import me.welretor.util.offline.LeadContentProviderAction;

import org.apache.commons.lang3.StringUtils;

/**
 * Dialog fragment for adding or editing a Lead note
 */
@SuppressLint("ValidFragment")
public class NoteDialogFragment extends DialogFragment {

	public static final String FRAGMENT_TAG = "NoteDialogFragment";
	
	public static final String LEAD_ID = "lead_id";
	
	private Activity mActivity;
	private EditText mNoteEditText;
	private AlertDialog mDialog;
	private Lead mLead;
	
	private NoteDialogCallback mCallback;

	public interface NoteDialogCallback {
		public void noteSubmitted(String note);
		public void onDialogClosed();
	}
	
	/**
	 * Create a new Note Dialog for the given lead.
	 * 
	 * @param lead the lead whose note is edited
	 * @return the new dialog fragment
	 */
	public static NoteDialogFragment createInstance(Lead lead) {
		NoteDialogFragment dialog = new NoteDialogFragment();
		Bundle args = new Bundle();
		args.putSerializable(LEAD_ID, lead);
		dialog.setArguments(args);
		return dialog;
	}
	
	/**
	 * Return the Note Dialog callback.
	 */
	public NoteDialogCallback getCallback() {
		return mCallback;
	}

	/**
	 * Set the Note Dialog callback.
	 */
	public void setCallback(NoteDialogCallback callback) {
		mCallback = callback;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		mActivity = getActivity();
		mLead = (Lead) getArguments().getSerializable(LEAD_ID);
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		
		// Define the behavior of the "Submit" and "Cancel" button
		builder
				.setTitle(createDialogTitle(mLead))
				.setPositiveButton(R.string.submit,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								trackLeadNoteSubmitButton();
								String note = mNoteEditText.getText().toString();
								// The callback gets the text as typed, while the lead stores the
								// trimmed form: input "  hi " gives the callback "  hi " and saves
								// "hi".
								mCallback.noteSubmitted(note);
								mLead.setNotes(note.trim());
								// The unsynced flag is set before the UPDATE runs, so the saved
								// lead carries it.
								mLead.setSynced(false);
								LeadContentProviderAction action = new LeadContentProviderAction(mActivity, LeadContentProviderAction.LeadContentProviderActionOperations.UPDATE);
								action.execute(mLead);
								mDialog.dismiss();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								trackCancelAddLeadNoteButton();
							}
						});

		// Set the main content view from the note_dialog layout property
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View dialogLayout = inflater.inflate(R.layout.note_dialog, null);
		builder.setView(dialogLayout);

		mNoteEditText = (EditText) dialogLayout.findViewById(R.id.rating_dialog_comment);
		// Pre-filling uses isNotEmpty while the title uses isBlank, so notes of only spaces are
		// pre-filled under the Add title; the caret is placed after the existing text.
		if (StringUtils.isNotEmpty(mLead.getNotes())) {
			mNoteEditText.setText(mLead.getNotes());
			mNoteEditText.setSelection(mNoteEditText.getText().length());
		}
		
		mDialog = builder.create();

		return mDialog;
	}
	
	@StringRes
	private int createDialogTitle(Lead lead) {
		return StringUtils.isBlank(lead.getNotes()) ? R.string.add_note : R.string.edit_note;
	}
	
	/**
	 * Both tracking methods build the same action metric for the leadTimeline view and differ only
	 * in identifier, and LeadDetailsFragment adds the lead's target id and metadata before
	 * tracking.
	 */
	private void trackLeadNoteSubmitButton() {
		MetricBuilder metricBuilder = MetricBuilder.create()
				.setMetricType("action")
				.addMetadata("View", "leadTimeline")
				.setIdentifier("submitLeadNoteButton");
		
		LeadDetailsFragment.addTargetIdAndMetadataToMetric(metricBuilder, mLead)
				.track();
	}
	
	private void trackCancelAddLeadNoteButton() {
		MetricBuilder metricBuilder = MetricBuilder.create()
				.setMetricType("action")
				.addMetadata("View", "leadTimeline")
				.setIdentifier("cancelAddLeadNoteButton");
		
		LeadDetailsFragment.addTargetIdAndMetadataToMetric(metricBuilder, mLead)
				.track();
	}
}
