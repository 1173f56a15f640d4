/*
 * Hosts a session's detail screen as a swipeable set of tabs that is built once the session
 * details have loaded. onActivityCreated starts SessionDetailsLoader for the item ID from the
 * arguments and styles the host activity's tab layout. onLoadFinished then creates the page
 * fragments and sets them on the pager, wiring the activity fragment to send its loaded showups to
 * the about fragment. A page-change listener remembers the previous page. When session channels
 * are enabled, it pauses page 1 on leaving it and records a room view on entering it.
 */
package me.welretor.ui.agenda.details;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import me.welretor.R;
import me.welretor.db.tables.ItemTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.channels.SessionMessagingFragment;
import me.welretor.ui.util.UIUtils;
import me.welretor.views.CustomViewPager;

import org.apache.commons.lang3.StringUtils;

public class SessionDetailsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<SessionDetailViewModel> {

    private static final int SESSION_DETAILS_LOADER_ID = 101;

    /**
     * Kept so onDestroy can detach its listener; replaced on every successful load.
     */
    private SessionActivityFragment mSessionActivityFragment;
    private Context mContext;
    /**
     * Bound to the thread that constructs the fragment, so posted work runs on that thread.
     */
    private Handler mHandler = new Handler();
    private String mItemId;
    private SessionDetailsViewPagerAdapter mSpeakerPagerAdapter;

    private CustomViewPager mViewPager;
    TabLayout mTabLayout;

    public static SessionDetailsFragment createInstance(String itemId, String activitId) {
        SessionDetailsFragment sessionDetailFragment = new SessionDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ARGS", itemId);
        bundle.putString("activity_id", activitId);
        sessionDetailFragment.setArguments(bundle);
        return sessionDetailFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must exist; createInstance stores the item ID under "ARGS".
        mItemId = getArguments().getString("ARGS");
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.session_fragment_view, container, false);

        mViewPager= (CustomViewPager) view.findViewById(R.id.session_view_pager);

        // The title stays empty until the session name arrives in onLoadFinished.
        setFlockActionBarTitle("");

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0, matching the pager's first page before any selection.
            private int currentPosition;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(SessionDetailsViewPagerAdapter.sessionChannelEnabled()) {
                    // With channels enabled, page 1 is treated as a FragmentLifecycleListener, so
                    // leaving it tells that fragment to pause.
                    if (this.currentPosition == 1) {
                        FragmentLifecycleListener fragmentLifecycleListener = (FragmentLifecycleListener) mSpeakerPagerAdapter.getItem(currentPosition);
                        if (fragmentLifecycleListener != null) {
                            fragmentLifecycleListener.onPauseFragment();
                        }
                    }

                    // Entering page 1 casts it to SessionMessagingFragment and records a view of
                    // the session's room.
                    if(position ==1){
                        SessionMessagingFragment sessionMessagingFragment = (SessionMessagingFragment) mSpeakerPagerAdapter.getItem(position);
                        if (sessionMessagingFragment != null) {
                            sessionMessagingFragment.trackRoomViewing();
                        }
                    }
                }

                // Updated last so the next selection still sees the page being left.
                this.currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // restartLoader discards any earlier result, so the details are queried again each time
        // the activity is created.
        getLoaderManager().restartLoader(SESSION_DETAILS_LOADER_ID, null, this);

        int primaryColor = UIUtils.getPrimaryColor(mContext);
        // The tab layout belongs to the host activity, not this fragment's view, so it is looked
        // up once the activity exists.
        mTabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        mTabLayout.setBackgroundResource(R.color.background_color);
        mTabLayout.setTabTextColors(primaryColor, primaryColor);
        UIUtils.setupTabSelectorColor(mTabLayout, primaryColor);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mSessionActivityFragment != null) {
            // Detaches the about fragment so a late showup result cannot reach it after this
            // screen is destroyed.
            mSessionActivityFragment.setActivityDataLoadedListener(null);
        }
    }

    @Override
    public Loader<SessionDetailViewModel> onCreateLoader(int id, Bundle args) {
        Uri agendaDetailsUri = ItemTable.buildItemUri(mItemId);
        // The loader receives the item's content URI built from the stored ID; args are not used.
        return new SessionDetailsLoader(mContext, agendaDetailsUri);
    }

    @Override
    public void onLoadFinished(Loader<SessionDetailViewModel> loader, final SessionDetailViewModel data) {
        // A null result or NOT_FOUND leaves the screen empty, ERROR shows a toast, and any other
        // status builds the pages.
        if (data != null && data.getQueryStatus() != SessionDetailViewModel.NOT_FOUND) {
            if (data.getQueryStatus() == SessionDetailViewModel.ERROR) {
                Toast.makeText(mContext, "Unable to retrieve data for this item", Toast.LENGTH_SHORT).show();
            } else {

                // Items with a parent ID cannot be swiped between pages.
                if (StringUtils.isNotEmpty(data.getItem().getParentItemId())) {
                    mViewPager.setSwipeEnabled(false);
                }

                // Page setup runs after this callback returns, because setting an adapter commits
                // child fragment transactions, which are not allowed inside onLoadFinished.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The posted work may run after the activity has gone, so it is skipped
                        // then.
                        if(getActivity() != null && !getActivity().isFinishing()) {
                            setFlockActionBarTitle(data.getItem().getName());
                            SessionAboutFragment sessionAboutFragment = SessionAboutFragment.createInstance(data);
                            // Must be created before initializeSessionDetailsPageAdapter, which
                            // may place it in the pager.
                            mSessionActivityFragment = SessionActivityFragment.newInstance(mItemId, data.getItem().getName());
                            // Showups loaded by the activity fragment are delivered to the about
                            // fragment.
                            mSessionActivityFragment.setActivityDataLoadedListener(sessionAboutFragment);
                            initializeSessionDetailsPageAdapter(sessionAboutFragment, data);
                            mViewPager.setAdapter(mSpeakerPagerAdapter);

                            // Items with a parent item show no tabs
                            if (!StringUtils.isEmpty(data.getItem().getParentItemId())) {
                                mTabLayout.setVisibility(View.GONE);
                            } else {
                                mTabLayout.setupWithViewPager(mViewPager);
                            }
                        }
                    }
                });

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<SessionDetailViewModel> loader) {
    }

    private void initializeSessionDetailsPageAdapter(SessionAboutFragment sessionAboutFragment, SessionDetailViewModel data){
        // With channels enabled the pager gets the poll and messaging pages and no activity page;
        // otherwise it gets the activity and poll pages. In both cases hasPolls is passed to the
        // adapter.
        if(SessionDetailsViewPagerAdapter.sessionChannelEnabled()) {
            mSpeakerPagerAdapter = new SessionDetailsViewPagerAdapter(getChildFragmentManager(), sessionAboutFragment, SessionPollListFragment.createInstance(mItemId), SessionMessagingFragment.newInstance(mItemId), data.hasPolls());
        } else {
            mSpeakerPagerAdapter = new SessionDetailsViewPagerAdapter(getChildFragmentManager(), sessionAboutFragment, mSessionActivityFragment, SessionPollListFragment.createInstance(mItemId), data.hasPolls());
        }
    }
}
