/*
 * Wraps AsyncQueryHandler so that query and insert results go to one callback, and takes ownership
 * of each query cursor.
 */
package me.welretor.db.dao;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Runs content-provider queries and inserts off the calling thread and hands their results to an
 * {@link AsyncQueryCallBack} on the thread that created it.
 */
public class DDAsyncQueryHandler extends AsyncQueryHandler {

    /**
     * May be null; in that case results are dropped, though query cursors are still closed.
     */
    private final AsyncQueryCallBack mCallBack;

    public DDAsyncQueryHandler(Context context, AsyncQueryCallBack callBack) {
        super(context.getContentResolver());
        mCallBack = callBack;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The cursor is closed once the callback returns, so the callback must read it there and
        // not keep it; a null cursor, or one the callback already closed, is skipped.
        try {
            if (mCallBack != null) {
                mCallBack.onQueryComplete(token, cookie, cursor);
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        if (mCallBack != null) {
            mCallBack.onInsertComplete(token, cookie, uri);
        }
    }

    public interface AsyncQueryCallBack {
        void onQueryComplete(int token, Object cookie, Cursor cursor);

        void onInsertComplete(int token, Object cookie, Uri uri);
    }
}
