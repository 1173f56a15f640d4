/*
 * Caches one model through EventCache.cache on the CacheManager worker thread, passing the Context
 * that the manager set and the extra arguments.
 */
package me.welretor.cache.service;

import me.welretor.db.dao.EventCache;
import me.welretor.model.BaseModel;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class CacheCallable<T> extends BaseCacheCallable<T> {

    private static final String TAG = LogUtils.getTag(CacheCallable.class);
    protected final BaseModel baseModel;

    public CacheCallable(EventCache eventCache, BaseModel baseModel, Object... arg) {
       super(eventCache, arg);
       this.baseModel = baseModel;
    }

    @Override
    protected T cacheData() throws Exception {

        // A null model is not treated as an error: the job logs and returns, so the manager still
        // reports completion to its callback.
        if (baseModel == null) {
            DDLog.w(TAG, eventCache.type() + " is null...nothing to cache");
            return null;
        }

        eventCache.cache(context, baseModel, arg);
        return null;
    }

}
