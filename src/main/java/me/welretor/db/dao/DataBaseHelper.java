/*
 * Opens and builds the SQLite database behind the provider tables, shared through one lazily
 * created instance. onCreate lays out the whole schema. onUpgrade and clearDatabase both go
 * through recreate, which drops every table with dropTables and calls onCreate again inside one
 * transaction. No data is migrated: a version change or a clear leaves the same empty schema that
 * a fresh install gets.
 */
package me.welretor.db.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BoothTable;
import me.welretor.db.tables.ConnectionTable;
import me.welretor.db.tables.ExhibitorPortalMappingTable;
import me.welretor.db.tables.FileTable;
import me.welretor.db.tables.FilterReferencesTable;
import me.welretor.db.tables.FilterTable;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.GroupTable;
import me.welretor.db.tables.HashtagTable;
import me.welretor.db.tables.ItemFileTable;
import me.welretor.db.tables.ItemRatingsTable;
import me.welretor.db.tables.ItemRelationshipTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.NotificationsTable;
import me.welretor.db.tables.PhotoFeedTable;
import me.welretor.db.tables.PollTable;
import me.welretor.db.tables.ShowupTable;
import me.welretor.db.tables.SurveyListMappingTable;
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyReferenceTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.Tables;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.db.tables.UserGroupsTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.db.tables.channnel.SessionRoomMappingTable;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * The provider database: the tables of db/tables, behind DDProvider and DBLoader. One per process.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String TAG = LogUtils.getTag(DataBaseHelper.class);

    /**
     * File name in the app's private database directory; changing it opens a new, empty database
     * and leaves the old file in place.
     */
    private static final String DATABASE_NAME = "welretor.db";
    /**
     * Raising this number makes the next open call onUpgrade, which wipes every table instead of
     * migrating it.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Set once by getInstance and never cleared, so every later caller shares the same helper.
     */
    private static DataBaseHelper sInstance;

    /**
     * Synchronized so that two threads asking at the same time cannot each build a helper.
     */
    public static synchronized DataBaseHelper getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept because the singleton outlives any Activity passed
            // in; the caller's context is used only when getApplicationContext returns null.
            Context appContext = context.getApplicationContext();
            sInstance = new DataBaseHelper(appContext != null ? appContext : context);
        }
        return sInstance;
    }

    private DataBaseHelper(Context context) {
        // A null cursor factory gives the standard cursors. Nothing touches the file until the
        // first getReadableDatabase or getWritableDatabase call, which then runs onCreate or
        // onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates every table, each after the tables it references (list, user, group_app, items, surveys, room,
     * message, filter_reference), then the global search table and the triggers that fill it from user and items.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // When called from recreate, this runs inside recreate's transaction, so a failing
        // createTable also rolls back the drops and the old tables stay.
        ListTable.createTable(db);
        UserTable.createTable(db);
        GroupTable.createTable(db);
        UserGroupsTable.createTable(db);
        UserSyncTable.createTable(db);
        ConnectionTable.createTable(db);
        ItemTable.createTable(db);
        ItemRelationshipTable.createTable(db);
        ItemRatingsTable.createTable(db);
        ItemFileTable.createTable(db);
        FileTable.createTable(db);
        FilterTable.createTable(db);
        FilterReferencesTable.createTable(db);
        ExhibitorPortalMappingTable.createTable(db);
        UserExhibitorMappingTable.createTable(db);
        BoothTable.createTable(db);
        ShowupTable.createTable(db);
        SurveyTable.createTable(db);
        SurveyQuestionsTable.createTable(db);
        SurveyReferenceTable.createTable(db);
        SurveyListMappingTable.createTable(db);
        PollTable.createTable(db);
        ActivityGroupTable.createTable(db);
        ActivityTable.createTable(db);
        PhotoFeedTable.createTable(db);
        HashtagTable.createTable(db);
        NotificationsTable.createTable(db);
        BadgesTable.createTable(db);
        BeaconMessagesTable.createTable(db);
        LeadsTable.createTable(db);
        RoomTable.createTable(db);
        RoomUserTable.createTable(db);
        MessageTable.createTable(db);
        ChannelBlockUserTable.createTable(db);
        SessionRoomMappingTable.createTable(db);
        GlobalSearchFTSTable.createTable(db);
        GlobalSearchFTSTable.createGlobalSearchDataTrigger(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged before the drop, so the version jump appears in the log even if recreate fails.
        DDLog.i(TAG, "Upgrading database from " + oldVersion + " to " + newVersion);
        // Every upgrade, from any old version, ends with empty tables; there is no per-version
        // migration.
        recreate(db);
    }

    /**
     * Drops all the data of the current event (the user switched events) and leaves empty tables.
     */
    public void clearDatabase(SQLiteDatabase db) {
        DDLog.i(TAG, "Clearing database");
        // Shares recreate with onUpgrade, so a clear and an upgrade leave identical schemas.
        recreate(db);
    }

    private void recreate(SQLiteDatabase db) {
        // One transaction covers both the drop and the create: if any statement throws,
        // endTransaction rolls back and the old tables and rows remain.
        db.beginTransaction();
        try {
            dropTables(db);
            onCreate(db);
            // Marked successful only after onCreate returns, so a half-built schema is never
            // committed.
            db.setTransactionSuccessful();
        } finally {
            // In finally so the transaction is always closed, committing or rolling back, even
            // when an exception escapes.
            db.endTransaction();
        }
    }

    /**
     * Drops every table, dependants first; the triggers go with the user and items tables.
     */
    private void dropTables(SQLiteDatabase db) {
        // The exact reverse of onCreate's order; the search table goes first because onCreate
        // makes it last.
        GlobalSearchFTSTable.dropTable(db);
        SessionRoomMappingTable.dropTable(db);
        ChannelBlockUserTable.dropTable(db);
        MessageTable.dropTable(db);
        RoomUserTable.dropTable(db);
        RoomTable.dropTable(db);
        LeadsTable.dropTable(db);
        BeaconMessagesTable.dropTable(db);
        BadgesTable.dropTable(db);
        NotificationsTable.dropTable(db);
        HashtagTable.dropTable(db);
        PhotoFeedTable.dropTable(db);
        ActivityTable.dropTable(db);
        ActivityGroupTable.dropTable(db);
        PollTable.dropTable(db);
        SurveyListMappingTable.dropTable(db);
        SurveyReferenceTable.dropTable(db);
        SurveyQuestionsTable.dropTable(db);
        SurveyTable.dropTable(db);
        ShowupTable.dropTable(db);
        BoothTable.dropTable(db);
        UserExhibitorMappingTable.dropTable(db);
        ExhibitorPortalMappingTable.dropTable(db);
        FilterReferencesTable.dropTable(db);
        FilterTable.dropTable(db);
        FileTable.dropTable(db);
        ItemFileTable.dropTable(db);
        ItemRatingsTable.dropTable(db);
        ItemRelationshipTable.dropTable(db);
        ItemTable.dropTable(db);
        ConnectionTable.dropTable(db);
        UserSyncTable.dropTable(db);
        // UserGroupsTable has no dropTable
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_GROUP);
        GroupTable.dropTable(db);
        UserTable.dropTable(db);
        ListTable.dropTable(db);
    }
}
