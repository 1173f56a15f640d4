package me.welretor.db.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import me.welretor.R;
import me.welretor.api.model.v2.channels.ChannelBlockedUser;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.model.BaseModel;

/**
 * The users the current user blocked in the chat.
 */
public class ChannelBlockedUserDAO extends BaseDao {

    @Override
    public String type() {
        // The name shown in BaseDao's error message for unsupported single-model caching.
        return "ChannelBlockedUser";
    }

    /** Stores the blocked users (from the chat server) and refreshes the message lists that hide them. */
    @SuppressWarnings("unchecked")
    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... extras) throws Exception {
        // data must hold ChannelBlockedUser models; the cast is unchecked. Each blocked user
        // becomes provider operations applied in one batch.
        ArrayList<ContentProviderOperation> batch = new ArrayList<>(
                new RemoteContentHandler().parseBlockedUsers((List<ChannelBlockedUser>) data));
        ContentResolver resolver = context.getContentResolver();
        // If an operation in the batch throws, the method exits before any of the notifications
        // below are sent.
        resolver.applyBatch(context.getString(R.string.provider_authority), batch);
        resolver.notifyChange(ChannelBlockUserTable.CONTENT_URI, null);
        // The message search and channel lists also hide blocked users, so they are told to
        // reload.
        resolver.notifyChange(MessageTable.SEARCH_URI, null);
        resolver.notifyChange(MessageTable.CONTENT_URI_CHANNEL, null);
    }

    /** channel_blocked_user: every blocked user with the time of blocking. */
    protected Cursor getAllBlockedUsers(String[] projection, SQLiteDatabase db) {
        // No selection and no sort: every blocked user, in table order.
        return db.query(true, "channel_blocked_user", projection, null, null, null, null, null, null);
    }
}
