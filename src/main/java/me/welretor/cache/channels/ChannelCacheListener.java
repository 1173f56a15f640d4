/*
 * Callback invoked when a watched table changes and its cached data should reload.
 */
package me.welretor.cache.channels;

public interface ChannelCacheListener {

    void channelCacheUpdated();
}
