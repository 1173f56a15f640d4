/*
 * Loads one exhibitor's detail-screen data off the main thread and keeps it current. load runs the
 * item query. On a hit it adds categories and booth staff from the content resolver, and, when the
 * exhibitor has a non-blank UID, collateral and products from DAOs. It also starts server requests
 * whose callbacks either set a flag or force a reload. deliverResult caches the result and
 * onStartLoading hands it out again on each start. A content observer on the item, collateral and
 * product URIs marks changes so the next start reloads. The three boolean flags are shared between
 * load and the server callbacks to limit repeated requests.
 */
package me.welretor.ui.exhibitor.details;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.ServerApi;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.dao.ProductDao;
import me.welretor.db.spec.Collateral;
import me.welretor.db.spec.Product;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class
        ExhibitorDetailsLoader extends
        AsyncTaskLoader<ExhibitorDetailsViewModel> {
    public static final int LOADER_ID = 100;
    private final String mItemId;
    /**
     * Created on the first start and kept until reset. One observer watches all three URIs, and
     * any change it sees force-loads at once if started, or otherwise sets the content-changed
     * flag that onStartLoading reads.
     */
    private Loader<ExhibitorDetailsViewModel>.ForceLoadContentObserver mObserver;

    /**
     * Last result produced, or null before the first load and after reset; onStartLoading
     * re-delivers it so a restarted client gets data without a new query.
     */
    private ExhibitorDetailsViewModel mExhibitorDetailsViewModel;

    /**
     * Set before the booth staff request is sent and not cleared in this class, so each loader
     * instance asks the server for missing staff at most once.
     */
    private boolean mIsGettingBoothStaff = false;
    /**
     * These two are set only from server callbacks on result code 3; until then every load sends
     * the matching request again.
     */
    private boolean mIsCollateralFetched = false;
    private boolean mIsProductFetched = false;

    public ExhibitorDetailsLoader(Context context, String itemId) {
        super(context);
        mItemId = itemId;
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    @Override
    public ExhibitorDetailsViewModel loadInBackground() {
        return load(getContext().getContentResolver());
    }

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override
    public void deliverResult(ExhibitorDetailsViewModel exhibitorDetailsViewModel) {
        // A result arriving after reset is dropped rather than cached, because reset has already
        // released the model.
        if (isReset()) {
            return;
        }

        // Cached even while stopped so the next onStartLoading can deliver it.
        mExhibitorDetailsViewModel = exhibitorDetailsViewModel;


        if (isStarted()) {
            // If the Loader is currently started, we can immediately
            // deliver its results.
            super.deliverResult(mExhibitorDetailsViewModel);
        }
    }

    /**
     * Handles a request to start the Loader.
     */
    @Override
    protected void onStartLoading() {
        super.onStartLoading();
        if (mExhibitorDetailsViewModel !=null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(mExhibitorDetailsViewModel);
        }
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            // Passing true also reports changes on URIs below each registered URI.
            getContext().getContentResolver().registerContentObserver(ItemTable.buildItemUri(mItemId), true, mObserver);
            getContext().getContentResolver().registerContentObserver(Collateral.CONTENT_URI, true, mObserver);
            getContext().getContentResolver().registerContentObserver(Product.CONTENT_URI, true, mObserver);
        }

        // takeContentChanged also clears the flag, so a change seen while stopped causes exactly
        // one reload here.
        if (takeContentChanged() || mExhibitorDetailsViewModel == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    @Override protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        super.onStopLoading();
        cancelLoad();
    }

    /**
     * Handles a request to completely reset the Loader.
     */
    @Override protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped.
        onStopLoading();

        // Release the cached view model.
        mExhibitorDetailsViewModel = null;

        // Stop monitoring for changes.
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
    }

    /**
     * Builds the model for mItemId. A null cursor or no rows gives NOT_FOUND, and any exception
     * thrown while reading gives ERROR; both carry only the status and item id.
     */
    private ExhibitorDetailsViewModel load(ContentResolver cr) {
        Cursor cursor = cr.query(ItemTable.buildExhibitorItemUri(mItemId),
                ExhibitorDetailsViewModel.ExhibitorDetailsColumn.PROJECTION,
                null,
                null,
                null);
        if (cursor == null) {
            return new ExhibitorDetailsViewModel(ExhibitorDetailsViewModel.NOT_FOUND, mItemId);
        } else {
            try {
                if(cursor.moveToFirst()) {
                    ExhibitorDetailsViewModel exhibitorDetailsViewModel = new ExhibitorDetailsViewModel(cursor);
                    // Collateral and products are read only when both the exhibitor UID and the
                    // item id are non-blank, otherwise those lists stay null. The server requests
                    // are sent first, but the DAO reads run straight away and return whatever is
                    // stored locally at that moment.
                    if(StringUtils.isNotBlank(exhibitorDetailsViewModel.exhibitorUID) && StringUtils.isNotBlank(mItemId)){
                        getCollateral();
                        getProducts();
                        exhibitorDetailsViewModel.collateral = new CollateralDao(mItemId).getCollateralByItemId();
                        exhibitorDetailsViewModel.products = new ProductDao(mItemId).getProductByItemId();
                    }
                    List<ExhibitorDetailsViewModel.Category> categories = getCategories(cr);
                    List<User> boothStaff = getBoothStaff(cr);
                    // Runs after getBoothStaff because it compares how many local staff users were
                    // found with how many user ids are mapped to the exhibitor.
                    checkForMissingBoothStaff(cr, boothStaff);
                    exhibitorDetailsViewModel.categoryList = categories;
                    exhibitorDetailsViewModel.boothStaff = boothStaff;
                    return exhibitorDetailsViewModel;
                } else {
                    return new ExhibitorDetailsViewModel(ExhibitorDetailsViewModel.NOT_FOUND, mItemId);
                }
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                return new ExhibitorDetailsViewModel(ExhibitorDetailsViewModel.ERROR, mItemId);
            } finally {
                // Closed on every path, including the ERROR return.
                cursor.close();
            }
        }
    }

    private List<ExhibitorDetailsViewModel.Category> getCategories(ContentResolver cr) {
        List<ExhibitorDetailsViewModel.Category> categories = new ArrayList<>();
        // Sorted by filter name using the device locale's collation.
        Cursor cursor = cr.query(FilterTable.buildExhibitorCategoryByItemId(mItemId),
                ExhibitorDetailsViewModel.CategoryColumn.PROJECTION,
                null,
                null,
                "filter_name  COLLATE LOCALIZED ASC ");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ExhibitorDetailsViewModel.Category category = new ExhibitorDetailsViewModel.Category(cursor);
                    categories.add(category);
                }
            } catch (Exception e) {
                // An exception keeps the categories read so far instead of failing the whole load.
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return categories;
    }

    private List<User> getBoothStaff(ContentResolver cr) {
        List<User> boothStaff = new ArrayList<>();
        // Ordered by last name in locale collation, with user id breaking ties so equal names keep
        // a stable order.
        Cursor cursor = cr.query(UserExhibitorMappingTable.buildGetLocalBoothStaffUsersByExhibitorId(mItemId),
                                 UtilCursor.IUserDetailsQuery.PROJECTION,
                                 null,
                                 null,
                                 "last_name COLLATE LOCALIZED, user.user_id");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    User user = User.createUserFromCursor(cursor);
                    boothStaff.add(user);
                }
            } catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            } finally {
                cursor.close();
            }
        }
        return boothStaff;
    }

    /**
     * Counts the user ids mapped to the exhibitor and, when fewer local user rows were found, asks
     * the server for the staff. For example, 5 mapped ids and 3 cached users gives 3 < 5 and
     * starts the request; a null cursor leaves the count at 0 and no request is made.
     */
    private void checkForMissingBoothStaff(ContentResolver cr, List<User> cachedUsers) {
        List<String> boothStaff = new ArrayList<>();
        Uri byBoothIdentifier = UserExhibitorMappingTable.buildGetBoothStaffUserIdsByExhibitorId(mItemId);
        Cursor cursor = cr.query(byBoothIdentifier,
                new String[]{"user_exhibitor_mapping.user_id"},
                null,
                null,
                null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String userId = cursor.getString(0);
                    boothStaff.add(userId);
                }
            } catch (Exception e){
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                // A failed read skips the server check entirely; the finally block still closes
                // the cursor.
                return;
            }finally {
                cursor.close();
            }
        }

        if (cachedUsers.size() < boothStaff.size() && !mIsGettingBoothStaff) {
            mIsGettingBoothStaff = true;
            // With a null Handler the callback runs on whichever thread sends the result. Only
            // result code 3 forces a reload, which runs load again so getBoothStaff queries once
            // more.
            ServerApi.getBoothStaffByItemId(mItemId, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if(resultCode == 3)
                        forceLoad();
                }
            });
        }
    }

    private void getCollateral() {
        if(!mIsCollateralFetched) {
            // The flag is checked here but set only in the callback, so loads that run before the
            // callback arrives each send another request.
            ServerApi.getCollateralByItemId(mItemId, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 3)
                        mIsCollateralFetched = true;
                }
            });
        }
    }

    private void getProducts() {
        if(!mIsProductFetched){
            ServerApi.getProductsByItemId(mItemId, new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if(resultCode == 3)
                        mIsProductFetched = true;
                }
            });
        }
    }
}
