/*
 * Shows the user's favorite items as a list grouped by column 8 of the query, loaded through a
 * CursorLoader whose URI is built from the favorite item IDs in the user context cache and sorted
 * by list name, then item name. Each row shows the item name, an optional HTML summary and an
 * image in a circular view. Tapping a row reads the item ID from the row's cursor and opens the
 * item details screen. Search is turned off, and every resume sends a "view" metric.
 */
package me.welretor.ui.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.views.CircularPersonView;

import org.apache.commons.lang3.StringUtils;

public class BookmarksListFragment extends BaseItemsListFragment {

    /**
     * Set in onAttach and read by the click handler and the empty text, so both need the fragment
     * to be attached first.
     */
    private Context mContext;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void getViewImpl(View v, Context mContext, Cursor mCursor) {
        TextView descTextView = ((TextView) v.findViewById(R.id.generic_list_item_description));
        Bookmark bookmark = new Bookmark(mCursor);

        ((TextView) v.findViewById(R.id.generic_list_item_text)).setText(bookmark.getName());

           // isBlank is true for null, empty and whitespace-only summaries, which hide the
           // description line entirely instead of leaving an empty gap.
           if(!StringUtils.isBlank(bookmark.getSummary())){
                descTextView.setText(Html.fromHtml(bookmark.getSummary()));
                descTextView.setVisibility(View.VISIBLE);
            }
            else{
                descTextView.setVisibility(View.GONE);
            }

        CircularPersonView view = (CircularPersonView) v.findViewById(R.id.generic_list_item_icon);
        String imageUrl = bookmark.getImageUrl();
        // The URL goes through unchanged with the name, so a row with no image URL still passes
        // its name to the view.
        view.setGenericData(imageUrl, bookmark.getName());
    }

    @Override
    protected void getIntentArgs() {
    }

    @Override
    protected boolean isSearch() {
        return false;
    }

    @Override
    protected void startItemOnClickActivity(AbsListView l, View v, int position, long id) {
        Cursor c = (Cursor) getAdapter().getItem(position);
        // Column index 1 of Bookmark.BookmarksQuery.PROJECTION is taken as the item ID, so
        // reordering that projection changes which value opens the details screen.
        String businessId = c.getString(1);

        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(businessId, mContext);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment must be set to favorite
        getAdapter().setFavorite(true);
        // Rows are grouped by column index 8 of the same projection, with full header text.
        getAdapter().setGroupByColumn(8);
        getAdapter().setIsFullHeaderText(true);
        setSearchEnabled(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The favorite IDs are read only when the loader is created, and the URI built from them
        // stays fixed for that loader's life.
        List<String> favIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
        // COLLATE LOCALIZED is Android's locale-aware SQLite collation, so names sort by the
        // device language within each list name.
        return new CursorLoader(getActivity(), ItemTable.buildItemListUri(favIds), Bookmark.BookmarksQuery.PROJECTION, null, null,
                "list.name COLLATE LOCALIZED ,items.name COLLATE LOCALIZED");
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> customMetrics = new HashMap<>();
        // Sent on every resume, so coming back to this screen counts as another view.
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier("bookmarks")
                .addMetadata("Type", "global")
                .track();
    }

    @Override
    public String getViewTrackerConstant() {
        return "bookmarks";
    }

    @Override
    protected String getEmptyViewText() {
        // Uses the context captured in onAttach.
        return mContext.getString(R.string.no_bookmarks);
    }

}
