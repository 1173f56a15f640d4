/*
 * Runs cache jobs one at a time on a single background thread and reports each outcome to an
 * optional callback. addTask gives the job the application Context and then queues it.
 * cancelAllTask shuts the executor down, and the next addTask starts a fresh one.
 */
package me.welretor.cache.service;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

public class CacheManager {

    private static final String TAG = LogUtils.getTag(CacheManager.class);

    ExecutorService executorService;
    Context mContext;

    public CacheManager(Context context){
        executorService = Executors.newSingleThreadExecutor();
        // Keeping the application Context means queued jobs hold no reference to the caller's
        // Activity.
        mContext = context.getApplicationContext();
    }

    public void addTask(final BaseCacheCallable<?> baseCacheCallable, final CacheCompleteCallback cacheCompleteCallback){
        baseCacheCallable.setContext(mContext);

        // After cancelAllTask the old executor refuses new work, so a replacement is created here.
        if(executorService.isShutdown()){
            executorService = Executors.newSingleThreadExecutor();
        }

        executorService.submit(new Callable<Void>() {
            @Override
            public Void call() {
                // If the worker thread is already interrupted, the job is skipped and neither
                // callback fires.
                if(!Thread.currentThread().isInterrupted()){

                    try {
                        baseCacheCallable.cacheData();

                        if (cacheCompleteCallback != null)
                            cacheCompleteCallback.onCacheComplete();

                    } catch (Exception e) {
                        if (cacheCompleteCallback != null)
                            cacheCompleteCallback.onCacheError(e);
                    }

                }else{
                    DDLog.w(TAG, "task interrupted cancelling..");
                }
                return null;
            }
        });
    }

    public void cancelAllTask(){
        executorService.shutdownNow().size();
    }

    public interface CacheCompleteCallback {
        public void onCacheComplete();
        public void onCacheError(Exception e);
    }
}
