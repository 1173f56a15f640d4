/*
 * Shows the user's saved agenda under a card of recommended sessions, and lets the user export the
 * agenda to the device calendar. Two loaders feed onLoadFinished: id 131 loads the favorite item
 * ids, and RECOMMENDED_SESSIONS_LOADERS loads the ids that the recommendation callback has put
 * into mAlgorithmIdMap. When enabled, the recommendation request is sent when the activity is
 * created and again on each resume; its response rebuilds the map and restarts the recommendation
 * loader. After each agenda load, getActualAgendaItems splits the rows into sync candidates and
 * tracked ids. The sync menu item asks for calendar write permission, and both takeAction and a
 * granted onRequestPermissionsResult run MyAgendaCalendarSync on mActualAgendaItems.
 */
package me.welretor.ui.agenda;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.api.ServerApi;
import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.model.v2.recommendations.Recommendation;
import me.welretor.api.network.NetworkRequestCallBack;
import me.welretor.api.services.ResponseException;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.ui.cards.SessionRecommendationCard;
import me.welretor.ui.util.PermissionsManager;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * A fragment that displays the user's agenda
 */
public class MyAgendaListFragment extends NestedAgendaListFragment implements PermissionsManager.PermissionGrantedCallback {

    public static final String TAG = LogUtils.getTag(MyAgendaListFragment.class);
    /**
     * Request code shared by the permission prompt, takeAction and onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;


    /**
     * Maps recommended item ids that are not already favorites to their recommendation's algorithm
     * id; its keys are the ids the recommendation loader loads, and the card receives the whole
     * map.
     */
    private Map<String, Integer> mAlgorithmIdMap = new HashMap<>();
    private static final int RECOMMENDED_SESSIONS_LOADERS = 1;
    private SessionRecommendationCard mSessionRecommendationView;
    private TextView mSuggestedSessionHeader;
    private AgendaCursorAdapter mRecommendationCursorAdapter;
    /**
     * Agenda rows holding an item with a non-blank id; only these are exported, and null or empty
     * leads to the nothing_to_sync toast.
     */
    private List<AgendaViewModel> mActualAgendaItems;
    /**
     * Ids of both items and meetings on the agenda, sent with the view metric.
     */
    private List<Object> mFavoriteAgendaIds;


