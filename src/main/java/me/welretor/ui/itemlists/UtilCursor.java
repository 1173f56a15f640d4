/*
 * Holds one fixed column list per content-provider query, each paired with int constants that give
 * every column's position in that list, plus three helpers that test a single row. A caller passes
 * PROJECTION to a query and reads the returned cursor with the matching constants. Each constant
 * must therefore equal its column's position in the array; inserting a column shifts every later
 * index. Entries qualified with a table name come from joined tables, and entries with AS give a
 * computed column its name.
 */
package me.welretor.ui.itemlists;

import android.database.Cursor;

import org.apache.commons.lang3.StringUtils;

/**
 * The projections the screens query the content provider with, each with the index of its columns
 * (the models and adapters read the rows by these indexes or by column name).
 */
public class UtilCursor {

    /**
     * Only static helpers and nested interfaces live here, so the constructor is private.
     */
    private UtilCursor() {
    }

    /** Whether the row of an {@link IItemsQuery} cursor has a start and an end time (a session). */
    public static boolean hasTimigs(Cursor c) {
        // Both dates must be positive: a row with start 1700 and end 0 gives false. Indexes 19 and
        // 20 are IItemsQuery's, so the cursor must have been queried with IItemsQuery.PROJECTION.
        return c.getLong(IItemsQuery.START_DATE) > 0 && c.getLong(IItemsQuery.END_DATE) > 0;
    }

    /** Whether the row of an {@link IItemsQuery} cursor has a summary. */
    public static boolean hasSummary(Cursor c) {
        // Null, empty and whitespace-only summaries all count as none; the value is read at index
        // 24.
        return StringUtils.isNotBlank(c.getString(IItemsQuery.SUMMARY));
    }

    /** Whether the row of an {@link IListQuery} cursor has a description. */
    public static boolean hasSubjectDescription(Cursor c) {
        // Index 3 is description only in IListQuery. On an IItemsQuery cursor the same index is
        // image_url, so the cursor's projection must match.
        return StringUtils.isNotBlank(c.getString(IListQuery.DESCRIPTION));
    }

    /** Items (sessions, speakers, exhibitors...): item/..., one row per item. */
    public interface IItemsQuery {
        /**
         * Forty columns, indexes 0–39. Each carries the items. prefix, so its name stays
         * unambiguous if the query joins another table with the same column names.
         */
        String[] PROJECTION = {
                "items._id",
                "items.id",
                "items.description",
                "items.image_url",
                "items.name",
                "items.list_id",
                "items.user_fav",
                "items.average_rating",
                "items.city",
                "items.state",
                "items.longitude",
                "items.latitude",
                "items.distance",
                "items.location",
                "items.current_user_rating",
                "items.display_order",
                "items.complete",
                "items.can_message",
                "items.can_request_information",
                "items.start_date",
                "items.end_date",
                "items.has_requested_information",
                "items.list_name",
                "items.session_track_ids",
                "items.summary",
                "items.booth_identifier",
                "items.item_title",
                "items.item_company",
                "items.item_first_name",
                "items.item_last_name",
                "items.item_facebook",
                "items.item_twitter",
                "items.item_linkedIn",
                "items.item_phone_number",
                "items.item_email",
                "items.item_website",
                "items.item_connected_user_id",
                "items.filter_ids",
                "items.survey_ids",
                "items.parent_id"
        };

        /**
         * _id and id are separate columns: _ID (0) reads items._id and ID (1) reads items.id.
         */
        int _ID = 0;
        int ID = 1;
        int DESCRIPTION = 2;
        int IMAGE_URL = 3;
        int NAME = 4;
        int LIST_ID = 5;
        int USER_FAV = 6;
        int AVERAGE_RATING = 7;
        int CITY = 8;
        int STATE = 9;
        int LONGITUDE = 10;
        int LATITUDE = 11;
        int DISTANCE = 12;
        int LOCATION = 13;
        int CURRENT_USER_RATING = 14;
        int DISPLAY_ORDER = 15;
        int COMPLETE = 16;
        int CAN_MESSAGE = 17;
        int CAN_REQUEST_INFORMATION = 18;
        /**
         * START_DATE (19) and END_DATE (20) are the two values hasTimigs tests.
         */
        int START_DATE = 19;
        int END_DATE = 20;
        int HAS_REQUESTED_INFORMATION = 21;
        int LIST_NAME = 22;
        int SESSION_TRACK_IDS = 23;
        /**
         * SUMMARY (24) is the value hasSummary tests.
         */
        int SUMMARY = 24;
        int BOOTH_IDENTIFIER = 25;
        /**
         * From here the array names carry an item_ prefix that the constants drop: TITLE (26)
         * reads items.item_title and WEBSITE (35) reads items.item_website.
         */
        int TITLE = 26;
        int COMPANY = 27;
        int FIRST_NAME = 28;
        int LAST_NAME = 29;
        int FACEBOOK = 30;
        int TWITTER = 31;
        int LINKEDIN = 32;
        int PHONE_NUMBER = 33;
        int EMAIL = 34;
        int WEBSITE = 35;
        int CONNECTED_USER_ID = 36;
        int FILTER_IDS = 37;
        int SURVEY_IDS = 38;
        /**
         * PARENT_ID is the last entry, so a column appended to PROJECTION would take index 40.
         */
        int PARENT_ID = 39;
    }

