/*
 * Dagger binding that builds WebOAuthActivity instances and fills their injected serviceInfo
 * field. attach must run first, because it resolves the ServiceInfo binding through the Linker
 * that get and injectMembers read. getDependencies reports that binding only as a
 * members-injection dependency. get calls the no-argument constructor and then delegates to
 * injectMembers.
 */
package me.welretor;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.api.impl.base.ServiceInfo;

/**
 * A <code>{@link dagger.internal.Binding Binding&lt;WebOAuthActivity&gt;}</code> implementation which
 * injects the WebOAuthActivity class fields marked with {@literal @}{@link javax.inject.Inject
 * javax.inject.Inject} annotation.
 */
public final class WebOAuthActivity$$InjectAdapter extends Binding<WebOAuthActivity> implements Provider<WebOAuthActivity>, MembersInjector<WebOAuthActivity> {
  private Binding<ServiceInfo> serviceInfo;

  public WebOAuthActivity$$InjectAdapter() {
    // Arguments are the provide key, the members key, false for a non-singleton binding, and the
    // class used as the requester.
    super("me.welretor.WebOAuthActivity", "members/me.welretor.WebOAuthActivity", false, WebOAuthActivity.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void attach(Linker linker) {
    serviceInfo = (Binding<ServiceInfo>) linker.requestBinding("me.welretor.api.impl.base.ServiceInfo", WebOAuthActivity.class, getClass().getClassLoader());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(serviceInfo);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public WebOAuthActivity get() {
    WebOAuthActivity result = new WebOAuthActivity();
    injectMembers(result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void injectMembers(WebOAuthActivity object) {
    // Fails with NullPointerException if attach has not run, since serviceInfo is still null then.
    object.serviceInfo = serviceInfo.get();
  }

}
