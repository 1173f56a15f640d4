/*
 * Stand-in for the squidb 2.0 library (com.yahoo.squidb), which no registry serves. Written from the app's calls
 * (the pre-generated models in me.welretor.db.spec, their screens and DAOs). A support-library loader that runs a
 * Query on a SquidDatabase off the main thread, hands the SquidCursor to the LoaderManager, closes cursors it
 * replaces, and loads again when its notification URI is notified of a change.
 */
package com.yahoo.squidb.support;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

import com.yahoo.squidb.data.AbstractModel;
import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Query;

public class SquidSupportCursorLoader<T extends AbstractModel> extends AsyncTaskLoader<SquidCursor<T>> {

    private final SquidDatabase mDatabase;
    private final Class<T> mModelClass;
    private final Query mQuery;
    private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();
    private Uri mNotificationUri;
    private boolean mObserverRegistered;
    private SquidCursor<T> mCursor;

    public SquidSupportCursorLoader(Context context, SquidDatabase database, Class<T> modelClass, Query query) {
        super(context);
        mDatabase = database;
        mModelClass = modelClass;
        mQuery = query;
    }

    /** A change notified on this URI (ContentResolver.notifyChange) makes the loader load again. */
    public void setNotificationUri(Uri uri) {
        unregisterObserver();
        mNotificationUri = uri;
        if (isStarted()) {
            registerObserver();
        }
    }

    @Override
    public SquidCursor<T> loadInBackground() {
        SquidCursor<T> cursor = mDatabase.query(mModelClass, mQuery);
        if (cursor != null) {
            cursor.getCount(); // fills the cursor's window here rather than on the main thread
        }
        return cursor;
    }

    @Override
    public void deliverResult(SquidCursor<T> cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        SquidCursor<T> old = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (old != null && old != cursor && !old.isClosed()) {
            old.close();
        }
    }

    @Override
    protected void onStartLoading() {
        registerObserver();
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(SquidCursor<T> cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        unregisterObserver();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }

    private void registerObserver() {
        if (mNotificationUri != null && !mObserverRegistered) {
            getContext().getContentResolver().registerContentObserver(mNotificationUri, true, mObserver);
            mObserverRegistered = true;
        }
    }

    private void unregisterObserver() {
        if (mObserverRegistered) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserverRegistered = false;
        }
    }
}
