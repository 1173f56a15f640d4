/*
 * Caches a list of models in one EventCache.cacheAll call on the CacheManager worker thread, using
 * the Context set by the manager and the extra arguments.
 */
package me.welretor.cache.service;

import java.util.List;

import me.welretor.db.dao.EventCache;
import me.welretor.model.BaseModel;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class ListCacheCallable<T> extends BaseCacheCallable<T> {

    private static final String TAG = LogUtils.getTag(ListCacheCallable.class);
    protected final List<? extends BaseModel> data;

    public ListCacheCallable(EventCache eventCache, List<? extends BaseModel> data, Object... arg) {
        super(eventCache, arg);
        this.data = data;
    }


    @Override
    protected T cacheData() throws Exception {
        // A null or empty list is logged and treated as done, so completion is still reported.
        if (data == null || data.isEmpty()){
            DDLog.w(TAG, eventCache.type() + " List is empty...nothing to cache");
            return null;
        }

        eventCache.cacheAll(context, data, arg);
        return null;
    }

}