    /**
     * Agenda sessions (item/agenda/ids/*, item/agenda/parent_id/*), grouped per item with the colours of
     * their session tracks.
     */
    public interface IAgendaQuery {
        /**
         * This projection reads the same table as IItemsQuery in a different order. NAME is 3 here
         * and 4 there, so constants from the two interfaces must not be mixed on one cursor.
         */
        String[] PROJECTION = {
                "items._id",
                "items.id",
                "items.list_id",
                "items.name",
                "items.description",
                "items.image_url",
                "items.start_date",
                "items.end_date",
                "items.location",
                "items.user_fav",
                "group_concat(filter.color) AS colors",
                "items.session_track_ids",
                "items.parent_id",
                "items.booth_identifier",
                "items.summary",
                "items.average_rating",
                "items.display_order",
                "items.filter_ids",
                "items.survey_ids"
        };

        int _ID = 0;
        int ID = 1;
        int LIST_ID = 2;
        int NAME = 3;
        int DESCRIPTION = 4;
        int IMAGE_URL = 5;
        int START_DATE = 6;
        int END_DATE = 7;
        int LOCATION = 8;
        int USER_FAV = 9;
        /**
         * colors is computed by SQLite's group_concat, which joins the non-null filter.color
         * values with commas. Two filters coloured "red" and "blue" give "red,blue", in no
         * guaranteed order; with no colour at all the value is NULL.
         */
        int COLORS = 10;
        int SESSION_TRACK_IDS = 11;
        int PARENT_ID = 12;
        int BOOTH_IDENTIFIER = 13;
        int SUMMARY = 14;
        int AVERAGE_RATING = 15;
        int DISPLAY_ORDER = 16;
        int FILTER_IDS = 17;
        int SURVEY_IDS = 18;
    }

    /** Activity feed groups: activity_group, activity_group/user/*. */
    public interface IActivityGroupsQuery {
        /**
         * Nine columns, indexes 0–8, written without a table prefix.
         */
        String[] PROJECTION = {
                "_id",
                "activity_group_id",
                "activities",
                "type",
                "verb",
                "updated",
                "number_activity_grouped",
                "activity_type",
                "grouping_id"
        };

        int _ID = 0;
        int ACTIVITY_GROUP_ID = 1;
        int ACTIVITIES = 2;
        int TYPE = 3;
        int VERB = 4;
        int UPDATED = 5;
        /**
         * NUMBER_ACTIVITY_GROUPED (6) is read as stored; nothing in this projection counts rows,
         * unlike IFilterGroupItemCountQuery.
         */
        int NUMBER_ACTIVITY_GROUPED = 6;
        int ACTIVITY_TYPE = 7;
        int GROUPING_ID = 8;
    }

    /** Activity feed items with their source user: activity, activity/*. */
    public interface IActivityQuery {
        /**
         * Thirty-three columns. Indexes 0–24 come from activity and 25–30 from the joined user
         * row, then two more activity columns follow at 31 and 32, so the user block is not at the
         * end.
         */
        String[] PROJECTION = {
                "activity._id",
                "activity.activity_id",
                "activity.call_to_action",
                "activity.checkin_associations",
                "activity.comments",
                "activity.created",
                "activity.images",
                "activity.likes",
                "activity.mapping_id",
                "activity.source_user_id",
                "activity.target_description",
                "activity.target_id",
                "activity.target_image_url",
                "activity.target_name",
                "activity.target_data_type",
                "activity.target_fact",
                "activity.target_fact_type",
                "activity.target_item_type",
                "activity.type",
                "activity.verb",
                "activity.activity_context",
                "activity.notes",
                "activity.activity_group_id",
                "activity.has_user_performed_current_action",
                "activity.is_promoted",
                "user.user_id",
                "user.first_name",
                "user.image_url",
                "user.last_name",
                "user.title",
                "user.company",
                "activity.metadatatags",
                "activity.offers"
        };

