/*
 * Raw SQL reads over the group_app table. Each method builds its query text from the projection's
 * column list and the caller's sort order, and returns the cursor. Most of them leave out groups
 * by id: ids 0 and 1, or only id 0.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class GroupDAO {
	/**
	 * The WHERE test on user_group.group_user_id fails for rows where the outer join found no
	 * match. In effect, only groups the user, taken from the last path segment, belongs to are
	 * returned, and ids 0 and 1 are excluded.
	 */
	public Cursor getUserInterests(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db){
		String userId = uri.getLastPathSegment();
		String columns = DAOUtils.getColumsfromProj(projection);
		String select =  "user_group.group_user_id" + " = ? AND " +
		"group_app.group_id" + " > 1";	
		String query = "SELECT " + "distinct " + columns + " FROM " + "group_app" + " LEFT OUTER JOIN " + 
		"user_group" + " ON " +
		"group_app.group_id" + " = " + 
		"user_group.group_id" +
		" where " + select + " order by " + sortOrder;
		Cursor c = db.rawQuery(query, new String[] { userId });
		return c; 
	}
	
	/**
	 * The condition group_id > 1 drops ids 0 and 1. The query has no placeholders, so null is
	 * passed as the argument array.
	 */
	protected Cursor getGroupsNotHardCoded(String[] projection, String sortOrder , SQLiteDatabase db) {
		String columns = DAOUtils.getColumsfromProj(projection);
		String select = "group_app.group_id" + " > 1";
		String query = "SELECT " + "distinct " + columns + " FROM " + "group_app" + 
		" WHERE " + select + " order by " + sortOrder;
		Cursor c = db.rawQuery(query, null);
		return c;		
	}	
	
	protected Cursor getGroups(String[] projection, String sortOrder , SQLiteDatabase db) {
		String columns = DAOUtils.getColumsfromProj(projection);
		String query = "SELECT " + "distinct " + columns + " FROM " + "group_app" + 
		" order by " + sortOrder;
		Cursor c = db.rawQuery(query, null);
		return c;		
	}	
	
	
	/**
	 * Unlike getGroupsNotHardCoded, only id 0 is excluded here, so group 1 is returned.
	 */
	protected Cursor getGroupsNOYourMatches(String[] projection, String sortOrder , SQLiteDatabase db) {
		String columns = DAOUtils.getColumsfromProj(projection);
		String select = "group_id" + " != 0 ";
		String query1 = "Select " + "distinct " + columns + " from " + "group_app" + 
		" where " + select + " order by " + sortOrder;
		Cursor c = db.rawQuery(query1, null);
		return c;
	
	}	
	

}
