/*
 * Caches users and answers the content provider's user queries against the SQLite user table. The
 * cache methods pass lists to DBLoader and then call notifyChange on the affected URIs so that
 * observing cursors reload. Each query method reads ids or search text from the Uri's path
 * segments or query parameters and returns a Cursor. Most of them keep only rows with is_complete
 * = 1, and several also exclude guests and disabled users.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.StateManager;
import me.welretor.cache.DBLoader;
import me.welretor.db.tables.LeadsTable;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.ChannelBlockUserTable;
import me.welretor.db.tables.channnel.MessageTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.model.BaseModel;
import me.welretor.model.User;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class UserDAO extends BaseDao {
	
	public static final int YOUR_MATCHES_ID = 0;
	public static final int ALL_GROUP_ID = 1;
	
	/**
	 * User rows are written through cacheAllUsers, which also sends its notifications, before the
	 * follower links for userId are stored.
	 */
	public void cacheFollowers(Context context,List<User> followers, String userId){
		DBLoader loader = new DBLoader(context);
		cacheAllUsers(context,followers, null);		
		loader.cacheFollowers(followers, userId);
	}
	
	/**
	 * Uses the same order as cacheFollowers: users are stored under "All" first, then the
	 * following links for userId.
	 */
	public void cacheFollowing(Context context,List<User> following, String userId){
		cacheAllUsers(context,following, null);
		DBLoader loader = new DBLoader(context);
		loader.cacheFollowing(following, userId);
	}
	
	/**
	 * A null groupId is stored as "All", so cacheAllUsers(ctx, list, null) caches the list under
	 * "All". The three notifications follow the write, so cursors reload after the data is in
	 * place.
	 */
	public void cacheAllUsers(Context context,List<User> user, String groupId) {
		
		ContentResolver cr = context.getContentResolver();
		
		DBLoader loader = new DBLoader(context);
		// CACHING USER
		loader.cacheAllUsers(user,groupId == null ? "All": groupId);
		
		cr.notifyChange(UserTable.CONTENT_URI, null);
		cr.notifyChange(UserTable.LEADERBOARD_URI, null);
		cr.notifyChange(RoomTable.CONTENT_URI, null);
	}

	@Override
	public String type() {
		return "User";
	}

	/**
	 * Expects a User as data and ignores params. When the id matches the signed-in user (compared
	 * ignoring case), the in-memory copy is refreshed first. That step casts context, so context
	 * must then be the WelreTorApplication instance. The user is then cached as a one-element
	 * list, and five more URIs are notified.
	 */
	@Override
	public void cache(Context context, BaseModel data, Object... params) throws Exception {

		User usr = (User) data;

		if ((usr.getId()).equalsIgnoreCase(StateManager.getUserId(context))) {
			((WelreTorApplication) context).updateUser(usr);
		}

		ContentResolver cr = context.getContentResolver();

		// CACHING USER
		List<User> users = new ArrayList<User>();
		users.add(usr);
		cacheAllUsers(context,users,  null);
		cr.notifyChange(UserTable.buildGetByUserId(usr.getId()), null);
		cr.notifyChange(LeadsTable.CONTENT_URI, null);
		cr.notifyChange(RoomTable.CONTENT_URI, null);
		cr.notifyChange(MessageTable.CONTENT_URI_CHANNEL, null);
		cr.notifyChange(ChannelBlockUserTable.CONTENT_URI, null);
	}

	/**
	 * The search text is path segment index 2 and is bound as %text% to all six placeholders. For
	 * "ann", "%ann%" matches "Joanna" in first_name, or "Ann Lee" through first_name and last_name
	 * joined by a space. SQLite LIKE ignores ASCII case. The caller's selection and selectionArgs
	 * are not used.
	 */
	protected Cursor searchUser(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder,
			SQLiteDatabase db) {
		String search = uri.getPathSegments().get(2);

		String selection2 = "is_guest = 0 AND "
				+ "( title LIKE ? OR first_name LIKE  ? OR last_name LIKE ?"
				+ " OR company LIKE  ? OR bio LIKE ?"
				+ " OR first_name||\" \"||last_name LIKE ? )  AND "
				+ "is_complete=1 AND is_disabled = 0";

		// the search term is bound as an argument, so quotes need no escaping
		String options = "%" + search + "%";
		String[] selectionArgs1 = { options, options, options, options,
				options, options };

		return db.query("user", projection, selection2, selectionArgs1, null, null, sortOrder);
	}

	/**
	 * sortOrder is pasted into the SQL rather than bound, so it must be a valid, non-empty ORDER
	 * BY expression. No arguments are bound, so the array is null.
	 */
	protected Cursor getAllUsers(String[] projection, String sortOrder,
			SQLiteDatabase db) {
		String columns = DAOUtils.getColumsfromProj(projection);
		String[] roomFilter = null;

		String userQuery = "first_name is not null AND is_complete = 1"
				+ " AND is_guest = 0 AND is_disabled = 0";

		String allUsersFilter = "SELECT distinct " + columns + " FROM user"
				+ " where " + userQuery + " order by "
				+ sortOrder;

		return db.rawQuery(allUsersFilter, roomFilter);
	}
	/**
	 * Clauses are appended in the same order as their arguments: search first, then the excluded
	 * ids. For search=jo and ExcludedUserIds=a,b the query adds fullname LIKE ? and NOT IN with
	 * two placeholders, with args [jo%, a, b]. The search is a prefix match.
	 */
	protected Cursor getUserMention(Uri uri, String[] projection, String sortOrder,
			SQLiteDatabase db) {

		String search =uri.getQueryParameter("search");
		String excludeUserId =  uri.getQueryParameter("ExcludedUserIds");
		String selection = "first_name is not null";
		String[] selectionArgs = null;
		String[] selectionArgs1 = null;
		
		if(StringUtils.isNotBlank(search)){
			selection+= " AND (fullname LIKE ? )";
			 selectionArgs= new String[]{search+'%'};				
		}
		
		if(StringUtils.isNotBlank(excludeUserId)){
			selectionArgs1 = excludeUserId.split(",");
			selection += " AND user_id" + 
			" NOT IN (" + DAOUtils.makePlaceholders(selectionArgs1.length) + ")" ;
		}		
		
		String[] selectionArgs3 = null;
		// ArrayUtils.addAll returns a copy of the non-null side when the other is null, and null
		// when both are null, which the query takes to mean no arguments.
		selectionArgs3 = ArrayUtils.addAll(selectionArgs, selectionArgs1);		
		
		SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
		sQB.setTables("user");
		// Grouping by user_id yields one row per user.
		String groupBy = "user_id";
		String having = null;
		return sQB.query(db, projection, selection, selectionArgs3, groupBy, having, sortOrder);

	}
	
	/**
	 * Returns the top 20 rows by sortOrder. Unlike getAllUsers, is_disabled is not tested here.
	 */
	protected Cursor getGlobalLeaderBoard(String[] projection, String sortOrder,
			SQLiteDatabase db) {

		String columns = DAOUtils.getColumsfromProj(projection);
		String[] roomFilter = null;
		String userQuery = "first_name is not null AND is_complete = 1"
				+ " AND is_guest = 0";

		String allUsersFilter = "SELECT distinct " + columns + " FROM user"
				+ " where " + userQuery
				+ " order by " + sortOrder + " LIMIT 20";
		return db.rawQuery(allUsersFilter, roomFilter);

	}

	/**
	 * The group id in the last path segment is the only bound argument. Because the WHERE clause
	 * tests user_group.group_id, users without a matching membership row are dropped despite the
	 * outer join. The result is capped at 20 rows.
	 */
	protected Cursor getLeaderBoardForGroup(Uri uri, String[] projection, String sortOrder,
			SQLiteDatabase db) {
		String columns = DAOUtils.getColumsfromProj(projection);

		String groupId = uri.getLastPathSegment();

		String roomFilter[] = { groupId };

		String userQuery = "first_name is not null AND "
				+ "user_group.group_id = ? AND "
				+ "is_complete =1 AND "
				+ "is_guest = 0";

		String allUsersFilter = "SELECT distinct " + columns + " FROM user"
				+ " LEFT OUTER JOIN user_group"
				+ " ON user.user_id = user_group.group_user_id"
				+ " where "
				+ userQuery
				+ " order by "
				+ sortOrder
				+ " LIMIT 20";

		return db.rawQuery(allUsersFilter, roomFilter);

	}
	
	/**
	 * An incomplete user, or an unknown id, yields an empty cursor.
	 */
	protected Cursor getUserByID(Uri uri, String[] projection,
			SQLiteDatabase db) {

		String userID = uri.getLastPathSegment();
		String[] selectionArgs1 = { userID };
		String selection1 = "user_id = ? AND is_complete= 1";

		String columns = DAOUtils.getColumsfromProj(projection);

		String allUsersFilter = "SELECT distinct " + columns + " FROM user"
				+ " where " + selection1;
		return db.rawQuery(allUsersFilter, selectionArgs1);
	}
	
	/**
	 * The column is written as user.user_id because both joined tables have a user_id column, so
	 * the bare name would be ambiguous. The outer join keeps the user row with null block columns
	 * when no block row exists.
	 */
	protected Cursor getChannelUserByID(Uri uri, String[] projection,
			SQLiteDatabase db){
		String userID = uri.getLastPathSegment();
		String selection1 = "user.user_id = ? AND is_complete= 1";
		String[] selectionArgs1 = { userID };
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		
		qb.setTables("user LEFT OUTER JOIN channel_blocked_user"
				+ " ON user.user_id = channel_blocked_user.user_id");
		return qb.query(db, projection, selection1, selectionArgs1, null, null, null,null);
	}

	/**
	 * The last path segment is a comma-separated list: "a,b,c" gives three placeholders bound to
	 * a, b and c. No sort order is applied.
	 */
	protected Cursor getMultipleUserByIDS(Uri uri, String[] projection,
			SQLiteDatabase db) {
		String[] selectionArgs = uri.getLastPathSegment().split(",");

		String selection = "user_id IN ("
				+ DAOUtils.makePlaceholders(selectionArgs.length) + ")"
				+ " AND is_complete =1";
		String columns = DAOUtils.getColumsfromProj(projection);

		String allUsersFilter = "SELECT distinct " + columns + " FROM user"
				+ " where " + selection;

		return db.rawQuery(allUsersFilter, selectionArgs);
	}

	/**
	 * Works like getLeaderBoardForGroup, but with no row limit and also requiring a last name.
	 */
	protected Cursor getUserForGroup(Uri uri, String[] projection, String sortOrder,
			SQLiteDatabase db) {
		
		String columns = DAOUtils.getColumsfromProj(projection);

		String groupId = uri.getLastPathSegment();

		String roomFilter[] = { groupId };

		String userQuery = "first_name is not null AND "
				+ "user_group.group_id = ? AND "
				+ "is_complete =1 AND "
				+ "first_name is not null AND "
				+ "last_name is not null AND "
				+ "is_complete =1 AND "
				+ "is_guest = 0";

		String allUsersFilter = "SELECT distinct " + columns + " FROM user"
				+ " LEFT OUTER JOIN user_group"
				+ " ON user.user_id = user_group.group_user_id"
				+ " where "
				+ userQuery
				+ " order by "
				+ sortOrder;

		return db.rawQuery(allUsersFilter, roomFilter);
	}

	/**
	 * The item id is the second-to-last path segment, so a path ending /42/x queries item 42.
	 */
	protected Cursor getBoothStaff(Uri uri, String[] projection, String sortOrder,
			SQLiteDatabase db) {
		List<String> arguments = uri.getPathSegments();
		String itemID = arguments.get(arguments.size()-2);
		SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
		sQB.setTables("user LEFT OUTER JOIN user_exhibitor_mapping"
				+ " ON user.user_id = user_exhibitor_mapping.user_id");
		
		String selection = "item_id = ? AND is_complete = 1";
		sQB.setDistinct(true);
		
		return sQB.query(db, projection, selection, new String[]{itemID}, null, null, sortOrder);
	}
	/**
	 * Reads only the mapping table, so ids are returned whether or not those users are cached or
	 * complete.
	 */
	protected Cursor getBoothStaffIds(Uri uri, String[] projection, SQLiteDatabase db) {
		List<String> arguments = uri.getPathSegments();
		String itemID = arguments.get(arguments.size()-2);
		
		SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
		sQB.setTables("user_exhibitor_mapping");
		
		String selection = "item_id = ?"; 
		sQB.setDistinct(true);
		
		return sQB.query(db, projection, selection, new String[]{itemID}, null, null, null);
	}
	
}
