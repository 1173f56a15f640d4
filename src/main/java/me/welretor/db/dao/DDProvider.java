/*
 * Routes content URIs under one authority to the app's SQLite database. On first use, initialize
 * builds a static UriMatcher from the authority string resource. query, getType, insert, update
 * and delete then switch on the integer match code. Each branch either hands the request to a
 * per-table DAO object or runs SQL directly on the DataBaseHelper singleton obtained in onCreate.
 * Most writes call notifyChange on the request URI, so cursors registered through
 * setNotificationUri in query learn that their data moved. applyBatch runs a list of operations,
 * which call back into these same methods, inside one transaction; the Joins strings and the two
 * ContentValues helpers supply shared SQL fragments and row shapes.
 */
package me.welretor.db.dao;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.db.tables.ActivityGroupTable;
import me.welretor.db.tables.ActivityTable;
import me.welretor.db.tables.BadgesTable;
import me.welretor.db.tables.BeaconMessagesTable;
import me.welretor.db.tables.BoothTable;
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
import me.welretor.db.tables.SurveyQuestionsTable;
import me.welretor.db.tables.SurveyTable;
import me.welretor.db.tables.UserExhibitorMappingTable;
import me.welretor.db.tables.UserGroupsTable;
import me.welretor.db.tables.UserSyncTable;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.db.tables.channnel.RoomUserTable;
import me.welretor.db.tables.channnel.SessionRoomMappingTable;
import me.welretor.model.Lead;
import me.welretor.model.ListSortOrder;
import me.welretor.model.activityfeed.ActivityType;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

/**
 * The lint suppression silences the check that the provider is declared in the manifest. The match
 * codes, the Joins fragments and the EventUpdater URIs are public static members, so they can be
 * read without a provider instance.
 */
@SuppressLint("Registered")
public class DDProvider extends ContentProvider {

    /**
     * Log tag used only by applyBatch when an operation in a batch throws.
     */
    private static final String TAG = "BusinessProvider";

    private static final boolean DEBUG = false;

    // @formatter:off

    public static final int USER = 200;
    /**
     * Match codes returned by sUriMatcher.match. Each must stay distinct, because query, getType,
     * insert, update and delete all switch on them. They are grouped roughly by hundreds per table
     * family: users and groups in the 200s, items, lists and filters in the 100s, surveys in the
     * 400s, rooms and messages in the 1900s.
     */
    public static final int USER_SEARCH = 201;
    public static final int USER_ID = 202;
    public static final int GROUPS = 203;
    public static final int USER_GROUPS = 204;
    public static final int USER_IN_GROUPS = 205;
    public static final int SEARCH_BY_ITEM_IDS = 206;
    public static final int USER_FOLLOWED_BY = 208;
    public static final int USER_FOLLOWING = 209;
    public static final int GROUPS_NOT_HARDCODED = 210;
    public static final int USER_IDS = 211;
    public static final int GROUPS_NO_YOUR_MATCHES = 213;
    public static final int GROUPS_BY_ID = 214;
    public static final int USER_SYNC = 215;
    public static final int USER_SYNC_BY_TYPE_AND_MAPPING = 216;
    public static final int USER_BASIC_SEARCH = 217;
    public static final int USER_MENTION = 218;
    public static final int USER_INTEREST = 219;
    public static final int USER_EXHIBITOR_MAPPING = 220;
    public static final int BOOTH_STAFF_BY_ITEM_ID = 221;
    public static final int BOOTH_STAFF_IDS_BY_ITEM_ID = 222;

    /**
     * ITEM is registered for both the bare item path and item/<id>. An insert on the bare path and
     * a delete on item/<id> therefore share this one code; the delete reads the id from the last
     * segment.
     */
    public static final int ITEM = 101;
    public static final int ITEM_LIST = 100;

    public static final int ITEM_FILE = 1200;
    public static final int ITEM_FILE_ID = 1201;
    public static final int ITEM_FILE_ITEM_ID = 1202;
    public static final int ITEM_FILE_DOWNLOAD_ID = 1203;
    /**
     * Private because it is only matched for queries here: item_file/notdownload/all returns rows
     * that have no download id and a downloaded flag of 0.
     */
    private static final int ITEM_FILE_LIST_NOT_DOWNLOADED = 1204;

    public static final int FILE = 1300;
    public static final int FILE_ID = 1301;
    public static final int FILE_LIST_ID = 1302;
    public static final int FILE_DOWNLOAD_ID = 1303;
    /**
     * Same idea as the item_file variant, for the file table: file/notdownload/all selects rows
     * with a null file_download_id and file_is_downloaded = 0.
     */
    private static final int FILE_LIST_NOT_DOWNLOADED = 1304;

    public static final int BUSINESS_SEARCH = 103;

    public static final int LIST = 102;
    public static final int TOPIC_BY_SUBJECT = 105;
    public static final int TOPIC_SEARCH = 106;
    public static final int ITEM_RATINGS = 107;
    public static final int AGENDA_LIST_ITEMS = 110;
    public static final int ITEM_RATINGS_FOR_ITEM = 113;
    public static final int ITEM_LIST_TYPE = 130;
    public static final int ITEM_IDS = 131;
    public static final int AGENDA_ITEM_IDS = 132;
    public static final int FILTER_GROUP_LIST_ID = 133;
    public static final int ITEM_COUNT_FILTER_GROUP_ID = 134;
    public static final int ITEM_BY_FILTER_ID = 135;
    public static final int ITEM_BY_FILTER_ID_SEARCH = 136;
    public static final int ITEM_COUNT_FILTER_GROUP_ID_SEARCH = 137;
    public static final int LIST_TYPE = 138;

    /**
     * Only getType and delete handle this code; a delete on item_ratings/<ratingId> removes the
     * row whose rating_id matches the last segment.
     */
    private static final int ITEM_RATINGS_ID = 139;
    public static final int FILTER_BY_ITEM_ID = 140;
    public static final int EXHBITOR_PORTAL_MAPPING = 141;
    public static final int ITEM_EXHIBITOR = 142;
    public static final int MICRO_SESSIONS_BY_LIST_ID = 143;
    public static final int HAS_MICROSESSIONS = 144;
    public static final int MICRO_SESSIONS_BY_ITEM_IDS = 145;
    public static final int AGENDA_ITEM_PARENT = 146;
    public static final int FAVORITE_AGENDA_DAYS = 147;
    public static final int FILTER_GROUP_BY_ID = 148;
    public static final int HAS_MICROSESSIONS_ALL_AGENDAS = 149;
    public static final int AGENDA_DAYS_IDS = 150;
    public static final int AGENDA_ITEMS_LOCATION = 151;
    public static final int EXHIBITOR_ITEM_LOCATION = 152;

    public static final int SURVEYS = 400;
    public static final int SURVEYS_GLOBAL = 401;
    public static final int SURVEY_QUESTIONS = 402;
    public static final int SURVEY_QUESTIONS_FOR_SURVEY_ID = 403;
    public static final int SURVEYS_FOR_ITEM_ID = 404;
    public static final int SURVEY_QUESTION_ID = 405;
    public static final int SURVEY_FOR_ID = 406;
    public static final int SURVEY_LIST = 407;
    public static final int SURVEY_REFERENCE = 408;
    public static final int SURVEY_REFERENCE_FOR_SURVEY = 409;
    public static final int SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS = 410;
    public static final int SURVEY_LIST_MAPPING = 411;
    public static final int SURVEY_REFERENCE_FOR_MAPPING = 412;
    public static final int SURVEY_LIST_MAPPING_FOR_ID = 413;

    /**
     * Lead routes: bare lead for whole-table reads and writes, lead/<id> and lead/temp/<id> for
     * one lead, and lead/all_expect_unsynced for the filtered list that LeadDAO builds with the
     * Context.
     */
    public static final int LEADS = 1000;
    public static final int LEADS_FOR_ID = 1001;
    public static final int LEADS_FOR_TEMP_ID = 1002;
    public static final int LEADS_EXCEPT_EX_USER_UNSYNCED = 1003;

    public static final int BUSINESS_COMPLETE = 115;

    public static final int BUSINESS_FAVORITES_WITH_TIMING = 116;

    public static final int ITEM_RELATIONSHIP = 1100;
    public static final int ITEM_RELATIONSHIP_ID = 1101;
    public static final int ITEM_RELATIONSHIP_SOURCE_ID = 1102;
    public static final int ITEM_RELATIONSHIP_TARGET_ID = 1103;

    public static final int SHOWUPS = 600;
    public static final int SHOWUPS_FOR_USER = 601;
    public static final int SHOWUPS_FOR_ITEM = 602;

    public static final int FILTER = 120;
    public static final int FILTER_BY_FILTER_ID = 119;

    public static final int LIST_BY_LIST_ID = 118;
    public static final int AGENDA_DAYS = 123;
    public static final int AGENDA_FILTER_STATUS = 124;
    public static final int FILTER_REFERENCE = 121;
    public static final int FILTER_REFERENCE_BY_LIST_ID = 125;
    public static final int NOTIFICATION_COUNT = 128;
    public static final int NOTIFICATION_BY_ID = 129;
    public static final int NOTIFICATION = 127;

    public static final int SEARCH_SUGGEST = 800;
    /**
     * EVENT_CHANGED returns no data; it has side effects. A query on it closes the database, and a
     * delete on it clears the database through the helper.
     */
    public static final int EVENT_CHANGED = 801;
    public static final int GLOBAL_SEARCH = 803;

    public static final int ACTIVITY_FEED_ITEMS = 500;
    public static final int ACTIVITY_FEED_ITEMS_FOR_GROUPS = 504;
    public static final int ACTIVITY_FEED_ITEM_ID = 501;
    public static final int ACTIVITY_GROUP = 502;
    public static final int ACTIVITY_GROUP_ID = 503;
    public static final int ACTIVITY_GROUP_FOR_GROUPING_ID = 506;

    public static final int USER_FOR_ROOM = 1903;

    public static final int BEACON_MESSAGES = 1700;
    public static final int BEACON_MESSAGES_FOR_ID = 1701;
    public static final int BEACON_MESSAGES_FOR_BEACON_ID = 1702;
    public static final int BEACON_MESSAGES_DISTINCT_UUID = 1703;
    public static final int BEACON_MESSAGES_UPDATE_HAS_SEEN = 1704;

    public static final int POLL_ID = 1500;
    public static final int POLL_ITEM_ID = 1501;
    public static final int POLL_GLOBAL = 1502;
    public static final int POLL = 1503;

    public static final int GLOBAL_LEADERBOARD = 298;
    public static final int LEADERBOARD_FOR_GROUP = 299;

    public static final int BOOTH_ID = 1400;
    public static final int BOOTH_LEVEL_ID = 1401;
    public static final int BOOTH_ALL = 1402;
    public static final int BOOTH_SEARCH = 1405;
    public static final int BOOTH_BY_ITEM_ID = 1404;

    public static final int PHOTO_FEED = 2002;
    public static final int PHOTO_FEED_ACTIVITY_ID = 2001;

    public static final int COLLATERAL_ID = 2100;
    public static final int COLLATERAL_EXHIBITOR_UID = 2101;

    public static final int HASHTAG = 1601;
    public static final int HASHTAG_SEARCH = 1600;

    public static final int MESSAGE = 1950;
    public static final int MESSAGE_FOR_ROOMID_INDEX = 1951;
    public static final int MESSAGE_FOR_ROOM_ID = 1953;
    public static final int MESSAGE_SEARCH = 1952;
    public static final int LATEST_MESSAGE_FOR_ROOM = 1954;
    public static final int MESSAGES_FOR_CHANNEL = 1955;
    public static final int CHANNEL_BLOCKED_USER = 1956;
    public static final int SEARCH_CHANNEL_USER = 1957;
    public static final int SESSION_ROOM_MAPPING_FOR_ITEMID = 1958;
    public static final int SESSION_ROOM_MAPPING = 1959;

    public static final int ROOM = 1900;
    public static final int ROOM_ID = 1901;
    public static final int ROOM_USER = 1902;
    public static final int ROOM_USER_USERID = 1904;
    public static final int ROOM_FOR_TYPE = 1905;
    public static final int TOPIC_UNREAD_MESSAGE_COUNT_FOR_ROOMID = 1906;
    public static final int UPDATE_ROOM_COUNT = 1907;
    public static final int TOPIC_UNREAD_MESSAGE_COUNT = 1908;

    public static final int BADGES = 1801;
    public static final int BADGES_ID = 1800;

