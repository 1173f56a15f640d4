/*
 * Defines the SQLite schema for the items table and the content URIs used to query it. Static
 * builders extend CONTENT_URI with path segments and query parameters, so each kind of query
 * (search, agenda, exhibitor, micro sessions, filters) has its own path shape, and isItemUri and
 * isBusinessSearch read those shapes back from a Uri's segments. Builders that take a list of ids
 * join it into one comma-separated segment through createIdsCSV. The sort constants are ORDER BY
 * fragments, and getSortOrder maps a ListSortOrder ordinal to one of them. createTable creates the
 * table before calling createIndex.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Date;
import java.util.List;

import me.welretor.R;
import me.welretor.model.ListSortOrder;
import me.welretor.util.DDLog;

import org.apache.commons.lang3.StringUtils;

public class ItemTable extends BaseDatabaseTable {


    public static final String PATH_ITEM = "item";
    public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ITEM).build();
    /**
     * Read from the inherited resources during static initialization, so resources must already
     * hold a value when ItemTable is first used.
     */
    public static final String CONTENT_TYPE = resources.getString(R.string.provider_businesses_mimeType_dir);
    public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_businesses_mimeType_item);
    /**
     * Query parameter names used by the agenda builders; their values are epoch milliseconds as
     * decimal strings, with 0 standing for a missing date.
     */
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";


    /**
     * Rows with a start date come first because the case expression gives null start_date 1 and
     * any other value 0. For start dates 200, null and 100 the order is 100, 200, null, and ties
     * fall back to name under Android's LOCALIZED collation.
     */
    public static final String AGENDA_CHRONOLOGICAL_SORT_ORDER = "case when " + ItemColumns.START_DATE + " is  null then 1 else 0 end , " + ItemColumns.START_DATE + " , items.name COLLATE LOCALIZED ";
    /**
     * Despite the name, this orders by end_date, earliest first.
     */
    public static final String LIST_CHRONOLOGICAL_SORT_ORDER = ItemColumns.END_DATE + " ASC";
    /**
     * Name is qualified with items. because the list table also has a name column, and a query
     * joining the two would otherwise find the column ambiguous.
     */
    public static final String DEFAULT_SORT_ALPHA = "items.name COLLATE LOCALIZED";
    public static final String DISPLAY_ORDER_SORT = ItemColumns.DISPLAY_ORDER + " ASC, items.name COLLATE LOCALIZED";

    /**
     * LOWER makes last-name comparison case-insensitive, so 'smith' and 'Smith' tie and are
     * ordered by items.name.
     */
    public static final String SPEAKER_SORT_ORDER = "LOWER(items.item_last_name) ASC,items.name COLLATE LOCALIZED";
    public static final String LAST_NAME_SORT_ALPHA = "item_last_name COLLATE LOCALIZED, items.name COLLATE LOCALIZED";


    /**
     * Column names shared by createTable and by the sort fragments; the item_-prefixed names hold
     * profile fields on the same row.
     */
    public interface ItemColumns {

        String ID = "id";
        String DESCRIPTION = "description";
        String IMAGE_URL = "image_url";
        String NAME = "name";
        String LIST_ID = "list_id";
        String USER_FAV = "user_fav";
        String AVERAGE_RATING = "average_rating";
        String CITY = "city";
        String STATE = "state";
        String DISTANCE = "distance";
        String LONGITUDE = "longitude";
        String LATITUDE = "latitude";
        String LOCATION = "location";
        String CURRENT_USER_RATING = "current_user_rating";
        String DISPLAY_ORDER = "display_order";
        String COMPLETE = "complete";
        String CAN_MESSAGE = "can_message";
        String CAN_REQUEST_INFORMATION = "can_request_information";
        String HAS_REQUESTED_INFORMATION = "has_requested_information";
        String START_DATE = "start_date";
        String END_DATE = "end_date";
        String LIST_NAME = "list_name";
        String SESSION_TRACK_IDS = "session_track_ids";
        String BOOTH_IDENTIFIER = "booth_identifier";
        String FIRST_NAME = "item_first_name";
        String LAST_NAME = "item_last_name";
        String FACEBOOK = "item_facebook";
        String TWITTER = "item_twitter";
        String LINKEDIN = "item_linkedIn";
        String PHONE_NUMBER = "item_phone_number";
        String EMAIL = "item_email";
        String WEBSITE = "item_website";
        String TITLE = "item_title";
        String SUMMARY = "summary";
        String CONNECTED_USER_ID = "item_connected_user_id";
        String COMPANY = "item_company";
        String FILTER_IDS = "filter_ids";
        String SURVEY_IDS = "survey_ids";
        String PARENT_ID = "parent_id";

    }

    /**
     * Shape item/list/{listId}/search/{query}; search lands at segment index 3, which is what
     * isBusinessSearch tests.
     */
    public static Uri buildSearchUri(String listId, String searchString) {
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(listId).appendPath("search").appendPath(searchString).build();
    }

    /**
     * Shape item/ids/{csv}/search/{query}; an empty id list produces the segment 0.
     */
    public static Uri buildSearchUriForItemIdList(List<String> itemIdList, String searchString) {
        String ids = "";
        ids = createIdsCSV(itemIdList, ids);
        return CONTENT_URI.buildUpon().appendPath("ids").appendPath(ids).appendPath("search").appendPath(searchString).build();

    }

    public static Uri buildItemUri(String listID) {

        return CONTENT_URI.buildUpon().appendPath(listID).build();

    }

    public static Uri buildAgendaByParentId(String parentID) {

        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("parent_id").appendPath(parentID).build();

    }

    public static Uri buildExhibitorItemUri(String itemID) {

        return CONTENT_URI.buildUpon().appendPath("exhibitor").appendPath(itemID).build();
    }


    public static Uri buildItemCompleteUri(String listID) {

        return CONTENT_URI.buildUpon().appendPath("complete").appendPath(listID).build();

    }

    /**
     * Only the first path segment is checked, so item must be the first segment of the Uri's path;
     * a Uri with no path segments makes get(0) throw IndexOutOfBoundsException.
     */
    public static boolean isItemUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return PATH_ITEM.equals(segments.get(0));
    }

    /**
     * Matches any item path whose segment at index 3 is search, which covers buildSearchUri,
     * buildSearchUriForItemIdList and buildGetItemByFilterSearchUri. The size check keeps get(3)
     * in range for shorter paths.
     */
    public static boolean isBusinessSearch(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return PATH_ITEM.equals(segments.get(0)) && segments.size() > 3 && "search".equals(segments.get(3));
    }

    public static Uri buildGetByTopicUri(String topicId) {
        return CONTENT_URI.buildUpon().appendPath("list").appendPath(topicId).build();
    }

    public static Uri buildMicroSessionByListIdUri(String listId) {
        return CONTENT_URI.buildUpon().appendPath("micro_sessions").appendPath("list").appendPath(listId).build();
    }


    public static Uri buildMicroSessionByItemIdsUri(List<String> ids) {

        String idString = "";
        idString = createIdsCSV(ids, idString);

        return CONTENT_URI.buildUpon().appendPath("micro_sessions").appendPath("ids").appendPath(idString).build();
    }

    public static Uri buildHasMicroSessionUri(String path) {
        return CONTENT_URI.buildUpon().appendPath("has_micro_sessions").appendPath(path).build();
    }

    public static Uri buildHasMicroSessionAllAgendaUri() {
        return CONTENT_URI.buildUpon().appendPath("has_micro_sessions").build();
    }

    /**
     * Null dates become 0 instead of being left out, so both StartTime and EndTime are present;
     * startDate null and endDate at 86400000 ms gives StartTime=0 and EndTime=86400000.
     */
    public static Uri buildAgendaUri(String listId, Date startDate, Date endDate) {

        long startDateLong = 0;
        long endDateLong = 0;
        if (startDate != null) {
            startDateLong = startDate.getTime();
        }

        if (endDate != null) {
            endDateLong = endDate.getTime();
        }

        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath(listId).appendQueryParameter(START_TIME, startDateLong + "").appendQueryParameter(END_TIME, endDateLong + "").build();
    }

    /**
     * Same as buildAgendaUri plus a parent_id query parameter, which is appended unconditionally.
     */
    public static Uri buildAgendaParentUri(String listId, Date startDate, Date endDate, String parentId) {

        long startDateLong = 0;
        long endDateLong = 0;
        if (startDate != null) {
            startDateLong = startDate.getTime();
        }

        if (endDate != null) {
            endDateLong = endDate.getTime();
        }

        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath(listId).appendQueryParameter(ItemColumns.PARENT_ID, parentId).appendQueryParameter(START_TIME, startDateLong + "").appendQueryParameter(END_TIME, endDateLong + "").build();
    }
    /**
     * Path is item/agenda/booth/{locationName}, and parent_id is added only when parentId is
     * non-null.
     */
    public static Uri buildAgendaParentByLocationtUri(String locationName, Date startDate, Date endDate, String parentId) {

        long startDateLong = 0;
        long endDateLong = 0;
        if (startDate != null) {
            startDateLong = startDate.getTime();
        }

        if (endDate != null) {
            endDateLong = endDate.getTime();
        }

        Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("agenda").appendPath("booth").appendPath(locationName).appendQueryParameter(START_TIME, startDateLong + "").appendQueryParameter(END_TIME, endDateLong + "");
        if (parentId != null) {
            builder.appendQueryParameter(ItemColumns.PARENT_ID, parentId);
        }

        return builder.build();
    }

    /**
     * Shape item/ids/{csv}; the empty string passed in is the prefix, so the segment is just the
     * joined ids.
     */
    public static Uri buildItemListUri(List<String> itemIds) {
        String ids = "";
        ids = createIdsCSV(itemIds, ids);

        return CONTENT_URI.buildUpon().appendPath("ids").appendPath(ids).build();
    }

    public static Uri buildAgendaItemListUri(List<String> itemIds) {
        String ids = "";
        ids = createIdsCSV(itemIds, ids);
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("ids").appendPath(ids).build();

    }

    /**
     * parent_id goes into the query string rather than the path, so the path stays
     * agenda/days/{listId}.
     */
    public static Uri buildDaysInAgendaUri(String listId, String parentId) {
        Uri.Builder uriBuilder = CONTENT_URI.buildUpon().appendPath("agenda").appendPath("days").appendPath(listId);
        uriBuilder.appendQueryParameter(ItemColumns.PARENT_ID, parentId);
        return uriBuilder.build();
    }

    public static Uri buildDaysInAgendaByItemIds(List<String> itemIds, String parentId) {
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("days").appendPath("ids").appendPath(createIdsCSV(itemIds)).appendQueryParameter(ItemColumns.PARENT_ID, parentId).build();
    }

    /**
     * Segment order is ids then days, the reverse of buildDaysInAgendaByItemIds, and no id list is
     * carried.
     */
    public static Uri buildMyAgendDaysUri() {
        Uri.Builder uriBuilder = CONTENT_URI.buildUpon().appendPath("agenda").appendPath("ids").appendPath("days");
        return uriBuilder.build();
    }

    public static Uri buildAgendaFilterStatusUri(String listId) {
        return CONTENT_URI.buildUpon().appendPath("agenda").appendPath("filter").appendPath(listId).build();
    }

    public static Uri buildAllUserAgendaUri() {
        return CONTENT_URI.buildUpon().appendPath("favorites").appendPath("item_timing").build();
    }

    public static Uri buildGetItemListTypeUri(String itemId) {
        return CONTENT_URI.buildUpon().appendPath("listtype").appendPath(itemId).build();
    }

    public static Uri buildGetItemByFilterUri(String filterId) {
        return CONTENT_URI.buildUpon().appendPath("filter").appendPath(filterId).build();
    }

    public static Uri buildGetItemByFilterSearchUri(String filterIdString, String search) {
        return CONTENT_URI.buildUpon().appendPath("filter").appendPath(filterIdString).appendPath("search").appendPath(search).build();
    }

    /**
     * The search parameter is added only when StringUtils.isNotBlank holds, so null, empty and
     * whitespace-only searches all give the bare booth URI.
     */
    public static Uri buildGetExhibitorByLocationUri(String locationName, String search) {
        Uri.Builder builder = CONTENT_URI.buildUpon().appendPath("exhibitor").appendPath("booth").appendPath(locationName);
        if (StringUtils.isNotBlank(search)) {
            builder.appendQueryParameter("search", search);
        }
        return builder.build();
    }


    /**
     * Indexes ListSortOrder.values() with the ordinal. Any value other than CHRONOLOGICAL or
     * DISPLAYORDER yields the alphabetical order. A negative or too-large index throws, is logged,
     * and also ends in DEFAULT_SORT_ALPHA.
     */
    public static String getSortOrder(int listSortOrder) {


        try {

            ListSortOrder sortOrder = ListSortOrder.values()[listSortOrder];
            if (sortOrder == ListSortOrder.ALPHABETICAL) {
                return DEFAULT_SORT_ALPHA;
            } else if (sortOrder == ListSortOrder.CHRONOLOGICAL) {
                return LIST_CHRONOLOGICAL_SORT_ORDER;
            } else if (sortOrder == ListSortOrder.DISPLAYORDER) {
                return DISPLAY_ORDER_SORT;
            } else {
                return DEFAULT_SORT_ALPHA;
            }

        } catch (Exception e) {
            DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
        }
        return DEFAULT_SORT_ALPHA;

    }

    /**
     * Uses a plain CREATE TABLE, so it throws if items already exists; dropTable has to run first
     * on a database that has it.
     */
    public static void createTable(SQLiteDatabase db) {

        // The unique pair (id, complete) with ON CONFLICT REPLACE means inserting a row whose id
        // and complete both match an existing row deletes the old row and keeps the new one. The
        // same id can still appear once with complete 1 and once with complete 0. SQLite checks
        // the list_id reference only when foreign key enforcement is switched on for the
        // connection.
        db.execSQL("CREATE TABLE items ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"

                //Content Values for ITEM
                + ItemColumns.ID + " TEXT NOT NULL,"
                + ItemColumns.DESCRIPTION + " TEXT, "
                + ItemColumns.IMAGE_URL + " TEXT, "
                + ItemColumns.NAME + " TEXT, "
                + ItemColumns.LIST_ID + " INTEGER REFERENCES list(" + ListTable.ListColumns.LIST_ID + "),"
                + ItemColumns.USER_FAV + " INTEGER DEFAULT 0,"
                + ItemColumns.AVERAGE_RATING + " REAL DEFAULT 0,"
                + ItemColumns.CITY + " TEXT,"
                + ItemColumns.STATE + " TEXT, "
                + ItemColumns.LONGITUDE + " TEXT, "
                + ItemColumns.LATITUDE + " TEXT, "
                + ItemColumns.DISTANCE + " TEXT, "
                + ItemColumns.LOCATION + " TEXT, "
                + ItemColumns.CURRENT_USER_RATING + " INTEGER ,"
                + ItemColumns.DISPLAY_ORDER + " INTEGER ,"
                + ItemColumns.COMPLETE + " INTEGER DEFAULT 1,"
                + ItemColumns.CAN_MESSAGE + " INTEGER DEFAULT 0,"
                + ItemColumns.CAN_REQUEST_INFORMATION + " INTEGER DEFAULT 0,"
                + ItemColumns.HAS_REQUESTED_INFORMATION + " INTEGER DEFAULT 0,"
                + ItemColumns.START_DATE + " INTEGER DEFAULT 0,"
                + ItemColumns.END_DATE + " INTEGER DEFAULT 0,"
                + ItemColumns.LIST_NAME + " TEXT,"
                + ItemColumns.SESSION_TRACK_IDS + " TEXT,"
                + ItemColumns.BOOTH_IDENTIFIER + " TEXT ,"

                //Content Values for Profiles
                + ItemColumns.FIRST_NAME + " TEXT,"
                + ItemColumns.LAST_NAME + " TEXT ,"
                + ItemColumns.FACEBOOK + " TEXT,"
                + ItemColumns.TWITTER + " TEXT ,"
                + ItemColumns.LINKEDIN + " TEXT,"
                + ItemColumns.PHONE_NUMBER + " TEXT,"
                + ItemColumns.EMAIL + " TEXT,"
                + ItemColumns.WEBSITE + " TEXT,"
                + ItemColumns.TITLE + " TEXT,"
                + ItemColumns.SUMMARY + " TEXT, "
                + ItemColumns.CONNECTED_USER_ID + " TEXT ,"
                + ItemColumns.COMPANY + " TEXT,"
                + ItemColumns.FILTER_IDS + " TEXT,"
                + ItemColumns.SURVEY_IDS + " TEXT,"
                + ItemColumns.PARENT_ID + " TEXT,"
                + "UNIQUE (" + ItemColumns.ID + ", " + ItemColumns.COMPLETE + ") ON CONFLICT REPLACE)");
        // Must follow CREATE TABLE because each CREATE INDEX needs items to exist.
        createIndex(db);
    }


    public static void dropTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS items");
    }


    /**
     * Appends the joined ids to the string passed as ids; callers pass the empty string, and
     * itemIds must not be null. An empty list replaces ids with 0 rather than leaving an empty
     * path segment. For [a, b, c] a comma follows each id whose indexOf position is below the last
     * index, giving a,b,c.
     */
    private static String createIdsCSV(List<String> itemIds, String ids) {
        if (itemIds.isEmpty()) {
            ids = "0";
        } else {
            for (String itemId : itemIds) {
                ids += itemId;
                if ((itemIds.indexOf(itemId)) < itemIds.size() - 1) {
                    ids += ",";
                }
            }
        }
        return ids;
    }

    /**
     * The indexes have no IF NOT EXISTS, so running this again on the same table throws.
     * items_end_date covers list_id then start_date, which serves filtering by list_id together
     * with ordering or ranging on start_date.
     */
    private static void createIndex(SQLiteDatabase db) {

        db.execSQL("CREATE INDEX  items_id ON items( " + ItemColumns.ID + " )");
        db.execSQL("CREATE INDEX  items_end_date ON items( " + ItemColumns.LIST_ID + "," + ItemColumns.START_DATE + " )");
        db.execSQL("CREATE INDEX  items_parent_id ON items( " + ItemColumns.PARENT_ID + " )");
        db.execSQL("CREATE INDEX  items_booth_identifier ON items( " + ItemColumns.BOOTH_IDENTIFIER + " )");

    }
}
