/*
 * Read queries over the filter table, each taking its key from the request Uri's path. Some join
 * filter_reference with a LEFT OUTER JOIN on filter_id. Key values taken from the Uri are bound as
 * selection arguments. Column lists and sort orders are inserted into the SQL text as given.
 */
package me.welretor.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.List;

public class FilterDAO extends BaseDao {

@Override
	public String type() {
		return "Filter";
	}
	/**
	 * The list id is the last Uri path segment. DISTINCT collapses rows that repeat the same
	 * projected columns.
	 */
	protected Cursor getFilterByListId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String listId = uri.getLastPathSegment();
		String select = "list_id = ?";
		String columns = DAOUtils.getColumsfromProj(projection);
		String query1 = "Select " + "distinct " + columns + " from " +  
		"filter" + " where " + select + 
		" order by " + sortOrder;
		Cursor c = db.rawQuery(query1, new String[] { String.valueOf(listId) });
		return c; 
	}
	
	/**
	 * The left outer join keeps filters that have no reference rows. Grouping on filter.filter_id
	 * gives one row per filter, so any aggregate in the projection is computed for each filter
	 * separately.
	 */
	protected Cursor getItemCountByFilterGroupId(Uri uri, String[] projection, SQLiteDatabase db, String sortOrder) {
		String filterGroupId = uri.getLastPathSegment();
		String select = "filter_group_id = ? ";
		String columns = DAOUtils.getColumsfromProj(projection);
		String query1 = "Select " + columns + " from " + 
		"filter" + 
		" LEFT OUTER JOIN " + "filter_reference" + 
		" ON  " + "filter.filter_id" + 
		" = " + "filter_reference.filter_id" +
		" where " + select + " group by  " + "filter.filter_id" +
		" order by "  + sortOrder;		
		Cursor c = db.rawQuery(query1, new String[] { filterGroupId });
		return c; 
	}
	
	/**
	 * Reads the filter group id from path segment 2 and the search text from segment 4. For
	 * example, segments [a, b, 7, c, " shoe "] select group 7 with the pattern "%shoe%". Wrapping
	 * the trimmed text in % matches it anywhere in filter_name.
	 */
	protected Cursor getItemCountByGroupIdSearch(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		List<String> segments = uri.getPathSegments();
		String filterGroupId = segments.get(2);
		
		// bound as a selection argument, so no quote escaping is needed
		String searchQuery = segments.get(4).trim();
		
		String searchQueryWild = "%" + searchQuery + "%";
		
		String where = "filter_group_id" + " = ? AND  " + "filter_name" + 
		" LIKE ?";
		String groupBy = "filter.filter_id";
		
		
		SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
	    sQB.setTables("filter" + " LEFT OUTER JOIN " + "filter_reference" + 
				" ON  " + "filter.filter_id" + 
				" = " + "filter_reference.filter_id");
		return sQB.query(db, projection, where,new String[] {filterGroupId,searchQueryWild}, groupBy, null, sortOrder);
	}
	
	/**
	 * Returns filters joined to their references for one item, the last path segment. Only filters
	 * whose filter_group_type is "ExhibitorCategory" are kept.
	 */
	protected Cursor getExhibitorCategoryByItemId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase db) {
		String itemId = uri.getLastPathSegment();
		
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables("filter" + " LEFT OUTER JOIN " + "filter_reference" + 
				" ON  " + "filter.filter_id" + 
				" = " + "filter_reference.filter_id");
		String select = "item_id" + " =  ?" +
				" and " + "filter_group_type" + " = ?";
		Cursor c = sqb.query(db, projection,select,
				new String[] { itemId, "ExhibitorCategory" }, null, null, sortOrder);
		return c; 
				 
	}
	
	/**
	 * The first argument, true, makes the query DISTINCT. Rows with a null list_id are excluded.
	 */
	protected Cursor getFilterGroupByGroupId(Uri uri, String[] projection, SQLiteDatabase db) {
		String filterGroupId = uri.getLastPathSegment();
		String select = "filter_group_id" + " = ?  AND " + 
		"list_id" + " IS NOT NULL";
		Cursor c = db.query(true, "filter", projection, select, new String[] { filterGroupId }, null, null, null, null);
		return c; 
	}

}
