/*
 * Base for background cache jobs, holding the EventCache to write to and extra arguments for it;
 * CacheManager sets the Context before it calls cacheData.
 */
package me.welretor.cache.service;

import android.content.Context;

import me.welretor.db.dao.EventCache;

public abstract class BaseCacheCallable<T> {

    protected final EventCache eventCache;
    protected Context context;
    protected Object[] arg;

    public BaseCacheCallable(EventCache eventCache, Object... arg) {
        this.eventCache = eventCache;
        this.arg = arg;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    protected abstract T cacheData() throws Exception;
}
