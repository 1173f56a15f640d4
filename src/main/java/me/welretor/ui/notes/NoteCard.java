/*
 * Renders one session note as a card and handles its actions. The constructors inflate the layout,
 * wire the edit, share and view-all buttons, and inject mApiJobManager. setup must then be called
 * with a note before edit or share do anything, since both check mNote. Sharing goes through
 * showBottomSheetForActions, which also takes lists of many notes: it builds one text from them,
 * then either queues an EmailNoteJob or starts a plain-text send intent, and records a metric.
 * adjustButtonLayout switches the card to its list-screen form and changes the view name used in
 * share metrics.
 */
package me.welretor.ui.notes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cocosw.bottomsheet.BottomSheet;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.spec.SessionNote;
import me.welretor.job.ApiJobManager;
import me.welretor.job.EmailNoteJob;
import me.welretor.model.GlobalUser;
import me.welretor.ui.cards.BaseCardView;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.ISO8601;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A session note as a card: the session's name, when the note was last changed, its text, and buttons to edit it,
 * share it (email it to oneself or send it to another app) and see all notes.
 */
public class NoteCard extends BaseCardView {

    private static final String TAG = LogUtils.getTag(NoteCard.class);
    private static final String SESSION_VIEW = "item";
    /**
     * View names sent as metric metadata: the default one, and the one set by adjustButtonLayout.
     */
    private static final String NOTE_LIST_VIEW = "allSessionNotesList";

    /**
     * Filled by the injection at the end of init; used only when the email action is picked.
     */
    @Inject
    ApiJobManager mApiJobManager;

    /**
     * Used to start activities and to build the bottom sheet, which needs it to be an Activity.
     */
    private final Context mContext;
    private TextView mTitle;
    private TextView mUpdated;
    private TextView mContent;
    private Button mViewAllButton;
    private SessionNote mNote;
    /**
     * Starts as SESSION_VIEW and changes only through adjustButtonLayout.
     */
    private String mViewName = SESSION_VIEW;

    public NoteCard(Context context) {
        this(context, null);
    }