    /**
     * Generic escape hatch: query passes the caller's projection, selection, arguments and sort
     * order unchanged to ReactDAO.
     */
    public static final int REACT_QUERY_LOCAL = 9999;

    // @formatter:on

    private static final String PATH_EVENT_UPDATION = "event_changed";
    private static final String PATH_GLOBAL = "global";

    /**
     * Authority text read from R.string.provider_authority. It stays null until initialize runs,
     * and a null value makes initialize rebuild both it and the matcher.
     */
    private String contentAuthority;
    /**
     * Static, so every instance in the process shares one matcher. It is built lazily by
     * initialize, not in a static initializer, because the authority comes from application
     * resources.
     */
    private static UriMatcher sUriMatcher;

    /**
     * Set once in onCreate. Every CRUD method opens its readable or writable database through this
     * helper, and the EVENT_CHANGED routes close or clear it.
     */
    private DataBaseHelper mOpenHelper;

    // @formatter:off
    public interface Joins {
        /**
         * FROM-clause fragments pasted into raw SQL or given to SQLiteQueryBuilder.setTables. A
         * LEFT OUTER join keeps the left-hand row and fills the right-hand columns with null when
         * nothing matches; an INNER join drops such rows. A join onto a table with several
         * matching rows repeats the left row once per match, which is why most queries built from
         * these select distinct.
         */
        String ITEMS_JOIN_LIST = "items LEFT OUTER JOIN list ON items.list_id = list.list_id";

        String USER_JOIN_USER_GROUPS = "user LEFT OUTER JOIN user_group ON user.user_id = user_group.group_user_id";

        String GROUP_JOIN_USER_GROUPS = "group_app LEFT OUTER JOIN user_group ON group_app.group_id = user_group.group_id";

        String SURVEYS_JOIN = "surveys INNER JOIN survey_questions ON surveys.survey_id = survey_questions.survey_id";

        /**
         * Each rating row is widened with its author's user columns and the rated item's columns.
         * Either side is null when the user or the item row is absent.
         */
        String ITEM_RATINGS_JOIN_USER_JOIN_BUSINESS = "item_ratings LEFT OUTER JOIN user ON item_ratings.user_id = user.user_id LEFT OUTER JOIN items ON item_ratings.item_id = items.id";

        String ITEM_JOINS_BOOTHS = "items LEFT OUTER JOIN booth ON  items.booth_identifier = booth.booth_name";

        String ITEM_JOINS_EXHIBITOR_PORTAL_MAPPING = "items LEFT OUTER JOIN exhibitor_portal_mapping ON  items.id = exhibitor_portal_mapping.item_id";

        /**
         * Starts from booth, so a booth with no item still yields a row. The item's list is then
         * attached through items.list_id, and is null for such booths.
         */
        String ITEM_JOINS_BOOTHS_LIST = "booth LEFT OUTER JOIN items ON  items.booth_identifier = booth.booth_name LEFT JOIN list ON list.list_id  = items.list_id";

        String ITEMS_JOIN_FILTER_REFERENCES = "items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id";

        String FILTER_JOIN_FILTER_REFERENCES = "filter LEFT OUTER JOIN filter_reference ON  filter.filter_id = filter_reference.filter_id";

        /**
         * An item with several filter_reference rows yields one result row per referenced filter.
         * Items with no reference give one row with null filter columns.
         */
        String ITEMS_JOIN_FILTER_REFERENCES_JOINS_FILTER = "items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";

        String ITEMS_JOIN_LIST_FILTER_REFERENCES_JOINS_FILTER = "items LEFT OUTER JOIN list ON items.list_id = list.list_id LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";

        String SURVEYS_REFERENCES_JOIN = "surveys LEFT OUTER JOIN survey_reference ON survey_reference.survey_id = surveys.survey_id";

        String ACTIVITY_JOIN_USER = "activity LEFT OUTER JOIN user ON activity.source_user_id = user.user_id";

        String ROOM_JOINS_MESSAGE = "room LEFT JOIN message ON room.room_id = message.room_id";

        /**
         * Joins each room to every message, every room member and the block entry of each
         * message's author. One room can therefore produce messages times members rows before any
         * grouping the caller adds.
         */
        String ROOM_JOINS_MESSAGE_JOINS_MESSAGE_STATE = "room LEFT OUTER JOIN message ON room.room_id = message.room_id LEFT JOIN room_user ON room.room_id = room_user.room_id LEFT OUTER JOIN user ON room_user.user_id = user.user_id LEFT OUTER JOIN channel_blocked_user ON message.user_id = channel_blocked_user.user_id";

        String ROOM_JOINS_ROOM_USER = "room LEFT JOIN room_user ON room.room_id = room_user.room_id";

        String NOTIFICATION_JOINS_USER = "notifications LEFT OUTER JOIN user ON notifications.notification_source_id = user.user_id";

        /**
         * Joined on source_item_id, so the item columns describe the source side of each
         * relationship. The INNER join drops relationships whose source item is not stored.
         */
        String ITEM_RELATIONSHIP_JOINS_ITEMS_SOURCE_ID = "item_relationship INNER JOIN items ON item_relationship.source_item_id = items.id";

        /**
         * Joined on target_item_id, so the item columns describe the target side. Relationships
         * whose target item is missing are dropped.
         */
        String ITEM_RELATIONSHIP_JOINS_ITEMS_TARGET_ID = "item_relationship INNER JOIN items ON item_relationship.target_item_id = items.id";

        /**
         * Each full-text row is widened with the user named by global_search_user_id and the item
         * named by global_search_item_id. Either side is null when the search row carries no match
         * for it.
         */
        String GLOBAL_SEARCH_JOIN_ITEMS_JOINS_USER = "global_search_table LEFT  JOIN user ON global_search_table.global_search_user_id = user.user_id LEFT  JOIN items ON items.id = global_search_item_id";

        String USER_JOINS_CHANNEL_BLOCKED_USER = "user LEFT OUTER JOIN channel_blocked_user ON user.user_id = channel_blocked_user.user_id";

        /**
         * A message whose author has a channel_blocked_user row carries a non-null
         * channel_blocked_user.user_id. Authors without such a row give null there.
         */
        String MESSAGE_JOINS_BLOCKED_USER = "message LEFT OUTER JOIN channel_blocked_user ON message.user_id = channel_blocked_user.user_id";

        String MESSAGE_JOINS_USER_JOINS_BLOCKED_USER = "message LEFT OUTER JOIN user ON message.user_id = user.user_id LEFT OUTER JOIN channel_blocked_user ON message.user_id = channel_blocked_user.user_id";

        String USER_EXHIBITOR_MAPPING_JOINS_USER = "user LEFT OUTER JOIN user_exhibitor_mapping ON user.user_id = user_exhibitor_mapping.user_id";

        /**
         * Pairs each user with the connection rows where that user is following_user_id. The
         * following variant below pairs on connection_user_id instead.
         */
        String USER_JOINS_CONNECIONS_FOLLOWED_BY = "user LEFT OUTER JOIN connection ON user.user_id = connection.following_user_id";

        String USER_JOINS_CONNECIONS_FOLLOWING = "user LEFT OUTER JOIN connection ON user.user_id = connection.connection_user_id";

        String BOOTHS_JOINS_ITEM = "booth LEFT OUTER JOIN items ON  items.booth_identifier = booth.booth_name";
    }

    // @formatter:on