        int _ID = 0;
        int ACTIVITY_ID = 1;
        int CALL_TO_ACTION = 2;
        int CHECKIN_ASSOCIATIONS = 3;
        int COMMENTS = 4;
        int CREATED = 5;
        int IMAGES = 6;
        int LIKES = 7;
        int MAPPING_ID = 8;
        /**
         * SOURCE_USER_ID (9) is the activity's own column, while USER_ID (25) is user.user_id from
         * the joined row.
         */
        int SOURCE_USER_ID = 9;
        int TARGET_DESCRIPTION = 10;
        int TARGET_ID = 11;
        int TARGET_IMAGE_URL = 12;
        int TARGET_NAME = 13;
        int TARGET_DATA_TYPE = 14;
        int TARGET_FACT = 15;
        int TARGET_FACT_TYPE = 16;
        int TARGET_ITEM_TYPE = 17;
        int TYPE = 18;
        int VERB = 19;
        int ACTIVITY_CONTEXT = 20;
        int NOTES = 21;
        int ACTIVITY_GROUP_ID = 22;
        int HAS_USER_PERFORMED_CURRENT_ACTION = 23;
        int IS_PROMOTED = 24;
        int USER_ID = 25;
        int USER_FIRST_NAME = 26;
        /**
         * USER_IMAGE_URL (27) sits between first and last name because the constants follow the
         * array's order, not their names.
         */
        int USER_IMAGE_URL = 27;
        int USER_LAST_NAME = 28;
        int USER_TITLE = 29;
        int USER_COMPANY = 30;
        int METADATATAGS = 31;
        /**
         * OFFERS is the last entry, so a column appended to PROJECTION would take index 33.
         */
        int OFFERS = 32;
    }

    /** Badges: badge, badge/*. */
    public interface IBadgesQuery {
        /**
         * The column names differ from the constant names: DESCRIPTION (3) reads
         * badge_description, DISPLAY_ORDER (6) reads badges_display_order and CREATED (7) reads
         * badges_created.
         */
        String[] PROJECTION = {
                "_id",
                "badge_id",
                "name",
                "badge_description",
                "badge_image_url",
                "badge_disabled_image_url",
                "badges_display_order",
                "badges_created"
        };

        int _ID = 0;
        int BADGE_ID = 1;
        int NAME = 2;
        int DESCRIPTION = 3;
        int IMAGE_URL = 4;
        /**
         * DISABLED_IMAGE_URL (5) reads badge_disabled_image_url, a second image column beside
         * IMAGE_URL (4).
         */
        int DISABLED_IMAGE_URL = 5;
        int DISPLAY_ORDER = 6;
        int CREATED = 7;
    }

    /** Beacon messages: beacon_messages (by beacon), beacon_messages/*. */
    public interface IBeaconMessagesQuery {
        /**
         * Fifteen columns, indexes 0–14. MAJOR_ID (3) and MINOR_ID (4) are separate columns that
         * follow BEACON_ID (2).
         */
        String[] PROJECTION = {
                "_id",
                "beacon_message_id",
                "beacon_id",
                "major_id",
                "minor_id",
                "beacon_message_type",
                "seconds_to_trigger",
                "name",
                "title",
                "body",
                "start_time",
                "end_time",
                "action_button_text",
                "action_button_link",
                "has_seen"
        };

        int _ID = 0;
        int BEACON_MESSAGE_ID = 1;
        int BEACON_ID = 2;
        int MAJOR_ID = 3;
        int MINOR_ID = 4;
        int BEACON_MESSAGE_TYPE = 5;
        int SECONDS_TO_TRIGGER = 6;
        int NAME = 7;
        int TITLE = 8;
        int BODY = 9;
        int START_TIME = 10;
        int END_TIME = 11;
        int ACTION_BUTTON_TEXT = 12;
        int ACTION_BUTTON_LINK = 13;
        /**
         * HAS_SEEN is 14 here but 1 in IBeaconMessagesHasSeenQuery, which reads the same column.
         */
        int HAS_SEEN = 14;
    }

