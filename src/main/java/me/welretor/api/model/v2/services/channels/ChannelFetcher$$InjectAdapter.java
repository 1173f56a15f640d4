package me.welretor.api.model.v2.services.channels;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import me.welretor.api.model.v2.services.ChannelService;
import me.welretor.cache.service.CacheManager;

/**
 * A binding that provides {@code ChannelFetcher} instances and injects its
 * {@literal @}{@code Inject} annotated fields.
 */
public final class ChannelFetcher$$InjectAdapter
        extends Binding<ChannelFetcher>
        implements Provider<ChannelFetcher>, MembersInjector<ChannelFetcher> {
    /**
     * Both bindings are null until attach() runs, so injectMembers() and get() depend on the
     * linker having attached this adapter first.
     */
    private Binding<ChannelService> mChannelService;
    private Binding<CacheManager>   cacheManager;

    public ChannelFetcher$$InjectAdapter() {
        // Arguments are the provide key, the members key and singleton = false, so every get()
        // builds a new ChannelFetcher.
        super("me.welretor.api.model.v2.services.channels.ChannelFetcher",
              "members/me.welretor.api.model.v2.services.channels.ChannelFetcher", false,
              ChannelFetcher.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override public void attach(Linker linker) {
        // Bindings are looked up by fully qualified class name strings. Renaming or moving
        // ChannelService or CacheManager requires changing these keys. ChannelFetcher.class is
        // recorded as the class requesting them.
        mChannelService = (Binding<ChannelService>) linker.requestBinding(
                "me.welretor.api.model.v2.services.ChannelService", ChannelFetcher.class,
                getClass().getClassLoader());
        cacheManager = (Binding<CacheManager>) linker.requestBinding("me.welretor.cache.service.CacheManager",
                ChannelFetcher.class, getClass().getClassLoader());
    }

    /**
     * Used internally obtain dependency information, such as for cyclical
     * graph detection.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings,
                                          Set<Binding<?>> injectMembersBindings) {
        // Both go into the members set because they are field injections; the no-arg constructor
        // needs nothing.
        injectMembersBindings.add(mChannelService);
        injectMembersBindings.add(cacheManager);
    }

    /**
     * Injects any {@literal @}{@code Inject} annotated fields in the given instance,
     * satisfying the dependencies of all injected fields. Note that this method
     * <strong>does not</strong> inject constructors or methods annotated with
     * {@literal @}{@code Inject}.
     */
    @Override public void injectMembers(ChannelFetcher object) {
        // Writes the fields directly, so they must stay non-private and ChannelFetcher must stay
        // in this package.
        object.mChannelService = mChannelService.get();
        object.cacheManager = cacheManager.get();

    }

    @Override public ChannelFetcher get() {
        // The ChannelFetcher constructor already injects itself from the object graph, so
        // injectMembers here assigns the same fields again.
        ChannelFetcher result = new ChannelFetcher();
        injectMembers(result);
        return result;
    }
}
