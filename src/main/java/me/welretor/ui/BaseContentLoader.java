package me.welretor.ui;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader that keeps its last result, hands it again on start, and loads again when the content under one of
 * its observed uris (or below them) changes.
 */
public abstract class BaseContentLoader<D> extends AsyncTaskLoader<D> {

    private D mData;
    private ForceLoadContentObserver mObserver;

    protected BaseContentLoader(Context context) {
        super(context);
    }

    /** The uris whose changes make the loader load again; null entries are left out. */
    protected abstract Uri[] getObservedUris();

    @Override
    public void deliverResult(D data) {
        // A result that arrives after reset is dropped and not kept.
        if (isReset()) {
            return;
        }
        // The result is kept even while stopped, so the next start hands it over at once.
        mData = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mData != null) {
            deliverResult(mData);
        }
        // Observers are registered once, on the first start, and removed only in onReset.
        if (mObserver == null) {
            mObserver = new ForceLoadContentObserver();
            for (Uri uri : getObservedUris()) {
                if (uri != null) {
                    // Passing true means changes to uris below the observed ones count too.
                    getContext().getContentResolver().registerContentObserver(uri, true, mObserver);
                }
            }
        }
        // A load runs when content changed while stopped or nothing is kept. A null result
        // therefore loads again on every start.
        if (takeContentChanged() || mData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mObserver != null) {
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }
        // Cleared so that a start after reset loads afresh.
        mData = null;
    }
}
