package me.welretor.util;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.DDSquidDatabase;

/**
 * A {@code dagger.MembersInjector} implementation for {@link OldEventPlumber}.
 */
public final class OldEventPlumber$$InjectAdapter extends Binding<OldEventPlumber>
    implements MembersInjector<OldEventPlumber> {
  private Binding<CacheManager> mCacheManager;
  private Binding<EventQueueManager> mEventQueueManager;
  private Binding<DDSquidDatabase> mDDSquidDatabase;

  public OldEventPlumber$$InjectAdapter() {
    // A null provide key with a members key means this binding never builds an OldEventPlumber; it
    // only fills the fields of an instance that already exists.
    super(null, "members/me.welretor.util.OldEventPlumber", false, OldEventPlumber.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each key is a fully qualified class name, and the linker must be able to resolve it.
    // OldEventPlumber.class is passed as the type that needs it.
    mCacheManager = (Binding<CacheManager>) linker.requestBinding("me.welretor.cache.service.CacheManager", OldEventPlumber.class, getClass().getClassLoader());
    mEventQueueManager = (Binding<EventQueueManager>) linker.requestBinding("me.welretor.api.network.EventQueueManager", OldEventPlumber.class, getClass().getClassLoader());
    mDDSquidDatabase = (Binding<DDSquidDatabase>) linker.requestBinding("me.welretor.db.DDSquidDatabase", OldEventPlumber.class, getClass().getClassLoader());
  }

  /**
   * Collects the bindings needed to inject the members of this type.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mCacheManager);
    injectMembersBindings.add(mEventQueueManager);
    injectMembersBindings.add(mDDSquidDatabase);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override public void injectMembers(OldEventPlumber object) {
    // This needs attach to have run first. The fields are package-private, which lets this adapter
    // in the same package assign them directly.
    object.mCacheManager = mCacheManager.get();
    object.mEventQueueManager = mEventQueueManager.get();
    object.mDDSquidDatabase = mDDSquidDatabase.get();
  }

}
