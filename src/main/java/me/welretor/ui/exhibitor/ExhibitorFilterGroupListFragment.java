/*
 * Lists the filters of one filter group, each with a pluralized exhibitor count, and opens the
 * exhibitor grid for a tapped filter. Rows come from two cursor loaders on the filter table: the
 * normal one queries by group id, and the search one adds the query text. onSearch and
 * onSearchClose switch between them, and both deliver into the same adapter through
 * onLoadFinished. Cursor columns are read by position: 0 is the filter name, 1 the filter id and 2
 * the exhibitor count. If the arguments lack a group, the activity is finished and loading and
 * view tracking are skipped.
 */
package me.welretor.ui.exhibitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.db.tables.FilterTable;
import me.welretor.model.FilterGroup;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.SearchHelper;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorFilterGroupListFragment extends BaseListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, SearchHelper.SearchHandler {

    /**
     * Loader ids distinguish the unfiltered query from the search query in onCreateLoader.
     * Restarting one id replaces that loader's query.
     */
    private static final int NORMAL_LOADER_IDENTIFIER = 134;

    public static final String FILTER_GROUP = "filter_group";
    private FilterGroup mFilterGroup;

    private CursorAdapter mCursorAdapter;
    private Context mContext;
    private static final String SEARCH_FILTER = "search_filter";
    private static final int SEARCH_LOADER_IDENTIFIER = 137;

    public static ExhibitorFilterGroupListFragment getInstance(FilterGroup group, String listName) {
        ExhibitorFilterGroupListFragment exhibitorFilterGroupListFragment = new ExhibitorFilterGroupListFragment();

        final Bundle args = new Bundle();
        args.putString("ARGS", listName);
        args.putSerializable(FILTER_GROUP, group);

        exhibitorFilterGroupListFragment.setArguments(args);
        return exhibitorFilterGroupListFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The attaching activity is kept as the context for the adapter and both cursor loaders.
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFilterGroup = (FilterGroup) getArguments().getSerializable(FILTER_GROUP);
        // Without a group, no query can be built, so the user gets a toast and the activity
        // finishes. The early return also leaves the options menu and search disabled.
        if (mFilterGroup == null) {
            Toast.makeText(getActivity(), R.string.error_bad_screen_configuration_,
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        }

        setHasOptionsMenu(true);
        setSearchEnabled(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is attached before the null check so that the list has an adapter even when
        // no loader will be started.
        mCursorAdapter = new ExhibitorFilterGroupAdapter(mContext, null);
        setListAdapter(mCursorAdapter);

        if (mFilterGroup == null) {
            return;
        }
        // restartLoader rather than initLoader runs a fresh unfiltered query each time the
        // activity is created.
        getLoaderManager().restartLoader(NORMAL_LOADER_IDENTIFIER, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> cl = null;
        if (id == NORMAL_LOADER_IDENTIFIER) {
            // The unfiltered query is keyed only by the group id and sorted by filter name.
            Uri listUri = FilterTable.buildFilterItemCountByFilterGroupId(mFilterGroup.getId());

            cl = new CursorLoader(mContext, listUri,
                    UtilCursor.IFilterGroupItemCountQuery.PROJECTION, null, null,
                    "filter_name");
        } else if (id == SEARCH_LOADER_IDENTIFIER) {
            // args is non-null for this id because onSearch always passes a bundle.
            String search = args.getString(SEARCH_FILTER);
            // An empty search term is replaced by a single space, so the search URI is always
            // built with a non-empty term.
            if (StringUtils.isEmpty(search)) {
                search = " ";
            }
            Uri listUri = FilterTable.buildFilterItemCountByFilterGroupIdSearch(
                    mFilterGroup.getId(), search);
            cl = new CursorLoader(mContext, listUri,
                    UtilCursor.IFilterGroupItemCountQuery.PROJECTION, null, null,
                    "filter_name");
        }
        // Any other id yields a null loader.
        return cl;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // changeCursor closes the previous cursor, so switching between normal and search results
        // does not leak cursors.
        mCursorAdapter.changeCursor(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the cursor the loader is about to release, so the adapter never reads a closed
        // cursor.
        mCursorAdapter.changeCursor(null);
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // CursorAdapter.getItem returns the shared cursor moved to the tapped row, so it must be
        // read here before the list scrolls.
        Cursor cursor = (Cursor) mCursorAdapter.getItem(position);

        // Column 0 is the filter name and column 1 the filter id; both are handed to the grid
        // activity as intent extras.
        String filterName = cursor.getString(0);
        String filterId = cursor.getString(1);
        Intent exhibitorGridIntent = ExhibitorGridFragmentActivity.createExhibitorGridFragmentIntent(filterName, filterId, getActivity());
        startActivity(exhibitorGridIntent);
    }

    @Override
    public String getViewTrackerConstant() {
        return "exhibitorFilterGroup";
    }

    @Override
    public void onSearch(String filter) {
        Bundle args = new Bundle();
        args.putString(SEARCH_FILTER, filter);
        // Restarting under the search id replaces the displayed rows with matches for this filter
        // text.
        getLoaderManager().restartLoader(SEARCH_LOADER_IDENTIFIER, args, this);
    }

    @Override
    public void onSearchClose() {
        // Closing search reloads the full, unfiltered list for the group.
        getLoaderManager().restartLoader(NORMAL_LOADER_IDENTIFIER, null, this);
    }

    private class ExhibitorFilterGroupAdapter extends CursorAdapter {

        public ExhibitorFilterGroupAdapter(Context context, Cursor c) {
            // Flag 0 disables CursorAdapter's automatic requery; fresh data comes only through the
            // loaders.
            super(context, c, 0);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return getActivity().getLayoutInflater().inflate(R.layout.generic_list_item, parent,
                    false);

        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            TextView descTextView = (TextView) view
                    .findViewById(R.id.generic_list_item_description);
            TextView textTextView = (TextView) view.findViewById(R.id.generic_list_item_text);
            textTextView.setText(cursor.getString(0));
            int count = cursor.getInt(2);
            // getQuantityString picks the plural form for count and also formats count into it,
            // e.g. 1 uses the singular form and 5 the plural.
            descTextView.setText(getResources().getQuantityString(R.plurals.exhibitors, count,
                    count));
            // The shared list-item layout's icon is hidden for filter rows.
            view.findViewById(R.id.generic_list_item_icon).setVisibility(View.GONE);
        }
    }

    @Override
    protected void trackFragmentView() {
        // Matches onCreate: with no group there is no id to report.
        if (mFilterGroup == null) {
            return;
        }
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier(getViewTrackerConstant())
                .addMetadata("FilterGroupId", mFilterGroup.getId())
                .track();
    }
}
