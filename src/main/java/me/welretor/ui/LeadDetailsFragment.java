/*
 * Shows one scanned lead: a person header, a notes card and a three-button qualification card,
 * plus usage metrics. The lead id and id type go in through newInstance arguments. onAttach keeps
 * the context and colour, and onCreate reads the arguments or closes the activity. onCreateView
 * injects views and wires click listeners, and onActivityCreated starts the loader. onLoadFinished
 * builds mLead from the first cursor row, then refreshes the views and tracks a view metric. Note
 * submissions change mLead only in memory. Qualification clicks also write the lead back, marked
 * unsynced, through LeadContentProviderAction. Listeners exist before the load completes, so the
 * handlers check mLead.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.LeadsTable;
import me.welretor.model.Lead;
import me.welretor.model.LeadUser;
import me.welretor.model.User;
import me.welretor.ui.dialog.NoteDialogFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.offline.LeadContentProviderAction;
import me.welretor.views.CircularPersonView;
import me.welretor.views.ColoredButton;
import me.welretor.views.RoundedButton;

import org.apache.commons.lang3.StringUtils;

public class LeadDetailsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Chooses the URI builder in createUriByIdAndType: TYPE_LEAD_ID uses LeadsTable.buildLeadForId
     * and TYPE_TEMP_ID uses buildLeadFortempId.
     */
    public static final int TYPE_LEAD_ID = 0;

    public static final int TYPE_TEMP_ID = 1;

    /**
     * Lint checks that ints passed as IdType are one of the two constants above; at runtime any
     * int still passes.
     */
    @IntDef({TYPE_LEAD_ID, TYPE_TEMP_ID})
    public @interface IdType {
    }

    /**
     * Argument keys; they hold the same strings as the extra keys in LeadDetailsFragmentActivity,
     * but the two sets of constants are declared separately.
     */
    private static final String ARG_LEAD_ID = "leadId";
    private static final String ARG_TYPE_ID = "idType";

    /**
     * onCreateLoader builds a loader only for this id and returns null for any other.
     */
    private static final int LEADS_LOADER_ID = 1001;

    /**
     * Resolved in onAttach and used as the add-note button colour in onCreateView, which runs
     * later.
     */
    private int mPrimaryColor;

    //region Lead Person
    @InjectView(R.id.activity_info_userImg)
    CircularPersonView mUserImg;

    @InjectView(R.id.user_name)
    TextView mUserName;

    @InjectView(R.id.user_position)
    TextView mUserPosition;

    @InjectView(R.id.user_company)
    TextView mUserCompany;

    @InjectView(R.id.syncing_image_view)
    ImageView mSyncingImageView;
    //endregion

    //region Lead Note
    @InjectView(R.id.card_view)
    CardView mCardView;

    @InjectView(R.id.note_textview)
    TextView mNoteTextView;

    @InjectView(R.id.lead_details_header_layout)
    RelativeLayout mDetailsHeader;

    @InjectView(R.id.lead_details_add_note_button)
    ColoredButton mAddNote;
    //endregion

    //region Qual
    @InjectView(R.id.lead_qualification_bad_button)
    RoundedButton mQualBadButton;

    @InjectView(R.id.lead_qualification_neutral_button)
    RoundedButton mQualNeutralButton;

    @InjectView(R.id.lead_qualification_good_button)
    RoundedButton mQualGoodButton;

    @InjectView(R.id.lead_qualification_label)
    TextView mQualLabel;

    @InjectView(R.id.lead_notes_label)
    TextView mNotesLabel;
    //endregion

    @NonNull
    private Context mContext;

    /**
     * Set in onCreate from the arguments; a null value there makes the fragment close its
     * activity.
     */
    @Nullable
    private String mLeadId;

    /**
     * Null until the first non-empty cursor arrives, and rebuilt on every later load. Click
     * handlers and metrics read it, so code reachable before loading must handle null.
     */
    @Nullable
    private Lead mLead;

    /**
     * Stays at its default 0, which equals TYPE_LEAD_ID, unless onCreate finds both argument keys.
     */
    private int mIdType;

    /**
     * Each code equals the constant's position in values(). refreshViews maps a stored int back
     * through values()[n], while saveLeadQualificationValue stores code, so reordering the
     * constants would break the round trip. For example, GOOD saves 3, and values()[3] is GOOD
     * again.
     */
    public enum LeadQualificationValue {
        NONE(0), BAD(1), NEUTRAL(2), GOOD(3);

        private int code;

        LeadQualificationValue(int code) {
            this.code = code;
        }
    }

    /**
     * Only packs the id and type into the arguments; they are read in onCreate after attach.
     */
    public static LeadDetailsFragment newInstance(@NonNull final String leadId, @IdType final int idType) {
        LeadDetailsFragment fragment = new LeadDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LEAD_ID, leadId);
        args.putInt(ARG_TYPE_ID, idType);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    public static MetricBuilder addTargetIdAndMetadataToMetric(@NonNull final MetricBuilder metricBuilder, @NonNull final Lead lead) {
        if (lead.hasLinkedUser()) {
            metricBuilder.addMetadata("UserId", lead.getLeadUser().getId());
        }

        if (lead.getLeadUser() != null) {
            if (StringUtils.isNotBlank(lead.getLeadUser().getIdentifier())) {
                metricBuilder.addMetadata("UniqueId", lead.getLeadUser().getIdentifier());
            }
        }

        if ((lead.getLeadUser() == null || !lead.hasLinkedUser() || StringUtils.isBlank(lead.getLeadUser().getIdentifier())) && lead.hasScannedData()) {
            metricBuilder.addMetadata("ScannedData", lead.getScannedData());
        }
        return metricBuilder;
    }

    /**
     * True only when the lead's scanning user has a non-null id equal to currentUserId.
     * StringUtils.equals gives false for a null currentUserId here, since the lead's id is known
     * to be non-null.
     */
    public boolean isUserLeadScanner(@NonNull final Lead lead, @NonNull final String currentUserId) {
        return (lead.getUser() != null && lead.getUser().getId() != null && StringUtils.equals(lead.getUser().getId(), currentUserId));
    }

    /**
     * Runs before onCreate, whose error toasts rely on the context stored here.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        mPrimaryColor = UIUtils.getPrimaryColor(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both keys must be present. Without either one, or with a null id, a toast is shown and
        // the hosting activity is finished.
        if (getArguments() != null && getArguments().containsKey(ARG_LEAD_ID) && getArguments().containsKey(ARG_TYPE_ID)) {
            mLeadId = getArguments().getString(ARG_LEAD_ID);
            mIdType = getArguments().getInt(ARG_TYPE_ID);
            if (mLeadId == null) {
                Toast.makeText(mContext, mContext.getString(R.string.no_lead_provided), Toast.LENGTH_SHORT).show();
                getActivity().finish();

            }
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.no_lead_provided), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * restartLoader drops any existing loader with this id and starts a new query, so each
     * activity creation reads the lead again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setActionBarTitle(R.string.scanned_lead);

        final LoaderManager loaderManager = getLoaderManager();

        loaderManager.restartLoader(LEADS_LOADER_ID, null, this);
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    /**
     * ButterKnife.inject must come before any use of the injected fields below. The add-note
     * button and the note card open the same dialog but log different action metrics.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lead_details, container, false);
        ButterKnife.inject(this, view);
        mAddNote.setData(mContext.getString(R.string.add_note), mPrimaryColor, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotesDialogFragment();
                trackAddEditNoteButtonClick();
            }
        });

        mCardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotesDialogFragment();
                trackEditLeadNoteCardButton();
            }
        });

        mNotesLabel.setText(getResources().getString(R.string.lead_notes_label));
        setupLeadQualificationCard();
        return view;
    }

    /**
     * Used as the identifier of the view metric and as the View metadata value on action metrics.
     */
    @Override
    public String getViewTrackerConstant() {
        return "leadTimeline";
    }

    @Override
    protected void trackFragmentView() {
        // The view is tracked in onLoadFinished once the lead is loaded.
    }

    /**
     * Rows are sorted by lead_scanned_at descending, and onLoadFinished reads only the first one.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        if (id == LEADS_LOADER_ID) {
            return new CursorLoader(getActivity(), createUriByIdAndType(mLeadId, mIdType), UtilCursor.ILeadsQuery.PROJECTION, null, null, "lead_scanned_at DESC ");
        } else {
            return null;
        }
    }

    /**
     * A null or empty cursor leaves mLead and the views as they were. Every non-empty delivery
     * rebuilds mLead, refreshes the views and tracks another view metric.
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        if (data != null && data.moveToFirst()) {
            mLead = new Lead(data);
            refreshViews();
            trackView();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Returns null for any idType other than the two IdType constants.
     */
    @Nullable
    private Uri createUriByIdAndType(@NonNull final String leadId, @IdType final int idType) {
        final Uri uri;
        if (idType == TYPE_LEAD_ID) {
            uri = LeadsTable.buildLeadForId(leadId);
        } else if (idType == TYPE_TEMP_ID) {
            uri = LeadsTable.buildLeadFortempId(leadId);
        } else {
            uri = null;
        }
        return uri;
    }

    /**
     * Only the user who scanned the lead may edit its note. An unloaded lead (mLead null) gets the
     * same refusal toast. mContext is cast to FragmentActivity to reach the support fragment
     * manager that shows the dialog.
     */
    private void showNotesDialogFragment() {
        if (mLead == null || !isUserLeadScanner(mLead, StateManager.getUserId(mContext))) {
            Toast.makeText(mContext, mContext.getString(R.string.you_can_only_add_notes_to_your_own_leads), Toast.LENGTH_SHORT).show();
        } else {
            FragmentActivity activity = (FragmentActivity) mContext;
            NoteDialogFragment noteDialog = NoteDialogFragment.createInstance(mLead);
            noteDialog.setCallback(new NoteDialogFragment.NoteDialogCallback() {
                @Override
                public void onDialogClosed() {

                }

                @Override
                public void noteSubmitted(final String note) {
                    // An empty submission is ignored, so this callback never clears an existing
                    // note. A non-empty one updates only the in-memory lead before redrawing.
                    if (StringUtils.isNotEmpty(note)) {
                        mLead.setNotes(note);
                        refreshViews();
                    }
                }
            });
            noteDialog.show(activity.getSupportFragmentManager(), "NoteDialogFragment");
        }
    }

    /**
     * Requires a non-null mLead; it is called from onLoadFinished and from the note callback. The
     * qualification is applied only when exactly one value is stored and it is below 4. For
     * example, [2] selects NEUTRAL, while [5] or two values leave the buttons as they are.
     */
    private void refreshViews() {
        if (mLead.hasLinkedUser()) {
            setupLinkedUserHeaderView(mLead.getLeadUser());
        } else {
            setupNoLinkedUserHeaderView(mLead);
        }

        if (StringUtils.isNotEmpty(mLead.getNotes())) {
            setupNotesView();
        } else {
            setupNoNotesView();
            setupEmptyNoteTextView(mLead);
        }

        if (mLead.getQualificationValues() != null && mLead.getQualificationValues().length == 1 && mLead.getQualificationValues()[0] < LeadQualificationValue.values().length) {
            updateLeadQualificationView(LeadQualificationValue.values()[mLead.getQualificationValues()[0]]);
        }
    }

    /**
     * Shows the note card with the note text and relabels the button for editing.
     */
    private void setupNotesView() {
        mCardView.setVisibility(View.VISIBLE);
        mNoteTextView.setText(mLead.getNotes());
        mAddNote.setText(getString(R.string.edit_note));
    }

    private void setupNoNotesView() {
        mAddNote.setText(getString(R.string.add_note));
    }

    private void setupEmptyNoteTextView(@NonNull final Lead lead) {
        final String emptyNoteMessage;
        if (isUserLeadScanner(lead, StateManager.getUserId(mContext))) {
            emptyNoteMessage = getString(R.string.once_you_add_a_lead_it_will_show_up_here);
        } else {
            emptyNoteMessage = getString(R.string.someone_else_scanned_this_lead);
        }
    }

    /**
     * Fills the header from the linked user and makes it open that user's profile on click. The
     * profile-picture metric is built now, from the current mLead, and handed to the image view. A
     * blank title hides the position line, and nothing in this method shows it again.
     */
    private void setupLinkedUserHeaderView(@NonNull final LeadUser leadUser) {
        String fullName = leadUser.getFirstName() + " " + leadUser.getLastName();
        final User cPVUser = User.createUserForCircularPersonView(leadUser.getId(), leadUser.getFirstName(), leadUser.getLastName(), leadUser.getImageUrl(), null);
        mUserImg.setUserData(cPVUser, 1, getViewTrackerConstant());

        mUserImg.setCustomMetric(createProfilePicMetricBuilder());

        mUserName.setText(fullName);
        if (StringUtils.isNotBlank(leadUser.getTitle())) {
            mUserPosition.setText(leadUser.getTitle());
        } else {
            mUserPosition.setVisibility(View.GONE);
        }
        mUserCompany.setText(leadUser.getCompany());
        mUserCompany.setVisibility(View.VISIBLE);
        mSyncingImageView.setVisibility(View.GONE);
        mDetailsHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackViewProfileButtonClick();
                final Intent profileIntent = ProfileDisplayFragmentActivity.createProfileActivityIntent(leadUser.getId(), mContext);
                mContext.startActivity(profileIntent);
            }
        });
    }

    /**
     * BAD, NEUTRAL and GOOD select their own button and unselect the other two, so at most one
     * button is selected. NONE unselects all three.
     */
    private void updateLeadQualificationView(LeadQualificationValue qualValue) {
        switch (qualValue) {
            case BAD:
                mQualBadButton.setSelected();
                mQualNeutralButton.setUnselected();
                mQualGoodButton.setUnselected();
                break;
            case NEUTRAL:
                mQualBadButton.setUnselected();
                mQualGoodButton.setUnselected();
                mQualNeutralButton.setSelected();
                break;
            case GOOD:
                mQualGoodButton.setSelected();
                mQualNeutralButton.setUnselected();
                mQualBadButton.setUnselected();
                break;
            case NONE:
            default:
                mQualGoodButton.setUnselected();
                mQualNeutralButton.setUnselected();
                mQualBadButton.setUnselected();
                break;
        }
    }

    /**
     * Stores the value as a one-element array holding its code, marks the lead unsynced, and
     * writes it back with an UPDATE action. Before the lead loads, nothing is saved, though the
     * click handlers still update the buttons.
     */
    private void saveLeadQualificationValue(LeadQualificationValue value) {
        if (mLead != null) {
            int[] qualVal = new int[1];
            qualVal[0] = value.code;
            mLead.setQualificationValues(qualVal);
            mLead.setSynced(false);

            final LeadContentProviderAction leadContentProviderAction = new LeadContentProviderAction(getActivity(), LeadContentProviderAction.LeadContentProviderActionOperations.UPDATE);
            leadContentProviderAction.execute(mLead);
        }
    }

    /**
     * Sets the button and label texts, then wires each button to save its value first and then
     * show it as selected.
     */
    private void setupLeadQualificationCard() {
        mQualBadButton.setText(getResources().getString(R.string.lead_qualification_bad));
        mQualGoodButton.setText(getResources().getString(R.string.lead_qualification_good));
        mQualNeutralButton.setText(getResources().getString(R.string.lead_qualification_neutral));
        mQualLabel.setText(getResources().getString(R.string.lead_qualification_label));

        mQualBadButton.handleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLeadQualificationValue(LeadQualificationValue.BAD);
                updateLeadQualificationView(LeadQualificationValue.BAD);
            }
        });

        mQualGoodButton.handleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLeadQualificationValue(LeadQualificationValue.GOOD);
                updateLeadQualificationView(LeadQualificationValue.GOOD);
            }
        });

        mQualNeutralButton.handleClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveLeadQualificationValue(LeadQualificationValue.NEUTRAL);
                updateLeadQualificationView(LeadQualificationValue.NEUTRAL);
            }
        });
    }

    /**
     * Used when the lead has no linked user: the name line shows a gray "scanned lead" text and
     * the sync icon is visible. Scanned data, if any, fills the position line in gray, and the
     * company line is hidden. No header click listener is set on this path.
     */
    private void setupNoLinkedUserHeaderView(@NonNull final Lead lead) {
        mUserName.setText(getString(R.string.scanned_lead));
        mUserName.setTextColor(getResources().getColor(R.color.scanned_lead_gray_color));
        mSyncingImageView.setVisibility(View.VISIBLE);
        if (lead.hasScannedData()) {
            mUserPosition.setText(lead.getScannedData());
            mUserPosition.setTextColor(getResources().getColor(R.color.scanned_lead_gray_color));
        }
        mUserCompany.setVisibility(View.GONE);
    }

    /**
     * Called after mLead is set in onLoadFinished, which replaces the tracking skipped in
     * trackFragmentView.
     */
    private void trackView() {
        final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("view").setIdentifier(getViewTrackerConstant());
        addTargetIdAndMetadataToMetric(metricBuilder, mLead).track();
    }

    /**
     * Only builds the metric; it is passed to the profile image view, which is not shown here, and
     * is not tracked in this method.
     */
    private MetricBuilder createProfilePicMetricBuilder() {
        MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action").setIdentifier("leadProfilePicButton");
        metricBuilder = addTargetIdAndMetadataToMetric(metricBuilder, mLead);
        metricBuilder.addMetadata("View", getViewTrackerConstant());
        return metricBuilder;
    }

    /**
     * Logs an action tagged with the view constant and the lead's target metadata from
     * addTargetIdAndMetadataToMetric.
     */
    private void trackEditLeadNoteCardButton() {
        final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action").addMetadata("View", getViewTrackerConstant()).setIdentifier("editLeadNoteCardButton");
        addTargetIdAndMetadataToMetric(metricBuilder, mLead).track();
    }

    /**
     * Reached only from the linked-user header click, which is wired after a lead has loaded.
     */
    private void trackViewProfileButtonClick() {
        MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action").setIdentifier("leadProfileButton");
        metricBuilder = addTargetIdAndMetadataToMetric(metricBuilder, mLead);
        metricBuilder.addMetadata("View", getViewTrackerConstant());
        metricBuilder.track();
    }

    private void trackAddEditNoteButtonClick() {
        // The button is clickable before the lead has been loaded
        if (mLead == null) {
            return;
        }
        // The identifier depends on whether the lead already has notes. The View metadata and
        // target metadata are added the same way as for the other actions.
        final MetricBuilder metricBuilder = MetricBuilder.create().setMetricType("action");
        if (mLead.hasNotes()) {
            metricBuilder.setIdentifier("addLeadNoteButton");
        } else {
            metricBuilder.setIdentifier("editlLeadNotebButton");
        }
        metricBuilder.addMetadata("View", getViewTrackerConstant());
        addTargetIdAndMetadataToMetric(metricBuilder, mLead).track();
    }
}
