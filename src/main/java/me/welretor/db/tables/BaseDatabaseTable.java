/*
 * Holds what every table class shares: the Android Resources handle, the provider authority and
 * base content URI, the URI path segment names, and a helper that joins ids into a comma list.
 * Subclasses read resources and BASE_CONTENT_URI in their own static initializers. Java
 * initializes this superclass first, so those values exist by then. Through BaseColumns each
 * subclass inherits the _ID column name, "_id".
 */
package me.welretor.db.tables;

import android.content.res.Resources;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.R;

/**
 * Implementing BaseColumns lets subclasses use _ID and _COUNT without qualification.
 */
public class BaseDatabaseTable implements BaseColumns {
    /**
     * Taken from the application singleton at class load, so the application instance must exist
     * before any table class is first touched. The field is not final, and assigning it later
     * leaves constants already computed from it unchanged.
     */
    public static Resources	resources = WelreTorApplication.getInstance().getResources();;
    /**
     * The authority comes from a string resource, so it follows whatever the resources define.
     */
    public static final String CONTENT_AUTHORITY 				= resources.getString(R.string.provider_authority);
    public static final Uri BASE_CONTENT_URI 		= Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * These constants are plain URI segments, and some share a value. PATH_COUNT and
     * PATH_NOTIFICATIONS_COUNT are both "count", and PATH_FOLLOWING and PATH_USER_FOLLOWING are
     * both "following", so URIs built from either constant of a pair are identical.
     */
    public static final String PATH_SEARCH 							= "search";
    public static final String PATH_LEVEL 							= "level";
    public static final String PATH_LOCAL 							= "local";
    public static final String PATH_GLOBAL_SEARCH 					= "global_search";
    public static final String PATH_TYPE							= "type";
    public static final String PATH_COUNT							= "count";
    public static final String PATH_ALL								= "all";
    public static final String PATH_COMPLETE 						= "complete";
    public static final String PATH_TARGETED_OFFER					= "targeted_offer";
    public static final String PATH_GLOBAL							= "global";
    public static final String PATH_FAVORITES						= "favorites";
    public static final String PATH_DAYS							= "days";
    public static final String PATH_NOTIFICATIONS					= "notification";
    public static final String PATH_CHANNEL							= "channel";
    public static final String PATH_MESSAGE							= "message";
    public static final String PATH_PRODUCT							= "product";
    public static final String PATH_CHEKIN							= "checkin";
    public static final String PATH_SHOWUP							= "showup";
    public static final String PATH_USER							= "user";
    public static final String PATH_MENTION							= "mention";
    public static final String PATH_HASHTAG							= "hashtag";
    public static final String PATH_EXCLUDE							= "exclude";
    /**
     * PATH_ACTIVITY and PATH_ACTIVITY_GROUP also serve as table names in their CREATE statements,
     * so changing either value renames the table as well as the URI segment.
     */
    public static final String PATH_ACTIVITY						= "activity";
    public static final String PATH_ACTIVITY_GROUP					= "activity_group";
    public static final String PATH_COLLATERAL						= "collateral";
    public static final String PATH_SUBJECT							= "subject";
    public static final String PATH_ITEM							= "item";
    public static final String PATH_MEETING							= "meeting";
    public static final String PATH_AGENDA							= "agenda";
    public static final String PATH_FRIEND							= "friends";
    public static final String PATH_IDS							    = "ids";
    public static final String PATH_FOLLOWING						= "following";
    /**
     * PATH_BADGE is only a URI segment; the badges table name is a separate literal.
     */
    public static final String PATH_BADGE							= "badge";
    public static final String PATH_LEADERBOARD						= "leaderboard";
    public static final String PATH_EXHIBITOR						= "exhibitor";
    public static final String PATH_FILE							= "file";
    /**
     * PATH_BOOTH also names the booth table in its CREATE statement.
     */
    public static final String PATH_BOOTH							= "booth";
    public static final String PATH_ROOM							= "room";
    public static final String PATH_ROOMID						    = "room_id";
    public static final String PATH_SURVEY						    = "survey";
    public static final String PATH_SURVEYS						    = "surveys";
    public static final String PATH_SURVEY_ID						= "survey_id";
    public static final String PATH_UNANSWERED                      = "unanswered";

