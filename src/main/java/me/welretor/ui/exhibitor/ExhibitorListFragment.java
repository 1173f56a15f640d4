/*
 * Extends the base item list with exhibitor cards and its own loader selection. onCreate picks a
 * mode from the arguments. Filter mode needs a non-blank filter name and id, and location mode a
 * non-blank location name. onCreateLoader then builds filter or location queries for loader id 1,
 * the full list, and 103, the search, and falls back to the base loader otherwise. Cards read
 * cursor columns by position: 1 id, 4 title, 5 list id, 24 description, 25 location. They show a
 * bookmark marker from the user cache and open item details on tap.
 */
package me.welretor.ui.exhibitor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;
import me.welretor.model.ListType;
import me.welretor.ui.itemlists.BaseItemsListFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Fragment used to display a list of exhibitors. This can either be a list of all exhibitors for a given
 * list name, a list of exhibitors for a given filter, or a list of exhibitors for a given exhibitor location
 */
public class ExhibitorListFragment extends BaseItemsListFragment {

    public static final String FILTER_NAME = "filtername";
    public static final String FILTER_ID = "filterid";
    /**
     * Set only by createInstanceForLocation; a non-blank value turns on location mode.
     */
    private static final String LOCATION_NAME = "location_name";


    /**
     * Tinted once in onCreate with the primary color and handed to every new card.
     */
    private Drawable mBookmarkedIcon;
    private String mLocationName;
    private String mFilterId;
    private boolean isLocationMode;

    public static ExhibitorListFragment createFragment(String filterName, String filterId) {
        Bundle bundle = new Bundle();
        bundle.putString(FILTER_NAME, filterName);
        bundle.putString(FILTER_ID, filterId);
        // Filter mode also passes the filter id under "ARGS".
        bundle.putString("ARGS", filterId);
        ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ExhibitorListFragment createInstanceForLocation(String locationName) {
        Bundle bundle = new Bundle();
        bundle.putString(LOCATION_NAME, locationName);
        bundle.putString("ARGS", "");
        ExhibitorListFragment fragment = new ExhibitorListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getViewIdToInflate() {
        return R.layout.exhibitors_grid;
    }

    @Override
    public View newViewImpl(Context context, Cursor cursor, ViewGroup parent) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.exhibitor_card_item, parent,
                false);
        // The tinted drawable is attached once per new card view. Whether it is visible is decided
        // on each bind.
        view.findViewById(R.id.exhibitor_card_bookmarked_icon).setBackgroundDrawable(mBookmarkedIcon);
        return view;
    }

