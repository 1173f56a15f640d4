/*
 * Registers ApiModule's five provider methods with Dagger's object graph, wrapping each in a
 * binding keyed by the fully qualified name of the type it provides. getBindings adds one adapter
 * per method to the BindingsGroup. Each adapter keeps the ApiModule instance it was given, and its
 * get() calls the matching module method. The ChannelService and WebSocketManager adapters also
 * request the ServiceInfo binding during linking, which has to happen before get(), and pass that
 * value into the module. ServiceInfo is not provided here, so the module is declared incomplete.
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
import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.api.model.v2.services.PollService;
import me.welretor.api.websocket.WebSocketManager;
import me.welretor.cache.channels.MessagingManager;

/**
 * A manifest of {@code @Provides} methods for ApiModule.
 */
public final class ApiModule$$ModuleAdapter extends ModuleAdapter<ApiModule> {
  /**
   * Each entry uses the members/ prefix, the key Dagger uses for injecting the fields of an
   * existing instance of the named class. The list matches the injects array on ApiModule and must
   * stay in step with it.
   */
  private static final String[] INJECTS = { "members/me.welretor.api.impl.ServiceProvider", "members/me.welretor.api.impl.json.JsonServiceProvider", "members/me.welretor.api.model.v2.services.channels.ChannelFetcher", "members/me.welretor.job.channels.RoomCreationJob", "members/me.welretor.job.channels.ChannelSendMessageJob", "members/me.welretor.job.channels.BlockUserJob", "members/me.welretor.ui.channels.MessageComposeLayout", "members/me.welretor.ui.channels.DirectMessagingFragment", "members/me.welretor.ui.channels.ChannelMessagingFragment", "members/me.welretor.ui.channels.MessagingActivity", "members/me.welretor.cache.channels.MessagingManager", "members/me.welretor.ui.channels.BaseChatAdapter", "members/me.welretor.job.channels.ChannelJoinJob", "members/me.welretor.ui.channels.ChannelAdapter", "members/me.welretor.ui.channels.ChannelJoinButton", "members/me.welretor.job.channels.SessionChannelCreationJob", "members/me.welretor.ui.channels.SessionMessagingFragment", "members/me.welretor.ui.channels.ChannelsRoomListFragment", };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public ApiModule$$ModuleAdapter() {
    // No overriding of other modules and no included modules. complete is false because
    // ServiceInfo comes from another module. library is true so bindings that no injected class
    // uses are not reported.
    super(ApiModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  /**
   * Called with the live ApiModule instance. Each string key must equal the return type's fully
   * qualified name, because other bindings look providers up by that key.
   */
  @Override public void getBindings(BindingsGroup map, ApiModule module) {
    map.contributeProvidesBinding("me.welretor.api.model.v2.services.PollService", new ProvidePollServiceProvidesAdapter(module));
    map.contributeProvidesBinding("me.welretor.cache.channels.MessagingManager", new ProvideMessagingManagerProvidesAdapter(module));
    map.contributeProvidesBinding("me.welretor.api.model.v2.services.ActivityFeedV2Service", new ProvideActivityFeedV2ServiceProvidesAdapter(module));
    map.contributeProvidesBinding("me.welretor.api.model.v2.services.ChannelService", new ProvideChannelServiceProvidesAdapter(module));
    // The key is WebSocketManager even though the method is named provideWebSocketService. Lookups
    // go by the type key, and the method name is only passed along to describe the binding.
    map.contributeProvidesBinding("me.welretor.api.websocket.WebSocketManager", new ProvideWebSocketServiceProvidesAdapter(module));
  }

  /**
   * Wraps providePollService, which takes no arguments, so there is nothing to attach and no
   * dependencies to report.
   */
  public static final class ProvidePollServiceProvidesAdapter extends ProvidesBinding<PollService> implements Provider<PollService> {
    private final ApiModule module;

    public ProvidePollServiceProvidesAdapter(ApiModule module) {
      // Arguments are the key, true to mark the binding singleton (matching @Singleton on the
      // module method), and the module class and method names that describe where the binding
      // comes from.
      super("me.welretor.api.model.v2.services.PollService", true, "me.welretor.module.ApiModule", "providePollService");
      this.module = module;
      setLibrary(true);
    }

    @Override public PollService get() {
      return module.providePollService();
    }
  }

  public static final class ProvideMessagingManagerProvidesAdapter extends ProvidesBinding<MessagingManager> implements Provider<MessagingManager> {
    private final ApiModule module;

    public ProvideMessagingManagerProvidesAdapter(ApiModule module) {
      super("me.welretor.cache.channels.MessagingManager", true, "me.welretor.module.ApiModule", "provideMessagingManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public MessagingManager get() {
      return module.provideMessagingManager();
    }
  }

  public static final class ProvideActivityFeedV2ServiceProvidesAdapter extends ProvidesBinding<ActivityFeedV2Service> implements Provider<ActivityFeedV2Service> {
    private final ApiModule module;

    public ProvideActivityFeedV2ServiceProvidesAdapter(ApiModule module) {
      super("me.welretor.api.model.v2.services.ActivityFeedV2Service", true, "me.welretor.module.ApiModule", "provideActivityFeedV2Service");
      this.module = module;
      setLibrary(true);
    }

    @Override public ActivityFeedV2Service get() {
      return module.provideActivityFeedV2Service();
    }
  }

  public static final class ProvideChannelServiceProvidesAdapter extends ProvidesBinding<ChannelService> implements Provider<ChannelService> {
    private final ApiModule module;
    /**
     * Set in attach and null until the linker has run, so get() depends on linking having happened
     * first.
     */
    private Binding<ServiceInfo> serviceInfo;

    public ProvideChannelServiceProvidesAdapter(ApiModule module) {
      super("me.welretor.api.model.v2.services.ChannelService", true, "me.welretor.module.ApiModule", "provideChannelService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // Looks up ServiceInfo by key on ApiModule's behalf, using this class's loader. The cast is
      // unchecked because the linker returns a wildcard-typed binding.
      serviceInfo = (Binding<ServiceInfo>) linker.requestBinding("me.welretor.api.impl.base.ServiceInfo", ApiModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting serviceInfo lets graph validation see that ChannelService needs ServiceInfo.
      // Nothing goes into injectMembersBindings because this provider injects no fields.
      getBindings.add(serviceInfo);
    }

    @Override public ChannelService get() {
      // Resolves ServiceInfo from the graph and hands it to the module. Because the binding is
      // singleton, the graph reuses the resulting ChannelService.
      return module.provideChannelService(serviceInfo.get());
    }
  }

  public static final class ProvideWebSocketServiceProvidesAdapter extends ProvidesBinding<WebSocketManager> implements Provider<WebSocketManager> {
    private final ApiModule module;
    private Binding<ServiceInfo> serviceInfo;

    public ProvideWebSocketServiceProvidesAdapter(ApiModule module) {
      super("me.welretor.api.websocket.WebSocketManager", true, "me.welretor.module.ApiModule", "provideWebSocketService");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // Same linking pattern as the ChannelService adapter: ServiceInfo is requested here and
      // later passed to provideWebSocketService.
      serviceInfo = (Binding<ServiceInfo>) linker.requestBinding("me.welretor.api.impl.base.ServiceInfo", ApiModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(serviceInfo);
    }

    @Override public WebSocketManager get() {
      // Needs a linked serviceInfo. The module then reads the websocket URL from it.
      return module.provideWebSocketService(serviceInfo.get());
    }
  }
}