    public static final String PATH_DOWNLOAD                        ="download";
    public static final String PATH_NOT_DOWNLOAD                    ="notdownload";
    public static final String PATH_LATEST_MESSAGE                  ="latest";
    public static final String PATH_LEAD							= "lead";
    public static final String PATH_LEAD_TEMP						= "temp";
    public static final String PATH_POINT							= "point";
    public static final String PATH_LIST							= "list";
    public static final String PATH_LIST_TYPE						= "listtype";
    public static final String PATH_POLL							= "poll";
    public static final String PATH_SURVEY_REFERENCE                ="survey_reference";
    public static final String PATH_SURVEY_LIST_MAPPING             ="survey_list_mapping";
    public static final String PATH_USER_GROUP                      ="user_group";
    public static final String PATH_SURVEY_QUESTIONS                ="survey_questions";
    public static final String PATH_REQUEST_ID                      ="request_id";
    public static final String PATH_EXHIBITOR_PORTAL_MAPPING        ="exhibitor_portal_mapping";
    public static final String PATH_USER_EXHIBITOR_MAPPING          ="user_exhibitor_mapping";
    public static final String PATH_BLOCK_USER                      ="channel_blocked_user";
    public static final String PATH_USER_FOLLOWING                  ="following";
    public static final String PATH_USER_FOLLOWED_BY                ="followed_by";
    public static final String PATH_EVENT_UPDATION                  ="event_changed";
    public static final String PATH_POLL_REFERENCE                  ="poll_reference";
    public static final String PATH_UPDATED_COMPLETED_SURVEYS                  ="update_completed_surveys";
    public static final String PATH_USER_POINTS                     ="user_points";
    public static final String PATH_NO_YOUR_MATCHES                 = "no_your_matches";
    public static final String PATH_BEACON_UPDATE                   = "update_beacons";
    /**
     * PATH_BEACON_MESSAGES also names the beacon message table and is appended a second time in
     * the per-beacon URI.
     */
    public static final String PATH_BEACON_MESSAGES                 = "beacon_messages";
    public static final String PATH_MAPPING_ID                      ="mapping_id";
    public static final String PATH_GROUP                           = "group";
    public static final String PATH_NOTIFICATIONS_COUNT             = "count";
    public static final String PATH_ATTENDEE_SCAN				    = "attendee_scan";
    public static final String PATH_UPDATE_ROOM_COUNT				= "update_count";
    public static final String PATH_UNREAD_MESSAGE_COUNT_PATH		= "topic_channel_unread_message";
    public static final String PATH_HAS_MICRO_SESSIONS               = "has_micro_sessions";
    public static final String PATH_SESSION_TRACK_REFERENCE          = "session_track_reference";
    public static final String PATH_SESSION_TRACKS                   ="session_track" ;
    public static final String PATH_MICRO_SESSIONS                   ="micro_sessions" ;
    public static final String PATH_FILTER                           ="filter" ;
    public static final String PATH_FILTER_GROUP                     ="filter_group" ;
    public static final String PATH_FILTER_ITEM_COUNT                ="filter_item_count" ;
    public static final String PATH_FILTER_REFERENCE                 ="filter_reference" ;
    public static final String PATH_SESSION_CHANNEL                  ="session_channel_room" ;
    public static final String PATH_ROOM_USER                        ="room_user";
    public static final String PATH_ITEM_FILE                        ="item_file";
    public static final String PATH_ITEM_RATINGS                     ="item_ratings";
    public static final String PATH_ITEM_TIMING                      ="item_timing";
    public static final String PATH_PHOTO_FEED                       ="photo_feed";
    public static final String PATH_SESSION_NOTES                    ="notes";
    public static final String PATH_GROUP_NOT_HARDCODED              ="not_hardcoded";
    public static final String PATH_USER_SYNC                        ="user_sync";
    public static final String PATH_ALL_EXCEPT_UNSYNCED             = "all_expect_unsynced";

    /**
     * Joins the ids into one comma-separated string in list order, keeping duplicates:
     * ["4","7","4"] gives "4,7,4". An empty list gives "0", so the result is never empty. A null
     * list throws NullPointerException at isEmpty, and a null element is appended as the text null
     * through string concatenation.
     */
    protected static String createIdsCSV(List<String> itemIds)
    {
        String idsCSV = "";
        if (itemIds.isEmpty())
        {
            idsCSV = "0";
        }
        else
        {
            // Position-based so that repeated ids do not leave a trailing comma
            for (int i = 0; i < itemIds.size(); i++)
            {
                String itemId = itemIds.get(i);
                // Ids are concatenated as given, with no quoting or escaping.
                idsCSV += itemId;
                // The comma follows every index except the last, so a one-element list yields just
                // that id.
                if (i < (itemIds.size() - 1))
                {
                    idsCSV += ",";
                }
            }
        }
        return idsCSV;
    }
}
