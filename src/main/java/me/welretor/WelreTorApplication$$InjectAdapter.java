/*
 * Gives Dagger's object graph a way to build WelreTorApplication and fill its two injected fields,
 * the service info and the database. attach looks up a binding for each field type. After that,
 * get or injectMembers reads a value from each binding and assigns it to the matching field.
 * getDependencies reports both bindings as member-injection dependencies.
 */
package me.welretor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.db.DDSquidDatabase;

/**
 * A <code>{@link dagger.internal.Binding Binding&lt;WelreTorApplication&gt;}</code> implementation which
 * injects the WelreTorApplication class fields marked with {@literal @}{@link javax.inject.Inject
 * javax.inject.Inject} annotation.
 */
public final class WelreTorApplication$$InjectAdapter extends Binding<WelreTorApplication> implements Provider<WelreTorApplication>, MembersInjector<WelreTorApplication> {
  private Binding<ServiceInfo> mServiceInfo;
  private Binding<DDSquidDatabase> mDDSquidDatabase;

  public WelreTorApplication$$InjectAdapter() {
    // The two keys name the provided type and its members; false marks the binding as not a
    // singleton.
    super("me.welretor.WelreTorApplication", "members/me.welretor.WelreTorApplication", false, WelreTorApplication.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    // Must run before get or injectMembers, because both binding fields stay null until it does.
    mServiceInfo = (Binding<ServiceInfo>) linker.requestBinding("me.welretor.api.impl.base.ServiceInfo", WelreTorApplication.class, getClass().getClassLoader());
    mDDSquidDatabase = (Binding<DDSquidDatabase>) linker.requestBinding("me.welretor.db.DDSquidDatabase", WelreTorApplication.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both go in the members set, not getBindings, because they are field injections and the
    // constructor takes nothing.
    injectMembersBindings.add(mServiceInfo);
    injectMembersBindings.add(mDDSquidDatabase);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WelreTorApplication get() {
    // Builds the application with its no-argument constructor, then fills its fields through the
    // same path injectMembers uses.
    WelreTorApplication result = new WelreTorApplication();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(WelreTorApplication object) {
    object.mServiceInfo = mServiceInfo.get();
    object.mDDSquidDatabase = mDDSquidDatabase.get();
  }

}
