package me.welretor.db.dao;

import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.spec.TargetedOffer;

/**
 * The exhibitors' offers to the user, from the squidb database.
 */
public class TargetedOfferDAO {

    @Inject DDSquidDatabase mDDSquidDatabase;

    public TargetedOfferDAO() {
        // Fills mDDSquidDatabase from the application graph, so a DAO created with plain new works
        // as well as one made by the adapter.
        WelreTorApplication.getInstance().inject(this);
    }

    /** All the offers, latest first (read on the calling thread). */
    public List<TargetedOffer> getAllTargetedOffersAsList() {
        Query query = Query.select().orderBy(Order.desc(TargetedOffer.UPDATED_AT));
        return DAOUtils.readAll(mDDSquidDatabase.query(TargetedOffer.class, query), TargetedOffer.class);
    }
}
