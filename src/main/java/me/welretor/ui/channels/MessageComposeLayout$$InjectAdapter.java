package me.welretor.ui.channels;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.cache.channels.MessagingManager;

/**
 * A {@code dagger.MembersInjector} implementation for {@link MessageComposeLayout}.
 *
 * <p>Note that this implementation does not support injection of inherited members.
 */
public final class MessageComposeLayout$$InjectAdapter extends Binding<MessageComposeLayout> implements MembersInjector<MessageComposeLayout> {
  private Binding<MessagingManager> mChannelCache;

  /** Constructor. */
  public MessageComposeLayout$$InjectAdapter() {
    // A null provide key makes this a members-only binding: it fills fields of an existing
    // instance and never constructs one. It is not a singleton.
    super(null, "members/me.welretor.ui.channels.MessageComposeLayout", false, MessageComposeLayout.class);
  }

  /**
   * Link fields injection type.
   */
  @Override
  public void attach(Linker linker) {
    // The key string must match the key that MessagingManager is bound under, or linking fails.
    // MessageComposeLayout is named as the class that requires it.
    mChannelCache = (Binding<MessagingManager>)linker.requestBinding("me.welretor.cache.channels.MessagingManager", MessageComposeLayout.class, getClass().getClassLoader());
  }

  /**
   * Visits all field injections.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mChannelCache);
  }

  /**
   * Injects necessary fields.
   */
  @Override
  public void injectMembers(MessageComposeLayout object) {
    // Only valid after attach(). The field is package-private, so this same-package adapter can
    // assign it directly.
    object.mChannelCache = mChannelCache.get();
  }
}
