/*
 * Shows the badges of the local badge table as a grid. onActivityCreated starts loader 0, which
 * queries BadgesTable in alphabetical order. Each finished load turns the cursor into Badge
 * objects, gives the grid a new adapter and shows the empty text when there are none. Tapping a
 * badge starts BadgeFragmentActivity with that Badge as an extra.
 */
package me.welretor.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.BadgesTable;
import me.welretor.model.Badge;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.BadgeFragmentActivity;
import me.welretor.views.BadgesAdapter;

/**
 * The BADGES micro app: a grid of the event's badges, from the local badge table. A badge opens its details.
 */
public class BadgesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String USER_ID = "USER_ID";
    public static final String SHOW_LOCKED = "SHOW_LOCKED";

    private GridView mGrid;
    private TextView mEmptyView;

    public static BadgesFragment createFragment(String userId, boolean showLocked) {
        BadgesFragment fragment = new BadgesFragment();
        Bundle args = new Bundle();
        args.putString(USER_ID, userId);
        args.putBoolean(SHOW_LOCKED, showLocked);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.badges_fragment, container, false);
        mGrid = (GridView) view.findViewById(R.id.badges_grid);
        mEmptyView = (TextView) view.findViewById(R.id.badges_empty);
        // The cast assumes the grid adapter's items are Badge objects, which is what
        // onLoadFinished fills it with.
        mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showBadge((Badge) parent.getItemAtPosition(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setFlockActionBarTitle(getString(R.string.badges));
        // Loader id 0 is the only loader here; initLoader reuses an existing loader with that id
        // after a configuration change, so the last cursor is delivered again instead of queried
        // anew.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public String getViewTrackerConstant() {
        return "badges";
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), BadgesTable.CONTENT_URI, UtilCursor.IBadgesQuery.PROJECTION, null, null,
                BadgesTable.DEFAULT_SORT_ALPHA);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<Badge> badges = new ArrayList<>();
        // moveToFirst returns false for an empty cursor, so the do-while runs only when there is
        // at least one row; a null or empty cursor gives an empty list and shows the empty text.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                badges.add(new Badge(cursor));
            } while (cursor.moveToNext());
        }
        // Each load builds a new adapter instead of updating the old one, so every reload redraws
        // the whole grid.
        mGrid.setAdapter(new BadgesAdapter(getActivity(), badges));
        mEmptyView.setVisibility(badges.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mGrid.setAdapter(null);
    }

    private void showBadge(Badge badge) {
        // the key AchievementsCard uses too
        Intent intent = new Intent(getActivity(), BadgeFragmentActivity.class);
        // The extra key is the R.string.badges string, the same key BadgeDetailsFragment reads its
        // badge from.
        intent.putExtra(getString(R.string.badges), badge);
        startActivity(intent);
    }
}
