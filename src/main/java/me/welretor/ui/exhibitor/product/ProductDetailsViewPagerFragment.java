/*
 * Shows one exhibitor's products as swipeable detail pages and opens on the product whose id came
 * in the arguments. onCreate reads the three arguments and builds the DAO. onActivityCreated
 * creates the pager adapter and starts a loader for the exhibitor's products. onLoadFinished
 * stores the cursor in mData, which the adapter, the index lookup and impression tracking all
 * read. The first finished load moves the pager to the requested product and records its
 * impression; after that, page changes record impressions through onPageSelected.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.spec.Product;
import me.welretor.ui.BaseFragment;

import org.apache.commons.lang3.StringUtils;

public class ProductDetailsViewPagerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SquidCursor<Product>>,
        ViewPager.OnPageChangeListener {
    public static final String ARG_ITEM_ID = "itemId";
    public static final String ARG_EXHIBITOR_UID = "exhibitorUID";
    public static final String ARG_PRODUCT_ID = "productId";

    private ProductDao mProductDao;

    private Context mContext;
    private ViewPager mViewPager;
    private ProductDetailsPagerAdapter mAdapter;
    private String mItemId, mExhibitorUID, mProductId;
    /**
     * Cursor shared by the adapter, the index lookup and impression tracking. It is null before
     * the first load and after a reset, and while null the adapter reports zero pages.
     */
    private SquidCursor<Product> mData;
    /**
     * Guards the initial jump, so a later reload (for example after Product.CONTENT_URI is
     * notified) does not pull the pager back from the page the user swiped to.
     */
    private boolean hasFirstLoadHappened = false;

    /**
     * Public method used to retrieve a new instance of {@link ProductDetailsViewPagerFragment}
     */
    public static ProductDetailsViewPagerFragment newInstance(String itemId, String exhibitorUID, String productId) {
        ProductDetailsViewPagerFragment fragment = new ProductDetailsViewPagerFragment();
        // All three keys go into the arguments even when a value is null, because loadIntentArgs
        // finishes the activity when any key is absent.
        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemId);
        args.putString(ARG_EXHIBITOR_UID, exhibitorUID);
        args.putString(ARG_PRODUCT_ID, productId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Fires for each page the user settles on, in addition to the impression tracked by hand
        // after the first load.
        trackProductFromPagerImpression(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public Loader<SquidCursor<Product>> onCreateLoader(int id, Bundle args) {
        // The loader selects products by exhibitor UID, while the DAO was built from the item id
        // in onCreate. The notification URI makes the loader requery when product data changes.
        SquidSupportCursorLoader<Product> productLoader = mProductDao.getLoaderByExhibitorUID(mExhibitorUID, mContext);
        productLoader.setNotificationUri(Product.CONTENT_URI);
        return productLoader;
    }

    @Override
    public void onLoadFinished(Loader<SquidCursor<Product>> loader, SquidCursor<Product> cursor) {
        mData = cursor;
        // The adapter must learn of the new cursor before setCurrentItem below; until then the
        // pager has zero pages and cannot move to initialPos.
        mAdapter.notifyDataSetChanged();

        if (!hasFirstLoadHappened) {
            hasFirstLoadHappened = true;
            // For example, with products ordered A, B, C and mProductId B, the pager opens on page
            // 1.
            int initialPos = getIndexByProductId();
            mViewPager.setCurrentItem(initialPos);
            trackProductFromPagerImpression(initialPos);
        }
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<Product>> loader) {
        // After a reset getCount returns 0. getItem and the tracking helpers need a non-null
        // cursor, so they must not run until the next load.
        mData = null;
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlockActionBarTitle(R.string.products);
        // Arguments are read before the DAO is built because the DAO takes mItemId. When arguments
        // are missing, the activity is asked to finish and mItemId stays null.
        loadIntentArgs();
        mProductDao = new ProductDao(mItemId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_product_details_viewpager, container, false);

        mViewPager = (ViewPager) view.findViewById(R.id.product_details_view_pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(this);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Built here, after onCreateView has made mViewPager. It is backed by the child fragment
        // manager, so the page fragments belong to this fragment.
        mAdapter = new ProductDetailsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);

        // Loader id 0 is the only loader this fragment starts; its results arrive in
        // onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the view is destroyed, so page changes can no longer call
        // into this fragment through the old pager.
        mViewPager.removeOnPageChangeListener(this);
        super.onDestroyView();
    }


    @Override
    public String getViewTrackerConstant() {
        return "exhibitorProductDetail";
    }

    @Override
    protected void trackFragmentView() {
        // The view metric carries only the item id, unlike the per-product impressions sent from
        // the pager.
        MetricBuilder.create()
                .setMetricType("view")
                .setIdentifier(getViewTrackerConstant())
                .addMetadata("ItemId", mItemId)
                .track();
    }

    private void loadIntentArgs() {
        // Get the arguments
        if (getArguments() == null || !getArguments().containsKey(ARG_ITEM_ID) ||
                !getArguments().containsKey(ARG_EXHIBITOR_UID) ||
                !getArguments().containsKey(ARG_PRODUCT_ID)) {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            mItemId = getArguments().getString(ARG_ITEM_ID);
            mExhibitorUID = getArguments().getString(ARG_EXHIBITOR_UID);
            mProductId = getArguments().getString(ARG_PRODUCT_ID);
        }
    }

    private int getIndexByProductId() {
        // A blank or missing id starts the pager on the first product.
        if (StringUtils.isBlank(mProductId)) {
            return 0;
        }

        // Linear scan over the cursor. An id that is not in the cursor falls back to 0, the same
        // as a blank id.
        for (int i = 0; i < mData.getCount(); i++) {
            Product product = getProductFromCursorByIndex(i);
            if (StringUtils.equals(product.getProductID(), mProductId)) {
                return i;
            }
        }

        return 0;
    }

    private Product getProductFromCursorByIndex(int index) {
        final Product product = new Product();
        // Moves the shared cursor, so callers must not rely on mData's position afterwards.
        mData.moveToPosition(index);
        product.readPropertiesFromCursor(mData);
        return product;
    }

    private void trackProductFromPagerImpression(int position) {
        // Requires a loaded cursor and a position below its count.
        Product product = getProductFromCursorByIndex(position);

        // Description is sent as a flag that is true when the product has non-blank description
        // text; the text itself is not sent.
        MetricBuilder.create()
                .setMetricType("impression")
                .setIdentifier("exhibitorProduct")
                .addMetadata("ItemId", mItemId)
                .addMetadata("View", "exhibitorProductDetail")
                .addMetadata("Product", new TrackerHelper.TrackedProduct(product))
                .addMetadata("Description", StringUtils.isNotBlank(product.getDescription()))
                .track();
    }

    private class ProductDetailsPagerAdapter extends FragmentPagerAdapter {
        public ProductDetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero pages until the first load and after onLoaderReset.
            return mData != null ? mData.getCount() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            Product product = new Product();
            mData.moveToPosition(position);
            product.readPropertiesFromCursor(mData);
            // Each page receives only the product id and the item id. FragmentPagerAdapter calls
            // getItem only when it has no fragment yet for that position.
            return ProductDetailsFragment.newInstance(product.getProductID(), mItemId);
        }
    }
}
