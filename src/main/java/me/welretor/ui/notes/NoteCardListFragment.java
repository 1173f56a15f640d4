/*
 * Lists the notes from the DAO's all-notes loader as cards and offers a share-all action in the
 * action bar. onActivityCreated builds the adapter, adds a custom empty-state text view and only
 * then starts the loader. onLoadFinished swaps the cursor into the adapter, shows the empty text
 * when there are no rows, rebuilds the options menu and sends a view metric with the session IDs
 * once. onCreateOptionsMenu hides the share item based on that empty view's visibility. Tapping
 * share runs a background task that fetches the user's notes and opens an action sheet if the
 * activity still exists.
 */
package me.welretor.ui.notes;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.support.SquidSupportCursorLoader;
import com.yahoo.squidb.utility.SquidCursorAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.dao.SessionNoteDAO;
import me.welretor.db.spec.SessionNote;
import me.welretor.ui.BaseListFragment;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * Shows all notes taken in the event in a card format
 */
public class NoteCardListFragment extends BaseListFragment implements
        LoaderManager.LoaderCallbacks<SquidCursor<SessionNote>> {

    /**
     * Also used as the log tag by the static share task, which has no fragment reference.
     */
    public static final String TAG = LogUtils.getTag(NoteCardListFragment.class);

    /**
     * Set on the first tracked load so later reloads of the same instance do not send the view
     * metric again; a recreated fragment starts at false.
     */
    private boolean hasViewBeenTracked = false;

    private static final int SESSION_NOTE_LIST_LOADER_ID = 0;

    private Context mContext;
    private SessionNoteDAO mSessionNoteDao;
    private SquidCursorAdapter mAdapter;
    private TextView mEmptyView;
    /**
     * Keeps the latest share task so onDestroy can cancel it.
     */
    private FetchAllNotesAsyncTask mFetchAllNotesTasker = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the adapter, which builds each NoteCard with this context.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here, before onActivityCreated starts the loader, because onCreateLoader needs
        // it.
        mSessionNoteDao = new SessionNoteDAO();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called for the fragment and the share item
        // never appears.
        setHasOptionsMenu(true);

        setFlockActionBarTitle(getResources().getString(R.string.all_notes));

        mAdapter = new NoteCardListAdapter(mContext);
        setListAdapter(mAdapter);
        setListShown(true);

        // Only ListView has setDivider, so other AbsListView types keep their default look.
        if (getAbsListView() != null && getAbsListView() instanceof ListView) {
            ((ListView) getAbsListView()).setDivider(null);
        }

        // Must run before initLoader and before any menu creation, since onLoadFinished and
        // onCreateOptionsMenu both dereference mEmptyView.
        createCustomEmptyListView();

        // initLoader reuses an existing loader with ID 0 if there is one; otherwise it calls
        // onCreateLoader, with a null args bundle.
        getLoaderManager().initLoader(SESSION_NOTE_LIST_LOADER_ID, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mFetchAllNotesTasker != null) {
            // AsyncTask calls onCancelled instead of onPostExecute after cancel, so no action
            // sheet opens for a destroyed fragment.
            mFetchAllNotesTasker.cancel(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Each tap creates and starts a new task and replaces the stored reference.
        if(item.getItemId() == R.id.share_all_notes) {
            mFetchAllNotesTasker = new FetchAllNotesAsyncTask(getActivity());
            mFetchAllNotesTasker.execute();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // add share all item to ActionBar
        inflater.inflate(R.menu.share_all_menu, menu);
        // Hide share all notes menu option if list is empty
        if(mEmptyView.getVisibility() == TextView.VISIBLE) {
            // The item is hidden while the empty text is showing; the invalidateOptionsMenu call
            // after every load runs this check again.
            menu.findItem(R.id.share_all_notes).setVisible(false);
        }
    }

    @Override
    public Loader<SquidCursor<SessionNote>> onCreateLoader(int id, Bundle args) {
        SquidSupportCursorLoader<SessionNote> sessionNoteLoader = mSessionNoteDao
                .getLoaderForAllNotes(getActivity());
        // With this URI set, a change notified on SessionNote.CONTENT_URI makes the loader reload,
        // which calls onLoadFinished again.
        sessionNoteLoader.setNotificationUri(SessionNote.CONTENT_URI);
        return sessionNoteLoader;
    }

    @Override
    public void onLoadFinished(Loader<SquidCursor<SessionNote>> loader,
                               SquidCursor<SessionNote> cursor) {
        mAdapter.swapCursor(cursor);

        // moveToFirst returns false only for a cursor with zero rows; the no_notes string is then
        // shown as HTML.
        if (!cursor.moveToFirst()) {
            mEmptyView.setText(Html.fromHtml(getString(R.string.no_notes)));
            mEmptyView.setVisibility(TextView.VISIBLE);
        }

        // Required for MenuItem to appear on ActionBar
        getActivity().invalidateOptionsMenu();

        trackViewForNoteList(cursor);
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<SessionNote>> loader) {
        // Detaches the cursor the loader is about to release so the list stops reading from it.
        mAdapter.swapCursor(null);
    }

    /**
     * Creates custom TextView and adds it in LinearLayout ViewGroup, which
     * is then added to parent ViewGroup which is retrieved from existing ListView
     * Then putting the empty custom TextView on ListView.
     */
    private void createCustomEmptyListView() {
        // A full-size wrapper that centers the empty text inside the list's parent.
        LinearLayout mLayout = new LinearLayout(getActivity());
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mLayout.setGravity(Gravity.CENTER);

        mEmptyView = new TextView(getActivity());
        mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        mEmptyView.setId(R.id.empty_list_textview);
        // Stays GONE until a load finds no rows.
        mEmptyView.setVisibility(View.GONE);

        // The wrapper is added to the list's parent, so the list must already sit inside a
        // ViewGroup when this runs.
        mLayout.addView(mEmptyView);

        ((ViewGroup) getAbsListView().getParent()).addView(mLayout);

        // The list view then toggles this text's visibility against whether the adapter has items.
        getAbsListView().setEmptyView(mEmptyView);
    }

    private void trackViewForNoteList(SquidCursor<SessionNote> cursor) {
        // Runs at most once per instance and skips a null cursor.
        if( !hasViewBeenTracked && cursor != null ) {
            hasViewBeenTracked = true;

            List<Object> sessionIdList = new ArrayList<Object>();
            try {
                SessionNote sessionNote = new SessionNote();
                // Rewinds the cursor, reads each row into one reused SessionNote and collects its
                // session ID; duplicates stay, so three notes on sessions 5, 5 and 9 give [5, 5,
                // 9].
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {
                    sessionNote.readPropertiesFromCursor(cursor);
                    sessionIdList.add(sessionNote.getSessionID());
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                // On any failure the metric is skipped, but the flag is already true, so it is not
                // retried on a later load.
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                return;
            }

            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("allSessionNotesList")
                    .addMetadata("ItemIds", sessionIdList)
                    .track();

        }
    }

    /**
     * Static with only a weak activity reference, so a pending task does not keep the activity
     * alive; the fetch runs off the main thread and the sheet opens on it.
     */
    private static class FetchAllNotesAsyncTask extends AsyncTask<Void, Void, List<SessionNote>> {

        WeakReference<Activity> mActivityContext;

        public FetchAllNotesAsyncTask(Activity activityContext) {
            mActivityContext = new WeakReference<>(activityContext);
        }

        @Override
        protected List<SessionNote> doInBackground(Void... params) {
            SessionNoteDAO sessionNoteDAO = new SessionNoteDAO();
            return sessionNoteDAO.getAllNotesByUser();
        }

        @Override
        protected void onPostExecute(List<SessionNote> sessionNoteList) {
            // If the activity was collected, the fetched list is dropped and only an error is
            // logged.
            if(mActivityContext.get() == null) {
                DDLog.e(TAG, "FetchAllNotesAsyncTask: Activity context is null");
            } else {
                super.onPostExecute(sessionNoteList);

                new NoteCard(mActivityContext.get())
                        .showBottomSheetForActions(sessionNoteList, "allSessionNotesList");
            }
        }
    }

    /**
     * Turns each cursor row into a NoteCard view, reusing recycled views.
     */
    private static class NoteCardListAdapter extends SquidCursorAdapter<SessionNote> {
        private Context context;

        public NoteCardListAdapter(Context context) {
            super(new SessionNote());

            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new card is made only when no recycled view is offered; since this adapter
                // creates only NoteCards, the cast below holds.
                convertView = new NoteCard(context);
            }

            SessionNote item = getItem(position);
            NoteCard noteCard = (NoteCard)convertView;

            // Every call rebinds, because a recycled card still shows the previous row's note.
            noteCard.setup(item);
            noteCard.adjustButtonLayout();

            return convertView;
        }
    }
}
