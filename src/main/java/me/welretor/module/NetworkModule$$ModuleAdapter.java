/*
 * Lets a Dagger 1 object graph use NetworkModule without reflection. The adapter lists the classes
 * the module may member-inject, and getBindings registers one provides binding per provider
 * method. Each nested binding keeps the module instance and forwards get() to the matching
 * provider method. The EventQueueManager binding must first be attached to a linker, which gives
 * it its ServiceInfo dependency, before get() can be called.
 */
package me.welretor.module;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.api.network.EventQueueManager;
import me.welretor.job.ApiJobManager;

public final class NetworkModule$$ModuleAdapter extends ModuleAdapter<NetworkModule> {
  /**
   * Each key is members/ followed by a fully qualified class name, the form Dagger 1 uses for
   * members-injection. The keys repeat the injects list on NetworkModule in the same order.
   */
  private static final String[] INJECTS = { "members/me.welretor.api.network.NetworkRequester", "members/me.welretor.api.impl.base.BaseService", "members/me.welretor.ui.activityfeed.HashtagFeedFragmentActivity", "members/me.welretor.ui.agenda.AgendaCursorAdapter", "members/me.welretor.ui.agenda.details.ContextualButtonManager", "members/me.welretor.views.activityfeed.CheckinInfoView", "members/me.welretor.ui.image.GalleryImageFragment", "members/me.welretor.ui.CheckinCommentsFragment", "members/me.welretor.ui.BaseUserListFragment", "members/me.welretor.views.activityfeed.FollowingActivityInfoView", "members/me.welretor.ui.itemlists.CUsersListFragment", "members/me.welretor.ui.itemlists.ConnectionsListFragmnet", "members/me.welretor.ui.ItemInfoFragment", "members/me.welretor.action.Reviewer", "members/me.welretor.ui.map.LocationFocusView", "members/me.welretor.ui.dialog.CommentDialogFragment", "members/me.welretor.analytics.DDTrackerService", "members/me.welretor.ui.LeaderBoardFragment", "members/me.welretor.ui.speaker.details.SpeakerDetailsFragment", "members/me.welretor.ui.user.profilev2.ProfileHeroShotView", "members/me.welretor.ui.user.profilev2.ProfileV2Fragment", "members/me.welretor.ui.cards.SatisfactionCardActivityInfoView", "members/me.welretor.ui.exhibitor.details.SendMessageFragment", "members/me.welretor.ui.exhibitor.details.ExhibitorDetailsFragment", "members/me.welretor.ui.channels.ChannelsProfileCardDialogFragment", "members/me.welretor.ui.channels.ChannelsAttendeeListFragment", "members/me.welretor.ui.exhibitor.boothstaff.BoothStaffListFragment", "members/me.welretor.ui.exhibitor.collateral.CollateralItemRow", "members/me.welretor.ui.notes.NoteCard", "members/me.welretor.ui.agenda.attendeescan.AttendeeScanActivity", "members/me.welretor.ui.channels.FollowRecommendationListAdapter", "members/me.welretor.ui.agenda.NestedAgendaAdapter", "members/me.welretor.ui.agenda.MyAgendaAdapter" };
  /**
   * Both arrays are empty, so the module has no static injections and includes no other modules.
   */
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public NetworkModule$$ModuleAdapter() {
    // The flags match the annotation: false for overrides, false for complete, and true for
    // library.
    super(NetworkModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public void getBindings(BindingsGroup map, NetworkModule module) {
    map.contributeProvidesBinding("me.welretor.job.ApiJobManager", new ProvideJobManagerProvidesAdapter(module));
    map.contributeProvidesBinding("me.welretor.api.network.EventQueueManager", new ProvideEventQueueManagerProvidesAdapter(module));
  }

  /**
   * Adapter for {@link me.welretor.module.NetworkModule#provideEventQueueManager(me.welretor.api.impl.base.ServiceInfo)}.
   */
  public static final class ProvideEventQueueManagerProvidesAdapter extends ProvidesBinding<EventQueueManager> implements Provider<EventQueueManager> {
    private final NetworkModule module;
    /**
     * Null until attach runs. Calling get() before linking therefore throws a
     * NullPointerException.
     */
    private Binding<ServiceInfo> serviceInfo;

    public ProvideEventQueueManagerProvidesAdapter(NetworkModule module) {
      // true marks the binding as a singleton, matching @Singleton on the provider method, so the
      // graph reuses the first result. The last two arguments name the module class and the
      // method.
      super("me.welretor.api.network.EventQueueManager", true, "me.welretor.module.NetworkModule", "provideEventQueueManager");
      this.module = module;
      // A library binding is not reported as unused when the graph is validated.
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // NetworkModule is incomplete, so the ServiceInfo binding can come from any other module in
      // the same graph.
      serviceInfo = (Binding<ServiceInfo>) linker.requestBinding("me.welretor.api.impl.base.ServiceInfo", NetworkModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
      // Reports ServiceInfo as a provision dependency so that graph validation can check it is
      // bound. No members-injection dependencies are added.
      get.add(serviceInfo);
    }

    @Override public EventQueueManager get() {
      // Each call reads ServiceInfo through the linked binding and then delegates. The singleton
      // flag set in the constructor is what limits the graph to one instance.
      return module.provideEventQueueManager(serviceInfo.get());
    }
  }

  /**
   * Adapter for {@link me.welretor.module.NetworkModule#provideJobManager()}.
   */
  public static final class ProvideJobManagerProvidesAdapter extends ProvidesBinding<ApiJobManager> implements Provider<ApiJobManager> {
    private final NetworkModule module;

    public ProvideJobManagerProvidesAdapter(NetworkModule module) {
      // This binding needs no attach or getDependencies override, because provideJobManager takes
      // no arguments.
      super("me.welretor.job.ApiJobManager", true, "me.welretor.module.NetworkModule", "provideJobManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public ApiJobManager get() {
      return module.provideJobManager();
    }
  }
}
