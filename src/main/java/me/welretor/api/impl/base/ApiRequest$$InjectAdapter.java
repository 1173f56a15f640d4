/*
 * Dagger members injector for ApiRequest. attach resolves the EventQueueManager binding through
 * the Linker, getDependencies lists it for graph checking, and injectMembers assigns its instance
 * to the request's package-private field. attach must run before injectMembers, because the
 * binding is null until then.
 */
package me.welretor.api.impl.base;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.api.network.EventQueueManager;

public final class ApiRequest$$InjectAdapter extends Binding<ApiRequest> implements MembersInjector<ApiRequest> {
  private Binding<EventQueueManager> eventQueueManager;

  public ApiRequest$$InjectAdapter() {
    super(null, "members/me.welretor.api.impl.base.ApiRequest", false, ApiRequest.class);
  }

  @Override
  public void attach(Linker linker) {
    eventQueueManager = (Binding<EventQueueManager>) linker.requestBinding("me.welretor.api.network.EventQueueManager", ApiRequest.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(eventQueueManager);
  }

  @Override
  public void injectMembers(ApiRequest object) {
    object.eventQueueManager = eventQueueManager.get();
  }
}
