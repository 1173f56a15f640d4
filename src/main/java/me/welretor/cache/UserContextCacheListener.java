/*
 * Gives implementers one callback, userContextCacheUpdated, taking no arguments and returning
 * nothing.
 */
package me.welretor.cache;

public interface UserContextCacheListener {

    void userContextCacheUpdated();
}
