/*
 * Lets the user write or edit the note of one session, which the intent names by session id and
 * name. onCreate reads those extras and starts a loader over the session's notes. onLoadFinished
 * keeps the first row as mExistingNote and puts its text in the editor unless text was restored.
 * Done calls saveNote and then finishes. saveNote persists the note under the loaded row's id, or
 * deletes the session's notes when the text is empty, and then notifies the note content URI. Up
 * finishes without saving.
 */
package me.welretor.ui.notes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.yahoo.squidb.data.SquidCursor;

import java.util.Date;

import me.welretor.R;
import me.welretor.WelreTorApplication;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.spec.SessionNote;
import me.welretor.model.Admin;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.ISO8601;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes the user's note of a session, or edits the one already there (a session has at most one note). Done stores
 * it (an emptied note is deleted); back leaves it unchanged.
 */
public class NewNoteActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<SquidCursor<SessionNote>> {

    /**
     * Intent extra keys, set by createIntent.
     */
    private static final String ITEM_ID = "itemId";
    private static final String ITEM_NAME = "itemName";
    private static final int NOTE_LOADER_ID = 0;

    private EditText mContent;
    private String mItemId;
    private String mItemName;
    /**
     * The first loaded note of the session, or null while loading or when none exists; its id
     * makes saving update that row instead of adding another.
     */
    private SessionNote mExistingNote;
    /**
     * True when the activity is recreated from saved state; in that case the loaded note must not
     * overwrite the restored text.
     */
    private boolean mRestored;

    public static Intent createIntent(Context context, String itemId, String itemName) {
        Intent intent = new Intent(context, NewNoteActivity.class);
        intent.putExtra(ITEM_ID, itemId);
        intent.putExtra(ITEM_NAME, itemName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_note_activity);
        mItemId = getIntent().getStringExtra(ITEM_ID);
        mItemName = getIntent().getStringExtra(ITEM_NAME);
        // Notes are keyed by session id, so without one nothing can be loaded or saved.
        if (StringUtils.isBlank(mItemId)) {
            Toast.makeText(this, R.string.error_session_info, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // the text typed before a configuration change is restored by the EditText itself
        mRestored = savedInstanceState != null;

        Toolbar toolbar = (Toolbar) findViewById(R.id.new_note_toolbar);
        toolbar.setBackgroundColor(UIUtils.getPrimaryColor(this));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.add_note);
        getSupportActionBar().setSubtitle(mItemName);

        mContent = (EditText) findViewById(R.id.new_note_content);
        // After a configuration change, initLoader reuses the existing loader with this id instead
        // of creating a new one.
        getSupportLoaderManager().initLoader(NOTE_LOADER_ID, null, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.done) {
            saveNote();
            finish();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Loader<SquidCursor<SessionNote>> onCreateLoader(int id, Bundle args) {
        // Queries the notes whose session id is mItemId, which is set before initLoader triggers
        // this call.
        return new SessionNoteDAO().getLoaderBySessionID(mItemId, this);
    }

    @Override
    public void onLoadFinished(Loader<SquidCursor<SessionNote>> loader, SquidCursor<SessionNote> data) {
        // Only the first result is used, so later reloads, such as the one after saveNote's
        // notifyChange, keep the note already held. The cursor row is copied into a SessionNote.
        if (mExistingNote == null && data != null && data.moveToFirst()) {
            mExistingNote = new SessionNote(data);
            getSupportActionBar().setTitle(R.string.edit_note);
            // After a restore the title still switches to "edit" but the text is left alone;
            // otherwise the cursor is put at the end of the loaded text.
            if (!mRestored) {
                mContent.setText(mExistingNote.getContent());
                mContent.setSelection(mContent.getText().length());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<SessionNote>> loader) {
    }

    /** Stores the note (replacing the session's note), or deletes it when emptied; the note screens reload. */
    private void saveNote() {
        // The text is trimmed, so text of only spaces counts as empty and deletes the note.
        String content = mContent.getText().toString().trim();
        DDSquidDatabase database = WelreTorApplication.getInstance().getDDSquidDatabase();
        if (content.isEmpty()) {
            // The delete matches the session id, so it removes every note of the session, not just
            // mExistingNote.
            database.deleteWhere(SessionNote.class, SessionNote.SESSION_I_D.eq(mItemId));
        } else {
            Admin event = CloudConfigFileManager.getEventConfig(this);
            SessionNote note = new SessionNote()
                    .setSessionID(mItemId)
                    .setTitle(mItemName)
                    .setContent(content)
                    .setUpdatedAt(ISO8601.fromDate(new Date()))
                    .setApplicationId(event != null ? event.getId() : null);
            // Reusing the loaded row's id makes persist update that row; without it a new row is
            // inserted.
            if (mExistingNote != null) {
                note.setId(mExistingNote.getId());
            }
            database.persist(note);
        }
        // Loaders watching this URI reload after both a save and a delete.
        getContentResolver().notifyChange(SessionNote.CONTENT_URI, null);
        // The Exists metadata records whether an earlier note had been loaded.
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("saveSessionNoteButton")
                .addMetadata("ItemId", mItemId)
                .addMetadata("Exists", mExistingNote != null)
                .track();
    }
}
