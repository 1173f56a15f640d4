/*
 * Dagger members injector for ServiceProvider. attach asks the Linker for the PollService and
 * ActivityFeedV2Service bindings, and getDependencies reports both so the graph can check them.
 * injectMembers then copies their current instances into the provider's package-private fields.
 * attach must run before injectMembers, because the binding fields stay null until then.
 */
package me.welretor.api.impl;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.api.model.v2.services.ActivityFeedV2Service;
import me.welretor.api.model.v2.services.PollService;

public final class ServiceProvider$$InjectAdapter extends Binding<ServiceProvider> implements MembersInjector<ServiceProvider> {
  private Binding<PollService> pollService;
  private Binding<ActivityFeedV2Service> activityFeedV2Service;

  /**
   * No provide key is passed, so this binding only fills the fields of instances created elsewhere
   * and never constructs a ServiceProvider itself; the false marks it as not a singleton.
   */
  public ServiceProvider$$InjectAdapter() {
    super(null, "members/me.welretor.api.impl.ServiceProvider", false, ServiceProvider.class);
  }

  @Override
  public void attach(Linker linker) {
    pollService = (Binding<PollService>) linker.requestBinding("me.welretor.api.model.v2.services.PollService", ServiceProvider.class, getClass().getClassLoader());
    activityFeedV2Service = (Binding<ActivityFeedV2Service>) linker.requestBinding("me.welretor.api.model.v2.services.ActivityFeedV2Service", ServiceProvider.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(pollService);
    injectMembersBindings.add(activityFeedV2Service);
  }

  @Override
  public void injectMembers(ServiceProvider object) {
    object.pollService = pollService.get();
    object.activityFeedV2Service = activityFeedV2Service.get();
  }
}
