/*
 * Lists all products for an item id in a grid whose title shows the product count. onCreate reads
 * the arguments and builds the DAO, and onActivityCreated attaches a ProductAdapter and starts the
 * loader. Each finished load swaps its cursor into the adapter. The first non-null cursor sends
 * one list view metric covering every product, and the adapter sends each card's impression the
 * first time that product id is drawn.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.support.SquidSupportCursorLoader;
import com.yahoo.squidb.utility.SquidCursorAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.spec.Product;
import me.welretor.ui.BaseListFragment;

import org.apache.commons.lang3.StringUtils;

public class ProductGridFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<SquidCursor<Product>> {
    public static final String ARG_ITEM_ID = "itemId";
    public static final String ARG_EXHIBITOR_UID = "exhibitorUID";
    private static final int PRODUCT_LOADER_ID = 1;

    private ProductDao mProductDao;

    private Context mContext;
    private SquidCursorAdapter<Product> mAdapter;
    private String mItemId, mExhibitorUID;
    /**
     * Set when the first non-null cursor arrives, even if that cursor had no products and no
     * metric was sent.
     */
    private boolean hasViewBeenTracked = false;

    /**
     * Public method used to retrieve a new instance of {@link ProductGridFragment}
     */
    public static ProductGridFragment newInstance(String itemId, String exhibitorUID) {
        ProductGridFragment fragment = new ProductGridFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemId);
        args.putString(ARG_EXHIBITOR_UID, exhibitorUID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Loader<SquidCursor<Product>> onCreateLoader(int id, Bundle args) {
        // Unlike the detail pager, this query uses the item id given to the DAO rather than the
        // exhibitor UID. The notification URI makes the loader requery when product data changes.
        SquidSupportCursorLoader<Product> productSquidSupportCursorLoader = mProductDao.getLoaderByItemId(mContext);
        productSquidSupportCursorLoader.setNotificationUri(Product.CONTENT_URI);
        return productSquidSupportCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<SquidCursor<Product>> loader, SquidCursor<Product> cursor) {
        mAdapter.swapCursor(cursor);
        // The title is formatted through product_grid_title with the row count, for example 12. It
        // is set only while the fragment is added, because getString needs the fragment's
        // resources.
        if (isAdded() && cursor != null) {
            setActionBarTitle(getString(R.string.product_grid_title, cursor.getCount()));
        }
        trackView(cursor);
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<Product>> loader) {
        // Detaches the cursor the loader is releasing, which leaves the grid empty.
        mAdapter.swapCursor(null);
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before the DAO is built because the DAO takes mItemId.
        loadIntentArgs();
        mProductDao = new ProductDao(mItemId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created here, once onAttach has stored the context. setListShown(true) shows the list
        // area straight away rather than a loading state.
        mAdapter = new ProductAdapter(mContext, mItemId);
        setListShown(true);
        setListAdapter(mAdapter);
        // Loader id 1; results arrive in onLoadFinished.
        getLoaderManager().initLoader(PRODUCT_LOADER_ID, null, this);
    }

    @Override
    public int getViewIdToInflate() {
        return R.layout.product_grid;
    }

    private void loadIntentArgs() {
        // Get the arguments
        if (getArguments() == null || !getArguments().containsKey(ARG_EXHIBITOR_UID) ||
                !getArguments().containsKey(ARG_ITEM_ID)) {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            mItemId = getArguments().getString(ARG_ITEM_ID);
            mExhibitorUID = getArguments().getString(ARG_EXHIBITOR_UID);

            // A blank exhibitor UID is also rejected, even though the grid query does not use it.
            if (StringUtils.isBlank(mExhibitorUID)) {
                Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    private void trackView(SquidCursor<Product> cursor) {
        if (!hasViewBeenTracked && cursor != null) {
            hasViewBeenTracked = true;

            MetricBuilder metricBuilder = MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("list");

            List<TrackerHelper.TrackedProduct> trackedProducts = generateTrackedProductsList(cursor);
            // An empty product list sends no metric, but the flag above stays set, so no list view
            // is tracked for this fragment afterwards.
            if (trackedProducts.size() > 0) {
                metricBuilder.addMetadata("Product", trackedProducts)
                        .track();
            }
        }
    }

    private List<TrackerHelper.TrackedProduct> generateTrackedProductsList(SquidCursor<Product> cursor) {
        List<TrackerHelper.TrackedProduct> trackedProducts = new ArrayList<>();
        // moveToNext advances from the cursor's current position and leaves it past the last row.
        // On a fresh cursor this walks every row once.
        while (cursor.moveToNext()) {
            Product product = new Product();
            product.readPropertiesFromCursor(cursor);
            trackedProducts.add(new TrackerHelper.TrackedProduct(product));
        }
        return trackedProducts;
    }

    /**
     * Static, so it holds only the context and item id passed to it.
     */
    private static class ProductAdapter extends SquidCursorAdapter<Product> {
        private Context context;
        /**
         * Ids of products whose impression has been sent. The set lives as long as the adapter, so
         * scrolling back or reloading does not resend an impression.
         */
        private Set<String> mTrackedProductIds = new HashSet<>();
        private String itemId;

        public ProductAdapter(Context context, String itemId) {
            super(new Product());
            this.context = context;
            this.itemId = itemId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new card takes the full cell width and a fixed height from
                // product_card_grid_height. Recycled cards keep those layout params.
                convertView = new ProductCard(context);
                convertView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.product_card_grid_height)));
            }

            // The card receives a clone, not the instance that getItem returns.
            Product item = getItem(position).clone();

            ((ProductCard) convertView).setup(item, itemId, "list");

            // Tracking runs after setup, so the card already holds this product when it reports
            // its impression.
            if (!hasTrackedProductCard(item)) {
                trackProductCardImpression((ProductCard) convertView);
                markProductCardAsTracked(item);
            }

            return convertView;
        }

        private boolean hasTrackedProductCard(Product product) {
            return mTrackedProductIds.contains(product.getProductID());
        }

        private void markProductCardAsTracked(Product product) {
            mTrackedProductIds.add(product.getProductID());
        }

        private void trackProductCardImpression(ProductCard cardView) {
            cardView.trackImpression();
        }

    }
}
