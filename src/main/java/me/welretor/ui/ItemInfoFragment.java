/*
 * Lifecycle order drives the page: onCreate reads the item id, onCreateView hides the three cards,
 * and onActivityCreated starts the loader only for a non-blank id. Each loader result is checked
 * and handed to bind through mHandler. bind fills the about and files cards on every delivery but
 * sets up the sessions card and the survey and rating child fragments only once per view, tracked
 * by mCardsBound. onDestroyView clears mHandler so a pending bind never reaches a destroyed view.
 */
package me.welretor.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;
import me.welretor.model.ItemFile;
import me.welretor.ui.agenda.details.SessionDetailViewModel;
import me.welretor.ui.agenda.details.SessionDetailsLoader;
import me.welretor.ui.cards.AgendaCardView;
import me.welretor.ui.cards.CollapsableAboutWebCardView;
import me.welretor.ui.cards.FilesAndLinksCard;
import me.welretor.ui.cards.RatingCardFragment;
import me.welretor.ui.cards.SurveyCardFragment;

import org.apache.commons.lang3.StringUtils;

/**
 * The About page of a plain item (argument "ARGS" is the item id), the first tab of {@link ItemsDetailsTabFragment}:
 * its name, location and description, the sessions that belong to it, its files and links, and its survey and
 * rating cards. The item is read from the local data with {@link SessionDetailsLoader}.
 */
public class ItemInfoFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SessionDetailViewModel> {

    /**
     * Identifies the loader within this fragment's LoaderManager; on recreation initLoader reuses
     * the existing loader for this id.
     */
    private static final int ITEM_INFO_LOADER_ID = 143;

    private Context mContext;
    private final Handler mHandler = new Handler();
    private String mItemId;
    /**
     * Reset in onCreateView, so a recreated view gets its sessions card and child fragments set up
     * again.
     */
    private boolean mCardsBound = false;

    private CollapsableAboutWebCardView mAboutCard;
    private AgendaCardView mSessionsCard;
    private FilesAndLinksCard mFilesAndLinksCard;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mItemId = getArguments() != null ? getArguments().getString(ARGS) : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_info_fragment, container, false);
        mAboutCard = (CollapsableAboutWebCardView) view.findViewById(R.id.item_info_about_card);
        mSessionsCard = (AgendaCardView) view.findViewById(R.id.item_info_sessions_card);
        mFilesAndLinksCard = (FilesAndLinksCard) view.findViewById(R.id.item_info_links_card);
        // The cards stay hidden until data is bound, so an item that is never found leaves the
        // page empty.
        mAboutCard.setVisibility(View.GONE);
        mSessionsCard.setVisibility(View.GONE);
        mFilesAndLinksCard.setVisibility(View.GONE);
        mCardsBound = false;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With a blank id no loader starts and all cards stay hidden.
        if (StringUtils.isNotBlank(mItemId)) {
            getLoaderManager().initLoader(ITEM_INFO_LOADER_ID, null, this);
        }
    }

    @Override
    public void onDestroyView() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public Loader<SessionDetailViewModel> onCreateLoader(int id, Bundle args) {
        return new SessionDetailsLoader(mContext, ItemTable.buildItemUri(mItemId));
    }

    @Override
    public void onLoadFinished(Loader<SessionDetailViewModel> loader, final SessionDetailViewModel data) {
        if (data == null || data.getQueryStatus() == SessionDetailViewModel.NOT_FOUND) {
            // not cached yet: ItemsDetailsTabFragment fetches it and this loader sees it arrive
            return;
        }
        // A found result without an item is treated the same as the ERROR status.
        if (data.getQueryStatus() == SessionDetailViewModel.ERROR || data.getItem() == null) {
            Toast.makeText(mContext, R.string.generic_error_message, Toast.LENGTH_SHORT).show();
            return;
        }
        // fragment transactions can't run inside onLoadFinished
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The posted run happens after onLoadFinished returns, and by then the fragment
                // may be detached or its view gone.
                if (isAdded() && getView() != null) {
                    bind(data);
                }
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<SessionDetailViewModel> loader) {
    }

    private void bind(SessionDetailViewModel data) {
        Item item = data.getItem();

        mAboutCard.setTitle(item.getName());
        String location = item.getLocation();
        // For a blank location the subtitle is the empty string rather than the formatted location
        // title.
        mAboutCard.setSubTitle(StringUtils.isNotBlank(location) ? getString(R.string.location_title, location) : "");
        mAboutCard.setWebViewData(item.getDescription());
        mAboutCard.setVisibility(View.VISIBLE);

        List<ItemFile> itemFiles = data.getItemFiles();
        // A null or an empty list hides the card. A later delivery that has files calls setup
        // again.
        if (itemFiles == null || itemFiles.isEmpty()) {
            mFilesAndLinksCard.setVisibility(View.GONE);
        } else {
            mFilesAndLinksCard.setup(itemFiles, item.getId(), getViewTrackerConstant(), item.getId());
        }

        // This branch runs on the first bind per view only. Later deliveries, for example after
        // the stored item changes, refresh just the about and files cards.
        if (!mCardsBound) {
            mCardsBound = true;
            // the sessions card registers itself for bookmark changes, so it is set up once
            List<Item> sessions = data.getSessions();
            // Without sessions the card stays hidden, as onCreateView left it.
            if (sessions != null && !sessions.isEmpty()) {
                mSessionsCard.setSessions(sessions, item.getId(), getViewTrackerConstant(), false);
            }
            // Both child fragments are committed in one transaction into placeholders inside this
            // fragment's own layout.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.item_info_survey_card, SurveyCardFragment.createInstance(item.getId()))
                    .replace(R.id.item_info_rating_card, RatingCardFragment.createInstance(item.getId(), item.getName(), item.getListId()))
                    .commit();
        }
    }

    @Override
    public String getViewTrackerConstant() {
        // Same tracker constant as ItemsDetailsTabFragment; it is also passed to the files and
        // sessions cards.
        return "item";
    }

    @Override
    protected void trackFragmentView() {
        // the tabs fragment tracks the item view
    }
}