    /** Whether a beacon message was seen: beacon_messages/*. */
    public interface IBeaconMessagesHasSeenQuery {
        /**
         * Only two columns and no _id, so BEACON_MESSAGE_ID is index 0 here but 1 in
         * IBeaconMessagesQuery.
         */
        String[] PROJECTION = {
                "beacon_message_id",
                "has_seen"
        };

        int BEACON_MESSAGE_ID = 0;
        int HAS_SEEN = 1;
    }

    /** The distinct beacon UUIDs that have messages: beacon_messages/beacon_id. */
    public interface IBeaconMessagesUUIDQuery {
        /**
         * A single column, so BEACON_ID is index 0.
         */
        String[] PROJECTION = {
                "beacon_id"
        };

        int BEACON_ID = 0;
    }

    /** Users blocked in the chat: channel_blocked_user. */
    public interface IChannelBlockedUserQuery {
        /**
         * Three columns, all qualified with channel_blocked_user; BLOCK_TIME (2) is read as
         * stored.
         */
        String[] PROJECTION = {
                "channel_blocked_user._id",
                "channel_blocked_user.user_id",
                "channel_blocked_user.block_time"
        };

        int _ID = 0;
        int USER_ID = 1;
        int BLOCK_TIME = 2;
    }

    /** The columns of a chat profile card: user/*, user/ids/*. */
    public interface IChannelUserDetailsQuery {
        /**
         * A subset of IUserDetailsQuery that keeps the same positions 0–6. IMAGE_URL is 7 here but
         * 8 there, because bio is left out.
         */
        String[] PROJECTION = {
                "user._id",
                "user.user_id",
                "user.first_name",
                "user.last_name",
                "user.user_name",
                "user.title",
                "user.company",
                "user.image_url"
        };

        int _ID = 0;
        int USER_ID = 1;
        int FIRST_NAME = 2;
        int LAST_NAME = 3;
        int USER_NAME = 4;
        int TITLE = 5;
        int COMPANY = 6;
        int IMAGE_URL = 7;
    }

    /** File links of a list: file/... */
    public interface IFileQuery {
        /**
         * IFileQuery and IItemFileQuery share one layout with different column prefixes. Index 5
         * is the list id here and the item id in IItemFileQuery.
         */
        String[] PROJECTION = {
                "_id",
                "file_id",
                "file_name",
                "file_url",
                "file_display_order",
                "file_list_id",
                "file_download_id",
                "file_is_downloaded"
        };

        int _ID = 0;
        int FILE_ID = 1;
        int NAME = 2;
        int URL = 3;
        int DISPLAY_ORDER = 4;
        int LIST_ID = 5;
        int DOWNLOAD_ID = 6;
        int IS_DOWNLOADED = 7;
    }

    /** Files attached to an item: item_file/... */
    public interface IItemFileQuery {
        String[] PROJECTION = {
                "_id",
                "item_file_id",
                "item_file_name",
                "item_file_url",
                "item_file_display_order",
                "item_file_item_id",
                "item_file_download_id",
                "item_file_is_downloaded"
        };

        int _ID = 0;
        int ITEM_FILE_ID = 1;
        int NAME = 2;
        int URL = 3;
        int DISPLAY_ORDER = 4;
        /**
         * ITEM_ID (5) reads item_file_item_id, at the position where IFileQuery keeps its list id.
         */
        int ITEM_ID = 5;
        int DOWNLOAD_ID = 6;
        int IS_DOWNLOADED = 7;
    }

    /** The filters of a filter group with how many items each has: filter/filter_item_count/*. */
    public interface IFilterGroupItemCountQuery {
        /**
         * item_count uses count(distinct ...), so an item referenced twice under one filter counts
         * once: references to items 7, 7 and 9 give 2.
         */
        String[] PROJECTION = {
                "filter.filter_name",
                "filter.filter_id",
                "count(distinct filter_reference.item_id) AS item_count",
                "filter._id"
        };

        int FILTER_NAME = 0;
        int FILTER_ID = 1;
        int ITEM_COUNT = 2;
        /**
         * _id is the last column here, index 3, rather than 0 as in most other projections.
         */
        int _ID = 3;
    }

    /** Filter groups (distinct): filter/list/*, filter/filter_group/*. */
    public interface IFilterGroupQuery {
        /**
         * There is no _id column: FILTER_GROUP_ID is index 0.
         */
        String[] PROJECTION = {
                "filter_group_id",
                "filter_group_name",
                "list_id",
                "filter_group_type"
        };

