/*
 * Shows an item's activity feed and, once loader 0 has finished, loads that item's showups and
 * hands them to a listener. newInstance stores the item URI and name in the arguments, and
 * onCreateLoader takes the item ID back out of that URI's last path segment. When loader 0
 * finishes, onLoadFinished restarts the showup loader. That loader's cursor is turned into Showup
 * objects and passed to the registered OnActivityDataLoadedListener.
 */
package me.welretor.ui.agenda.details;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.model.Showup;
import me.welretor.ui.ActivityFeedFragment;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

/**
 * Contains activity associated with session.
 */
public class SessionActivityFragment extends ActivityFeedFragment {

    private static final String ARG_ITEM_NAME = "itemName";
    private static final int SHOWUP_LOADER_ID = 602;

    public static SessionActivityFragment newInstance(String itemId, String itemName) {
        SessionActivityFragment sessionActivityFragment = new SessionActivityFragment();
        Bundle bundle = new Bundle();
        // "ARGS" holds the full item URI as a string, not the raw ID; onCreateLoader parses it
        // back and uses the last path segment as the ID.
        bundle.putString("ARGS", ItemTable.buildItemUri(itemId).toString());
        bundle.putString(ARG_ITEM_NAME, itemName);
        sessionActivityFragment.setArguments(bundle);
        return sessionActivityFragment;
    }

    private OnActivityDataLoadedListener mOnActivityDataLoadedListener;

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
        // Only the showup loader with a non-blank URI argument is handled here; any other ID, or
        // missing arguments, falls through to the base class loader.
        if (loaderId == SHOWUP_LOADER_ID && getArguments() != null && StringUtils.isNotBlank(getArguments().getString("ARGS"))) {
            Uri feedUri = Uri.parse(getArguments().getString("ARGS"));
            String itemId = feedUri.getLastPathSegment();
            // A URI whose last segment is blank yields no ID, so no showup query is built and the
            // base class decides.
            if (StringUtils.isNotBlank(itemId)) {
                return new CursorLoader(getActivity(), ShowupTable.buildShowupsForItemUri(itemId), UtilCursor.IShowupQuery.PROJECTION, null, null, null);
            }
        }
        return super.onCreateLoader(loaderId, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The base class handles the cursor first, for every loader ID.
        super.onLoadFinished(loader, cursor);

        // Showups are collected only when a listener is set; without one, a finished showup load
        // is ignored.
        if(mOnActivityDataLoadedListener !=null && loader.getId() == SHOWUP_LOADER_ID) {
            List<Showup> showups = new ArrayList<>();
            // Reads every row from the cursor's current position onward, building one Showup per
            // row.
            while (cursor.moveToNext()) {
                Showup showup = new Showup(cursor);
                showups.add(showup);
            }
            mOnActivityDataLoadedListener.onShowupsLoaded(showups);
        }else if(loader.getId() == 0) {
            // Loader 0 finishing starts the showup query again, so showups are fetched after it;
            // this branch is reached only when the first condition fails.
            getLoaderManager().restartLoader(SHOWUP_LOADER_ID, null, this);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title comes from the item name argument, or is empty if none was given.
        setFlockActionBarTitle(getItemName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Set again once the base class has built the view.
        setFlockActionBarTitle(getItemName());
        return view;
    }

    /**
     * Passing null detaches the listener, after which showup results are dropped.
     */
    protected void setActivityDataLoadedListener(OnActivityDataLoadedListener onActivityDataLoadedListener){
        mOnActivityDataLoadedListener = onActivityDataLoadedListener;
    }

    protected String getItemName(){
        // Returns an empty string, never null, when the arguments are missing or the name is
        // blank.
        return getArguments() != null && StringUtils.isNotBlank(getArguments().getString(ARG_ITEM_NAME)) ? getArguments().getString(ARG_ITEM_NAME) : "";
    }

    /**
     * Receives the item's showups each time the showup loader delivers a cursor while a listener
     * is set.
     */
    public interface OnActivityDataLoadedListener{
        void onShowupsLoaded(List<Showup> showups);
    }

}
