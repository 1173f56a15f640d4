/*
 * Lists every collateral row for one item in a scrolling list, loaded through a cursor loader.
 * newInstance packs the item and exhibitor IDs into arguments. onAttach keeps the context,
 * onCreate reads the arguments and builds the DAO, and onActivityCreated creates the adapter and
 * starts the loader, which asks the DAO for its query. Each finished load is swapped into the
 * adapter, which binds CollateralItemRow views, and the first non-null result is reported once as
 * a view metric.
 */
package me.welretor.ui.exhibitor.collateral;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.support.SquidSupportCursorLoader;
import com.yahoo.squidb.utility.SquidCursorAdapter;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.db.dao.CollateralDao;
import me.welretor.db.spec.Collateral;
import me.welretor.ui.BaseListFragment;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * Lists the collateral of an exhibitor
 */
public class CollateralListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<SquidCursor<Collateral>> {

    public static final String ARG_ITEM_ID = "itemId";
    public static final String ARG_EXHIBITOR_UID = "exhibitorUID";

    /**
     * Set on the first non-null cursor, so later reloads do not report the view again.
     */
    private boolean hasViewBeenTracked = false;

    private String mItemId;
    private String mExhibitorUID;

    private CollateralDao mCollateralDao;

    private CollateralAdapter mAdapter;

    private Context mContext;

    public static CollateralListFragment newInstance(String itemId, String exhibitorUID) {
        CollateralListFragment fragment = new CollateralListFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ITEM_ID, itemId);
        args.putString(ARG_EXHIBITOR_UID, exhibitorUID);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public Loader<SquidCursor<Collateral>> onCreateLoader(int id, Bundle args) {
        SquidSupportCursorLoader<Collateral> collateralSquidCursorLoader = mCollateralDao.getLoaderByItemId(mItemId, mContext);
        // Watching Collateral.CONTENT_URI lets the loader deliver a fresh cursor when changes are
        // notified on that URI; each fresh cursor arrives through onLoadFinished again.
        collateralSquidCursorLoader.setNotificationUri(Collateral.CONTENT_URI);
        return collateralSquidCursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<SquidCursor<Collateral>> loader, SquidCursor<Collateral> data) {
        mAdapter.swapCursor(data);
        trackViewWithCollateralMetadata(data);
    }

    @Override
    public void onLoaderReset(Loader<SquidCursor<Collateral>> loader) {
        // Drops the adapter's reference to the old cursor, so the list stops reading from it once
        // the loader releases it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFlockActionBarTitle(R.string.collateral);

        // Must precede the DAO construction, which takes mItemId from the arguments.
        loadIntentArgs();

        mCollateralDao = new CollateralDao(mItemId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mAdapter = new CollateralAdapter(mContext, mItemId, mExhibitorUID);
        setListAdapter(mAdapter);

        // Runs after the adapter exists, since onLoadFinished swaps into mAdapter and
        // onCreateLoader uses the DAO built in onCreate.
        getLoaderManager().initLoader(0, null, this);
    }

    private void loadIntentArgs() {
        // Missing arguments or a blank exhibitor UID show an error toast and finish the activity;
        // a blank item ID is accepted.
        if (getArguments() == null || !getArguments().containsKey(ARG_EXHIBITOR_UID) || !getArguments().containsKey(ARG_ITEM_ID)) {
            Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        else {
            mItemId = getArguments().getString(ARG_ITEM_ID);
            mExhibitorUID = getArguments().getString(ARG_EXHIBITOR_UID);
            //make sure there is actually a value
            if (StringUtils.isBlank(mExhibitorUID)) {
                Toast.makeText(mContext, mContext.getString(R.string.error), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    private void trackViewWithCollateralMetadata(SquidCursor<Collateral> cursor) {
        // The flag is set before reading. If the cursor read fails or yields no rows, nothing is
        // sent and the view still counts as tracked.
        if (!hasViewBeenTracked && cursor != null) {
            hasViewBeenTracked = true;

            List<TrackerHelper.TrackedCollateral> collateralToTrack = new ArrayList<TrackerHelper.TrackedCollateral>();
            try {
                Collateral collateral = new Collateral();
                // One Collateral instance is refilled for each row. This works because each
                // TrackedCollateral is built from its getters before the next read.
                while (cursor.moveToNext()) {
                    collateral.readPropertiesFromCursor(cursor);
                    collateralToTrack.add(new TrackerHelper.TrackedCollateral(collateral.getName(), collateral.getFile(), collateral.getPreviewImageUrl(), collateral.getCollateralID()));
                }
            }
            catch (Exception e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
                return;
            }

            MetricBuilder builder = MetricBuilder.create();
            builder.setMetricType("view")
                    .setIdentifier("list");
            if (collateralToTrack.size() > 0) {
                builder.addMetadata("Collateral", collateralToTrack);
                builder.track();
            }
        }

    }

    /**
     * Being static, it holds no reference to the fragment and gets the context and IDs it needs
     * through its constructor.
     */
    private static class CollateralAdapter extends SquidCursorAdapter<Collateral> {

        private Context context;
        private String itemId;
        private String exhibitorUID;

        public CollateralAdapter(Context context, String itemId, String exhibitorId) {
            super(new Collateral());
            this.context = context;
            this.itemId = itemId;
            exhibitorUID = exhibitorId;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View row = convertView;
            // Views are only ever created here as CollateralItemRow, so the cast below also holds
            // for recycled views. setData rebinds them with the row at this position and the
            // tracker constant list.
            if (convertView == null) {
                row = new CollateralItemRow(context);
            }

            final Collateral collateral = getItem(position);
            ((CollateralItemRow) row).setData(collateral, itemId, exhibitorUID, "list");

            return row;
        }

    }
}
