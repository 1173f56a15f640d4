/*
 * Injects the two @Inject fields of BaseMessagingFragment through Dagger's linking steps. attach
 * must run first: it asks the linker for each binding by its string key. getDependencies then
 * reports those bindings as members-injection dependencies. injectMembers fills the web socket
 * manager and the messaging cache from their bindings, then hands the same object to the
 * BaseFragment members binding so the superclass fields are filled too.
 */
package me.welretor.ui.channels;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.api.websocket.WebSocketManager;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.ui.BaseFragment;

/**
 * Dagger members injector for BaseMessagingFragment
 */
public final class BaseMessagingFragment$$InjectAdapter extends Binding<BaseMessagingFragment> implements MembersInjector<BaseMessagingFragment> {
  private Binding<WebSocketManager> mWebSocketManager;
  private Binding<MessagingManager> mChannelCache;
  private Binding<BaseFragment> supertype;

  public BaseMessagingFragment$$InjectAdapter() {
    super(null, "members/me.welretor.ui.channels.BaseMessagingFragment", false, BaseMessagingFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    mWebSocketManager = (Binding<WebSocketManager>) linker.requestBinding("me.welretor.api.websocket.WebSocketManager", BaseMessagingFragment.class, getClass().getClassLoader());
    mChannelCache = (Binding<MessagingManager>) linker.requestBinding("me.welretor.cache.channels.MessagingManager", BaseMessagingFragment.class, getClass().getClassLoader());
    // The "members/" prefix asks for the binding that injects BaseFragment's own fields, not for
    // one that provides a BaseFragment instance.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/me.welretor.ui.BaseFragment", BaseMessagingFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mWebSocketManager);
    injectMembersBindings.add(mChannelCache);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(BaseMessagingFragment object) {
    object.mWebSocketManager = mWebSocketManager.get();
    object.mChannelCache = mChannelCache.get();
    // The superclass is injected after this class's two fields. If attach has not run, all three
    // bindings are still null and this method throws.
    supertype.injectMembers(object);
  }

}