        int FILTER_GROUP_ID = 0;
        int FILTER_GROUP_NAME = 1;
        int LIST_ID = 2;
        int FILTER_GROUP_TYPE = 3;
    }

    /** Global search hits, items and users: global_search/*. */
    public interface IGlobalSearchQuery {
        /**
         * Fourteen columns: the search row's own columns at 0–3, user columns at 4–8, the section
         * at 9 and item columns at 10–13.
         */
        String[] PROJECTION = {
                "global_search_table._id",
                "global_search_table.global_search_type",
                "global_search_table.global_search_user_id",
                "global_search_table.global_search_item_id",
                "user.title",
                "user.first_name",
                "user.image_url",
                "user.last_name",
                "user.company",
                "global_search_table.global_search_section",
                "items.name",
                "items.summary",
                "items.start_date",
                "items.end_date"
        };

        int _ID = 0;
        int TYPE = 1;
        int USER_ID = 2;
        int ITEM_ID = 3;
        int USER_TITLE = 4;
        int USER_FIRST_NAME = 5;
        int USER_IMAGE_URL = 6;
        int USER_LAST_NAME = 7;
        int USER_COMPANY = 8;
        int SECTION = 9;
        int ITEM_NAME = 10;
        int ITEM_SUMMARY = 11;
        /**
         * hasTimigs reads indexes 19 and 20, which this 14-column projection does not have, so
         * dates here are read at 12 and 13.
         */
        int ITEM_START_DATE = 12;
        int ITEM_END_DATE = 13;
    }

    /** User groups: group, group/not_hardcoded, ... */
    public interface IGroupsQuery {
        /**
         * Three unprefixed columns, indexes 0–2.
         */
        String[] PROJECTION = {
                "_id",
                "group_id",
                "group_name"
        };

        int _ID = 0;
        int GROUP_ID = 1;
        int GROUP_NAME = 2;
    }

    /** Hashtags: hashtag/search/*. */
    public interface IHashtagQuery {
        /**
         * count has no parentheses, so it names a stored column rather than calling SQL's count
         * aggregate.
         */
        String[] PROJECTION = {
                "_id",
                "name",
                "count"
        };

        int _ID = 0;
        int NAME = 1;
        int COUNT = 2;
    }

    /** Ratings with their item and author: item_ratings, item_ratings/item/*. */
    public interface IItemRatingsQuery {
        /**
         * Thirty-three columns: the rating itself at 0–7, the rated item at 8–11 and the rating's
         * author at 12–32.
         */
        String[] PROJECTION = {
                "item_ratings._id",
                "item_ratings.comments",
                "item_ratings.updated",
                "item_ratings.is_disabled",
                "item_ratings.item_id",
                "item_ratings.rating",
                "item_ratings.rating_id",
                "item_ratings.user_id",
                "items.id",
                "items.image_url",
                "items.name",
                "items.description",
                "user.user_name",
                "user.first_name",
                "user.last_name",
                "user.is_disabled",
                "user.image_url",
                "user.email_address",
                "user.wants_message",
                "user.title",
                "user.company",
                "user.phone",
                "user.city",
                "user.facebook_user_id",
                "user.twitter_user_name",
                "user.is_oauth_connected_to_facebook",
                "user.is_oauth_connected_to_linkedin",
                "user.is_oauth_connected_to_twitter",
                "user.bio",
                "user.registration_id",
                "user.points",
                "user.rank",
                "user.linked_in_id"
        };

