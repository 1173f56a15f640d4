package me.welretor.analytics;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.job.ApiJobManager;

/**
 * This class is automatically generated. Do not modify it. Your changes will be lost.
 */
public final class DDTrackerService$$InjectAdapter extends Binding<DDTrackerService> implements Provider<DDTrackerService>, MembersInjector<DDTrackerService> {
  /**
   * Set in attach(); injectMembers reads it, so linking must happen before any injection.
   */
  private Binding<ApiJobManager> mApiJobManager;

  public DDTrackerService$$InjectAdapter() {
    // NOT_SINGLETON: every get() builds a new DDTrackerService. The two keys are the provider key
    // and the members-injection key.
    super("me.welretor.analytics.DDTrackerService", "members/me.welretor.analytics.DDTrackerService", NOT_SINGLETON, DDTrackerService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    mApiJobManager = (Binding<ApiJobManager>) linker.requestBinding("me.welretor.job.ApiJobManager", DDTrackerService.class, getClass().getClassLoader());
  }

  /**
   * Used internally gather all dependencies of the given type. Add the
   * dependencies of any member injected values to injectMembersBindings.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Listed only as a members dependency because the field is set after construction, not passed
    // to the constructor.
    injectMembersBindings.add(mApiJobManager);
  }

  /**
   * Returns a fully injected instance of the class that this binding is for.
   * This will only be called when the binding this represents is requested
   * directly, and the dependencies are the same as returned by the dependencies method.
   */
  @Override public DDTrackerService get() {
    DDTrackerService result = new DDTrackerService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance,
   * dependencies are the same as returned by the dependencies method.
   */
  @Override public void injectMembers(DDTrackerService object) {
    // Direct field write, so DDTrackerService.mApiJobManager must stay non-private.
    object.mApiJobManager = mApiJobManager.get();
  }

}
