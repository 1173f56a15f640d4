package me.welretor.db.dao;

import android.content.Context;

import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.spec.Product;

/**
 * The products of one exhibitor item, from the squidb database.
 */
public class ProductDao {

    @Inject DDSquidDatabase mDDSquidDatabase;

    /**
     * Fixed per instance. byItemId() always filters on it.
     */
    private final String mItemId;

    public ProductDao(String itemId) {
        mItemId = itemId;
        // Runs in the constructor, so every method sees the injected database.
        WelreTorApplication.getInstance().inject(this);
    }

    /** The products of this DAO's exhibitor item, by name. */
    public SquidSupportCursorLoader<Product> getLoaderByItemId(Context context) {
        return new SquidSupportCursorLoader<>(context, mDDSquidDatabase, Product.class, byItemId());
    }

    /** The products of an exhibitor (its exhibitor id), by name. */
    public SquidSupportCursorLoader<Product> getLoaderByExhibitorUID(String exhibitorUID, Context context) {
        // Filters on the exhibitor id passed in, not on this DAO's item id.
        Query query = Query.select().where(Product.EXHIBITOR_I_D.eq(exhibitorUID)).orderBy(Order.asc(Product.NAME));
        return new SquidSupportCursorLoader<>(context, mDDSquidDatabase, Product.class, query);
    }

    /** The product with this product id. */
    public SquidSupportCursorLoader<Product> getLoaderByProductId(String productId, Context context) {
        // With duplicate product ids, only one row is returned.
        Query query = Query.select().where(Product.PRODUCT_I_D.eq(productId)).limit(1);
        return new SquidSupportCursorLoader<>(context, mDDSquidDatabase, Product.class, query);
    }

    /** The products of this DAO's exhibitor item, by name (read on the calling thread). */
    public List<Product> getProductByItemId() {
        // Runs the query synchronously, unlike the loaders above.
        return DAOUtils.readAll(mDDSquidDatabase.query(Product.class, byItemId()), Product.class);
    }

    private Query byItemId() {
        // Shared by the loader and the list, so both return the same rows in the same order.
        return Query.select().where(Product.ITEM_ID.eq(mItemId)).orderBy(Order.asc(Product.NAME));
    }
}
