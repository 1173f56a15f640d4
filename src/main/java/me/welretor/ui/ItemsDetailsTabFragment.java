/*
 * onActivityCreated starts a cursor loader for the item unless the id is blank. When the row is
 * there, the name is stored and, in a posted run, set as the action-bar title before showTabs
 * builds the tabs, so the activity tab can receive the name. When the row is missing, fetchItem
 * runs once and its result arrives on mHandler. A finished fetch restarts the loader, and a second
 * empty result reports the item as missing.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.api.ServerApi;
import me.welretor.cache.service.EventDataNetworkRequestCallBack;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;
import me.welretor.ui.itemlists.UtilCursor;

import org.apache.commons.lang3.StringUtils;

/**
 * The details of an item of a plain list (not a session, exhibitor or speaker), opened by
 * {@link ItemRouterFragment}: argument "ARGS" is the item id.
 * Two tabs: About ({@link ItemInfoFragment}) and the item's activity feed ({@link ActivityFeedFragment}).
 * An item that isn't in the local data is fetched from the server first.
 */
public class ItemsDetailsTabFragment extends BaseTabsFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int ITEM_LOADER_ID = 142;
    private static final int TAB_ABOUT = 0;
    private static final int TAB_ACTIVITY = 1;

    private Context mContext;
    private final Handler mHandler = new Handler();
    private String mItemId;
    private String mItemName;
    /**
     * Set before the first fetch starts, so each fragment instance fetches at most once.
     */
    private boolean mFetchedFromServer = false;
    /**
     * Separates a fetch that is still running from one that finished with the item still absent;
     * an error result leaves it false.
     */
    private boolean mFetchFinished = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        mItemId = args.getString(ARGS);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a blank id only the toast shows: no loader starts and no tabs are built.
        if (StringUtils.isBlank(mItemId)) {
            Toast.makeText(mContext, R.string.unable_to_find_item, Toast.LENGTH_SHORT).show();
        } else {
            getLoaderManager().initLoader(ITEM_LOADER_ID, null, this);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops a pending title-and-tabs run once the view is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public String getViewTrackerConstant() {
        return "item";
    }

    @Override
    protected int getTabCount() {
        return 2;
    }

    @Override
    protected Fragment createTabFragment(int position) {
        Bundle args = new Bundle();
        Fragment fragment;
        // Position 1 gets the item URI and name; any other position gets the About tab with the
        // plain id.
        if (position == TAB_ACTIVITY) {
            fragment = new ActivityFeedFragment();
            args.putString(ARGS, ItemTable.buildItemUri(mItemId).toString());
            args.putString(TITLE_KEY, mItemName);
        } else {
            fragment = new ItemInfoFragment();
            args.putString(ARGS, mItemId);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected CharSequence getTabTitle(int position) {
        return getString(position == TAB_ACTIVITY ? R.string.activity : R.string.about);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(mContext, ItemTable.buildItemUri(mItemId), UtilCursor.IItemsQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            mItemName = new Item(cursor, false).getName();
            // The title and tabs are set after onLoadFinished returns, and isAdded skips them if
            // the fragment has left by then.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        setFlockActionBarTitle(mItemName != null ? mItemName : "");
                        showTabs();
                    }
                }
            });
        } else if (!mFetchedFromServer) {
            // Worked order: the first empty load starts the fetch; STATUS_FINISHED sets
            // mFetchFinished and restarts the loader. If a row is now present the tabs show; if
            // there is still none, the toast below appears. An empty load while the fetch is
            // running does nothing.
            mFetchedFromServer = true;
            fetchItem();
        } else if (mFetchFinished) {
            // the server doesn't know it either
            Toast.makeText(mContext, R.string.unable_to_find_item, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    /**
     * Fetches the item, which isn't in the local data yet, and loads it again once it is cached.
     */
    private void fetchItem() {
        // The ResultReceiver posts to mHandler, so onReceiveResult runs on the main thread.
        ServerApi.getItemById(mItemId, new ResultReceiver(mHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                // The result can arrive after the fragment is gone, and it is ignored then.
                if (!isAdded()) {
                    return;
                }
                // Only the finished and error codes are acted on; any other result code is
                // ignored.
                if (resultCode == EventDataNetworkRequestCallBack.STATUS_FINISHED) {
                    mFetchFinished = true;
                    getLoaderManager().restartLoader(ITEM_LOADER_ID, null, ItemsDetailsTabFragment.this);
                } else if (resultCode == EventDataNetworkRequestCallBack.STATUS_ERROR) {
                    Toast.makeText(mContext, R.string.unable_to_find_item, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
