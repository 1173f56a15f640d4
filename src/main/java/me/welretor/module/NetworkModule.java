/*
 * Dagger 1 module that supplies ApiJobManager and EventQueueManager and names the classes that may
 * be member-injected through it. It is built with a Context, and both provider methods pass that
 * Context to getInstance factories. EventQueueManager also needs a ServiceInfo that this module
 * does not bind, so the module is declared incomplete.
 */
package me.welretor.module;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

import me.welretor.action.Reviewer;
import me.welretor.analytics.DDTrackerService;
import me.welretor.api.impl.base.BaseService;
import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.EventQueueManager;
import me.welretor.api.network.NetworkRequester;
import me.welretor.job.ApiJobManager;
import me.welretor.ui.BaseUserListFragment;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.ItemInfoFragment;
import me.welretor.ui.LeaderBoardFragment;
import me.welretor.ui.activityfeed.HashtagFeedFragmentActivity;
import me.welretor.ui.agenda.AgendaCursorAdapter;
import me.welretor.ui.agenda.MyAgendaAdapter;
import me.welretor.ui.agenda.NestedAgendaAdapter;
import me.welretor.ui.agenda.attendeescan.AttendeeScanActivity;
import me.welretor.ui.agenda.details.ContextualButtonManager;
import me.welretor.ui.cards.SatisfactionCardActivityInfoView;
import me.welretor.ui.channels.ChannelsAttendeeListFragment;
import me.welretor.ui.channels.ChannelsProfileCardDialogFragment;
import me.welretor.ui.channels.FollowRecommendationListAdapter;
import me.welretor.ui.dialog.CommentDialogFragment;
import me.welretor.ui.exhibitor.boothstaff.BoothStaffListFragment;
import me.welretor.ui.exhibitor.collateral.CollateralItemRow;
import me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment;
import me.welretor.ui.exhibitor.details.SendMessageFragment;
import me.welretor.ui.image.GalleryImageFragment;
import me.welretor.ui.itemlists.CUsersListFragment;
import me.welretor.ui.itemlists.ConnectionsListFragmnet;
import me.welretor.ui.map.LocationFocusView;
import me.welretor.ui.notes.NoteCard;
import me.welretor.ui.speaker.details.SpeakerDetailsFragment;
import me.welretor.ui.user.profilev2.ProfileHeroShotView;
import me.welretor.ui.user.profilev2.ProfileV2Fragment;
import me.welretor.views.activityfeed.CheckinInfoView;
import me.welretor.views.activityfeed.FollowingActivityInfoView;

/**
 * complete=false lets another module in the same graph supply ServiceInfo. library=true stops
 * unused bindings from being flagged. The adapter's INJECTS array repeats this injects list as
 * members/ keys, so any change here must also be made there.
 */
@dagger.Module(complete=false, injects = {
        NetworkRequester.class,
        BaseService.class,
        HashtagFeedFragmentActivity.class,
        AgendaCursorAdapter.class,
        ContextualButtonManager.class,
        CheckinInfoView.class,
        GalleryImageFragment.class,
        CheckinCommentsFragment.class,
        BaseUserListFragment.class,
        FollowingActivityInfoView.class,
        CUsersListFragment.class,
        ConnectionsListFragmnet.class,
        ItemInfoFragment.class,
        Reviewer.class,
        LocationFocusView.class,
        CommentDialogFragment.class,
        DDTrackerService.class,
        LeaderBoardFragment.class,
        SpeakerDetailsFragment.class,
        ProfileHeroShotView.class,
        ProfileV2Fragment.class,
        SatisfactionCardActivityInfoView.class,
        SendMessageFragment.class,
        ExhibitorDetailsFragment.class,
        ChannelsProfileCardDialogFragment.class,
        ChannelsAttendeeListFragment.class,
        BoothStaffListFragment.class,
        CollateralItemRow.class,
        NoteCard.class,
        AttendeeScanActivity.class,
        FollowRecommendationListAdapter.class,
        NestedAgendaAdapter.class,
        MyAgendaAdapter.class
},
library = true
)
public class NetworkModule {

	// Stored exactly as given and kept for as long as the module lives. Both provider methods read
	// it.
	private final Context appContext;

	public NetworkModule(Context context) {
		appContext = context;
	}

	// @Singleton makes the graph call this at most once and reuse the result at every
	// ApiJobManager injection point.
	@Provides @Singleton ApiJobManager provideJobManager()
	{
		return ApiJobManager.getInstance(appContext);
	}

    // serviceInfo comes from whichever module in the graph binds ServiceInfo. If no module binds
    // it, the graph cannot supply EventQueueManager.
    @Provides @Singleton EventQueueManager provideEventQueueManager(ServiceInfo serviceInfo){
        return EventQueueManager.getInstance(appContext, serviceInfo);
    }
}