    private static UriMatcher buildUriMatcher(String content_authority) {
        // NO_MATCH becomes the root code, so the bare authority and any unregistered path return
        // -1. Each CRUD switch then sends them to its default branch.
        final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

        matcher.addURI(content_authority, "item/agenda/days/ids/*", AGENDA_DAYS_IDS);
        matcher.addURI(content_authority, "item/agenda/days/*", AGENDA_DAYS);
        matcher.addURI(content_authority, "item/agenda/filter/*", AGENDA_FILTER_STATUS);
        matcher.addURI(content_authority, "item/agenda/ids/days", FAVORITE_AGENDA_DAYS);
        matcher.addURI(content_authority, "item/agenda/parent_id/*", AGENDA_ITEM_PARENT);
        matcher.addURI(content_authority, "item/agenda/booth/*", AGENDA_ITEMS_LOCATION);
        matcher.addURI(content_authority, "item/agenda/*", AGENDA_LIST_ITEMS);
        matcher.addURI(content_authority, "item/exhibitor/booth/*", EXHIBITOR_ITEM_LOCATION);

        matcher.addURI(content_authority, "item/favorites/item_timing", BUSINESS_FAVORITES_WITH_TIMING);
        matcher.addURI(content_authority, "item/list/*", ITEM_LIST);
        matcher.addURI(content_authority, "item/complete/*", BUSINESS_COMPLETE);
        matcher.addURI(content_authority, "item/listtype/*", ITEM_LIST_TYPE);
        matcher.addURI(content_authority, "item/ids/*", ITEM_IDS);
        matcher.addURI(content_authority, "item/agenda/ids/*", AGENDA_ITEM_IDS);
        matcher.addURI(content_authority, "item/agenda/*", AGENDA_LIST_ITEMS);
        matcher.addURI(content_authority, "item/list/*/search/*", BUSINESS_SEARCH);
        matcher.addURI(content_authority, "item/exhibitor/*", ITEM_EXHIBITOR);
        matcher.addURI(content_authority, "item", ITEM);
        matcher.addURI(content_authority, "item/filter/*", ITEM_BY_FILTER_ID);
        matcher.addURI(content_authority, "item/micro_sessions/list/*", MICRO_SESSIONS_BY_LIST_ID);
        matcher.addURI(content_authority, "item/micro_sessions/ids/*", MICRO_SESSIONS_BY_ITEM_IDS);
        matcher.addURI(content_authority, "item/has_micro_sessions/*", HAS_MICROSESSIONS);
        // The same prefix with and without a trailing segment. item/has_micro_sessions/<id> gives
        // HAS_MICROSESSIONS, and the bare form checks across all agenda lists.
        matcher.addURI(content_authority, "item/has_micro_sessions", HAS_MICROSESSIONS_ALL_AGENDAS);
        matcher.addURI(content_authority, "item/filter/*/search/*", ITEM_BY_FILTER_ID_SEARCH);
        // Catch-all for any other single segment under item. It is registered after every literal
        // second segment (agenda, list, ids, filter and the rest), so those words keep their own
        // codes.
        matcher.addURI(content_authority, "item/*", ITEM);

        matcher.addURI(content_authority, "list/subject/*/search/*", TOPIC_SEARCH);
        matcher.addURI(content_authority, "list/subject/*", TOPIC_BY_SUBJECT);
        matcher.addURI(content_authority, "list/listtype/*", LIST_TYPE);
        // list/<id> and bare list both accept inserts into list. A delete on list/<id> removes the
        // row whose list_id equals the last segment.
        matcher.addURI(content_authority, "list/*", LIST_BY_LIST_ID);
        matcher.addURI(content_authority, "list", LIST);

        matcher.addURI(content_authority, "user/mention", USER_MENTION);
        matcher.addURI(content_authority, "user/ids/*", USER_IDS);
        matcher.addURI(content_authority, "user/search/*", USER_SEARCH);
        matcher.addURI(content_authority, "user/group/*", USER_IN_GROUPS);
        matcher.addURI(content_authority, "item/ids/*/search/*", SEARCH_BY_ITEM_IDS);
        matcher.addURI(content_authority, "user/followed_by/*", USER_FOLLOWED_BY);
        matcher.addURI(content_authority, "user/following/*", USER_FOLLOWING);
        matcher.addURI(content_authority, "user/*", USER_ID);
        matcher.addURI(content_authority, "user", USER);

        matcher.addURI(content_authority, "user_sync", USER_SYNC);
        // Path segment 2 holds the type and the last segment holds the mapping id. The delete
        // branch for this code reads them in that order.
        matcher.addURI(content_authority, "user_sync/type/*/mappingId/*", USER_SYNC_BY_TYPE_AND_MAPPING);

        matcher.addURI(content_authority, "leaderboard/group/*", LEADERBOARD_FOR_GROUP);
        matcher.addURI(content_authority, "leaderboard", GLOBAL_LEADERBOARD);

        matcher.addURI(content_authority, "activity_group/user/*", ACTIVITY_GROUP_FOR_GROUPING_ID);
        matcher.addURI(content_authority, "activity_group/*", ACTIVITY_GROUP_ID);
        matcher.addURI(content_authority, "activity_group", ACTIVITY_GROUP);

        matcher.addURI(content_authority, "activity/activity_group/*", ACTIVITY_FEED_ITEMS_FOR_GROUPS);
        matcher.addURI(content_authority, "activity/*", ACTIVITY_FEED_ITEM_ID);
        matcher.addURI(content_authority, "activity", ACTIVITY_FEED_ITEMS);

        matcher.addURI(content_authority, "group", GROUPS);
        matcher.addURI(content_authority, "group/not_hardcoded", GROUPS_NOT_HARDCODED);
        matcher.addURI(content_authority, "group/no_your_matches", GROUPS_NO_YOUR_MATCHES);
        matcher.addURI(content_authority, "group/user/*", USER_INTEREST);
        matcher.addURI(content_authority, "user_exhibitor_mapping", USER_EXHIBITOR_MAPPING);
        // user_exhibitor_mapping/item/<itemId>/users and .../user_ids differ only in their final
        // literal. Query hands each full URI to UserDAO, which builds the staff rows or only the
        // staff ids.
        matcher.addURI(content_authority, "user_exhibitor_mapping/item/*/users", BOOTH_STAFF_BY_ITEM_ID);
        matcher.addURI(content_authority, "user_exhibitor_mapping/item/*/user_ids", BOOTH_STAFF_IDS_BY_ITEM_ID);
        matcher.addURI(content_authority, "group/*", GROUPS_BY_ID);
        matcher.addURI(content_authority, "user_group", USER_GROUPS);
        matcher.addURI(content_authority, "search_suggest_query", SEARCH_SUGGEST);

        matcher.addURI(content_authority, "item_ratings/item/*", ITEM_RATINGS_FOR_ITEM);
        matcher.addURI(content_authority, "item_ratings/*", ITEM_RATINGS_ID);
        matcher.addURI(content_authority, "item_ratings", ITEM_RATINGS);

        matcher.addURI(content_authority, "survey_reference/survey_id/*", SURVEY_REFERENCE_FOR_SURVEY);
        matcher.addURI(content_authority, "survey_reference/mapping_id/*", SURVEY_REFERENCE_FOR_MAPPING);
        matcher.addURI(content_authority, "survey_reference", SURVEY_REFERENCE);

        matcher.addURI(content_authority, "surveys/global", SURVEYS_GLOBAL);
        matcher.addURI(content_authority, "surveys/item/*/ids/*", SURVEY_LIST);
        matcher.addURI(content_authority, "surveys/*", SURVEY_FOR_ID);
        matcher.addURI(content_authority, "surveys/item/*", SURVEYS_FOR_ITEM_ID);
        matcher.addURI(content_authority, "surveys", SURVEYS);

        matcher.addURI(content_authority, "survey_questions/survey/*", SURVEY_QUESTIONS_FOR_SURVEY_ID);
        matcher.addURI(content_authority, "survey_questions", SURVEY_QUESTIONS);
        matcher.addURI(content_authority, "survey_questions/update_completed_surveys", SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS);
        matcher.addURI(content_authority, "survey_questions/*", SURVEY_QUESTION_ID);

        matcher.addURI(content_authority, "survey_list_mapping", SURVEY_LIST_MAPPING);
        matcher.addURI(content_authority, "survey_list_mapping/mapping_id/*", SURVEY_LIST_MAPPING_FOR_ID);

        matcher.addURI(content_authority, "event_changed", EVENT_CHANGED);

        matcher.addURI(content_authority, "lead/temp/*", LEADS_FOR_TEMP_ID);
        matcher.addURI(content_authority, "lead/all_expect_unsynced", LEADS_EXCEPT_EX_USER_UNSYNCED);
        matcher.addURI(content_authority, "lead/*", LEADS_FOR_ID);

        matcher.addURI(content_authority, "filter/list/*", FILTER);
        matcher.addURI(content_authority, "filter/item/*", FILTER_BY_ITEM_ID);
        matcher.addURI(content_authority, "filter/filter_group/*", FILTER_GROUP_BY_ID);
        matcher.addURI(content_authority, "exhibitor_portal_mapping", EXHBITOR_PORTAL_MAPPING);
        matcher.addURI(content_authority, "filter_reference/list/*", FILTER_REFERENCE_BY_LIST_ID);
        matcher.addURI(content_authority, "filter_reference", FILTER_REFERENCE);
        matcher.addURI(content_authority, "filter/filter_item_count/*", ITEM_COUNT_FILTER_GROUP_ID);
        matcher.addURI(content_authority, "filter/filter_item_count/*/search/*", ITEM_COUNT_FILTER_GROUP_ID_SEARCH);
        matcher.addURI(content_authority, "filter/*", FILTER_BY_FILTER_ID);

        matcher.addURI(content_authority, "lead", LEADS);
        matcher.addURI(content_authority, "notification/count", NOTIFICATION_COUNT);
        matcher.addURI(content_authority, "notification/*", NOTIFICATION_BY_ID);
        matcher.addURI(content_authority, "notification", NOTIFICATION);

        matcher.addURI(content_authority, "item_relationship/source/*", ITEM_RELATIONSHIP_SOURCE_ID);
        matcher.addURI(content_authority, "item_relationship/target/*", ITEM_RELATIONSHIP_TARGET_ID);
        matcher.addURI(content_authority, "item_relationship", ITEM_RELATIONSHIP);
        matcher.addURI(content_authority, "item_relationship/*", ITEM_RELATIONSHIP_ID);

        matcher.addURI(content_authority, "showup/item/*", SHOWUPS_FOR_ITEM);
        matcher.addURI(content_authority, "showup/user/*", SHOWUPS_FOR_USER);
        matcher.addURI(content_authority, "showup", SHOWUPS);

        matcher.addURI(content_authority, "item_file/item/*", ITEM_FILE_ITEM_ID);
        matcher.addURI(content_authority, "item_file/download/*", ITEM_FILE_DOWNLOAD_ID);
        matcher.addURI(content_authority, "item_file/notdownload/all", ITEM_FILE_LIST_NOT_DOWNLOADED);
        matcher.addURI(content_authority, "item_file/*", ITEM_FILE_ID);
        matcher.addURI(content_authority, "item_file", ITEM_FILE);

        matcher.addURI(content_authority, "file/list/*", FILE_LIST_ID);
        matcher.addURI(content_authority, "file/download/*", FILE_DOWNLOAD_ID);
        matcher.addURI(content_authority, "file/notdownload/all", FILE_LIST_NOT_DOWNLOADED);
        matcher.addURI(content_authority, "file/*", FILE_ID);
        matcher.addURI(content_authority, "file", FILE);

        matcher.addURI(content_authority, "booth/all", BOOTH_ALL);
        matcher.addURI(content_authority, "booth/level/*", BOOTH_LEVEL_ID);
        matcher.addURI(content_authority, "booth/search/*", BOOTH_SEARCH);
        matcher.addURI(content_authority, "booth/item/*", BOOTH_BY_ITEM_ID);
        matcher.addURI(content_authority, "booth/*", BOOTH_ID);

        matcher.addURI(content_authority, "poll/item/*", POLL_ITEM_ID);
        matcher.addURI(content_authority, "poll/global", POLL_GLOBAL);
        matcher.addURI(content_authority, "poll/*", POLL_ID);
        matcher.addURI(content_authority, "poll", POLL);

        matcher.addURI(content_authority, "hashtag/search/*", HASHTAG_SEARCH);
        matcher.addURI(content_authority, "hashtag", HASHTAG);

        matcher.addURI(content_authority, "beacon_messages/update_beacons", BEACON_MESSAGES_UPDATE_HAS_SEEN);
        matcher.addURI(content_authority, "beacon_messages/beacon_id/*", BEACON_MESSAGES_FOR_BEACON_ID);
        matcher.addURI(content_authority, "beacon_messages/beacon_id", BEACON_MESSAGES_DISTINCT_UUID);
        matcher.addURI(content_authority, "beacon_messages/*", BEACON_MESSAGES_FOR_ID);
        matcher.addURI(content_authority, "beacon_messages", BEACON_MESSAGES);

        matcher.addURI(content_authority, "room", ROOM);
        matcher.addURI(content_authority, "room/type/*", ROOM_FOR_TYPE);
        matcher.addURI(content_authority, "room_user", ROOM_USER);
        matcher.addURI(content_authority, "room/topic_channel_unread_message", TOPIC_UNREAD_MESSAGE_COUNT);
        matcher.addURI(content_authority, "room/topic_channel_unread_message/room_id/*", TOPIC_UNREAD_MESSAGE_COUNT_FOR_ROOMID);
        matcher.addURI(content_authority, "room/update_count/room_id/*/count/*", UPDATE_ROOM_COUNT);

        matcher.addURI(content_authority, "room/*", ROOM_ID);
        matcher.addURI(content_authority, "room_user/room_id/*", USER_FOR_ROOM);
        matcher.addURI(content_authority, "room_user/user_id/*", ROOM_USER_USERID);

        matcher.addURI(content_authority, "message", MESSAGE);
        // message/room_id/<roomId>/message_index/<index> and message/room_id/<roomId> share a
        // node. The two extra segments select MESSAGE_FOR_ROOMID_INDEX.
        matcher.addURI(content_authority, "message/room_id/*/message_index/*", MESSAGE_FOR_ROOMID_INDEX);
        matcher.addURI(content_authority, "message/room_id/*", MESSAGE_FOR_ROOM_ID);
        matcher.addURI(content_authority, "message/latest/room_id/*", LATEST_MESSAGE_FOR_ROOM);
        matcher.addURI(content_authority, "message/search", MESSAGE_SEARCH);
        matcher.addURI(content_authority, "message/channel", MESSAGES_FOR_CHANNEL);

        matcher.addURI(content_authority, "channel_blocked_user", CHANNEL_BLOCKED_USER);
        matcher.addURI(content_authority, "channel_blocked_user/user_id/*", SEARCH_CHANNEL_USER);

        matcher.addURI(content_authority, "session_channel_room/item/*", SESSION_ROOM_MAPPING_FOR_ITEMID);
        matcher.addURI(content_authority, "session_channel_room", SESSION_ROOM_MAPPING);

        // The search text travels as the last path segment. The GLOBAL_SEARCH query branch reads
        // it from there and turns it into a prefix full-text match.
        matcher.addURI(content_authority, "global_search/*", GLOBAL_SEARCH);

        matcher.addURI(content_authority, "badge", BADGES);
        matcher.addURI(content_authority, "badge/*", BADGES_ID);

        matcher.addURI(content_authority, "photo_feed", PHOTO_FEED);
        matcher.addURI(content_authority, "photo_feed/*", PHOTO_FEED_ACTIVITY_ID);

        matcher.addURI(content_authority, "collateral/exhibitor/*", COLLATERAL_EXHIBITOR_UID);
        matcher.addURI(content_authority, "collateral/*", COLLATERAL_ID);

        matcher.addURI(content_authority, "react_query_local", REACT_QUERY_LOCAL);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // onCreate only fetches the helper singleton. The matcher is built lazily by initialize on
        // the first CRUD call, and returning true reports a successful start.
        Context context = getContext();
        mOpenHelper = DataBaseHelper.getInstance(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // initialize must run before sUriMatcher.match, because in a fresh process the static
        // matcher is still null.
        initialize();
        // One readable handle serves every branch. DAO objects are created per call and receive it
        // either as a constructor argument (ListDAO, SurveyDAO, ConnectionDAO) or as a method
        // parameter.
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor queryCursor = null;
        int match = sUriMatcher.match(uri);

        switch (match) {

            case ITEM:
                // Item routes pass the whole URI to ItemDAO along with the projection and, for
                // list-shaped results, the sort order. Ids, list ids and search terms therefore
                // travel in the path.
                queryCursor = new ItemDAO().getItemById(uri, projection, db);
                break;
            case ITEM_LIST:
                queryCursor = new ItemDAO().getItemByListId(uri, projection, sortOrder, db);
                break;
            case BUSINESS_SEARCH:
                queryCursor = new ItemDAO().searchBusiness(uri, projection, sortOrder, db);
                break;
            case SEARCH_BY_ITEM_IDS:
                queryCursor = new ItemDAO().searchFromItemIdList(uri, projection, sortOrder, db);
                break;
            case ITEM_LIST_TYPE:
                queryCursor = new ItemDAO().getItemListType(uri, db);
                break;
            case ITEM_IDS:
                queryCursor = new ItemDAO().getMultipleItemByIds(uri, projection, sortOrder, db);
                break;
            case AGENDA_ITEM_IDS:
                queryCursor = new ItemDAO().getMultipleAgendaByIds(uri, projection, sortOrder, db);
                break;
            case AGENDA_LIST_ITEMS:
                queryCursor = new ItemDAO().getAgendaByTopicId(uri, projection, db);
                break;
            case AGENDA_FILTER_STATUS:
                queryCursor = new ItemDAO().getAgendaFilterStatus(uri, projection, db);
                break;
            case AGENDA_DAYS_IDS:
                queryCursor = new ItemDAO().getAgendaDaysForItemIds(uri, db);
                break;
            case AGENDA_DAYS:
                queryCursor = new ItemDAO().getAgendaDays(uri, db);
                break;
            case EXHIBITOR_ITEM_LOCATION:
                queryCursor = new ItemDAO().getExhibitorByLocationName(uri, projection, db);
                break;
            case ITEM_BY_FILTER_ID:
                queryCursor = new ItemDAO().getItemsByFilterId(uri, projection, sortOrder, db);
                break;
            case ITEM_BY_FILTER_ID_SEARCH:
                queryCursor = new ItemDAO().searchItemByFilterId(uri, projection, sortOrder, db);
                break;
            case AGENDA_ITEMS_LOCATION:
                queryCursor = new ItemDAO().getAgendaByLocationName(uri, projection, db);
                break;
            case BUSINESS_COMPLETE:
                queryCursor = new ItemDAO().getCompleteItem(uri, projection, db);
                break;
            case BUSINESS_FAVORITES_WITH_TIMING:
                queryCursor = new ItemDAO().getAllAgendaFavorites(projection, sortOrder, db);
                break;
            case ITEM_EXHIBITOR:
                queryCursor = new ItemDAO().getExhibitorItemById(uri, projection, db);
                break;
            case MICRO_SESSIONS_BY_LIST_ID:
                queryCursor = new ItemDAO().getMicroSessionCount(uri, projection, db);
                break;
            case HAS_MICROSESSIONS:
                queryCursor = new ItemDAO().hasMicroSessions(uri, db);
                break;
            case HAS_MICROSESSIONS_ALL_AGENDAS:
                queryCursor = new ItemDAO().hasMicroSessionsInAllLists(db);
                break;
            case MICRO_SESSIONS_BY_ITEM_IDS:
                queryCursor = new ItemDAO().getMicroSessionCountByItemIds(uri, projection, db);
                break;
            case AGENDA_ITEM_PARENT:
                queryCursor = new ItemDAO().getAgendaChildSessions(uri, projection, sortOrder, db);
                break;
            case FAVORITE_AGENDA_DAYS:
                queryCursor = new ItemDAO().getAgendaDaysByFav(uri, db);
                break;
            case ITEM_RATINGS:
                // Ratings for every item, or for the item named in item_ratings/item/<itemId>,
                // both read through ItemRatingsDAO.
                queryCursor = new ItemRatingsDAO().getItemRatings(projection, sortOrder, db);
                break;
            case ITEM_RATINGS_FOR_ITEM:
                queryCursor = new ItemRatingsDAO().getItemRatingsForItem(uri, projection, sortOrder, db);
                break;
            case TOPIC_BY_SUBJECT:
                queryCursor = new ListDAO(db).getListBySubjectId(uri, projection, sortOrder);
                break;
            case TOPIC_SEARCH:
                queryCursor = new ListDAO(db).searchListBySubjectId(uri, projection, sortOrder);
                break;
            case LIST_TYPE:
                queryCursor = new ListDAO(db).getListType(uri);
                break;
            case FILTER:
                queryCursor = new FilterDAO().getFilterByListId(uri, projection, sortOrder, db);
                // The filter cursor is also pointed at FilterTable.CONTENT_URI, the table-wide
                // filter URI.
                queryCursor.setNotificationUri(getContext().getContentResolver(), FilterTable.CONTENT_URI);
                break;
            case FILTER_GROUP_BY_ID:
                queryCursor = new FilterDAO().getFilterGroupByGroupId(uri, projection, db);
                break;
            case ITEM_COUNT_FILTER_GROUP_ID:
                queryCursor = new FilterDAO().getItemCountByFilterGroupId(uri, projection, db, sortOrder);
                break;
            case ITEM_COUNT_FILTER_GROUP_ID_SEARCH:
                queryCursor = new FilterDAO().getItemCountByGroupIdSearch(uri, projection, sortOrder, db);
                break;
            case FILTER_BY_ITEM_ID:
                queryCursor = new FilterDAO().getExhibitorCategoryByItemId(uri, projection, sortOrder, db);
                break;
            case LEADS:
                // Only the plain LEADS route forwards the caller's selection. The unsynced variant
                // passes the Context to LeadDAO instead of a selection.
                queryCursor = new LeadDAO().getLeads(projection, sortOrder, selection, db);
                break;
            case LEADS_EXCEPT_EX_USER_UNSYNCED:
                queryCursor = new LeadDAO().getLeadsExceptExUserUnsynced(getContext(), projection, sortOrder, db);
                break;
            case LEADS_FOR_ID:
                queryCursor = new LeadDAO().getLeadForId(uri, projection, sortOrder, db);
                break;
            case LEADS_FOR_TEMP_ID:
                queryCursor = new LeadDAO().getLeadForTempId(uri, projection, sortOrder, db);
                break;
            case SURVEYS_FOR_ITEM_ID:
                queryCursor = new SurveyDAO(db).getSurveysForItemId(uri, projection, sortOrder);
                break;
            case SURVEYS:
            case SURVEYS_GLOBAL:
                queryCursor = new SurveyDAO(db).getGlobalSurveys(projection, sortOrder);
                break;
            case SURVEY_QUESTIONS:
                String columnsList = getColumsfromProj(projection);
                // sortOrder is appended after ORDER BY as is, so callers must pass a non-empty
                // sort clause. The same holds for every raw query below that ends in order by +
                // sortOrder.
                String sQuery = "SELECT distinct " + columnsList + " FROM survey_questions ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(sQuery, null);
                break;
            case SURVEY_QUESTIONS_FOR_SURVEY_ID:
                columnsList = getColumsfromProj(projection);
                // For survey_questions/survey/<id> the segments are [survey_questions, survey,
                // <id>], so index 2 is the survey id; it is bound as the only argument.
                String surveyId = uri.getPathSegments().get(2);
                String whereClause = "survey_questions.survey_id = ?";
                String query = "SELECT distinct " + columnsList + " FROM survey_questions WHERE " + whereClause + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(query, new String[] {surveyId});
                break;
            case SURVEY_FOR_ID:
                queryCursor = new SurveyDAO(db).getSurveyById(uri, projection);
                break;
            case SURVEY_LIST:
                queryCursor = new SurveyDAO(db).getSurveyBySurveyAndItemId(uri, projection, sortOrder);
                break;
            case SURVEY_REFERENCE:
                queryCursor = new SurveyDAO(db).getSurveyReference(projection);
                break;
            case ITEM_RELATIONSHIP_SOURCE_ID:
                String columns = getColumsfromProj(projection);
                // Relationships whose source_item_id matches the last segment are joined to items
                // on target_item_id. Each row therefore carries the columns of the related target
                // item.
                String sourceId = uri.getLastPathSegment();
                String selectiontag = "source_item_id = ?";
                String query2 = "Select distinct " + columns + " from " + Joins.ITEM_RELATIONSHIP_JOINS_ITEMS_TARGET_ID + " where " + selectiontag;
                queryCursor = db.rawQuery(query2, new String[] {sourceId});
                break;
            case ITEM_RELATIONSHIP_TARGET_ID:
                String columns1 = getColumsfromProj(projection);
                String targetId = uri.getLastPathSegment();
                // Rows are joined on source_item_id, so they describe the items that point at this
                // target. The optional TYPE query parameter narrows the result by
                // item_relationship_type: .../target/42?TYPE=2 binds {"42", "2"}, while a blank or
                // absent TYPE binds only {"42"}.
                String relationshipType = uri.getQueryParameter("TYPE");
                String selectiontag1 = "target_item_id = ?";
                String[] targetArgs = new String[] {targetId};
                if (StringUtils.isNotBlank(relationshipType)) {
                    selectiontag1 += "  and  item_relationship_type = ?";
                    targetArgs = new String[] {targetId, relationshipType};
                }
                String query3 = "Select distinct " + columns1 + " from " + Joins.ITEM_RELATIONSHIP_JOINS_ITEMS_SOURCE_ID + " where " + selectiontag1;
                queryCursor = db.rawQuery(query3, targetArgs);
                break;
            case SHOWUPS:
                String columns2 = getColumsfromProj(projection);
                String sShowUpsQuery = "SELECT distinct " + columns2 + " FROM showups order by " + sortOrder;
                queryCursor = db.rawQuery(sShowUpsQuery, null);
                break;
            case SHOWUPS_FOR_USER:
                // showup/user/<userId> and showup/item/<sessionId> filter the same table on
                // user_id or session_id. The id is bound from the last segment.
                String user_id = uri.getLastPathSegment();
                String columns3 = getColumsfromProj(projection);
                sShowUpsQuery = "SELECT distinct " + columns3 + " FROM showups WHERE user_id = ? order by " + sortOrder;
                queryCursor = db.rawQuery(sShowUpsQuery, new String[] {user_id});
                break;
            case SHOWUPS_FOR_ITEM:
                String session_id = uri.getLastPathSegment();
                String columns4 = getColumsfromProj(projection);
                sShowUpsQuery = "SELECT distinct " + columns4 + " FROM showups WHERE session_id = ? order by " + sortOrder;
                queryCursor = db.rawQuery(sShowUpsQuery, new String[] {session_id});
                break;
            case NOTIFICATION_COUNT:
                // projection[0] only names the alias for the COUNT(*) column, so the projection
                // must hold at least one entry. Rows with a non-zero notification_is_hidden are
                // left out of the count.
                String columName = projection[0];
                String notificationHiddenSelect = "notification_is_hidden = 0 ";
                String countQuery = "Select COUNT(*)" + " as " + columName + "  from notifications where " + notificationHiddenSelect;
                queryCursor = db.rawQuery(countQuery, null);
                queryCursor.setNotificationUri(getContext().getContentResolver(), NotificationsTable.COUNT_CONTENT_URI);
                break;
            case SEARCH_SUGGEST:
                // Returns before the notification step at the end, so no cursor exists to observe.
                return null;
            case EVENT_CHANGED:
                // Closes this handle and the helper, then returns null. A later
                // getReadableDatabase or getWritableDatabase on the helper opens the database
                // again.
                db.close();
                mOpenHelper.close();
                return null;
            case ACTIVITY_FEED_ITEMS:
                columnsList = getColumsfromProj(projection);
                // Keeps activities whose joined source user has is_complete = 0, plus every
                // activity of the listed types. An activity with no matching user has a null
                // is_complete, so it survives only through its type. Types are compared by
                // ordinal, so reordering or inserting constants in ActivityType changes which
                // stored rows match.
                sQuery = "SELECT distinct " + columnsList + " FROM " + Joins.ACTIVITY_JOIN_USER
                        + " WHERE user.is_complete = 0 OR activity.type = " + ActivityType.PROMOTED_POST.ordinal()
                        + " OR activity.type = " + ActivityType.POLL.ordinal()
                        + " OR activity.type = " + ActivityType.UPCOMING_SESSIONS.ordinal()
                        + " OR activity.type = " + ActivityType.SURVEYS_TO_COMPLETE.ordinal()
                        + " OR activity.type = " + ActivityType.RATINGS_TO_COMPLETE.ordinal()
                        + " OR activity.type = " + ActivityType.SATISFACTION.ordinal()
                        + " OR activity.type = " + ActivityType.TARGETED_OFFER.ordinal()
                        + " order by " + sortOrder;
                queryCursor = db.rawQuery(sQuery, null);
                break;
            case TOPIC_UNREAD_MESSAGE_COUNT:
                queryCursor = new RoomDAO().getTopicChannelUnreadMessageCount(db, projection);
                break;
            case TOPIC_UNREAD_MESSAGE_COUNT_FOR_ROOMID:
                queryCursor = new RoomDAO().getTopicUnreadMessageCountByRoomId(uri, db, projection);
                break;
            case GLOBAL_LEADERBOARD:
                queryCursor = new UserDAO().getGlobalLeaderBoard(projection, sortOrder, db);
                break;
            case LEADERBOARD_FOR_GROUP:
                queryCursor = new UserDAO().getLeaderBoardForGroup(uri, projection, sortOrder, db);
                break;
            case USER_FOR_ROOM:
                queryCursor = new RoomDAO().getUsersForRoomId(uri, projection, sortOrder, db);
                break;
            case ACTIVITY_FEED_ITEM_ID:
                // The last segment is bound as activity_id. No ORDER BY is added, because at most
                // the rows for one activity are expected.
                String queryForActivityId = "activity_id =?";
                columnsList = getColumsfromProj(projection);
                sQuery = "SELECT distinct " + columnsList + " FROM " + Joins.ACTIVITY_JOIN_USER + " where " + queryForActivityId;
                queryCursor = db.rawQuery(sQuery, new String[] {uri.getLastPathSegment()});
                break;
            case ACTIVITY_FEED_ITEMS_FOR_GROUPS:
                columnsList = getColumsfromProj(projection);
                sQuery = "SELECT distinct " + columnsList + " FROM " + Joins.ACTIVITY_JOIN_USER + " where activity_group_id = ? order by " + sortOrder;
                queryCursor = db.rawQuery(sQuery, new String[] {uri.getLastPathSegment()});
                break;
            case ACTIVITY_GROUP_FOR_GROUPING_ID:
                columnsList = getColumsfromProj(projection);
                String groupingId = uri.getLastPathSegment();
                String group = "grouping_id = ?";
                sQuery = "SELECT distinct " + columnsList + " FROM activity_group WHERE " + group + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(sQuery, new String[] {groupingId});
                break;
            case ACTIVITY_GROUP:
                String activityGroupingId = "grouping_id = ?";
                // Returns only groups whose grouping_id is 0, and ignores the caller's selection.
                // Groups with another grouping id are read through
                // activity_group/user/<groupingId>.
                queryCursor = db.query(true, "activity_group", projection, activityGroupingId, new String[] {"0"}, null, null, sortOrder, null);
                break;
            case GROUPS_NOT_HARDCODED:
                queryCursor = new GroupDAO().getGroupsNotHardCoded(projection, sortOrder, db);
                break;
            case GROUPS:
                queryCursor = new GroupDAO().getGroups(projection, sortOrder, db);
                break;
            case GROUPS_NO_YOUR_MATCHES:
                queryCursor = new GroupDAO().getGroupsNOYourMatches(projection, sortOrder, db);
                break;
            case NOTIFICATION:
                String notiColumns = getColumsfromProj(projection);
                // Notifications are always ordered newest-updated first; the caller's sortOrder is
                // not used here.
                String notificationSelection = "notification_updated DESC";
                String notiqueryString = "Select distinct " +
                        notiColumns +
                        " from " +
                        Joins.NOTIFICATION_JOINS_USER +
                        " order by " +
                        notificationSelection;
                queryCursor = db.rawQuery(notiqueryString, null);
                queryCursor.setNotificationUri(getContext().getContentResolver(), NotificationsTable.CONTENT_URI);
                break;
            case USER_FOLLOWED_BY:
                queryCursor = new ConnectionDAO(db).getUserFollowedBy(uri, projection, sortOrder);
                break;
            case USER_FOLLOWING:
                queryCursor = new ConnectionDAO(db).getUserFollowing(uri, projection, sortOrder);
                break;
            case USER:
                queryCursor = new UserDAO().getAllUsers(projection, sortOrder, db);
                break;
            case USER_SYNC:
                // Distinct rows over the whole user_sync table, in the caller's sort order. No
                // selection is applied.
                queryCursor = db.query(true, "user_sync", projection, null, null, null, null, sortOrder, null);
                break;
            case BOOTH_STAFF_BY_ITEM_ID:
                queryCursor = new UserDAO().getBoothStaff(uri, projection, sortOrder, db);
                break;
            case BOOTH_STAFF_IDS_BY_ITEM_ID:
                queryCursor = new UserDAO().getBoothStaffIds(uri, projection, db);
                break;
            case USER_SEARCH:
                // USER_SEARCH is one of the few routes that forwards the caller's selection and
                // arguments, in this case to UserDAO.searchUser.
                queryCursor = new UserDAO().searchUser(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case USER_IN_GROUPS:
                queryCursor = new UserDAO().getUserForGroup(uri, projection, sortOrder, db);
                break;
            case USER_ID:
                queryCursor = new UserDAO().getUserByID(uri, projection, db);
                break;
            case USER_IDS:
                queryCursor = new UserDAO().getMultipleUserByIDS(uri, projection, db);
                break;
            case USER_MENTION:
                queryCursor = new UserDAO().getUserMention(uri, projection, sortOrder, db);
                break;
            case USER_INTEREST:
                queryCursor = new GroupDAO().getUserInterests(uri, projection, sortOrder, db);
                break;
            case ITEM_FILE_ITEM_ID:
                // Files attached to one item, always ordered by item_file_display_order ascending
                // whatever sortOrder the caller passed.
                String item_id = uri.getLastPathSegment();
                String itemId = "item_file_item_id = ?";
                String fileSelection = "item_file";
                columnsList = getColumsfromProj(projection);
                sQuery = "Select distinct " + columnsList + " from " + fileSelection + " where " + itemId + " order by item_file_display_order ASC ";
                queryCursor = db.rawQuery(sQuery, new String[] {item_id});
                break;
            case ITEM_FILE_DOWNLOAD_ID:
                String download_id = uri.getLastPathSegment();
                String dowanload = "item_file";
                // Looks up the item_file row carrying a given download id, as handed back by a
                // download; no ordering is applied.
                queryCursor = db.query(dowanload, projection, "item_file_download_id = ?", new String[] {download_id}, null, null, null);
                break;
            case ITEM_FILE_LIST_NOT_DOWNLOADED:
                String download = "item_file";
                queryCursor = db.query(download, projection, "item_file_download_id is null AND item_file_is_downloaded =0 ", null, null, null, null);
                break;
            case FILE_ID:
                String fileId = "file_id= ?";
                String idSelection = "file";
                queryCursor = db.query(idSelection, projection, fileId, new String[] {uri.getLastPathSegment()}, null, null, null);
                break;
            case FILE_LIST_ID:
                String fileListId = uri.getLastPathSegment();
                String fileJSelection = "file";
                columnsList = getColumsfromProj(projection);
                String columnName = "file_list_id";
                // The file order follows the owning list's sort column. That value is read from
                // the list row and turned into an ORDER BY clause by FileTable.getSortOrder. When
                // no list row exists, ALPHABETICAL's ordinal is used instead.
                final String topicsSelection = "list_id = ?";
                final String sortOrder3 = null;
                final Cursor cursorL = db.query("list", new String[] {"sort"}, topicsSelection, new String[] {fileListId}, null, null, sortOrder3);
                int listSortOrder;
                if (cursorL != null && cursorL.moveToFirst()) {
                    listSortOrder = cursorL.getInt(0);
                } else {
                    listSortOrder = ListSortOrder.ALPHABETICAL.ordinal();
                }
                // The lookup cursor is closed before the file query runs, so only the returned
                // cursor stays open.
                if (cursorL != null) {
                    cursorL.close();
                }
                String orderBy = FileTable.getSortOrder(listSortOrder);
                final String query4 = "Select distinct " + columnsList + " from " + fileJSelection + " where " + columnName + " = ? order by " + orderBy;
                queryCursor = db.rawQuery(query4, new String[] {fileListId});
                break;
            case FILE_DOWNLOAD_ID:
                String file_downloadId = uri.getLastPathSegment();
                queryCursor = db.query("file", projection, "file_download_id = ?", new String[] {file_downloadId}, null, null, null);
                break;
            case FILE_LIST_NOT_DOWNLOADED:
                queryCursor = db.query("file", projection, "file_download_id is null AND file_is_downloaded =0 ", null, null, null, null);
                break;
            case GLOBAL_SEARCH:
                String searchQuery = uri.getLastPathSegment();
                // Single quotes are doubled and * is appended, then the text is bound as the MATCH
                // argument, so the full-text search does a prefix match on the last token. A last
                // segment of con binds con*, and o'neil binds o''neil*.
                searchQuery = searchQuery.replaceAll("'", "''");
                String searchSelection = "gloab_search_body MATCH ? ";
                SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
                sQB.setTables(Joins.GLOBAL_SEARCH_JOIN_ITEMS_JOINS_USER);
                sQB.setDistinct(true);
                // Distinct rows over the search table joined to users and items, in the caller's
                // sort order.
                queryCursor = sQB.query(db, projection, searchSelection, new String[] {searchQuery + "*"}, null, null, sortOrder);
                break;
            case BEACON_MESSAGES_FOR_ID:
                columnsList = getColumsfromProj(projection);
                String uuId = uri.getLastPathSegment();
                String uuidSelection = "beacon_messages.beacon_message_id = ?";
                // beacon_messages/<id> filters on beacon_message_id and
                // beacon_messages/beacon_id/<id> on beacon_id. Both use the caller's sort order,
                // which must be non-empty.
                sQuery = "SELECT distinct " + columnsList + " FROM beacon_messages"
                        + " WHERE " + uuidSelection
                        + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(sQuery, new String[] {uuId});
                break;
            case BEACON_MESSAGES_FOR_BEACON_ID:
                columnsList = getColumsfromProj(projection);
                String beaconId = uri.getLastPathSegment();
                uuidSelection = "beacon_messages.beacon_id = ?";
                sQuery = "SELECT distinct " + columnsList + " FROM beacon_messages"
                        + " WHERE " + uuidSelection
                        + " ORDER BY " + sortOrder;
                queryCursor = db.rawQuery(sQuery, new String[] {beaconId});
                break;
            case BEACON_MESSAGES_DISTINCT_UUID:
                columnsList = getColumsfromProj(projection);
                sQuery = "SELECT distinct " + columnsList + " FROM beacon_messages";
                queryCursor = db.rawQuery(sQuery, null);
                break;
            case BEACON_MESSAGES:
                String majorId = uri.getQueryParameter("beaconMessageMajorId");
                String minorId = uri.getQueryParameter("beaconMessageMinorId");
                String uuidBeacon = uri.getQueryParameter("beaconMessageUUId");
                String startTime = uri.getQueryParameter("beaconMessageStartTime");
                String endTime = uri.getQueryParameter("beaconMessageEndTime");
                StringBuilder majorMinorIdQueryBuilder = new StringBuilder();
                // A filter applies only when uuid, major and minor are all non-blank; the result
                // is then unseen rows (has_seen = 0) with those three values. For example, major
                // 1, minor 2, uuid U and no times bind {1, 2, U, 0}. If any identifier is blank,
                // the selection stays empty and every beacon_messages row is returned.
                if (StringUtils.isNotBlank(uuidBeacon) && StringUtils.isNotBlank(majorId) && StringUtils.isNotBlank(minorId)) {
                    majorMinorIdQueryBuilder
                            .append("beacon_messages.major_id = ?  AND beacon_messages.minor_id = ? AND beacon_messages.beacon_id = ? AND beacon_messages.has_seen = ? ");
                    selectionArgs = new String[] {majorId, minorId, uuidBeacon, "" + 0};

                    // Start and end time are matched exactly, and only when both are non-blank. A
                    // single time on its own is ignored.
                    if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {
                        majorMinorIdQueryBuilder
                                .append(" AND beacon_messages.start_time = ?  AND beacon_messages.end_time = ? ");
                        selectionArgs = new String[] {majorId, minorId, uuidBeacon, "" + 0, startTime, endTime};
                    }
                }
                String majorAndMinorIdSelection = majorMinorIdQueryBuilder.toString();
                queryCursor = db.query(true, "beacon_messages", projection, majorAndMinorIdSelection, selectionArgs, null,
                        null, sortOrder, null);
                break;
            case BOOTH_ID:
                queryCursor = new BoothDAO().getBoothByBoothId(uri, projection, db);
                break;
            case BOOTH_LEVEL_ID:
                queryCursor = new BoothDAO().getBoothsByLevelId(uri, projection, sortOrder, db);
                break;
            case BOOTH_ALL:
                queryCursor = new BoothDAO().getAllBooths(projection, sortOrder, db);
                break;
            case BOOTH_BY_ITEM_ID:
                queryCursor = new BoothDAO().getBoothByItemId(uri, projection, db);
                break;
            case BOOTH_SEARCH:
                queryCursor = new BoothDAO().searchBooths(uri, projection, sortOrder, db);
                break;
            case POLL_ID:
                String pollId = uri.getLastPathSegment();
                String pollColumns = getColumsfromProj(projection);
                // PollTable supplies the SQL text. The by-id and by-item queries take the last
                // segment as their single bound argument, and the global query takes none.
                sQuery = PollTable.createPollByIdQuery(pollColumns);
                queryCursor = db.rawQuery(sQuery, new String[] {pollId});
                break;
            case POLL_ITEM_ID:
                String sessionItemId = uri.getLastPathSegment();
                String schColumns = getColumsfromProj(projection);
                sQuery = PollTable.createPollByItemIdQuery(schColumns);
                queryCursor = db.rawQuery(sQuery, new String[] {sessionItemId});
                break;
            case POLL_GLOBAL:
                String globalColumns = getColumsfromProj(projection);
                sQuery = PollTable.createGlobalPollQuery(globalColumns);
                queryCursor = db.rawQuery(sQuery, null);
                break;
            case HASHTAG_SEARCH:
                String hashtagQuery = uri.getLastPathSegment();
                if (hashtagQuery != null) {
                    // The term is built into the SQL text by HashtagTable rather than bound, which
                    // is why single quotes are doubled first. A null last segment is passed
                    // through unchanged.
                    hashtagQuery = hashtagQuery.replace("'", "''");
                }
                String columnsListForSearch = getColumsfromProj(projection);
                sQuery = HashtagTable.createHashtagFilterQuery(columnsListForSearch, hashtagQuery);
                queryCursor = db.rawQuery(sQuery, null);
                break;
            case HASHTAG:
                // On this exact path the last segment is the word hashtag itself, and that value
                // is bound as the single argument of HashtagTable.createHashtagQuery.
                String name = uri.getLastPathSegment();
                String columnsListForHashtag = getColumsfromProj(projection);
                sQuery = HashtagTable.createHashtagQuery(columnsListForHashtag);
                queryCursor = db.rawQuery(sQuery, new String[] {name});
                break;
            case PHOTO_FEED:
                queryCursor = new PhotoFeedDao().getPhotoFeed(projection, sortOrder, db);
                break;
            case LATEST_MESSAGE_FOR_ROOM:
                queryCursor = new MessageDAO().getLatestUnblockedMessageInRoom(uri, projection, db);
                break;
            case MESSAGE_SEARCH:
                // MESSAGE_SEARCH and MESSAGES_FOR_CHANNEL call the same MessageDAO method. The
                // trailing 0 or 1 is the only difference between the two routes.
                queryCursor = new MessageDAO().searchMessages(uri, projection, sortOrder, db, 0);
                break;
            case MESSAGE_FOR_ROOMID_INDEX:
                queryCursor = new MessageDAO().getMessagesForRoomIdAndIndex(uri, projection, sortOrder, db);
                break;
            case CHANNEL_BLOCKED_USER:
                queryCursor = new ChannelBlockedUserDAO().getAllBlockedUsers(projection, db);
                break;
            case ROOM_ID:
                queryCursor = new RoomDAO().getRoomForId(uri, projection, sortOrder, db);
                break;
            case ROOM_FOR_TYPE:
                queryCursor = new RoomDAO().getAllRoomsAndUserAndLatestMessage(uri, projection, sortOrder, db);
                break;
            case MESSAGES_FOR_CHANNEL:
                queryCursor = new MessageDAO().searchMessages(uri, projection, sortOrder, db, 1);
                break;
            case ROOM_USER:
                queryCursor = new RoomDAO().getAllRoomRoomUser(projection, sortOrder, db);
                break;
            case BADGES:
                // Badge routes forward everything the caller sent: selection, arguments and sort
                // order.
                queryCursor = new BadgesDAO().getAllBadges(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case BADGES_ID:
                queryCursor = new BadgesDAO().getBadgeById(uri, projection, selection, selectionArgs, sortOrder, db);
                break;
            case SESSION_ROOM_MAPPING:
                // Every session_channel row, with no distinct, filter or ordering.
                queryCursor = db.query("session_channel", projection, null, null, null, null, null, null);
                break;
            case SESSION_ROOM_MAPPING_FOR_ITEMID:
                queryCursor = new RoomDAO().getRoomForItemId(uri, projection, db);
                break;
            case REACT_QUERY_LOCAL:
                queryCursor = new ReactDAO().runReactQuery(db, uri, projection, selection, selectionArgs, sortOrder);
                break;
            default:
                // Codes that are matched but only handled for writes, such as LIST, MESSAGE or
                // USER_SYNC_BY_TYPE_AND_MAPPING, land here too and throw.
                DDLog.e("Unsupported uri: " + uri);
                throw new IllegalArgumentException("unsupported uri: " + uri);
        }
        // Every returned cursor watches the request URI. A notifyChange on that URI from insert,
        // update or delete tells its observers, such as a loader, to requery.
        if (queryCursor != null) {
            queryCursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return queryCursor;
    }

    @Override
    public String getType(Uri uri) {
        // Each branch returns a MIME string taken from a table class, and several routes share
        // one. Codes without a branch throw instead of returning null.
        initialize();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEM_LIST:
                return ItemTable.CONTENT_TYPE;
            case ITEM:
            case BUSINESS_COMPLETE:
            case ITEM_BY_FILTER_ID:
            case ITEM_BY_FILTER_ID_SEARCH:
            case ITEM_EXHIBITOR:
            case MICRO_SESSIONS_BY_LIST_ID:
            case HAS_MICROSESSIONS:
            case MICRO_SESSIONS_BY_ITEM_IDS:
                return ItemTable.CONTENT_ITEM_TYPE;
            case BUSINESS_SEARCH:
                return ItemTable.CONTENT_TYPE;
            case TOPIC_BY_SUBJECT:
            case TOPIC_SEARCH:
                return ListTable.CONTENT_TYPE;
            case ITEM_RATINGS:
            case ITEM_RATINGS_ID:
                return ItemRatingsTable.CONTENT_TYPE;
            case AGENDA_LIST_ITEMS:
            case AGENDA_ITEMS_LOCATION:
            case EXHIBITOR_ITEM_LOCATION:
                return ItemTable.CONTENT_TYPE;
            case BUSINESS_FAVORITES_WITH_TIMING:
            case ITEM_IDS:
                return ItemTable.CONTENT_TYPE;
            case FILTER:
            case FILTER_GROUP_LIST_ID:
            case ITEM_COUNT_FILTER_GROUP_ID:
            case ITEM_COUNT_FILTER_GROUP_ID_SEARCH:
            case FILTER_GROUP_BY_ID:
                return FilterTable.CONTENT_TYPE;
            case FILTER_REFERENCE:
            case FILTER_REFERENCE_BY_LIST_ID:
            case FILTER_BY_ITEM_ID:
                return FilterReferencesTable.CONTENT_TYPE;
            case NOTIFICATION:
            case NOTIFICATION_COUNT:
                return NotificationsTable.CONTENT_TYPE;
            case EXHBITOR_PORTAL_MAPPING:
                return ExhibitorPortalMappingTable.CONTENT_TYPE;
            case USER:
            case USER_MENTION:
                return UserTable.CONTENT_TYPE;
            case USER_SEARCH:
            case USER_BASIC_SEARCH:
                return UserTable.CONTENT_TYPE;
            case USER_ID:
            case USER_IDS:
                return UserTable.CONTENT_ITEM_TYPE;
            case GROUPS:
            case USER_INTEREST:
                return GroupTable.CONTENT_TYPE;
            case USER_GROUPS:
                return UserGroupsTable.CONTENT_TYPE;
            case USER_IN_GROUPS:
                return UserTable.CONTENT_TYPE;
            case SEARCH_BY_ITEM_IDS:
                return ItemTable.CONTENT_TYPE;
            case USER_FOLLOWED_BY:
                return UserTable.CONTENT_TYPE;
            case USER_FOLLOWING:
                return UserTable.CONTENT_TYPE;
            case USER_SYNC:
            case USER_SYNC_BY_TYPE_AND_MAPPING:
                return UserSyncTable.CONTENT_ITEM_TYPE;
            case USER_EXHIBITOR_MAPPING:
                return UserExhibitorMappingTable.CONTENT_TYPE;
            case GLOBAL_LEADERBOARD:
            case LEADERBOARD_FOR_GROUP:
                return UserTable.CONTENT_TYPE;
            case SURVEYS:
            case SURVEY_LIST:
                return SurveyTable.CONTENT_TYPE;
            case SURVEY_QUESTIONS:
            case SURVEY_QUESTION_ID:
                return SurveyQuestionsTable.CONTENT_TYPE;
            case ACTIVITY_FEED_ITEMS:
            case ACTIVITY_FEED_ITEM_ID:
            case ACTIVITY_FEED_ITEMS_FOR_GROUPS:
                return ActivityTable.CONTENT_TYPE;
            case ACTIVITY_GROUP:
            case ACTIVITY_GROUP_FOR_GROUPING_ID:
                return ActivityGroupTable.CONTENT_TYPE;
            case ACTIVITY_GROUP_ID:
                return ActivityGroupTable.CONTENT_ITEM_TYPE;
            case SHOWUPS:
            case SHOWUPS_FOR_USER:
            case SHOWUPS_FOR_ITEM:
                return ShowupTable.CONTENT_TYPE;
            case GLOBAL_SEARCH:
                return GlobalSearchFTSTable.CONTENT_TYPE;
            case LEADS:
                return LeadsTable.CONTENT_TYPE;
            case LEADS_FOR_ID:
                return LeadsTable.CONTENT_ITEM_TYPE;
            case LEADS_FOR_TEMP_ID:
                return LeadsTable.CONTENT_ITEM_TYPE;
            case ITEM_RELATIONSHIP:
            case ITEM_RELATIONSHIP_ID:
            case ITEM_RELATIONSHIP_SOURCE_ID:
            case ITEM_RELATIONSHIP_TARGET_ID:
                return ItemRelationshipTable.CONTENT_TYPE;
            case ITEM_FILE:
            case ITEM_FILE_ID:
            case ITEM_FILE_ITEM_ID:
                return ItemFileTable.CONTENT_TYPE;
            case FILE:
            case FILE_ID:
            case FILE_LIST_ID:
                return ItemFileTable.CONTENT_TYPE;
            case BOOTH_ID:
            case BOOTH_BY_ITEM_ID:
                return BoothTable.CONTENT_ITEM_TYPE;
            case BOOTH_LEVEL_ID:
            case BOOTH_ALL:
            case BOOTH_SEARCH:
                return BoothTable.CONTENT_TYPE;
            case POLL_ID:
                return PollTable.CONTENT_ITEM_TYPE;
            case POLL_ITEM_ID:
            case POLL_GLOBAL:
            case POLL:
                return PollTable.CONTENT_TYPE;
            case HASHTAG_SEARCH:
                return HashtagTable.CONTENT_TYPE;
            case HASHTAG:
                return HashtagTable.CONTENT_ITEM_TYPE;
            case BEACON_MESSAGES:
            case BEACON_MESSAGES_FOR_BEACON_ID:
                return BeaconMessagesTable.CONTENT_TYPE;
            case BEACON_MESSAGES_FOR_ID:
                return BeaconMessagesTable.CONTENT_ITEM_TYPE;
            case BADGES_ID:
            case BADGES:
                return BadgesTable.CONTENT_TYPE;
            case ROOM:
            case ROOM_ID:
            case ROOM_FOR_TYPE:
            case TOPIC_UNREAD_MESSAGE_COUNT_FOR_ROOMID:
            case UPDATE_ROOM_COUNT:
            case TOPIC_UNREAD_MESSAGE_COUNT:
                return RoomTable.CONTENT_TYPE;
            case ROOM_USER:
            case USER_FOR_ROOM:
            case ROOM_USER_USERID:
                return RoomUserTable.CONTENT_TYPE;
            case MESSAGE:
            case MESSAGE_FOR_ROOMID_INDEX:
            case MESSAGE_SEARCH:
            case MESSAGE_FOR_ROOM_ID:
            case LATEST_MESSAGE_FOR_ROOM:
            case MESSAGES_FOR_CHANNEL:
                return MessageTable.CONTENT_TYPE;
            case CHANNEL_BLOCKED_USER:
            case SEARCH_CHANNEL_USER:
                return ChannelBlockUserTable.CONTENT_TYPE;
            case SESSION_ROOM_MAPPING_FOR_ITEMID:
            case SESSION_ROOM_MAPPING:
                return SessionRoomMappingTable.CONTENT_TYPE;
            case PHOTO_FEED_ACTIVITY_ID:
            case PHOTO_FEED:
                return PhotoFeedTable.CONTENT_TYPE;
            default:
                // Codes that query handles but this switch lists nowhere, such as AGENDA_DAYS or
                // LIST_TYPE, also throw here.
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        initialize();
        // The writable handle is the same helper-owned database that applyBatch opens a
        // transaction on, so batched inserts run inside that transaction.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        final int match = sUriMatcher.match(uri);
        switch (match) {
            case ITEM_LIST:
                // insertOrThrow raises SQLiteConstraintException on a key clash. That is an
                // SQLiteException, so inside applyBatch it stops the remaining operations. On
                // success the new rowid is appended to the table's content URI.
                final long _id = db.insertOrThrow("items", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ItemTable.CONTENT_URI, _id);
            case TOPIC_BY_SUBJECT:
                final long sId = db.insertOrThrow("list", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ListTable.CONTENT_URI, sId);
            case LIST:
            case LIST_BY_LIST_ID:
                final long lId = db.insertOrThrow("list", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ListTable.CONTENT_URI, lId);
            case ITEM_RATINGS:
            case ITEM_RATINGS_FOR_ITEM:
                final long rateId = db.insertOrThrow("item_ratings", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ItemRatingsTable.CONTENT_URI, rateId);
            case LEADS:
            case LEADS_FOR_ID:
            case LEADS_FOR_TEMP_ID:
                // leadId starts at -1 so that a failed insert still returns a URI, ending in -1.
                long leadId = -1L;
                try {
                    // CONFLICT_ABORT makes a clash with an existing lead throw instead of
                    // replacing the row.
                    leadId = db.insertWithOnConflict("lead", null, values, SQLiteDatabase.CONFLICT_ABORT);
                } catch (Exception e) {
                    // After any insert failure, the stored lead with the same lead_id is read,
                    // newest scan first. A second, plain insert is tried only when that stored
                    // lead reports isSynced. db.insert returns -1 instead of throwing, and leadId
                    // also stays -1 when the stored lead is unsynced or missing.
                    Uri leadForIdUri = LeadsTable.buildLeadForId(values.getAsString("lead_id"));
                    Cursor cursor = new LeadDAO().getLeadForId(leadForIdUri, UtilCursor.ILeadsQuery.PROJECTION, "lead_scanned_at DESC ", db);
                    if (cursor != null && cursor.moveToFirst()) {
                        Lead lead = new Lead(cursor);
                        if (lead.isSynced()) {
                            leadId = db.insert("lead", null, values);
                        }
                    }
                    if (cursor != null)
                        cursor.close();
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(LeadsTable.CONTENT_URI, leadId);
            case SURVEYS:
                final long surveysId = db.insertOrThrow("surveys", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(SurveyTable.CONTENT_URI, surveysId);
            case SURVEY_REFERENCE:
                // These branches break instead of returning, so insert hands back the request URI
                // unchanged rather than a rowid URI.
                db.insertOrThrow("survey_reference", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case SURVEY_LIST_MAPPING:
                db.insertOrThrow("survey_list_mapping", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case FILTER_REFERENCE:
                db.insertOrThrow("filter_reference", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case NOTIFICATION:
                db.insertOrThrow("notifications", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The count URI is notified as well, so observers registered on it for the unread
                // count also learn about the new row.
                getContext().getContentResolver().notifyChange(NotificationsTable.COUNT_CONTENT_URI, null);
                break;
            case SURVEY_QUESTIONS:
            case SURVEY_QUESTION_ID:
                final long surveyId = db.insertOrThrow("survey_questions", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(SurveyQuestionsTable.CONTENT_URI, surveyId);
            case ITEM_RELATIONSHIP:
                final long rId = db.insertOrThrow("item_relationship", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ItemRelationshipTable.CONTENT_URI, rId);
            case ITEM:
                db.insertOrThrow("items", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI is built from the row's own id value rather than the SQLite
                // rowid, so values must carry id.
                return ItemTable.buildItemUri(values.getAsString("id"));
            case USER:
                final long userId = db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserTable.CONTENT_URI, userId);
            case USER_MENTION:
                // With CONFLICT_IGNORE, an existing user row is left untouched and
                // insertWithOnConflict returns -1. That -1 is then appended to the returned URI.
                final long userMentionId = db.insertWithOnConflict("user", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserTable.CONTENT_URI, userMentionId);
            case USER_ID:
                db.insertOrThrow("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // As with ITEM, the URI comes from the user_id value in values, not from the
                // rowid.
                return UserTable.buildGetByUserId(values.getAsString("user_id"));
            case GROUPS:
            case GROUPS_BY_ID:
                final long groupsId = db.insertOrThrow("group_app", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(GroupTable.CONTENT_URI, groupsId);
            case USER_GROUPS:
                final long userGroupId = db.insertOrThrow("user_group", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserGroupsTable.CONTENT_URI, userGroupId);
            case FILTER:
            case FILTER_BY_FILTER_ID:
                final long filterId = db.insertOrThrow("filter", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(FilterTable.CONTENT_URI, filterId);
            case EXHBITOR_PORTAL_MAPPING:
                final long mappingId = db.insertOrThrow("exhibitor_portal_mapping", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ExhibitorPortalMappingTable.CONTENT_URI, mappingId);
            case USER_SYNC:
                final long userSyncId = db.insertOrThrow("user_sync", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserSyncTable.CONTENT_URI, userSyncId);
            case USER_EXHIBITOR_MAPPING:
                final long userExhibitorId = db.insertOrThrow("user_exhibitor_mapping", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserExhibitorMappingTable.CONTENT_URI, userExhibitorId);
            case FILE:
            case FILE_ID:
                final long fileId = db.insertOrThrow("file", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(FileTable.CONTENT_URI, fileId);
            case ITEM_FILE:
            case ITEM_FILE_ID:
                final long itemFileId = db.insertOrThrow("item_file", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ItemFileTable.CONTENT_URI, itemFileId);
            case ACTIVITY_FEED_ITEM_ID:
                final long activityId = db.insertOrThrow("activity", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ActivityTable.CONTENT_URI, activityId);
            // The activity, activity_group and showup inserts send no change notification, so
            // observers of those URIs are not told about the new row.
            case ACTIVITY_FEED_ITEMS:
                final long activityId1 = db.insertOrThrow("activity", null, values);
                return ContentUris.withAppendedId(ActivityTable.CONTENT_URI, activityId1);
            case ACTIVITY_GROUP_ID:
                final long activityGroupId1 = db.insertOrThrow("activity_group", null, values);
                return ContentUris.withAppendedId(ActivityGroupTable.CONTENT_URI, activityGroupId1);
            case SHOWUPS:
                final long showupId = db.insertOrThrow("showups", null, values);
                return ContentUris.withAppendedId(ShowupTable.CONTENT_URI, showupId);
            case BEACON_MESSAGES:
            case BEACON_MESSAGES_FOR_ID:
            case BEACON_MESSAGES_FOR_BEACON_ID:
                // beaconMessageId stays -1 unless one of the insert attempts succeeds.
                long beaconMessageId = -1L;
                try {
                    beaconMessageId = db.insertWithOnConflict("beacon_messages", null, values, SQLiteDatabase.CONFLICT_ABORT);
                } catch (SQLiteConstraintException e) {
                    // Already stored: insert again only while the stored message is still unseen
                    Uri searchForBeaconMessageUri = BeaconMessagesTable.buildBeaconMesssageForIdUri(
                            values.getAsString("beacon_message_id"));
                    // The stored copy is read through this provider's own query route,
                    // beacon_messages/<id>, whose projection puts has_seen at column index 1.
                    // Errors while reading that cursor are logged and swallowed, and the cursor is
                    // always closed.
                    Cursor cursor = getContext().getContentResolver().query(searchForBeaconMessageUri,
                            UtilCursor.IBeaconMessagesHasSeenQuery.PROJECTION, null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            int hasSeen = cursor.getInt(1);
                            if (hasSeen == 0) {
                                beaconMessageId = db.insert("beacon_messages", null, values);
                            }
                        }
                    } catch (Exception cursorError) {
                        DDLog.e(DDLog.DEFAULT_TAG, e.toString(), e);
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(BeaconMessagesTable.CONTENT_URI, beaconMessageId);
            case POLL:
            case POLL_ID:
            case POLL_ITEM_ID:
            case POLL_GLOBAL:
                final long pollId = db.insertOrThrow("poll", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(PollTable.CONTENT_URI, pollId);
            case HASHTAG:
                final long hashtagId = db.insertOrThrow("hashtag", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(HashtagTable.CONTENT_URI, hashtagId);
            case BOOTH_ID:
                final long boothId = db.insertOrThrow("booth", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // The returned URI is the booth URI for the last path segment, with the new rowid
                // appended after it.
                return ContentUris.withAppendedId(BoothTable.buildBoothById(uri.getLastPathSegment()), boothId);
            case BADGES_ID:
                final long badgeId = db.insertOrThrow("badges", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(BadgesTable.CONTENT_URI, badgeId);
            case PHOTO_FEED_ACTIVITY_ID:
                final long photoFeedId = db.insertOrThrow("photo_feed", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ListTable.CONTENT_URI, photoFeedId);
            case MESSAGE:
                final long messageId = db.insertOrThrow("message", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(MessageTable.CONTENT_URI, messageId);
            case CHANNEL_BLOCKED_USER:
                final long channelUserId = db.insertOrThrow("channel_blocked_user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(ChannelBlockUserTable.CONTENT_URI, channelUserId);
            case USER_FOLLOWED_BY:
                final long connectionId = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserTable.CONTENT_URI, connectionId);
            case USER_FOLLOWING:
                final long connectionId1 = db.insertOrThrow("connection", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(UserTable.CONTENT_URI, connectionId1);
            case ROOM:
            case ROOM_ID:
                final long roomId = db.insertOrThrow("room", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(RoomTable.CONTENT_URI, roomId);
            case ROOM_USER:
                final long roomuserId = db.insertOrThrow("room_user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(RoomUserTable.CONTENT_URI, roomuserId);
            case SESSION_ROOM_MAPPING:
            case SESSION_ROOM_MAPPING_FOR_ITEMID:
                final long channelId = db.insertOrThrow("session_channel", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(SessionRoomMappingTable.CONTENT_URI, channelId);
            default:
                // Unlike query, an unknown code here throws UnsupportedOperationException.
                DDLog.e("Unknown uri: " + uri);
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Reached only by the branches that break: survey_reference, survey_list_mapping,
        // filter_reference and notification.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        initialize();
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case NOTIFICATION:
            case NOTIFICATION_BY_ID:
                // Notification updates forward the selection and its arguments, then notify the
                // table-wide URI even when only one notification changed.
                final int rows2 = db.update("notifications", values, selection, selectionArgs);
                getContext().getContentResolver().notifyChange(NotificationsTable.CONTENT_URI, null);
                return rows2;
            case ITEM_RATINGS:
                // selectionArgs are not forwarded here, because null is passed. The selection must
                // therefore spell out its values inline, and the same applies to the surveys and
                // lead updates below.
                final int rows = db.update("item_ratings", values, selection, null);
                getContext().getContentResolver().notifyChange(ItemRatingsTable.CONTENT_URI, null);
                return rows;
            case SURVEY_FOR_ID:
                final int rows5 = db.update("surveys", values, selection, null);
                getContext().getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);
                return rows5;
            case SURVEY_QUESTIONS_UPDATE_COMPLETED_SURVEYS:
                // Delegates to SurveyDAO with the URI. After the break the method returns -1, not
                // a row count.
                new SurveyDAO(db).updateStartedAndCompletedSurveys(uri);
                getContext().getContentResolver().notifyChange(SurveyTable.CONTENT_URI, null);
                break;
            case SURVEY_REFERENCE:
                // These table updates return the row count without any notifyChange. Observers of
                // these tables are not told unless the caller notifies them.
                return db.update("survey_reference", values, selection, selectionArgs);
            case FILTER_BY_FILTER_ID:
                return db.update("filter", values, selection, selectionArgs);
            case LEADS_FOR_ID:
            case LEADS_FOR_TEMP_ID:
            case LEADS:
                final int rows3 = db.update("lead", values, selection, null);
                getContext().getContentResolver().notifyChange(LeadsTable.CONTENT_URI, null);
                return rows3;
            case ITEM_FILE:
                final int rows8 = db.update("item_file", values, selection, selectionArgs);
                return rows8;
            case FILE:
                final int rows7 = db.update("file", values, selection, selectionArgs);
                return rows7;
            case MESSAGE_FOR_ROOMID_INDEX:
                return db.update("message", values, selection, selectionArgs);
            case ROOM_ID:
                return db.update("room", values, selection, selectionArgs);
            case USER_FOR_ROOM:
                return db.update("room_user", values, selection, selectionArgs);
            case ROOM_USER_USERID:
                return db.update("room_user", values, selection, selectionArgs);
            case UPDATE_ROOM_COUNT:
                return db.update("room", values, selection, selectionArgs);
            case BEACON_MESSAGES_UPDATE_HAS_SEEN:
                return db.update("beacon_messages", values, selection, selectionArgs);
            default:
                DDLog.e("Unknown uri: " + uri);
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return -1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        initialize();
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        // deletedRows starts at 0 and stays 0 for EVENT_CHANGED, whose branch clears through the
        // helper and counts nothing.
        int deletedRows = 0;
        switch (match) {
            case SURVEY_REFERENCE_FOR_MAPPING:
                // Deletes every survey_reference row for one item mapping id, taken from the last
                // segment.
                deletedRows = db.delete("survey_reference", "item_mapping_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case SURVEY_LIST_MAPPING_FOR_ID:
                deletedRows = db.delete("survey_list_mapping", "list_mapping_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case SURVEY_REFERENCE_FOR_SURVEY:
                deletedRows = db.delete("survey_reference", "survey_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case SURVEYS:
                // A null where clause removes every row in surveys. The same holds for the
                // survey_questions, showups, activity_group and activity branches below.
                deletedRows = db.delete("surveys", null, selectionArgs);
                break;
            case SURVEY_QUESTIONS:
                deletedRows = db.delete("survey_questions", null, selectionArgs);
                break;
            case SURVEY_QUESTION_ID:
                String questionId = uri.getLastPathSegment();
                deletedRows = db.delete("survey_questions", "question_id= ?", new String[] {questionId});
                break;
            case SURVEY_FOR_ID:
                String surveyId = uri.getLastPathSegment();
                deletedRows = db.delete("surveys", "survey_id= ?", new String[] {surveyId});
                break;
            case ITEM:
                String id = uri.getLastPathSegment();
                deletedRows = db.delete("items", "id= ?", new String[] {id});
                break;
            case LIST_BY_LIST_ID:
                String topic_id = uri.getLastPathSegment();
                deletedRows = db.delete("list", "list_id= ?", new String[] {topic_id});
                break;
            case ITEM_RATINGS_FOR_ITEM:
                String itemId = uri.getLastPathSegment();
                deletedRows = db.delete("item_ratings", "item_id = ?", new String[] {itemId});
                break;
            case ITEM_RATINGS_ID:
                String items_rating_id = uri.getLastPathSegment();
                deletedRows = db.delete("item_ratings", "rating_id = ?", new String[] {items_rating_id});
                break;
            case ITEM_LIST:
                String topicId = uri.getLastPathSegment();
                deletedRows = db.delete("items", "list_id = ?", new String[] {topicId});
                break;
            case FILTER_REFERENCE_BY_LIST_ID:
                String columns = "filter_list_id";
                deletedRows = db.delete("filter_reference", columns + " = ?", new String[] {uri.getLastPathSegment()});
                break;
            case FILTER:
                columns = "list_id";
                deletedRows = db.delete("filter", columns + " = ?", new String[] {uri.getLastPathSegment()});
                break;
            case FILTER_BY_FILTER_ID:
                String categoryId = uri.getLastPathSegment();
                deletedRows = db.delete("filter", "filter_id= ?", new String[] {categoryId});
                break;
            case LEADS:
                // The lead and hashtag branches, and the two exhibitor mapping branches, forward
                // the caller's selection. A null selection there deletes every row.
                deletedRows = db.delete("lead", selection, selectionArgs);
                break;
            case SHOWUPS:
                deletedRows = db.delete("showups", null, selectionArgs);
                break;
            case ITEM_RELATIONSHIP_ID:
                String itemRelationshipId = uri.getLastPathSegment();
                deletedRows = db.delete("item_relationship", "item_relationship_id= ? ", new String[] {itemRelationshipId});
                break;
            case ITEM_RELATIONSHIP_TARGET_ID:
                String item_id = uri.getLastPathSegment();
                deletedRows = db.delete("item_relationship", "target_item_id= ?", new String[] {item_id});
                break;
            case ITEM_FILE_ID:
                String itemFile_id = uri.getLastPathSegment();
                deletedRows = db.delete("item_file", "item_file_id= ?", new String[] {itemFile_id});
                break;
            case FILE_ID:
                String file_id = uri.getLastPathSegment();
                deletedRows = db.delete("file", "file_id= ? ", new String[] {file_id});
                break;
            // Special case
            case EVENT_CHANGED:
                // Returns through the common notify step like the other branches, with deletedRows
                // still 0.
                mOpenHelper.clearDatabase(db);
                break;
            case USER_ID:
                String userId = uri.getLastPathSegment();
                deletedRows = db.delete("user", "user_id= ?", new String[] {userId});
                break;
            case GROUPS_BY_ID:
                String groupId = uri.getLastPathSegment();
                deletedRows = db.delete("group_app", "group_id= ?", new String[] {groupId});
                break;
            case USER_FOLLOWED_BY:
                // selectionArgs must hold exactly two values. For followed_by, {A, B} deletes the
                // row where connection_user_id = A and following_user_id = B; the following branch
                // reads the same pair in the reverse column order.
                deletedRows = db.delete("connection", "connection_user_id=? and following_user_id=?", selectionArgs);
                break;
            case USER_FOLLOWING:
                deletedRows = db.delete("connection", "following_user_id=? and connection_user_id=?", selectionArgs);
                break;
            case ACTIVITY_GROUP:
                deletedRows = db.delete("activity_group", null, selectionArgs);
                break;
            case ACTIVITY_GROUP_ID:
                String activityGroupId = uri.getLastPathSegment();
                deletedRows = db.delete("activity_group", "activity_group_id = ? ", new String[] {activityGroupId});
                break;
            case ACTIVITY_FEED_ITEMS:
                deletedRows = db.delete("activity", null, selectionArgs);
                break;
            case ACTIVITY_FEED_ITEM_ID:
                String activityId = uri.getLastPathSegment();
                deletedRows = db.delete("activity", "activity_id = ? ", new String[] {activityId});
                break;
            case HASHTAG:
                deletedRows = db.delete("hashtag", selection, selectionArgs);
                break;
            case BEACON_MESSAGES_FOR_ID:
                String beaconMessageId = uri.getLastPathSegment();
                deletedRows = db.delete("beacon_messages", "beacon_message_id = ? ", new String[] {beaconMessageId});
                break;
            case POLL_ID:
                String pollId = uri.getLastPathSegment();
                deletedRows = db.delete("poll", "poll_id = ?", new String[] {pollId});
                break;
            case PHOTO_FEED_ACTIVITY_ID:
                String photoFeedId = uri.getLastPathSegment();
                deletedRows = db.delete("photo_feed", "activity_id = ?", new String[] {photoFeedId});
                break;
            case BOOTH_ID:
                deletedRows = db.delete("booth", "id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case EXHBITOR_PORTAL_MAPPING:
                deletedRows = db.delete("exhibitor_portal_mapping", selection, selectionArgs);
                break;
            case USER_EXHIBITOR_MAPPING:
                deletedRows = db.delete("user_exhibitor_mapping", selection, selectionArgs);
                break;
            case USER_SYNC_BY_TYPE_AND_MAPPING:
                // For user_sync/type/<t>/mappingId/<m>, segment 2 is t and the last segment is m;
                // both must match for a row to go.
                String typeId = uri.getPathSegments().get(2);
                String mappingId = uri.getLastPathSegment();
                deletedRows = db.delete("user_sync",
                        "type = ? AND mapping_id = ? ",
                        new String[] {typeId, mappingId});
                // The table-wide user_sync URI is notified in addition to the request URI that
                // every branch notifies at the end.
                getContext().getContentResolver().notifyChange(UserSyncTable.CONTENT_URI, null);
                break;
            case MESSAGE_FOR_ROOM_ID:
                deletedRows = db.delete("message", "room_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case SEARCH_CHANNEL_USER:
                String userid = uri.getLastPathSegment();
                deletedRows = db.delete("channel_blocked_user", "user_id = ? ", new String[] {userid});
                // Removing a block changes the rows built from the message and
                // channel_blocked_user joins. The channel URI and message/search are therefore
                // notified as well.
                Uri.Builder uriBuilder = MessageTable.CONTENT_URI.buildUpon().appendPath("search");
                getContext().getContentResolver().notifyChange(MessageTable.CONTENT_URI_CHANNEL, null);
                getContext().getContentResolver().notifyChange(uriBuilder.build(), null);
                break;
            case ROOM_ID:
                deletedRows = db.delete("room", "room_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case USER_FOR_ROOM:
                deletedRows = db.delete("room_user", "room_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case SESSION_ROOM_MAPPING_FOR_ITEMID:
                deletedRows = db.delete("session_channel", "item_id = ?", new String[] {uri.getLastPathSegment()});
                break;
            case BADGES_ID:
                String badgeId = uri.getLastPathSegment();
                deletedRows = db.delete("badges", "badge_id = ?", new String[] {badgeId});
                break;
            default:
                DDLog.e("Delete: Unsupported uri: " + uri);
                throw new IllegalArgumentException("Delete Unknown URI " + uri);
        }

        // Every handled route, EVENT_CHANGED included, notifies the request URI. Other URIs over
        // the same tables are notified only where a branch does so explicitly.
        getContext().getContentResolver().notifyChange(uri, null);
        return deletedRows;
    }

    /**
     * Applies the given set of {@link ContentProviderOperation} inside one
     * {@link SQLiteDatabase} transaction. A failing operation is logged and
     * skipped; an {@link SQLiteException} stops the remaining operations, and
     * the operations applied so far are still committed.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // getWritableDatabase hands back the helper's cached database. The insert, update and
        // delete calls made by the operations obtain the same handle, so their writes fall inside
        // this transaction.
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] results;
        try {
            final int numOperations = operations.size();
            results = new ContentProviderResult[numOperations];
            for (int i = 0; i < numOperations; i += 1) {
                try {
                    // Passing results and i lets an operation's back-references read the results
                    // of earlier operations. An entry stays null when its operation threw. Each
                    // operation's notifyChange fires as it runs, before this transaction commits.
                    results[i] = operations.get(i).apply(this, results, i);
                } catch (Exception e) {
                    DDLog.e(TAG, e.getMessage(), e);
                    // SQLiteException, which includes the constraint failures raised by
                    // insertOrThrow, ends the loop. Any other exception is only logged, and the
                    // next operation runs.
                    if (e instanceof SQLiteException) {
                        break;
                    }
                }
            }
            // Reached even after the loop breaks, so the operations that ran before the failure
            // are committed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DDLog.e("DD", e.getMessage(), e);
            // An exception outside the per-operation catch skips setTransactionSuccessful.
            // endTransaction then rolls everything back, and an empty array is returned.
            return new ContentProviderResult[] {};
        } finally {
            db.endTransaction();
        }
        return results;
    }

    /**
     * Builds a filter_reference row linking an item to a filter within a list, the shape the
     * FILTER_REFERENCE insert route stores. The list id goes into filter_list_id, the column that
     * FILTER_REFERENCE_BY_LIST_ID deletes by.
     */
    public static ContentValues getContentValuesForFilterReference(String itemId, String filterId, String listId) {
        ContentValues cv = new ContentValues();
        cv.put("item_id", itemId);
        cv.put("filter_id", filterId);
        cv.put("filter_list_id", listId);
        return cv;
    }

    /**
     * Builds a survey_reference row; the two flags are Booleans, which SQLite stores as 1 or 0.
     * item_mapping_id is the column that SURVEY_REFERENCE_FOR_MAPPING deletes by.
     */
    public static ContentValues getContentValuesForSurveyReference(String itemMappingId, String surveyId, String itemId, boolean started, boolean complete) {
        ContentValues cv = new ContentValues();
        cv.put("item_mapping_id", itemMappingId);
        cv.put("survey_id", surveyId);
        cv.put("item_id", itemId);
        cv.put("started", started);
        cv.put("complete", complete);
        return cv;
    }

    protected void initialize() {
        // The check covers both a fresh instance, whose authority is null, and an unbuilt static
        // matcher. The rebuild reads resources from the application singleton, which must already
        // exist. Two concurrent first calls may each build a matcher, and both hold the same
        // routes.
        if (contentAuthority == null || sUriMatcher == null) {
            contentAuthority = WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority);
            sUriMatcher = buildUriMatcher(contentAuthority);
        }
    }

    public static class EventUpdater {

        public static final Resources resources = WelreTorApplication.getInstance().getResources();
        public static final String CONTENT_AUTHORITY = resources.getString(R.string.provider_authority);
        public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT_UPDATION).build();

    }

    /**
     * Produces the column list that the raw queries above place after SELECT distinct. The
     * conversion itself is done by DAOUtils.getColumsfromProj.
     */
    protected String getColumsfromProj(String[] projection) {
        return DAOUtils.getColumsfromProj(projection);
    }

}
