package me.welretor.ui.targetedoffers;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import me.welretor.api.ServerApi;
import me.welretor.db.dao.TargetedOfferDAO;
import me.welretor.db.spec.TargetedOffer;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Builds the targeted offer list from the local DB, attaching exhibitor item details where the DB
 * has them, and starts network refreshes for the offer list and for missing items. It reloads when
 * offer or item content changes.
 */
public class TargetedOfferLoader extends AsyncTaskLoader<List<TargetedOfferViewModel>> {

    private Loader<List<TargetedOfferViewModel>>.ForceLoadContentObserver mObserver;
    private List<TargetedOfferViewModel> mTargetedOfferViewModelList;
    /**
     * Static, so it is shared by every loader instance. It holds the ids whose network fetch was
     * requested and has not reported result code 2, so each id is requested once per process. The
     * set is concurrent because ResultReceiver(null) callbacks are not tied to the main thread.
     */
    private static Set<String> mExhibitorItemsNetworkFetched = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    /**
     * Per instance, and set only when the offer list callback reports code 3. Until then every
     * load requests the list again.
     */
    private boolean mIsOfferListFetched = false;
    private Context mContext;

    public TargetedOfferLoader(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * This is where the data is actually retrieved
     * @return the data from the DB, plus a call to the network for data we don't have in the DB
     */
    @Override
    public List<TargetedOfferViewModel> loadInBackground() {
        ContentResolver contentResolver = mContext.getContentResolver();
        Set<String> uniqueExhibitorItemIds = new HashSet<String>();
        Set<String> requiredToFetchExhibitorItemIds = new HashSet<String>();

        mTargetedOfferViewModelList = new ArrayList<TargetedOfferViewModel>();

        // fetch offer list from server and return locally cached offers
        fetchOfferListFromNetwork();
        TargetedOfferDAO targetedOfferDAO = new TargetedOfferDAO();
        List<TargetedOffer> targetedOfferList = targetedOfferDAO.getAllTargetedOffersAsList();

        // create a set of unique exhibitor item ids to fetch their details
        for(TargetedOffer targetedOffer : targetedOfferList) {
            // Offers missing either id get no item lookup, but they still become view models
            // below, without exhibitor details.
            if(StringUtils.isNotEmpty(targetedOffer.getOfferID()) && StringUtils.isNotEmpty(targetedOffer.getExhibitorItemID())) {
                uniqueExhibitorItemIds.add(targetedOffer.getExhibitorItemID());
            }
        }

        // Starts with every id; ids found in the DB are removed below, leaving only the ones to
        // fetch.
        requiredToFetchExhibitorItemIds.addAll(uniqueExhibitorItemIds);

        // check local DB first to retrieve the available entries
        Map<String, Item> itemDetailMap = new HashMap<String, Item>();
        // Skips the query entirely when no offer has an item id, so no item list URI is built with
        // an empty list.
        if(!uniqueExhibitorItemIds.isEmpty())
            itemDetailMap = getOfferingExhibitorItemDetails(uniqueExhibitorItemIds, contentResolver);

        // remove found entries from the required to fetch list
        for(String exhibitorItemId : uniqueExhibitorItemIds) {
            if(itemDetailMap.containsKey(exhibitorItemId))
                requiredToFetchExhibitorItemIds.remove(exhibitorItemId);
        }

        // for non existing entries fetch data from network
        fetchExhibitorItemsFromNetwork(requiredToFetchExhibitorItemIds);

        for(TargetedOffer targetedOffer : targetedOfferList) {
            TargetedOfferViewModel targetedOfferViewModel = new TargetedOfferViewModel(targetedOffer);
            String itemId = targetedOffer.getExhibitorItemID();
            // A null or unmatched item id gives a null item, and the view model keeps empty
            // exhibitor fields.
            Item item = itemDetailMap.get(itemId);
            if(item != null)
                targetedOfferViewModel.setExhibitorDetails(item);

            mTargetedOfferViewModelList.add(targetedOfferViewModel);
        }

        return mTargetedOfferViewModelList;
    }

    /**
     * Called when there is new data to deliver to the client. The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(List<TargetedOfferViewModel> data) {

        // A result that arrives after reset is dropped and not cached.
        if (isReset()) {
            // The Loader has been reset; ignore the result and invalidate the data.
            return;
        }

        // Cached so onStartLoading can deliver it again after a stop and start.
        mTargetedOfferViewModelList = data;

        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(mTargetedOfferViewModelList);
        }
    }

    @Override
    protected void onStartLoading() {

        super.onStartLoading();

        if (mTargetedOfferViewModelList != null) {
            // Deliver any previously loaded data immediately.
            deliverResult(mTargetedOfferViewModelList);
        }

        // Begin monitoring the underlying data source.
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            // Registered once per start cycle on both offers and items, including descendant URIs.
            // Either change marks content changed and forces a reload.
            getContext().getContentResolver().registerContentObserver(TargetedOffer.CONTENT_URI, true, mObserver);
            getContext().getContentResolver().registerContentObserver(ItemTable.CONTENT_URI, true, mObserver);
        }

        // Reloads when content changed while the loader was stopped, or when nothing has been
        // loaded yet.
        if (takeContentChanged() || mTargetedOfferViewModelList == null) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        }

    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();

        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Cleared so the next start forces a fresh load instead of delivering stale data.
        mTargetedOfferViewModelList = null;

        // Stop monitoring the DB content Changes
        if(mObserver != null) {
            // Setting mObserver to null lets the next onStartLoading register a new observer.
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * Looks in DB for the exhibitor item data
     * @param itemIdsToFetch
     * @param contentResolver
     * @return Map<String, Item>
     */
    private Map<String, Item> getOfferingExhibitorItemDetails(Set<String> itemIdsToFetch, ContentResolver contentResolver) {
        Map<String, Item> offeringExhibitors = new HashMap<String, Item>();
        // One query covers all ids. Columns are read by the index constants in
        // TargetedOfferItemColumn, so they must match the PROJECTION order.
        Cursor cursor = contentResolver.query(ItemTable.buildItemListUri(new ArrayList<String>(itemIdsToFetch)), TargetedOfferViewModel.TargetedOfferItemColumn.PROJECTION, null, null, null);
        try {
            // If query returns null, the exception raised here is caught below and an empty map is
            // returned.
            while(cursor.moveToNext()) {
                Item exhibitorItem = new Item();
                String id = cursor.getString(TargetedOfferViewModel.TargetedOfferItemColumn.ID);
                String imageUrl = cursor.getString(TargetedOfferViewModel.TargetedOfferItemColumn.IMAGE_URL);
                String name = cursor.getString(TargetedOfferViewModel.TargetedOfferItemColumn.NAME);
                String boothIdentifier = cursor.getString(TargetedOfferViewModel.TargetedOfferItemColumn.BOOTH_IDENTIFIER);
                exhibitorItem.setId(id);
                exhibitorItem.setImageUrl(imageUrl);
                exhibitorItem.setName(name);
                exhibitorItem.setBoothIdentifier(boothIdentifier);
                // When rows share an id, the last row wins.
                offeringExhibitors.put(id, exhibitorItem);
            }
        } catch (Exception e) {
            // Any failure while reading is logged, and whatever rows were read before it are still
            // returned.
            DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return offeringExhibitors;
    }

    /**
     * makes a call to the API for exhibitor_item details
     * @param toFetchExhibitorItems
     */
    private void fetchExhibitorItemsFromNetwork(final Set<String> toFetchExhibitorItems) {
        for(final String id : toFetchExhibitorItems) {
            if(!mExhibitorItemsNetworkFetched.contains(id)) {
                // The id is marked before the request is sent, so a load running before the reply
                // does not request it again.
                mExhibitorItemsNetworkFetched.add(id);

                ServerApi.getItemById(id, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        // a failed fetch may be retried on the next load
                        if (resultCode == 2) {
                            // Other result codes leave the id marked, so it is not requested again
                            // in this process.
                            mExhibitorItemsNetworkFetched.remove(id);
                        }
                    }
                });
            }
        }
    }

    /**
     * if the offers list has not been fetched successfully yet fetch it from network
     * otherwise show cached locally offers list
     */
    private void fetchOfferListFromNetwork() {
        if(!mIsOfferListFetched) {
            ServerApi.getAllTargetedOffers(new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Only code 3 counts as success; any other code leaves the list to be
                    // requested on the next load.
                    if (resultCode == 3) {
                        mIsOfferListFetched = true;
                    }
                }
            });
        }
    }
}
