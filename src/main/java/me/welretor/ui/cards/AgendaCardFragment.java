/*
 * Fragment that wraps an AgendaCardView and fills it with the agenda items whose IDs it receives
 * as arguments. createInstance stores the IDs under "ARGS", and onCreate reads them back.
 * onCreateView builds the card, and onActivityCreated starts a CursorLoader on the agenda URI only
 * when there are IDs. When loading finishes, the card's setup is posted to the main thread, so the
 * card view must already exist.
 */
package me.welretor.ui.cards;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.UtilCursor;

public class AgendaCardFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>{

    private Context mContext;
    private List<String> mItemIds;
    /**
     * Bound to the main looper so card setup always runs on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * The loader's ID within this fragment's LoaderManager.
     */
    private static final int AGENDA_LOADER_ID = 110;

    private AgendaCardView mAgendaCardView;


    /**
     * Use this factory to create the fragment, because onCreate reads the "ARGS" key from
     * getArguments(), which is null on an instance built without arguments.
     */
    public static AgendaCardFragment createInstance (ArrayList<String> itemIds) {
        AgendaCardFragment agendaCardFragment = new AgendaCardFragment();
        Bundle args = new Bundle();
        args.putStringArrayList("ARGS", itemIds);
        agendaCardFragment.setArguments(args);
        return agendaCardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemIds = getArguments().getStringArrayList("ARGS");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mAgendaCardView = new AgendaCardView(mContext);
        // Copies the container's layout params, so this needs a non-null container.
        mAgendaCardView.setLayoutParams(container.getLayoutParams());
        return mAgendaCardView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a null or empty ID list no loader starts and the card stays empty.
        if (mItemIds != null && !mItemIds.isEmpty()) {
            // restartLoader drops any earlier loader with this ID, so each activity creation runs
            // a new query.
            getLoaderManager().restartLoader(AGENDA_LOADER_ID, null, this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), ItemTable.buildAgendaItemListUri(mItemIds),
                UtilCursor.IAgendaQuery.PROJECTION, null, null, null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        // Skipped when the fragment is no longer added, when there is no cursor, or when the
        // cursor has no rows (moveToFirst returns false).
        if (isAdded() && cursor != null && cursor.moveToFirst()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // AgendaCardView.setup moves back to the first row itself, so the cursor's
                    // position when the Runnable runs does not matter. No tracker constant is
                    // passed.
                    mAgendaCardView.setup(cursor, null);
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
