package me.welretor.external;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * A binding represents all the fields that will be set during injection.
 */
public final class ReactSDKImpl$$InjectAdapter extends Binding<ReactSDKImpl> implements MembersInjector<ReactSDKImpl> {
  private Binding<ServiceInfo> serviceInfo;

  public ReactSDKImpl$$InjectAdapter() {
    // No provide key is given, so this binding only injects members into an existing ReactSDKImpl.
    super(null, "members/me.welretor.external.ReactSDKImpl", NOT_SINGLETON, ReactSDKImpl.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // The key must match ServiceInfo's fully qualified name exactly; renaming or moving that class
    // breaks the lookup.
    serviceInfo = (Binding<ServiceInfo>) linker.requestBinding("me.welretor.api.impl.base.ServiceInfo", ReactSDKImpl.class, getClass().getClassLoader());
  }

  /**
   * Used internally obtain dependencies.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(serviceInfo);
  }

  @Override
  public void injectMembers(ReactSDKImpl object) {
    // attach must run first; until then serviceInfo is null and this throws.
    object.serviceInfo = serviceInfo.get();
  }

}
