/*
 * Records which ChannelCache.ChannelCacheManagers value an update concerns; it is set only in the
 * constructor and read through getState.
 */
package me.welretor.events.channels;

import me.welretor.cache.channels.ChannelCache;

public class ChannelCacheUpdatedEvent {
    private ChannelCache.ChannelCacheManagers mManagerType;
    public ChannelCacheUpdatedEvent(ChannelCache.ChannelCacheManagers managerType) {
        this.mManagerType = managerType;
    }
    public ChannelCache.ChannelCacheManagers getState() { return this.mManagerType; }
}