    /**
     * Runs the same empty check and sync as a granted onRequestPermissionsResult, because the list
     * may have been cleared by a reload since the menu tap.
     */
    @Override
    public void takeAction(int requestCode) {
        if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
            if (mActualAgendaItems != null && mActualAgendaItems.size() > 0) {
                MyAgendaCalendarSync sync = new MyAgendaCalendarSync();
                sync.execute(mActualAgendaItems);
            } else {
                Toast.makeText(getActivity(), R.string.nothing_to_sync, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void takeCancelAction(int requestCode) {
    }

    @Override
    public void loadData() {
        // Restarting instead of initializing makes each call reload from the current favorite ids;
        // nothing is loaded while the fragment is detached or its activity is finishing.
        if (isAdded() && !getActivity().isFinishing()) {
            // 131 is the agenda data loader id
            getLoaderManager().restartLoader(131, null, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The recommendation adapter is created once per fragment instance, and onStop tears it
        // down.
        mRecommendationCursorAdapter = createCursorAdapter();
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the recommendation fetch once the activity exists; onResume starts it again on
        // every resume.
        triggerDataSync();
    }

    @Override
    public Loader<List<AgendaViewModel>> onCreateLoader(int id, Bundle args) {
        // Stays null for any id other than the two handled below.
        AgendaLoader loader = null;
        if (id == 131) {
            loader = new AgendaLoader(mContext, UserContextCacheImpl.getInstance().getFavoriteItemIds(), id);
        } else if (id == RECOMMENDED_SESSIONS_LOADERS) {
            // Copies the map's keys when the loader is created, so the loader uses the ids present
            // at the moment restartLoader was called.
            List<String> itemids = new ArrayList<>();
            itemids.addAll(mAlgorithmIdMap.keySet());
            loader = new AgendaLoader(mContext, itemids, id);
        }
        return loader;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_agenda_view, container, false);
        mSessionRecommendationView = (SessionRecommendationCard) v.findViewById(R.id.session_rec_view);
        mSuggestedSessionHeader = (TextView) v.findViewById(R.id.suggested_session_header);
        mSessionRecommendationView.setCardElevation(0);
        // The parent's list view is added as the last child of this layout's root, after the
        // recommendation card and header inflated here.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout rootLayout = (LinearLayout) v.findViewById(R.id.my_agenda_root_layout);
        rootLayout.addView(view);
        // The tracking tag must be set again whenever onLoadFinished replaces the adapter.
        mAdapter.setViewTrackerConstant("bookmarks");
        return v;
    }

    @Override
    public void onLoadFinished(Loader<List<AgendaViewModel>> loader, List<AgendaViewModel> data) {
        if (UIUtils.isFragmentInValidState(this)) {
            // Recommendation results update only the card; every other load takes the agenda-list
            // path below.
            if (loader.getId() == RECOMMENDED_SESSIONS_LOADERS && isAdded()) {
                mSessionRecommendationView.setItemAlgorithmMap(mAlgorithmIdMap);
                mSessionRecommendationView.setup(data, null);
                if (data != null && data.size() > 0) {
                    // The card and header become visible only if the card reports at least three
                    // sessions after setup; for example, if the card keeps two, both stay hidden.
                    if (mSessionRecommendationView.getSessions().size() >= 3) {
                        mSuggestedSessionHeader.setVisibility(View.VISIBLE);
                        mSessionRecommendationView.setVisibility(View.VISIBLE);
                        mRecommendationCursorAdapter.notifyDataSetChanged();
                    } else {
                        mSuggestedSessionHeader.setVisibility(View.GONE);
                        mSessionRecommendationView.setVisibility(View.GONE);
                    }
                } else {
                    mSuggestedSessionHeader.setVisibility(View.GONE);
                    mSessionRecommendationView.setVisibility(View.GONE);
                }
            } else {
                if(loader instanceof AgendaLoader) {
                    AgendaLoader tempLoader = (AgendaLoader) loader;
                    mHasMicroSessions = tempLoader.isHasMicrosessions();
                    // With microsessions present, the adapter is rebuilt with that flag and the
                    // agenda divider decoration is removed, before the parent's onLoadFinished
                    // runs with the new adapter in place.
                    if (mHasMicroSessions) {
                        mAdapter = null;
                        mAdapter = new MyAgendaAdapter(mContext, getItemIsOnMyAgendaDrawable(), mHasMicroSessions, showAddToMyAgendaButton());
                        mAdapter.setViewTrackerConstant("bookmarks");
                        mRecyclerView.setAdapter(mAdapter);
                        mRecyclerView.removeItemDecoration(mDividerItemDecorationAgenda);
                    }
                }
                super.onLoadFinished(loader, data);
                // getActualAgendaItems reads mAgendaViewModels rather than data. A null or empty
                // load clears both lists, so the sync menu then shows nothing_to_sync.
                if (data != null && data.size() > 0) {
                    getActualAgendaItems();
                    trackFragmentView();
                }else{
                    mActualAgendaItems = null;
                    mFavoriteAgendaIds = null;
                }
            }
        }

    }

    @Override
    protected boolean showAddToMyAgendaButton() {
        return false;
    }

    @Override
    protected void trackFragmentView() {
        // Nothing is tracked when the agenda holds no item or meeting ids.
        if (mFavoriteAgendaIds != null && mFavoriteAgendaIds.size() > 0) {
            MetricBuilder.create()
                    .setMetricType("view")
                    .setIdentifier("bookmarks")
                    .addMetadata("Type", "agenda")
                    .addMetadata("Items", mFavoriteAgendaIds)
                    .track();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        triggerDataSync();
    }

    @Override
    public void onLoaderReset(Loader<List<AgendaViewModel>> loader) {
        super.onLoaderReset(loader);
        // Clears the recommendation adapter's cursor together with the parent's reset.
        mRecommendationCursorAdapter.swapCursor(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // Only the first grant result is checked; requestCalendarPermission puts a single
                // permission, WRITE_CALENDAR, into its map.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mActualAgendaItems != null && mActualAgendaItems.size() > 0) {
                        MyAgendaCalendarSync sync = new MyAgendaCalendarSync();
                        sync.execute(mActualAgendaItems);
                    } else {
                        Toast.makeText(getActivity(), R.string.nothing_to_sync, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    UIUtils.showSnackBar(getResources().getString(R.string.calendar_permssion_denied), getActivity());
                }
                break;
            }
            default:
                // Request codes that do not belong to the calendar flow are handed to the parent.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The instanceof test also fails for null, so it covers the null check as well.
        if (mRecommendationCursorAdapter != null && mRecommendationCursorAdapter instanceof AgendaCursorAdapter) {
            mRecommendationCursorAdapter.tearDown();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sync_calender_menu_item, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.menu_sync_calendar:
                // The menu tap only starts the permission flow; the export itself runs from
                // takeAction or onRequestPermissionsResult.
                if(mActualAgendaItems!= null && mActualAgendaItems.size()>0) {
                    requestCalendarPermission();
                }else{
                    Toast.makeText(getActivity(), R.string.nothing_to_sync, Toast.LENGTH_SHORT).show();
                }
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    private void requestCalendarPermission() {
        // Maps each permission to its user-facing label, and passes this fragment both as the
        // requester and as the granted callback.
        Map<String, String> permissionMessageMap = new HashMap<>();
        permissionMessageMap.put(Manifest.permission.WRITE_CALENDAR, getResources().getString(R.string.calendar));
        PermissionsManager.askMultiplePermissions(permissionMessageMap, this, REQUEST_CODE_ASK_PERMISSIONS, this, getActivity(), getActivity().getString(R.string.request_sync_calendar_permission));
    }

    /**
     * Receives the recommendation list from ServerApi; a no-network error goes only to the base
     * class, and a server error is logged as well.
     */
    class SessionRecommendationCallback extends NetworkRequestCallBack<List<Recommendation>> {

        @Override
        protected void handleNoNetwork(ResponseException exception) {
            super.handleNoNetwork(exception);
        }

        @Override
        protected void handleServerError(ResponseException exception) {
            super.handleServerError(exception);
            DDLog.e("MyAgendaListFragment", "Execute recommendation", exception);
        }

        @Override
        protected void handleResponse(ApiResponse<List<Recommendation>> response) {
            // A response that arrives while the fragment is invalid is logged and dropped, and the
            // loader is not restarted.
            if (!UIUtils.isFragmentInValidState(MyAgendaListFragment.this)) {
                DDLog.e("MyAgendaListFragment is in an invalid state");
            } else {
                List<Recommendation> sessionRecs = response.getValue();
                List<String> savedSessionIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
                // The map is rebuilt on every response, skipping ids already saved as favorites;
                // for example, recommendations A, B and C with B saved leave A and C.
                mAlgorithmIdMap.clear();
                for (Recommendation sessionRec : sessionRecs) {
                    String id = sessionRec.getId();
                    if(!savedSessionIds.contains(id)){
                        mAlgorithmIdMap.put(id, sessionRec.getAlgorithmId());
                    }
                }
                // Reloads the card with the ids now in the map.
                getLoaderManager().restartLoader(RECOMMENDED_SESSIONS_LOADERS, null, MyAgendaListFragment.this);
            }
        }
    }

    /**
     * Items with a non-blank id are both exported and tracked, meetings with a non-empty id are
     * only tracked, and rows with neither are dropped; for example, one item and one meeting give
     * one export entry and two tracked ids.
     */
    private void getActualAgendaItems() {
        mActualAgendaItems = new ArrayList<>();
        mFavoriteAgendaIds = new ArrayList<>();
        for (AgendaViewModel agendaViewModel : mAgendaViewModels) {
            if(agendaViewModel.getItem() != null && StringUtils.isNotBlank(agendaViewModel.getItem().getId())){
                mActualAgendaItems.add(agendaViewModel);
                mFavoriteAgendaIds.add(agendaViewModel.getItem().getId());
            } else if (agendaViewModel.getMeeting() != null && StringUtils.isNotEmpty(agendaViewModel.getMeeting().getMeetingID())) {
                mFavoriteAgendaIds.add(agendaViewModel.getMeeting().getMeetingID());
            }
        }
    }

    private void triggerDataSync() {
        // execute session recommendation sync if identity and session recommendations are enabled
        if (Utils.isIdentityServiceEnabled(getActivity()) && CloudConfigFileManager.isSettingEnabled(getActivity(),
                CloudConfigSetting.ENABLE_SESSION_RECOMMENDATION, true)) {
            // The response handler fills mAlgorithmIdMap and restarts the recommendation loader.
            ServerApi.getSessionRecommendations(new SessionRecommendationCallback());
        }

    }

    protected AgendaCursorAdapter createCursorAdapter() {
        // Called from onCreate with no cursor; showAddToMyAgendaButton returns false in this
        // class.
        return new AgendaCursorAdapter(getActivity(), null, 0, showAddToMyAgendaButton(), getItemIsOnMyAgendaDrawable());
    }
}