        int _ID = 0;
        int COMMENTS = 1;
        int UPDATED = 2;
        int IS_DISABLED = 3;
        /**
         * ITEM_ID (4) is item_ratings.item_id, while ITEM_ITEM_ID (8) is items.id from the joined
         * item. IS_DISABLED (3) and USER_IS_DISABLED (15) likewise come from different tables.
         */
        int ITEM_ID = 4;
        int RATING = 5;
        int RATING_ID = 6;
        int USER_ID = 7;
        int ITEM_ITEM_ID = 8;
        int ITEM_IMAGE_URL = 9;
        int ITEM_NAME = 10;
        int ITEM_DESCRIPTION = 11;
        int USER_NAME = 12;
        int USER_FIRST_NAME = 13;
        int USER_LAST_NAME = 14;
        int USER_IS_DISABLED = 15;
        int USER_IMAGE_URL = 16;
        int USER_EMAIL_ADDRESS = 17;
        int USER_WANTS_MESSAGE = 18;
        int USER_TITLE = 19;
        int USER_COMPANY = 20;
        int USER_PHONE = 21;
        int USER_CITY = 22;
        int USER_FACEBOOK_USER_ID = 23;
        int USER_TWITTER_USER_NAME = 24;
        /**
         * The three connection flags run FACEBOOK, LINKEDIN, TWITTER (25–27) here but FACEBOOK,
         * TWITTER, LINKEDIN (16–18) in IUserDetailsQuery.
         */
        int USER_IS_CONNECTED_FACEBOOK = 25;
        int USER_IS_CONNECTED_LINKEDIN = 26;
        int USER_IS_CONNECTED_TWITTER = 27;
        int USER_BIO = 28;
        int USER_REGISTRATION_ID = 29;
        /**
         * USER_POINTS (30) comes before USER_RANK (31) here; IUserDetailsQuery puts RANK at 23 and
         * POINTS at 25.
         */
        int USER_POINTS = 30;
        int USER_RANK = 31;
        int USER_LINKED_IN_ID = 32;
    }

    /** The items an item links to (speakers, exhibitors of a session): item_relationship/source/*. */
    public interface IItemRelationshipQuery {
        /**
         * Seven item columns plus the relationship type at 7 from item_relationship. LAST_NAME
         * (3), TITLE (5) and COMPANY (6) read the item_-prefixed item columns.
         */
        String[] PROJECTION = {
                "items._id",
                "items.id",
                "items.name",
                "items.item_last_name",
                "items.image_url",
                "items.item_title",
                "items.item_company",
                "item_relationship.item_relationship_type"
        };

        int _ID = 0;
        int ID = 1;
        int NAME = 2;
        int LAST_NAME = 3;
        int IMAGE_URL = 4;
        int TITLE = 5;
        int COMPANY = 6;
        int ITEM_RELATIONSHIP_TYPE = 7;
    }

    /** Scanned leads: lead, lead/*, lead/temp/*, lead/all_expect_unsynced. */
    public interface ILeadsQuery {
        /**
         * Twenty-three columns, indexes 0–22. The constants drop the lead_ prefix, and some are
         * renamed: IS_SYNCED (6) reads lead_synced.
         */
        String[] PROJECTION = {
                "_id",
                "lead_first_name",
                "lead_last_name",
                "lead_updated",
                "lead_id",
                "lead_identifer",
                "lead_synced",
                "lead_image_url",
                "lead_title",
                "lead_user_id",
                "lead_notes",
                "lead_email",
                "lead_scanned_data",
                "lead_is_syncing",
                "lead_temp_id",
                "lead_scanned_at",
                "lead_try_next_time",
                "lead_scan_type",
                "lead_source",
                "lead_sync_retries",
                "lead_company",
                "lead_capturer_id",
                "lead_qualification"
        };

        int _ID = 0;
        int FIRST_NAME = 1;
        int LAST_NAME = 2;
        int UPDATED = 3;
        int LEAD_ID = 4;
        int IDENTIFIER = 5;
        int IS_SYNCED = 6;
        int IMAGE_URL = 7;
        int TITLE = 8;
        int LEAD_USER_ID = 9;
        int NOTES = 10;
        int EMAIL = 11;
        int SCANNED_DATA = 12;
        int IS_SYNCING = 13;
        int TEMP_ID = 14;
        int SCANNED_AT = 15;
        int TRY_NEXT_TIME = 16;
        int SCAN_TYPE = 17;
        int SOURCE = 18;
        int SYNC_RETRIES = 19;
        int COMPANY = 20;
        int CAPTURER_ID = 21;
        int QUALIFICATION = 22;
    }

    /** The lists of a subject: list/subject/*, list/subject/* /search/*. */
    public interface IListQuery {
        String[] PROJECTION = {
                "_id",
                "list_id",
                "name",
                "description",
                "type",
                "sort",
                "image_url",
                "is_hidden",
                "group_id"
        };

        int _ID = 0;
        int LIST_ID = 1;
        int NAME = 2;
        /**
         * DESCRIPTION (3) is the value hasSubjectDescription tests.
         */
        int DESCRIPTION = 3;
        int TYPE = 4;
        int SORT = 5;
        int IMAGE_URL = 6;
        int IS_HIDDEN = 7;
        int GROUP_ID = 8;
    }

