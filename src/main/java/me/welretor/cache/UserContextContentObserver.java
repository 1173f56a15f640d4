/*
 * Relays each content change notification to the cache's onUpdate.
 */
package me.welretor.cache;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

public class UserContextContentObserver extends ContentObserver {

    private UserContextCache mCache;

    public UserContextContentObserver(UserContextCache cache) {
        // A main-looper Handler makes onChange run on the UI thread, whichever thread sent the
        // change.
        super(new Handler(Looper.getMainLooper()));
        mCache = cache;
    }

    @Override
    public void onChange(boolean selfChange) {
        mCache.onUpdate();
    }
}
