/*
 * Defines the local SQLite table for users and the content URIs that address user rows. Builder
 * methods put path segments under CONTENT_URI or LEADERBOARD_URI. The is* predicates read those
 * segments back to classify an incoming URI, so a builder and its predicate must agree on segment
 * order. createTable and dropTable run their DDL on the SQLiteDatabase they are given, using the
 * same UserColumns strings that the sort clauses use.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.List;

import me.welretor.R;

import org.apache.commons.lang3.StringUtils;

public class UserTable extends BaseDatabaseTable {

  public interface UserColumns {
    String USER_ID = "user_id";
    String CITY = "city";
    String BIO = "bio";
    String COMPANY = "company";
    String EMAIL_ADDRESS = "email_address";
    String FACEBOOK_USER_ID = "facebook_user_id";
    String LINKED_IN_ID = "linked_in_id";
    String FIRST_NAME = "first_name";
    String IMAGE_URL = "image_url";
    String IS_CONNECTED_FACEBOOK =  "is_oauth_connected_to_facebook";
    String IS_CONNECTED_TWITTER = "is_oauth_connected_to_twitter";
    String IS_CONNECTED_LINKEDIN = "is_oauth_connected_to_linkedin";
    String IS_FOLLOWED_BY_CURRENT_USER = "is_followed_by_current_user";
    String IS_FOLLOWING_CURRENT_USER = "is_following_current_user";
    String IS_GUEST = "is_guest";
    String IS_EXHIBITOR = "is_exhibitor";
    String IS_SCANNER = "is_scanner";
    String IS_DISABLED = "is_disabled";
    String LAST_NAME = "last_name";
    String PHONE = "phone";
    String REGISTRATION_ID = "registration_id";
    String TITLE = "title";
    String TWITTER_USER_NAME = "twitter_user_name";
    String IS_COMPLETE = "is_complete";
    String USER_NAME = "user_name";
    String WANTS_MESSAGE = "wants_message";

    String POINTS = "points";
    String RANK = "rank";
    String SCORE = "score";
  }

  public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("user").build();
  /**
   * Read from the inherited resources once, when the class is first loaded, so those resources
   * must be ready before any member of this class is used.
   */
  public static final String CONTENT_TYPE = resources.getString(R.string.provider_users_mimeType_dir);
  public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_users_mimeType_item);

  public static final Uri LEADERBOARD_URI = BASE_CONTENT_URI.buildUpon().appendPath("leaderboard").build();

  /**
   * COLLATE binds only to the term just before it, so first_name sorts with the default collation
   * and only last_name uses LOCALIZED.
   */
  public static final String NAME_SORT_LOCALIZED = "first_name,last_name COLLATE LOCALIZED";
  public static final String SCORE_SORT = "score DESC";
  /**
   * Ties on last name fall back to user_id, and the table prefix keeps that term unambiguous when
   * a query joins another table that has a user_id column.
   */
  public static final String DEFAULT_SORT_ALPHA = "last_name COLLATE LOCALIZED, user.user_id";
  public static final String NEW_DEFAULT_SORT_ALPHA = "last_name ASC";

  public static final String EXCLUDED_USER_IDS = "ExcludedUserIds";

  public static Uri buildSearchUri(String filter) {
    return CONTENT_URI.buildUpon().appendPath("search").appendPath(filter).build();
  }

  /**
   * Joins the ids into one comma-separated path segment. For example, ["4","9","12"] gives
   * user/ids/4,9,12, which isUserListUri recognises by its first two segments.
   */
  public static Uri buildUserListApi(List<String> user_ids){
    String idsString = "";
    for( String userId : user_ids){
      idsString += userId;
      if((user_ids.indexOf(userId) < user_ids.size()-1)){
        idsString+=",";
      }
    }
    return CONTENT_URI.buildUpon().appendPath("ids").appendPath(idsString).build();
  }
  public static Uri buildGetByUserId(String id) {
    return CONTENT_URI.buildUpon().appendPath(id).build();
  }
  public static Uri buildGetUserPointsInGroup(String groupId){
    return CONTENT_URI.buildUpon().appendPath("group").appendPath("point").appendPath(groupId).build();
  }
  public static Uri buildGetUserInGroup(String groupId){
    return CONTENT_URI.buildUpon().appendPath("group").appendPath(groupId).build();
  }
  public static Uri buildLeaderboardForUserGroupUri(String groupId){
    return LEADERBOARD_URI.buildUpon().appendPath("group").appendPath(groupId).build();
  }
  /**
   * The filter and the ids to skip travel as query parameters, not path segments. StringUtils.join
   * turns ["3","8"] into ExcludedUserIds=3,8, the same key as EXCLUDED_USER_IDS.
   */
  public static Uri buildMentionSearchUri(String filter, List<String> userIdsToIgnore){
    return CONTENT_URI.buildUpon().appendPath("mention").appendQueryParameter("search", filter)
            .appendQueryParameter("ExcludedUserIds", (StringUtils.join(userIdsToIgnore, ",")))
            .build();
  }

  public static Uri buildMentionUri(){
    return CONTENT_URI.buildUpon().appendPath("mention").build();
  }
  /**
   * Segment 1 is read before segment 0, so the URI needs at least two path segments or get(1)
   * throws. A match has the user/search/<filter> shape from buildSearchUri.
   */
  public static boolean isUserSearch(Uri uri) {

    if (("search".equals(uri.getPathSegments().get(1))) && ("user".equals(uri.getPathSegments().get(0)))) {
      return true;
    }
    return false;
  }

  /**
   * True whenever the first segment is user, which also covers the search, ids, group, following
   * and mention layouts built above.
   */
  public static boolean isUserUri(Uri uri) {
    return "user".equals(uri.getPathSegments().get(0));
  }

  /**
   * Like isUserSearch, this needs two path segments; it matches the user/ids/... shape from
   * buildUserListApi.
   */
  public static boolean isUserListUri(Uri uri){
    return ("user".equals(uri.getPathSegments().get(0)) && "ids".equals(uri.getPathSegments().get(1)));
  }

  public static Uri buildUserFollowedByUri(String followedBy) {
    return CONTENT_URI.buildUpon().appendPath("followed_by").appendPath(followedBy).build();
  }

  public static Uri buildUserFollowingUri(String following) {
    return CONTENT_URI.buildUpon().appendPath("following").appendPath(following).build();
  }

  /**
   * The size check runs first, so a one-segment URI returns false instead of throwing. It matches
   * user/followed_by/<id>.
   */
  public static boolean isUserFollowedBy(Uri uri) {
    List<String> pathSegments = uri.getPathSegments();
    if(pathSegments.size() > 1 && "followed_by".equals(uri.getPathSegments().get(1)) && "user".equals(uri.getPathSegments().get(0)))
      return true;
    return false;
  }
  public static boolean isUserFollowing(Uri uri) {
    List<String> pathSegments = uri.getPathSegments();
    if(pathSegments.size() > 1 && "following".equals(uri.getPathSegments().get(1)) && "user".equals(uri.getPathSegments().get(0)))
      return true;
    return false;
  }

  /**
   * UNIQUE(user_id, is_complete) ON CONFLICT REPLACE means an insert matching an existing row on
   * both columns deletes that row and keeps the new one. A user therefore has at most one row per
   * is_complete value, and is_complete is 1 when not given.
   */
  public static void createTable(SQLiteDatabase db) {
    db.execSQL(
        "CREATE TABLE user ("
            + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + UserColumns.USER_ID + " TEXT NOT NULL,"
            + UserColumns.CITY + " TEXT,"
            + UserColumns.BIO + " TEXT, "
            + UserColumns.COMPANY + " TEXT, "
            + UserColumns.EMAIL_ADDRESS + " TEXT, "
            + UserColumns.FACEBOOK_USER_ID + " TEXT, "
            + UserColumns.LINKED_IN_ID + " TEXT, "
            + UserColumns.FIRST_NAME + " TEXT, "
            + UserColumns.IMAGE_URL + " TEXT, "
            + UserColumns.IS_CONNECTED_FACEBOOK + " TEXT, "
            + UserColumns.IS_CONNECTED_TWITTER + " TEXT ,"
            + UserColumns.IS_CONNECTED_LINKEDIN + " TEXT ,"
            + UserColumns.IS_FOLLOWED_BY_CURRENT_USER + " TEXT ,"
            + UserColumns.IS_FOLLOWING_CURRENT_USER + " TEXT ,"
            + UserColumns.IS_GUEST + " INTEGER DEFAULT 0,"
            + UserColumns.IS_EXHIBITOR + " INTEGER DEFAULT 0,"
            + UserColumns.IS_SCANNER + " INTEGER DEFAULT 0,"
            + UserColumns.IS_DISABLED + " TEXT, "
            + UserColumns.LAST_NAME + " TEXT,"
            + UserColumns.PHONE + " TEXT,"
            + UserColumns.REGISTRATION_ID + " TEXT,"
            + UserColumns.TITLE + " TEXT,"
            + UserColumns.TWITTER_USER_NAME + " TEXT,"
            + UserColumns.IS_COMPLETE + " INTEGER DEFAULT 1, "
            + UserColumns.USER_NAME + " TEXT,"
            + UserColumns.WANTS_MESSAGE + " INTEGER,"
            + UserColumns.POINTS + " INTEGER,"
            + UserColumns.RANK + " INTEGER,"
            + UserColumns.SCORE + " INTEGER,"
            + "UNIQUE (" + UserColumns.USER_ID + " ,  "
            + UserColumns.IS_COMPLETE + ") ON CONFLICT REPLACE)"
    );
  }

  public static void dropTable(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS user");
  }

  private static void createIndex(SQLiteDatabase db) {
    db.execSQL(String.format("CREATE INDEX  user_user_id ON user( %1$s )",
        UserColumns.USER_ID
        ));
  }
}