    /** Users matching an @mention search, with their full name: user/mention. */
    public interface IMentionQuery {
        /**
         * fullname is built in SQL: ifnull turns a missing part into an empty string before ||
         * concatenates. First "A" with last NULL gives "A ", and both NULL give a single space,
         * never NULL.
         */
        String[] PROJECTION = {
                "_id",
                "user_id",
                "first_name",
                "last_name",
                "ifnull(first_name, '') || ' ' || ifnull(last_name, '') AS fullname",
                "image_url"
        };

        int _ID = 0;
        int USER_ID = 1;
        int FIRST_NAME = 2;
        int LAST_NAME = 3;
        /**
         * FULL_NAME (4) sits between LAST_NAME and IMAGE_URL, following the array.
         */
        int FULL_NAME = 4;
        int IMAGE_URL = 5;
    }

    /** Notifications with their source user: notification. */
    public interface INotificationQuery {
        /**
         * Fifteen columns. The source user's names and image (11–13) come from the joined user
         * table, and UPDATED (14) follows them at the end.
         */
        String[] PROJECTION = {
                "notifications._id",
                "notifications.notification_id",
                "notifications.notification_title",
                "notifications.notification_description",
                "notifications.notification_type",
                "notifications.notification_source_id",
                "notifications.notification_target_id",
                "notifications.notification_is_hidden",
                "notifications.notification_route",
                "notifications.notification_post_image_url",
                "notifications.notification_description_metadata_tags",
                "user.first_name",
                "user.last_name",
                "user.image_url",
                "notifications.notification_updated"
        };

        int _ID = 0;
        int NOTIFICATION_ID = 1;
        int TITLE = 2;
        int DESCRIPTION = 3;
        int TYPE = 4;
        int SOURCE_ID = 5;
        int TARGET_ID = 6;
        int IS_HIDDEN = 7;
        int ROUTE = 8;
        int POST_IMAGE_URL = 9;
        int DESCRIPTION_METADATA_TAGS = 10;
        int USER_FIRST_NAME = 11;
        int USER_LAST_NAME = 12;
        int USER_IMAGE_URL = 13;
        int UPDATED = 14;
    }

    /** Rooms with their users (one row per room and user): room_user. */
    public interface IRoomRoomUserQuery {
        /**
         * room_user.user_id (11) is the only column from room_user; the other eleven come from
         * room.
         */
        String[] PROJECTION = {
                "room._id",
                "room.room_id",
                "room.type",
                "room.title",
                "room.created",
                "room.count",
                "room.image",
                "room.member_count",
                "room.description",
                "room.sample_members",
                "room.is_member",
                "room_user.user_id"
        };

        int _ID = 0;
        int ROOM_ID = 1;
        int TYPE = 2;
        int TITLE = 3;
        int CREATED = 4;
        int COUNT = 5;
        int IMAGE = 6;
        int MEMBER_COUNT = 7;
        int DESCRIPTION = 8;
        int SAMPLE_MEMBERS = 9;
        int IS_MEMBER = 10;
        int USER_ID = 11;
    }

    /** Who showed up at a session: showup/item/*. */
    public interface IShowupQuery {
        /**
         * Six columns. The user's names and image are stored on the showup row itself under a
         * user_ prefix, not joined from the user table.
         */
        String[] PROJECTION = {
                "_id",
                "session_id",
                "user_first_name",
                "user_last_name",
                "user_id",
                "user_image_url"
        };

        int _ID = 0;
        int SESSION_ID = 1;
        int USER_FIRST_NAME = 2;
        int USER_LAST_NAME = 3;
        int USER_ID = 4;
        int USER_IMAGE_URL = 5;
    }

    /** The questions of a survey: survey_questions/survey/*. */
    public interface ISurveyQuestionsQuery {
        /**
         * DISPLAY_ORDER (9) reads survey_display_order, and MIN_SELECTIONS and MAX_SELECTIONS are
         * 7 and 8.
         */
        String[] PROJECTION = {
                "_id",
                "survey_id",
                "name",
                "description",
                "question_id",
                "type",
                "options",
                "min_selections",
                "max_selections",
                "survey_display_order",
                "points",
                "updated"
        };

