package me.welretor.db.dao;

import android.content.Context;

import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;
import com.yahoo.squidb.support.SquidSupportCursorLoader;

import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.spec.Collateral;

/**
 * The collateral (files handed out) of one exhibitor item, from the squidb database.
 */
public class CollateralDao {

    @Inject DDSquidDatabase mDDSquidDatabase;

    private final String mItemId;

    public CollateralDao(String itemId) {
        mItemId = itemId;
        // Fills mDDSquidDatabase, so the DAO can query right after construction.
        WelreTorApplication.getInstance().inject(this);
    }

    /** The collateral of an exhibitor item, by name. */
    public SquidSupportCursorLoader<Collateral> getLoaderByItemId(String itemId, Context context) {
        // Queries the itemId argument, not this DAO's mItemId. The loader reruns the query for the
        // given context.
        return new SquidSupportCursorLoader<>(context, mDDSquidDatabase, Collateral.class, byItemId(itemId));
    }

    /** The collateral of this DAO's exhibitor item, by name (read on the calling thread). */
    public List<Collateral> getCollateralByItemId() {
        // Blocks the calling thread until every row is read. readAll closes the cursor.
        return DAOUtils.readAll(mDDSquidDatabase.query(Collateral.class, byItemId(mItemId)), Collateral.class);
    }

    private static Query byItemId(String itemId) {
        // One item's collateral, ascending by name.
        return Query.select().where(Collateral.ITEM_ID.eq(itemId)).orderBy(Order.asc(Collateral.NAME));
    }
}
