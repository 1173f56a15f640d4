/*
 * Registers CacheModule's two provider methods, for CacheManager and DDSquidDatabase, with
 * Dagger's object graph. Each adapter holds the CacheModule instance and forwards get() to the
 * matching method. Neither method needs another binding, so neither adapter overrides attach or
 * getDependencies. The module is declared incomplete and a library, leaving dependency checks to
 * the graph that includes it.
 */
package me.welretor.module;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import me.welretor.cache.service.CacheManager;
import me.welretor.db.DDSquidDatabase;

/**
 * A manifest of {@code @Provides} methods for CacheModule.
 */
public final class CacheModule$$ModuleAdapter extends ModuleAdapter<CacheModule> {
  /**
   * members/ keys for the application, job, view, fragment, fetcher and DAO classes in
   * CacheModule's injects array.
   */
  private static final String[] INJECTS = { "members/me.welretor.WelreTorApplication", "members/me.welretor.job.BookMarkerJob", "members/me.welretor.views.SocialAutoCompleteTextView", "members/me.welretor.ui.channels.ChannelsRoomListFragment", "members/me.welretor.api.model.v2.services.channels.ChannelFetcher", "members/me.welretor.db.dao.ProductDao", "members/me.welretor.db.dao.CollateralDao", "members/me.welretor.db.dao.SessionNoteDAO", "members/me.welretor.db.dao.AttendeeScanDAO", "members/me.welretor.db.dao.TargetedOfferDAO", "members/me.welretor.db.dao.MeetingDAO", };
  private static final Class<?>[] STATIC_INJECTIONS = {};
  private static final Class<?>[] INCLUDES = {};

  public CacheModule$$ModuleAdapter() {
    // complete is false because the classes in INJECTS may need bindings from other modules.
    super(CacheModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override public void getBindings(BindingsGroup map, CacheModule module) {
    map.contributeProvidesBinding("me.welretor.cache.service.CacheManager", new ProvideCacheManagerProvidesAdapter(module));
    map.contributeProvidesBinding("me.welretor.db.DDSquidDatabase", new ProvideDDSquidDatabaseProvidesAdapter(module));
  }

  public static final class ProvideDDSquidDatabaseProvidesAdapter extends ProvidesBinding<DDSquidDatabase> implements Provider<DDSquidDatabase> {
    private final CacheModule module;

    public ProvideDDSquidDatabaseProvidesAdapter(CacheModule module) {
      // true marks it singleton, so one database object is shared by every class injected with it.
      super("me.welretor.db.DDSquidDatabase", true, "me.welretor.module.CacheModule", "provideDDSquidDatabase");
      this.module = module;
      setLibrary(true);
    }

    @Override public DDSquidDatabase get() {
      return module.provideDDSquidDatabase();
    }
  }

  public static final class ProvideCacheManagerProvidesAdapter extends ProvidesBinding<CacheManager> implements Provider<CacheManager> {
    private final CacheModule module;

    public ProvideCacheManagerProvidesAdapter(CacheModule module) {
      // Same pattern: a singleton binding keyed by CacheManager's fully qualified name.
      super("me.welretor.cache.service.CacheManager", true, "me.welretor.module.CacheModule", "provideCacheManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public CacheManager get() {
      return module.provideCacheManager();
    }
  }
}