        int _ID = 0;
        int SURVEY_ID = 1;
        int NAME = 2;
        int DESCRIPTION = 3;
        int QUESTION_ID = 4;
        int TYPE = 5;
        int OPTIONS = 6;
        int MIN_SELECTIONS = 7;
        int MAX_SELECTIONS = 8;
        int DISPLAY_ORDER = 9;
        int POINTS = 10;
        int UPDATED = 11;
    }

    /** The local progress of surveys: survey_reference. */
    public interface ISurveyReferenceQuery {
        /**
         * Six unprefixed columns. ISurveysQuery reads the same started and complete columns
         * through the survey_reference prefix.
         */
        String[] PROJECTION = {
                "_id",
                "item_mapping_id",
                "survey_id",
                "item_id",
                "started",
                "complete"
        };

        int _ID = 0;
        int ITEM_MAPPING_ID = 1;
        int SURVEY_ID = 2;
        int ITEM_ID = 3;
        int STARTED = 4;
        int COMPLETE = 5;
    }

    /** Surveys with the user's progress: surveys, surveys/global, surveys/*, surveys/item/*. */
    public interface ISurveysQuery {
        /**
         * Columns from surveys and survey_reference are interleaved: COMPLETE (2), STARTED (3) and
         * ITEM_ID (8) are survey_reference columns, and the rest are surveys columns.
         */
        String[] PROJECTION = {
                "surveys._id",
                "surveys.application_id",
                "survey_reference.complete",
                "survey_reference.started",
                "surveys.survey_id",
                "surveys.updated",
                "surveys.name",
                "surveys.description",
                "survey_reference.item_id",
                "surveys.is_global"
        };

        int _ID = 0;
        int APPLICATION_ID = 1;
        int COMPLETE = 2;
        int STARTED = 3;
        int SURVEY_ID = 4;
        int UPDATED = 5;
        int NAME = 6;
        int DESCRIPTION = 7;
        int ITEM_ID = 8;
        int IS_GLOBAL = 9;
    }

    /** A user's profile: user, user/*, user/search/*, user/followed_by/*, leaderboard, ... */
    public interface IUserDetailsQuery {
        /**
         * Twenty-six columns, indexes 0–25, all from user. Inserting one in the middle would shift
         * every later constant.
         */
        String[] PROJECTION = {
                "user._id",
                "user.user_id",
                "user.first_name",
                "user.last_name",
                "user.user_name",
                "user.title",
                "user.company",
                "user.bio",
                "user.image_url",
                "user.city",
                "user.phone",
                "user.email_address",
                "user.facebook_user_id",
                "user.linked_in_id",
                "user.twitter_user_name",
                "user.registration_id",
                "user.is_oauth_connected_to_facebook",
                "user.is_oauth_connected_to_twitter",
                "user.is_oauth_connected_to_linkedin",
                "user.is_exhibitor",
                "user.is_complete",
                "user.wants_message",
                "user.is_disabled",
                "user.rank",
                "user.score",
                "user.points"
        };

        int _ID = 0;
        int USER_ID = 1;
        int FIRST_NAME = 2;
        int LAST_NAME = 3;
        int USER_NAME = 4;
        int TITLE = 5;
        int COMPANY = 6;
        int BIO = 7;
        int IMAGE_URL = 8;
        int CITY = 9;
        int PHONE = 10;
        int EMAIL_ADDRESS = 11;
        int FACEBOOK_USER_ID = 12;
        int LINKED_IN_ID = 13;
        int TWITTER_USER_NAME = 14;
        int REGISTRATION_ID = 15;
        int IS_CONNECTED_FACEBOOK = 16;
        int IS_CONNECTED_TWITTER = 17;
        int IS_CONNECTED_LINKEDIN = 18;
        int IS_EXHIBITOR = 19;
        int IS_COMPLETE = 20;
        int WANTS_MESSAGE = 21;
        int IS_DISABLED = 22;
        int RANK = 23;
        int SCORE = 24;
        int POINTS = 25;
    }

    /** The user's own actions (favourites, likes, follows...): user_sync. */
    public interface IUserSyncQuery {
        /**
         * Six unprefixed columns, indexes 0–5, with IS_WAITLISTED last at 5.
         */
        String[] PROJECTION = {
                "_id",
                "type",
                "action_id",
                "mapping_id",
                "metadata",
                "is_waitlisted"
        };

        int _ID = 0;
        int TYPE = 1;
        int ACTION_ID = 2;
        int MAPPING_ID = 3;
        int METADATA = 4;
        int IS_WAITLISTED = 5;
    }
}