    @Override
    public void getViewImpl(View view, final Context context, final Cursor cursor) {
        TextView title = (TextView) view.findViewById(R.id.exhibitor_card_title);
        // Column 4 holds the card title.
        title.setText(cursor.getString(4));
        TextView subtitle = (TextView) view.findViewById(R.id.exhibitor_card_subtitle);
        TextView location = (TextView) view.findViewById(R.id.exhibitor_location_text);
        String locationIdentifier = cursor.getString(25);
        String description = cursor.getString(24);

        // Visibility is set in both branches because card views are reused for other rows.
        if (StringUtils.isBlank(description)) {
            subtitle.setVisibility(View.GONE);
        } else {
            subtitle.setVisibility(View.VISIBLE);
            subtitle.setText(description);
        }

        // The location label is hidden in location mode, and for any row whose location text is
        // blank.
        if (isLocationMode || StringUtils.isBlank(locationIdentifier)) {
            location.setVisibility(View.GONE);
        } else {
            location.setVisibility(View.VISIBLE);
            location.setText(locationIdentifier);
            // The place icon is tinted light gray and drawn to the left of the location text.
            int color = context.getResources().getColor(R.color.light_gray_text_color);
            location.setCompoundDrawablesWithIntrinsicBounds(UIUtils.colorImageDrawables(R
                            .drawable.ic_maps_place, context,
                    color), null, null,
                    null);
        }

        // The id is copied into a final local when the card is bound, so the click opens the row
        // this card was bound to.
        final String businessId = cursor.getString(1);
        final me.welretor.cache.UserContextCache cache = UserContextCacheImpl.getInstance();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Item item = new Item();
                item.setId(businessId);
                item.setListId(cursor.getString(5));
                // The click metric goes out before the details screen starts.
                trackItemClick(item);
                Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(businessId, getActivity());
                startActivity(intent);
            }
        });

        // Bookmark state is read from the cache on every bind, so it reflects the cache as of the
        // latest redraw.
        boolean itemIsBookmarked = cache.isFavorite(cursor.getString(1));
        View bookmarkIcon = view.findViewById(R.id.exhibitor_card_bookmarked_icon);

        if (itemIsBookmarked) {
            bookmarkIcon.setVisibility(View.VISIBLE);
        } else {
            bookmarkIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBookmarkedIcon = UIUtils.colorImageDrawablesAndMutate(R.drawable.bookmarked, getActivity
                (), UIUtils.getPrimaryColor(getActivity()));

        Bundle bundle = getArguments();

        // Filter mode needs both name and id. The filter name becomes the title, and mFilterId
        // then selects the filter queries in onCreateLoader.
        if (bundle != null && StringUtils.isNotBlank(bundle.getString(FILTER_NAME)) && StringUtils.isNotBlank(bundle
                .getString(FILTER_ID))) {
            setFlockActionBarTitle(bundle.getString(FILTER_NAME));
            mFilterId = bundle.getString(FILTER_ID);
        }

        if (bundle != null) {
            mLocationName = bundle.getString(LOCATION_NAME);
            // Location mode follows from a non-blank location name; filter-mode arguments carry no
            // location name.
            isLocationMode = StringUtils.isNotBlank(mLocationName);
            setFlockActionBarTitle(mLocationName);
        }

        setListType(ListType.EXHIBITORS);
    }

    /**
     * Section headers are not used in the exhibitor grid.
     */
    @Override
    protected boolean isSectionEnabled() {
        return false;
    }

    /**
     * Override here due to difference in query for search
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {


        // Filter mode is checked first, so it wins if both filter and location arguments are set.
        if (StringUtils.isNotBlank(mFilterId)) {

            // Id 1 is the full list, sorted by item name with localized collation.
            if (id == 1) {

                Uri listUri = ItemTable.buildGetItemByFilterUri(mFilterId);
                return new CursorLoader(getActivity(), listUri, UtilCursor
                        .IItemsQuery.PROJECTION, null, null, "items.name COLLATE LOCALIZED");

            } else if (id == 103) {

                // As in the filter-group search, an empty term becomes a single space before the
                // URI is built.
                String search = args.getString("search_filter");

                if (StringUtils.isEmpty(search)) {
                    search = " ";
                }

                Uri listUri = ItemTable.buildGetItemByFilterSearchUri(mFilterId, search);
                return new CursorLoader(getActivity(), listUri, UtilCursor
                        .IItemsQuery.PROJECTION, null, null, "items.name COLLATE LOCALIZED");
            }
        } else if (isLocationMode) {
            if (id == 1) {
                Uri exhibitorByLocationUri = ItemTable.buildGetExhibitorByLocationUri
                        (mLocationName, null);
                return new CursorLoader(getActivity(), exhibitorByLocationUri, UtilCursor
                        .IItemsQuery.PROJECTION, null, null, "items.name COLLATE LOCALIZED");
            } else if (id == 103) {
                // Same search handling as in filter mode, with the term passed alongside the
                // location name.
                String search = args.getString("search_filter");

                if (StringUtils.isEmpty(search)) {
                    search = " ";
                }

                Uri exhibitorByLocationUri = ItemTable.buildGetExhibitorByLocationUri
                        (mLocationName, search);
                return new CursorLoader(getActivity(), exhibitorByLocationUri, UtilCursor
                        .IItemsQuery.PROJECTION, null, null, "items.name COLLATE LOCALIZED");
            }
        }

        // The base loader handles any other id, and every id when neither mode is active.
        return super.onCreateLoader(id, args);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A view metric is logged on every resume. Filter mode reports the filter id; otherwise
        // the base list id is reported.
        if (!StringUtils.isEmpty(mFilterId)) {
            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("exhibitorFilter")
                    .addMetadata("FilterId", mFilterId)
                    .track();
        } else {
            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("list")
                    .addMetadata("ListId", getListId())
                    .track();
        }
    }

    /**
     * The item id comes from the tapped card. "View" is always "list", whether the list was
     * reached by filter or by location.
     */
    private void trackItemClick(Item item) {
        MetricBuilder.create()
                .setMetricType("action")
                .setIdentifier("itemButton")
                .addMetadata("ItemId", item.getId())
                .addMetadata("View", "list")
                .track();

    }
}