    public NoteCard(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoteCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        // The layout is added as a child before any findViewById, because the lookups search this
        // card's children.
        addView(inflate(mContext, R.layout.note_card, null));
        mTitle = (TextView) findViewById(R.id.note_card_title);
        mUpdated = (TextView) findViewById(R.id.note_card_updated);
        mContent = (TextView) findViewById(R.id.note_card_content);
        Button editButton = (Button) findViewById(R.id.note_card_edit);
        Button shareButton = (Button) findViewById(R.id.note_card_share);
        mViewAllButton = (Button) findViewById(R.id.note_card_view_all);

        int primaryColor = UIUtils.getPrimaryColor(mContext);
        editButton.setTextColor(primaryColor);
        shareButton.setTextColor(primaryColor);
        mViewAllButton.setTextColor(primaryColor);

        editButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setup there is no note, so a tap does nothing. Editing opens
                // NewNoteActivity for the note's session, which loads the stored note again by
                // session id.
                if (mNote != null) {
                    mContext.startActivity(NewNoteActivity.createIntent(mContext, mNote.getSessionID(), mNote.getTitle()));
                }
            }
        });
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNote != null) {
                    // Shares only this note, wrapped in a one-element list, under the card's
                    // current view name.
                    showBottomSheetForActions(Collections.singletonList(mNote), mViewName);
                }
            }
        });
        mViewAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(NoteCardListFragmentActivity.createIntent(mContext));
            }
        });

        WelreTorApplication.getInstance().inject(this);
    }

    /** Shows the note. */
    public void setup(SessionNote note) {
        // Held for the button handlers; the card is not refreshed on its own, so an edit shows
        // only after setup is called again.
        mNote = note;
        mTitle.setText(note.getTitle());
        mContent.setText(note.getContent());
        String updatedAt = note.getUpdatedAt();
        // Hidden first, so a missing or unparsable time leaves no stale text from an earlier note;
        // it is shown only when parsing succeeds.
        mUpdated.setVisibility(View.GONE);
        if (StringUtils.isNotBlank(updatedAt)) {
            try {
                mUpdated.setText(mContext.getString(R.string.note_card_updated,
                        DateUtils.getFriendlyTime(ISO8601.fromString(updatedAt))));
                mUpdated.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                // A bad stored time is only logged, and the rest of the card still shows.
                DDLog.e(TAG, "Bad note time " + updatedAt, e);
            }
        }
    }

    /** Lays the card out for the list of all notes: no "view all notes" button there. */
    public void adjustButtonLayout() {
        mViewAllButton.setVisibility(View.GONE);
        mViewName = NOTE_LIST_VIEW;
    }

    /**
     * Offers to email the notes to the user (when the user has an email address) or to share them with another app.
     *
     * @param viewName the screen the notes are shared from, for the metrics
     */
    public void showBottomSheetForActions(final List<SessionNote> notes, final String viewName) {
        // Nothing happens for a null or empty list, or when the context is not an Activity, since
        // the bottom sheet is built on an Activity.
        if (notes == null || notes.isEmpty() || !(mContext instanceof Activity)) {
            return;
        }
        // Built once, before the sheet shows, so both actions send the same text.
        final String text = notesText(notes);
        int primaryColor = UIUtils.getPrimaryColor(mContext);
        BottomSheet.Builder builder = new BottomSheet.Builder((Activity) mContext);
        GlobalUser user = StateManager.getGlobalUser(mContext);
        // The email option is offered only when the signed-in user has a non-blank address, and
        // its label shows that address; share is always offered.
        if (user != null && StringUtils.isNotBlank(user.getEmailAddress())) {
            builder.sheet(R.id.note_action_email,
                    UIUtils.colorImageDrawables(R.drawable.ic_action_email, mContext, primaryColor),
                    mContext.getString(R.string.email_to, user.getEmailAddress()));
        }
        builder.sheet(R.id.note_action_share,
                UIUtils.colorImageDrawables(R.drawable.ic_social_share, mContext, primaryColor),
                mContext.getString(R.string.share))
                .listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choices are told apart by the sheet item ids given above. The email job
                        // is only queued, and the toast shows at once without waiting for it.
                        if (which == R.id.note_action_email) {
                            mApiJobManager.addJobInBackground(new EmailNoteJob(StateManager.getUserId(mContext), text));
                            Toast.makeText(mContext, R.string.note_email_sent, Toast.LENGTH_LONG).show();
                            trackNoteAction(notes, viewName, "email");
                        } else if (which == R.id.note_action_share) {
                            // A plain-text ACTION_SEND lets the user pick the app that receives
                            // the text.
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                            sendIntent.setType("text/plain");
                            mContext.startActivity(sendIntent);
                            trackNoteAction(notes, viewName, "share");
                        }
                    }
                })
                .show();
    }

    /** The notes as text: each session's name and its note, a blank line between notes. */
    private static String notesText(List<SessionNote> notes) {
        // Example: a note titled A with text x, then an untitled note with text y, gives
        // "A\nx\n\ny". A blank title with null content adds nothing.
        StringBuilder text = new StringBuilder();
        for (SessionNote note : notes) {
            if (text.length() > 0) {
                text.append("\n\n");
            }
            if (StringUtils.isNotBlank(note.getTitle())) {
                text.append(note.getTitle()).append('\n');
            }
            text.append(StringUtils.defaultString(note.getContent()));
        }
        return text.toString();
    }

    private static void trackNoteAction(List<SessionNote> notes, String viewName, String type) {
        // Collects each note's session id in list order, duplicates included, for the ItemIds
        // metadata.
        List<Object> itemIds = new ArrayList<>();
        for (SessionNote note : notes) {
            itemIds.add(note.getSessionID());
        }
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("sessionNoteOptionsButton")
                .addMetadata("View", viewName)
                .addMetadata("Type", type)
                .addMetadata("ItemIds", itemIds)
                .track();
    }
}
