package me.welretor.ui.channels;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.cache.channels.MessagingManager;
import me.welretor.job.ApiJobManager;

/**
 * A {@code dagger.internal.Binding<ChannelsProfileCardDialogFragment>} implementation
 * which satisfies Dagger's infrastructure requirements including:
 *
 * Injecting optimized implementations of JSR 330-annotated types.
 * Defining which concrete type Dagger loads when unqualified types are requested.
 *
 */
public final class ChannelsProfileCardDialogFragment$$InjectAdapter extends Binding<ChannelsProfileCardDialogFragment> implements Provider<ChannelsProfileCardDialogFragment>, MembersInjector<ChannelsProfileCardDialogFragment> {
  private Binding<ApiJobManager> mApiJobManager;
  private Binding<MessagingManager> mMessagingManager;

  public ChannelsProfileCardDialogFragment$$InjectAdapter() {
    // The first key serves provided instances and the "members/" key serves field injection.
    // NOT_SINGLETON means every get() builds a new fragment.
    super("me.welretor.ui.channels.ChannelsProfileCardDialogFragment", "members/me.welretor.ui.channels.ChannelsProfileCardDialogFragment", NOT_SINGLETON, ChannelsProfileCardDialogFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class-name strings, so moving or renaming
    // ApiJobManager or MessagingManager needs these keys changed too.
    mApiJobManager = (Binding<ApiJobManager>) linker.requestBinding("me.welretor.job.ApiJobManager", ChannelsProfileCardDialogFragment.class, getClass().getClassLoader());
    mMessagingManager = (Binding<MessagingManager>) linker.requestBinding("me.welretor.cache.channels.MessagingManager", ChannelsProfileCardDialogFragment.class, getClass().getClassLoader());
  }

  /**
   * Used internally to collect dependencies at run time.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are field dependencies, not constructor ones, so they go only into
    // injectMembersBindings and getBindings stays empty.
    injectMembersBindings.add(mApiJobManager);
    injectMembersBindings.add(mMessagingManager);
  }

  /**
   * Returns a fully injected instance of this binding.
   */
  @Override
  public ChannelsProfileCardDialogFragment get() {
    ChannelsProfileCardDialogFragment result = new ChannelsProfileCardDialogFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * satisfying its dependencies.
   */
  @Override
  public void injectMembers(ChannelsProfileCardDialogFragment object) {
    // Runs after attach() has resolved both bindings. Every call asks each binding for its
    // instance again.
    object.mApiJobManager = mApiJobManager.get();
    object.mMessagingManager = mMessagingManager.get();
  }
}
