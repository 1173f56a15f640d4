/*
 * Registers AppModule's two provider methods, for UserContextCache and ServiceInfo, with Dagger's
 * object graph. Unlike the other adapters here, it names the cache, API, network and React modules
 * as includes and declares itself complete. The graph built from it must therefore resolve every
 * dependency, including the ServiceInfo that ApiModule's providers request.
 */
package me.welretor.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.cache.UserContextCache;

/**
 * A manifest of {@code @Provides} methods for AppModule.
 */
public final class AppModule$$ModuleAdapter extends ModuleAdapter<AppModule> {
  /**
   * members/ keys for the classes in AppModule's injects array.
   */
  private static final String[] INJECTS = {
      "members/me.welretor.ui.poll.PollFragment", 
      "members/me.welretor.util.OldEventPlumber", 
      "members/me.welretor.api.impl.base.ApiRequest", 
      "members/me.welretor.WebOAuthActivity", 
      "members/me.welretor.external.ReactSDKImpl", 
  };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  /**
   * Included modules are added to the graph together with this one, which lets the completeness
   * check cover all of them at once.
   */
  private static final Class<?>[] INCLUDES = {
          CacheModule.class, ApiModule.class, NetworkModule.class, ReactModule.class 
  };

  public AppModule$$ModuleAdapter() {
    // complete is true here, while the cache and API adapters declare false.
    super(AppModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, true /*library*/);
  }

  @Override public void getBindings(BindingsGroup map, AppModule module) {
    map.contributeProvidesBinding("me.welretor.cache.UserContextCache", new ProvideUserContextCacheProvidesAdapter(module));
    // This binding answers the ServiceInfo requests made by the ChannelService and
    // WebSocketManager adapters.
    map.contributeProvidesBinding("me.welretor.api.impl.base.ServiceInfo", new ProvideServiceInfoProvidesAdapter(module));
  }

  public static final class ProvideServiceInfoProvidesAdapter extends ProvidesBinding<ServiceInfo> implements Provider<ServiceInfo> {
    private final AppModule module;

    public ProvideServiceInfoProvidesAdapter(AppModule module) {
      // true marks it singleton, so the properties asset is read at most once per graph.
      super("me.welretor.api.impl.base.ServiceInfo", true, "me.welretor.module.AppModule", "provideServiceInfo");
      this.module = module;
      setLibrary(true);
    }

    @Override public ServiceInfo get() {
      return module.provideServiceInfo();
    }
  }

  public static final class ProvideUserContextCacheProvidesAdapter extends ProvidesBinding<UserContextCache> implements Provider<UserContextCache> {
    private final AppModule module;

    public ProvideUserContextCacheProvidesAdapter(AppModule module) {
      super("me.welretor.cache.UserContextCache", true, "me.welretor.module.AppModule", "provideUserContextCache");
      this.module = module;
      setLibrary(true);
    }

    @Override public UserContextCache get() {
      return module.provideUserContextCache();
    }
  }
}
