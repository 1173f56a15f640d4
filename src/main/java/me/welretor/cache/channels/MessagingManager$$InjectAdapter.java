package me.welretor.cache.channels;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import me.welretor.job.ApiJobManager;

/**
 * A <a href="http://code.google.com/p/dagger/">Dagger</a> members injector
 * for {@link MessagingManager}, which has {@literal @}{@link javax.inject.Inject}
 * members.
 * <p>
 * Members injectors inject the dependencies of an existing instance.
 * <p>
 * This class is not intended for direct use by application code. Instead, use
 * the standard {@link dagger.ObjectGraph} API to prepare types for injection:
 * <pre>
 * ObjectGraph objectGraph = ObjectGraph.create(&hellip;modules);
 * objectGraph.inject(managerInstance);
 * </pre></p>
 */
public final class MessagingManager$$InjectAdapter extends Binding<MessagingManager>
        implements MembersInjector<MessagingManager> {
    private Binding<ApiJobManager> mApiJobManager;

    /**
     * Creates a new members injector adapter.
     * Intended for use by the Dagger runtime only.
     */
    public MessagingManager$$InjectAdapter() {
        // There is no provide key because MessagingManager has no injectable constructor. The
        // members key must match the class's full name, and false marks the binding as not
        // singleton.
        super(null, "members/me.welretor.cache.channels.MessagingManager", false, MessagingManager.class);
    }

    /**
     * The binding is resolved by key string, so moving ApiJobManager to another package means this
     * key must change too.
     */
    @Override public void attach(Linker linker) {
        mApiJobManager = (Binding<ApiJobManager>) linker.requestBinding(
                "me.welretor.job.ApiJobManager", MessagingManager.class,
                getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings,
                                          Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mApiJobManager);
    }

    @Override public void injectMembers(MessagingManager object) {
        // Writes the field directly, so mApiJobManager must stay non-private and in this package.
        object.mApiJobManager = mApiJobManager.get();
    }
}
