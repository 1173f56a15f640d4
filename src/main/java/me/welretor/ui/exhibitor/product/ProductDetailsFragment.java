/*
 * A screen fragment that loads one product from the local database and hands it to a
 * ProductDetailsCard. newInstance stores the product and item ids as arguments. onCreate reads
 * them before building the item-scoped DAO, onCreateView binds the card, and onActivityCreated
 * starts a cursor loader whose result sets up the card. The loader watches the product content
 * URI, so a change there reloads the cursor and sets up the card again.
 */
package me.welretor.ui.exhibitor.product;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import me.welretor.R;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.spec.Product;
import me.welretor.ui.BaseFragment;

public class ProductDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SquidCursor<Product>> {

    /**
     * Both keys must be present, or loadIntentArgs shows an error toast and finishes the host
     * activity.
     */
    public static final String ARG_PRODUCT_ID = "productId";
    public static final String ARG_ITEM_ID = "itemId";

    private String mProductId;
    private String mItemId;
    private ProductDao mProductDao;
    private Product mProduct;
    private Context mContext;
    @InjectView(R.id.product_card_details)
    ProductDetailsCard mProductDetailsCard;

    public static ProductDetailsFragment newInstance(String productId, String itemId) {
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        args.putString(ARG_ITEM_ID, itemId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate, so loadIntentArgs can already use this context for its
        // error toast.
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFlockActionBarTitle(R.string.products);
        loadIntentArgs();
        // Needs mItemId, so it must come after loadIntentArgs.
        mProductDao = new ProductDao(mItemId);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_product_details, container, false);

        ButterKnife.inject(this, rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is the only loader here. initLoader reuses an existing loader with that id
        // instead of querying again.
        getLoaderManager().initLoader(0, null, this);
        onStart();
    }

    @Override
    public Loader<SquidCursor<Product>> onCreateLoader(int id, Bundle args) {
        SquidSupportCursorLoader<Product> loader = mProductDao.getLoaderByProductId(mProductId, mContext);
        // Registering Product.CONTENT_URI makes the loader reload when that URI is notified of a
        // change.
        loader.setNotificationUri(Product.CONTENT_URI);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<SquidCursor<Product>> loader, SquidCursor<Product> cursor) {
        Product product = new Product();
        // An empty cursor, such as one for an unknown product id, leaves mProduct and the card as
        // they were.
        if (cursor.moveToFirst()) {
            product.readPropertiesFromCursor(cursor);
            mProduct = product;

            mProductDetailsCard.setup(mProduct, mItemId, getChildFragmentManager());
        }
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<Product>> loader) {
        // Only the cached product is dropped; the card keeps showing what it last received.
        mProduct = null;
    }

    private void loadIntentArgs() {
        if (getArguments() == null || !getArguments().containsKey(ARG_ITEM_ID) || !getArguments().containsKey(ARG_PRODUCT_ID)) {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            mItemId = getArguments().getString(ARG_ITEM_ID);
            mProductId = getArguments().getString(ARG_PRODUCT_ID);
        }
    }
}
