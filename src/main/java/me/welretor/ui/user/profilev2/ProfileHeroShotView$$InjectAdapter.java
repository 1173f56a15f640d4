package me.welretor.ui.user.profilev2;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.job.ApiJobManager;

/**
 * A binding representing members for {@link me.welretor.ui.user.profilev2.ProfileHeroShotView}.
 * Note that this is an adapter for an injector, not for the class itself.
 */
public final class ProfileHeroShotView$$InjectAdapter extends Binding<ProfileHeroShotView> implements MembersInjector<ProfileHeroShotView> {
  /**
   * Resolved in attach and read in injectMembers, so attach must run first.
   */
  private Binding<ApiJobManager> mApiJobManager;

  public ProfileHeroShotView$$InjectAdapter() {
    super(null, "members/me.welretor.ui.user.profilev2.ProfileHeroShotView", false, ProfileHeroShotView.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  public void attach(Linker linker) {
    // The binding is looked up by the fully qualified class name, so it must match the type's key.
    mApiJobManager = (Binding<ApiJobManager>) linker.requestBinding("me.welretor.job.ApiJobManager", ProfileHeroShotView.class, getClass().getClassLoader());
  }

  /**
   * Adds the bindings this adapter depends on to the given sets.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Recorded as a members-injection dependency, not a get dependency.
    injectMembersBindings.add(mApiJobManager);
  }

  /**
   * Injects any member fields annotated for this binding.
   */
  @Override
  public void injectMembers(ProfileHeroShotView object) {
    // The field is package-private, which lets this adapter in the same package assign it.
    object.mApiJobManager = mApiJobManager.get();
  }

}
