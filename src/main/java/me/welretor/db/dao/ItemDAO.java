/*
 * Reads and writes rows of the items table, mostly by turning a content Uri into a SQLite query
 * and returning the resulting Cursor. Each query method pulls its key (list id, item id,
 * comma-separated item ids, booth identifier or filter id) from the Uri path, and some also read
 * query parameters such as StartTime, EndTime, parent_id or search. Values are bound through
 * placeholders, and the args list is built in the same order the placeholders appear in the
 * selection. The agenda queries LEFT JOIN filter_reference and filter, then group by items.id to
 * collapse duplicates. When the USE_AGENDA_FOR_MYAGENDA cloud setting is on, they also restrict
 * results to the favorite ids held by UserContextCacheImpl. Returned cursors are left open for the
 * caller to close.
 */
package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Item;
import me.welretor.model.ListSortOrder;
import me.welretor.model.ListType;
import me.welretor.util.CloudConfigFileManager;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ItemDAO extends BaseDao{
	@Override
	public String type() {
		return "Item";
	}

	@Override
	public void cache(Context context, BaseModel data, Object... params) throws Exception {
    	ContentResolver resolver = context.getContentResolver();
	    resolver.insert(ItemTable.buildItemUri(data.getId()), ((Item)data).getContentValues(true));
	    resolver.notifyChange(ItemTable.buildItemUri(data.getId()),null);
	    resolver.notifyChange(ItemTable.buildItemCompleteUri(data.getId()),null);
    }

	/**
	 * Returns null when the Uri has no last segment. When sortOrder is blank, it uses the list
	 * row's sort column, mapped through ItemTable.getSortOrder. If the list row is missing, it
	 * falls back to the ALPHABETICAL ordinal.
	 */
	protected Cursor getItemByListId(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database){
		String selectItem;
		Cursor cursor;
		String listId = uri.getLastPathSegment();
		if(listId == null){
			cursor = null;
		}else{
			Cursor listCursor = database.query("list", new String[]{"sort"}, "list_id = ?", new String[]{listId}, null, null, null);
			if(StringUtils.isBlank(sortOrder)){
				int sort;
		        if (listCursor != null && listCursor.moveToFirst()) {
		        	sort = listCursor.getInt(0);
		        } else {
		        	sort = ListSortOrder.ALPHABETICAL.ordinal();
		        }
		        sortOrder = ItemTable.getSortOrder(sort);
			}
			// The list query runs even when the caller supplied sortOrder, so its cursor is closed
			// here on both paths.
			if(listCursor !=null)listCursor.close();
			selectItem = "list_id = ? AND complete != 0";
			// sortOrder is spliced into the SQL as text rather than bound, so it must be a valid
			// ORDER BY expression. Only listId is bound.
			sortOrder = " order by "+sortOrder;
			String colums = DAOUtils.getColumsfromProj(projection);
		    String query = "SELECT Distinct "+ colums+" FROM items where "+ selectItem +sortOrder;
		    cursor = database.rawQuery(query, new String[]{listId});
		}
		
		return cursor;
	}

	/**
	 * Expects the list id at path index 2 and the search term at index 4; for a path like
	 * x/y/42/z/tea, listId is 42 and the pattern is "%tea%". A Uri with fewer than five segments
	 * throws IndexOutOfBoundsException.
	 */
	protected Cursor searchBusiness(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database){
		List<String> pathSegments = uri.getPathSegments();
		String listId = pathSegments.get(2);
		String search = pathSegments.get(4);
		Cursor cursor;
		if(listId == null){
			cursor = null;
		}else{
			if(StringUtils.isBlank(search) ){
				// A blank term becomes "", giving the pattern "%%", which matches every row whose
				// description or name is non-null.
				search = "";
			}
			String selection = "list_id = ? AND complete != 0 AND ( description LIKE ? OR name LIKE ? )";
			String searchArg = "%" + search + "%";
			SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
			sQB.setTables("items");
			cursor = sQB.query(database, projection, selection, new String[]{  listId, searchArg,  searchArg }, null, null, sortOrder);
		}
		return cursor;
	}
	
	/**
	 * Groups items by parent_id, giving one row per distinct parent. Without a list id in the Uri,
	 * the grouping covers every list.
	 */
	protected Cursor getMicroSessionCount(Uri uri, String[] projection, SQLiteDatabase database){
		Cursor cursor;
		String listId = uri.getLastPathSegment();
		if(listId == null){
			cursor = database.query("items", projection, null,null, "parent_id" , null, null, null);
		}
		else{
			String selectItem;
			selectItem = "list_id = ?";
			cursor = database.query("items", projection, selectItem,new String[]{uri.getLastPathSegment()}, "parent_id" , null, null, null);
		}	
		return cursor;
	}
	
	protected Cursor getMicroSessionCountByItemIds(Uri uri,
			String[] projection, SQLiteDatabase database) {
		// The last segment is split on commas, so "5,9" yields two ids. The placeholder count is
		// taken from the same list, which keeps placeholders and bound args equal in number.
		List<String> itemIds = Arrays.asList(uri.getLastPathSegment().split(","));
		
		String selectItem = "parent_id IN ("+DAOUtils.makePlaceholders(itemIds.size())+")";
		
		return database.query("items", projection, selectItem,itemIds.toArray(new String[itemIds.size()]), "parent_id" , null, null, null);
	}
	
	/**
	 * Produces a single count(*) row of items that have a parent within the list. Returns null
	 * when the Uri has no last segment.
	 */
	protected Cursor hasMicroSessions(Uri uri, SQLiteDatabase database){
		Cursor cursor = null;
		String listId = uri.getLastPathSegment();
		if(listId != null){
			String[] columns = new String[]{"count(*)"};
			String where = "parent_id IS NOT NULL AND list_id = ?";
			
			cursor = database.query(true, "items", columns,where,new String[]{ listId },null,null,null,null);
		}
		
		return cursor;
	}
	
	/**
	 * Same count as hasMicroSessions, but with no list restriction.
	 */
	protected Cursor hasMicroSessionsInAllLists(SQLiteDatabase database){
		String[] columns = new String[]{"count(*)"};
		String where = "parent_id IS NOT NULL ";
		return database.query(true, "items", columns,where,null,null,null,null,null);
	}
	
	/**
	 * Children of the parent id in the last segment, limited to agenda-type rows. The LEFT JOINs
	 * keep children that have no filter references, and grouping by items.id merges the extra rows
	 * produced when one item has several filter references.
	 */
	protected Cursor getAgendaChildSessions(Uri uri,String[] projection,String sortOrder,SQLiteDatabase database){
		String id = uri.getLastPathSegment();
		String where ="parent_id = ? AND type = "+ListType.AGENDA.ordinal();
		String tableJoins = "items LEFT OUTER JOIN list ON items.list_id = list.list_id" +
				" LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" + 
				" LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";			
		return database.query(true, tableJoins, projection, where, new String[]{id}, "items.id", null, sortOrder, null);
	}	
	
	/**
	 * Only rows whose complete column is non-zero are returned.
	 */
	protected Cursor getItemById(Uri uri, String[] projection, SQLiteDatabase database){
		String id = uri.getLastPathSegment();
		String selectItem = "id = ? and complete != 0";
		String columns = DAOUtils.getColumsfromProj(projection);
	    String query = "SELECT distinct "+ columns +" FROM items where "+selectItem;	    
	    return database.rawQuery(query, new String[]{id});
       
	}
	
	/**
	 * The LEFT JOIN keeps the item even without an exhibitor_portal_mapping row; distinct drops
	 * duplicate joined rows.
	 */
	protected Cursor getExhibitorItemById(Uri uri, String[] projection, SQLiteDatabase database){
	    String id = uri.getLastPathSegment();
	    String selectItem = "id = ? and complete != 0";
	    SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
	    sqLiteQueryBuilder.setTables("items LEFT OUTER JOIN exhibitor_portal_mapping ON  items.id = exhibitor_portal_mapping.item_id");
	    sqLiteQueryBuilder.setDistinct(true);
	    return sqLiteQueryBuilder.query(database, projection, selectItem, new String[]{id}, null, null, null);
	  
	}
	
	/**
	 * Unlike the single-item lookups, this requires complete = 1 exactly and excludes agenda-type
	 * items. sortOrder is spliced in as text and must not be empty.
	 */
	protected Cursor getMultipleItemByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database){
		String ids = uri.getLastPathSegment();
		List<String> itemIds = Arrays.asList(ids.split(","));
		String selectItem = "id IN ("+ DAOUtils.makePlaceholders(itemIds.size()) +") AND complete = 1 AND type != "+ListType.AGENDA.ordinal();
		String columns = DAOUtils.getColumsfromProj(projection);
	    String query = "SELECT distinct "+ columns +" FROM items LEFT OUTER JOIN list ON items.list_id = list.list_id where "+selectItem+" order by "+sortOrder;	    
	    return database.rawQuery(query, itemIds.toArray(new String[itemIds.size()]));
       
	}
	
	/**
	 * Agenda counterpart of getMultipleItemByIds. It joins the filter tables, so it groups by
	 * items.id to return one row per item.
	 */
	protected Cursor getMultipleAgendaByIds(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database){
		String ids = uri.getLastPathSegment();
		List<String> itemIds = Arrays.asList(ids.split(","));
		String selectItem = "id IN ("+ DAOUtils.makePlaceholders(itemIds.size()) +") AND complete = 1 AND type = "+ListType.AGENDA.ordinal();
		String columns = DAOUtils.getColumsfromProj(projection);
		String groupBy = "items.id";
		String tableJoins = "items LEFT OUTER JOIN list ON items.list_id = list.list_id" +
				" LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" + 
                " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id";
	    String query = "SELECT distinct "+ columns +" FROM "+ tableJoins +" where "+selectItem+" GROUP BY " +groupBy+" order by "+sortOrder;	    
	    return database.rawQuery(query, itemIds.toArray(new String[itemIds.size()]));
       
	}
	
	/**
	 * Returns null without a list id. Otherwise it narrows agenda items by applied filters,
	 * optional date range, optional parent and visibility, and by favorites when the cloud setting
	 * is on. Items with no start_date sort last, then by date, then by localized name.
	 */
	protected Cursor getAgendaByTopicId(Uri uri,String[] projection,SQLiteDatabase database){
		Cursor cursor;
		String listId = uri.getLastPathSegment();
		List<String> filterIDs = new ArrayList<>();
		if(listId == null){
			cursor = null;
		}else{
			String sortOrder = "case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE LOCALIZED ";
			
			//	find filter ids applied to this list 			
			Cursor filterCursor = database.query("filter" , new String[]{"filter_id"},"filer_is_applied= ? AND list_id =  ? ", new String[]{"1", listId}, null, null, null);			
			// Collects the ids of filters marked applied on this list; an item must be referenced
			// by at least one of them.
			while(filterCursor.moveToNext()){
				filterIDs.add(filterCursor.getString(0));
			}
			if(filterCursor != null)filterCursor.close();
			
			String itemFilters = null;
		 	if (!filterIDs.isEmpty()) {
		 		itemFilters = "items.id in (select filter_reference.item_id from filter_reference where filter_reference.filter_id IN ("+ DAOUtils.makePlaceholders(filterIDs.size()) +"))";
		 	}
			
		 	String filterWhere = "";
		 	if(!StringUtils.isEmpty(itemFilters)){
		 		filterWhere = " AND  ( "+itemFilters+" ) ";
		 	}
			// Both StartTime and EndTime must be present and numeric; a missing one makes
			// Long.valueOf throw. StartTime=1000 and EndTime=2000 add " AND ( start_date BETWEEN
			// 1000 AND 2000 ) ". If either value is 0, no date bound is added.
			long startTimeValue = Long.valueOf(uri.getQueryParameter("StartTime"));
			String startTime = "";
			long endTimeValue = Long.valueOf(uri.getQueryParameter("EndTime"));
			String endTime = "";
			String queryByDate ="";
			if(startTimeValue != 0 && endTimeValue != 0){
				startTime = String.valueOf(startTimeValue);
				endTime = String.valueOf(endTimeValue);
				queryByDate = " AND ( start_date BETWEEN "+ startTime +" AND "+endTime +" ) ";
			}
			
			String parentId = uri.getQueryParameter("parent_id");
			String parentIdFilter = "";
			if(!StringUtils.isEmpty(parentId)){
				parentIdFilter = " AND parent_id = ?";
			}
			
			String visibilityFilter = " AND complete != 0 ";
			String selection = "items.list_id = ?"+queryByDate  + filterWhere + parentIdFilter + visibilityFilter;
			
			// Args are added in placeholder order: listId, then the filter ids, then parent_id,
			// then the favorite ids added below.
			List<String> selectionArgs = new ArrayList<>();
			selectionArgs.add(listId);
			
			if (!filterIDs.isEmpty()) {
				selectionArgs.addAll(filterIDs);
				
			}
			
			if(!StringUtils.isEmpty(parentId)){
				selectionArgs.add(parentId);
			}
			
			// With no favorites, the single value "0" is bound so the IN clause stays valid; it
			// then matches only an item whose id is "0".
			if(CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)){
				List<String> itemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
				if(itemIds!=null&&!itemIds.isEmpty()) {
					selectionArgs.addAll(itemIds);
					selection += " and id IN (" + DAOUtils.makePlaceholders(itemIds.size()) + ") ";
				}else{
					selectionArgs.add("0");
					selection += " and id IN (?) ";
				}
			}
			
			String groupBy = "items.id";
			String columns = DAOUtils.getColumsfromProj(projection);
            String query = "SELECT distinct "+ columns +" FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" + 
                    " LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id where "+selection+" group by "+groupBy+" order by "+sortOrder;
			cursor = database.rawQuery(query, selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]));
		}
		return cursor;
		
	}

	/**
	 * Returns null for a blank location. Otherwise it lists exhibitor-type items at that
	 * booth_identifier, optionally narrowed by the search query parameter, sorted by localized
	 * name.
	 */
	Cursor getExhibitorByLocationName(Uri uri, String[] projection, SQLiteDatabase database) {
		Cursor cursor = null;
		String locationName = uri.getLastPathSegment();
		if (StringUtils.isBlank(locationName)) {
			return cursor;

		}
		List<String> selectionArgs = new ArrayList<>();
		String selection = "booth_identifier = ? and type = " + ListType.EXHIBITORS.ordinal();
		selectionArgs.add(locationName);

		String search = uri.getQueryParameter("search");
		if(StringUtils.isNotBlank(search)) {
			search = "%" + search + "%";
			selection += " AND ( items.description LIKE  ? OR items.name LIKE ? )";
			selectionArgs.add(search);
			selectionArgs.add(search);
		}
		SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
		sqLiteQueryBuilder.setTables("items LEFT OUTER JOIN list ON items.list_id = list.list_id");
		sqLiteQueryBuilder.setDistinct(true);
		String sortOrder = "items.name COLLATE LOCALIZED";
		cursor = sqLiteQueryBuilder.query(database, projection, selection, selectionArgs.toArray(new String[selectionArgs.size()]), null, null, sortOrder);
		return cursor;
	}

	/**
	 * Same shape as getAgendaByTopicId, but keyed on booth_identifier and without the
	 * applied-filter restriction. StartTime and EndTime are required here as well.
	 */
	protected Cursor getAgendaByLocationName(Uri uri,String[] projection,SQLiteDatabase database){
		Cursor cursor;
		String locationName = uri.getLastPathSegment();
		if(locationName == null){
			cursor = null;
		}else{
			String sortOrder = "case when start_date is  null then 1 else 0 end , start_date , items.name COLLATE LOCALIZED ";
			long startTimeValue = Long.valueOf(uri.getQueryParameter("StartTime"));
			String startTime = "";
			long endTimeValue = Long.valueOf(uri.getQueryParameter("EndTime"));
			String endTime = "";
			String queryByDate ="";
			if(startTimeValue != 0 && endTimeValue != 0){
				startTime = String.valueOf(startTimeValue);
				endTime = String.valueOf(endTimeValue);
				queryByDate = " AND ( start_date BETWEEN "+ startTime +" AND "+endTime +" ) ";
			}

			String parentId = uri.getQueryParameter("parent_id");
			String parentIdFilter = "";
			if(!StringUtils.isEmpty(parentId)){
				parentIdFilter = " AND parent_id = ?";
			}

			String visibilityFilter = " AND complete != 0 ";
			String selection = "items.booth_identifier = ?" + queryByDate + parentIdFilter + visibilityFilter;

			List<String> selectionArgs = new ArrayList<>();
			selectionArgs.add(locationName);
			// parent_id is bound right after the location to match the placeholder order.
			if(!StringUtils.isEmpty(parentId)){
				selectionArgs.add(parentId);
			}

			if(CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)){
				List<String> itemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
				if(itemIds!=null && !itemIds.isEmpty()) {
					selectionArgs.addAll(itemIds);
					selection += " and id IN (" + DAOUtils.makePlaceholders(itemIds.size()) + ") ";
				}else{
					selectionArgs.add("0");
					selection += " and id IN (?) ";
				}
			}
			String groupBy = "items.id";
			String columns = DAOUtils.getColumsfromProj(projection);
			String query = "SELECT distinct "+ columns +" FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
					" LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id where "+selection+" group by "+groupBy+" order by "+sortOrder;
			cursor = database.rawQuery(query, selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[selectionArgs.size()]));
		}
		return cursor;
	}
	
	
	/**
	 * Returns the distinct non-zero start dates in a list, in ascending order. With a usable
	 * parent_id it matches that parent through "IS ?"; otherwise it matches only top-level items
	 * with a null parent.
	 */
	protected Cursor getAgendaDays(Uri uri,SQLiteDatabase database){
		String listId = uri.getLastPathSegment();
		String parentId = uri.getQueryParameter("parent_id");
		String selection;
		String[] selectionArgs;
		if (hasParentId(parentId)) {
			selection = "items.list_id = ? and start_date != 0  and parent_id IS ?";
			selectionArgs = new String[]{listId, parentId};
		} else {
			selection = "items.list_id = ? and start_date != 0  and parent_id IS NULL";
			selectionArgs = new String[]{listId};
		}
		// Favorite ids are appended after the list and parent args, matching where their
		// placeholders sit in the selection. An empty favorites list is padded with "0".
		if(CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA, false)){
			List<String> itemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
			if (itemIds.isEmpty()) {
				itemIds.add("0");
			}
			selection +=" and id IN (" + DAOUtils.makePlaceholders(itemIds.size()) + ") ";
			selectionArgs = ArrayUtils.addAll(selectionArgs, itemIds.toArray(new String[itemIds.size()]));
		}

		// When the list has an applied filter, only items joined to an applied filter keep their
		// dates.
		if (areFiltersAppliedForTopic(database, listId)) {
			selection += " AND filter.filer_is_applied = 1";
		}

		String query = "SELECT distinct start_date FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
				" LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id where "+ selection +" order by start_date";
		return database.rawQuery(query, selectionArgs);
	}

	/**
	 * The last segment holds comma-separated item ids. The args are the item ids, then parent_id
	 * if used, then favorites; for "3,7" with parent_id 12, the args begin [3, 7, 12].
	 */
	protected Cursor getAgendaDaysForItemIds(Uri uri,SQLiteDatabase database){
		String items = uri.getLastPathSegment();
		String[] itemIdsToDisplay = items.split(",");
		String parentId = uri.getQueryParameter("parent_id");
		String selection = "items.id IN ("+DAOUtils.makePlaceholders(itemIdsToDisplay.length)+" ) and start_date != 0  and parent_id IS ";
		String[] leadingArgs = itemIdsToDisplay;
		if (hasParentId(parentId)) {
			selection += "?";
			leadingArgs = ArrayUtils.addAll(itemIdsToDisplay, new String[]{parentId});
		} else {
			selection += "NULL";
		}
		String[] selectionArgs = null;
		if(CloudConfigFileManager.isSettingEnabled(WelreTorApplication.getInstance(), CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA, false)){
			List<String> itemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
			if (itemIds.isEmpty()) {
				itemIds.add("0");
			}
			selection +=" and id IN (" + DAOUtils.makePlaceholders(itemIds.size()) + ") ";
			selectionArgs = itemIds.toArray(new String[itemIds.size()]);
		}

		String query = "SELECT distinct start_date FROM items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
				" LEFT OUTER JOIN filter ON filter_reference.filter_id = filter.filter_id where "+ selection +" order by start_date";
		// ArrayUtils.addAll with a null second array returns a copy of leadingArgs, so the
		// favorites step can be skipped.
		return database.rawQuery(query, ArrayUtils.addAll(leadingArgs, selectionArgs));
	}

	/**
	 * A null parent_id counts as absent, and so does the literal text "null" in any case after
	 * trimming; " NULL " gives false.
	 */
	private static boolean hasParentId(String parentId) {
		return parentId != null && !"null".equalsIgnoreCase(parentId.trim());
	}
	
	/**
	 * Distinct start dates of favorite items across all lists; with no favorites, "0" is bound in
	 * their place.
	 */
	protected Cursor getAgendaDaysByFav(Uri uri,SQLiteDatabase database){
		List<String> itemIds = UserContextCacheImpl.getInstance().getFavoriteItemIds();
		if(itemIds.isEmpty()){
			itemIds.add("0");
		}
		String select = "id IN ("+DAOUtils.makePlaceholders(itemIds.size())+") ";
		String[] selectionArgs = itemIds.toArray(new String[itemIds.size()]);
		String query = "SELECT distinct start_date FROM items where "+select+" order by start_date";
		return database.rawQuery(query, selectionArgs);
	}
	
	/**
	 * isFiltered is true when the list has any filter, and isFilterApplied when one is marked
	 * applied; an applied filter implies isFiltered. The projection columns are used as a format
	 * string receiving 1 or 0 for isFiltered and then isFilterApplied. One row is read from items,
	 * so an empty items table yields no row.
	 */
	protected Cursor getAgendaFilterStatus(Uri uri,String[] projection,SQLiteDatabase database){
		String listId = uri.getLastPathSegment();
		boolean isFilterApplied = areFiltersAppliedForTopic(database, listId);
		boolean isFiltered = false;
		if(isFilterApplied){
			isFiltered = true;
		}
		else{
			Cursor filterCursor = database.query("filter" , new String[]{"filter_id"},"list_id =  ? ", new String[]{ listId}, null, null, null);
			if (filterCursor.moveToFirst()) {
				isFiltered = true;
			}
			filterCursor.close();
			
		}
		String columns = DAOUtils.getColumsfromProj(projection);
		columns = String.format(columns,isFiltered?1:0,isFilterApplied?1:0);
		String query = "select " + columns + " from items limit 1 ";
		return database.rawQuery(query, null);
	}
	
	/**
	 * Favorites flagged user_fav = 1 that have a non-zero start date, across all lists. sortOrder
	 * is spliced in as text.
	 */
	protected Cursor getAllAgendaFavorites(String[] projection,String sortOrder,SQLiteDatabase database){
		String colums = DAOUtils.getColumsfromProj(projection);
		String selectItem = "items.user_fav = 1 AND items.start_date != 0";
	    String query = "SELECT distinct "+ colums+" FROM items where "+ selectItem +" order by "+sortOrder;		   
	    return database.rawQuery(query, null);
	}
	
	/**
	 * Items referenced by the filter id in the last segment; the join to filter_reference provides
	 * filter_id.
	 */
	protected Cursor getItemsByFilterId(Uri uri,String[] projection,String sortOrder,SQLiteDatabase database){
		String filterList = uri.getLastPathSegment();
		String columns = DAOUtils.getColumsfromProj(projection);
		String query = "select distinct " + columns +" from items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id" +
				" where  filter_id =  ? order by "+sortOrder;
		return database.rawQuery(query, new String[]{filterList });
	}
	
	/**
	 * Filter id at path index 2 and search term at index 4, as in searchBusiness. Unlike that
	 * method, it applies no complete check.
	 */
	protected Cursor searchItemByFilterId(Uri uri,String[] projection,String sortOrder,SQLiteDatabase database){
		List<String> pathSegments = uri.getPathSegments();
		String filterId = pathSegments.get(2);
		String search = pathSegments.get(4);
		
		if(StringUtils.isBlank(search) ){
			search = "";
		}
		String selection = "filter_id =  ? AND ( description LIKE  ? OR name LIKE ? )";
		String searchArg = "%" + search + "%";
		SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
		sQB.setTables("items LEFT OUTER JOIN filter_reference ON items.id = filter_reference.item_id");
		return sQB.query(database, projection, selection, new String[]{  filterId, searchArg,  searchArg }, null, null, sortOrder);
	}
	
	/**
	 * Finds the type of the list (or lists) that contains the given item id.
	 */
	protected Cursor getItemListType(Uri uri, SQLiteDatabase database){
		String listItemId = uri.getLastPathSegment();
		String query = "select distinct type from list where  list_id"
				+" in (select list_id from items where id =  ? ) ";
		return database.rawQuery(query, new String[]{listItemId });
	}
	
	
	/**
	 * Requires complete = 1 exactly, which is stricter than the complete != 0 used by getItemById.
	 */
	protected Cursor getCompleteItem(Uri uri, String[] projection, SQLiteDatabase database){
		String listItemId = uri.getLastPathSegment();
		String selection = "id = ? and complete = 1";
		String columns = DAOUtils.getColumsfromProj(projection);
		String query = "SELECT distinct "+ columns+" FROM items where "+selection;
		return database.rawQuery(query, new String[]{listItemId });
	}
	/**
	 * Comma-separated item ids are at path index 2 and the search term at index 4. The ids come
	 * first in the args, followed by the two LIKE patterns, matching their order in the selection.
	 */
	protected Cursor searchFromItemIdList(Uri uri, String[] projection, String sortOrder, SQLiteDatabase database){
		List<String> pathSegments = uri.getPathSegments();
		String items = pathSegments.get(2);
		String[] itemIds = items.split(",");
		String search = pathSegments.get(4);
		
		if(StringUtils.isBlank(search) ){
			search = "";
		}
		String searchArg = "%" + search + "%";
		String[] selectionArgs = new String[]{ searchArg,  searchArg };
		String selection = "id IN ("+DAOUtils.makePlaceholders(itemIds.length)+") AND complete != 0 AND ( description LIKE ? OR name LIKE ? )";
		String[] selectionArgsAll = ArrayUtils.addAll(itemIds, selectionArgs);
		SQLiteQueryBuilder sQB = new SQLiteQueryBuilder();
		sQB.setTables("items");
		return sQB.query(database, projection, selection,selectionArgsAll   , null, null, sortOrder);
	}


	/**
	 * Check if filters are applied for the topic id
	 */
	private boolean areFiltersAppliedForTopic(@NonNull SQLiteDatabase database, @NonNull String listId) {
		// The result is true as soon as one applied filter row exists. A null cursor is treated as
		// no filters applied.
		Cursor filterAppliedCursor = database.query("filter" , new String[]{"filter_id"},"filer_is_applied= ? AND list_id =  ? ", new String[]{ "1",  listId}, null, null, null);
		boolean isFilterApplied = false;
		if (filterAppliedCursor != null) {
			if (filterAppliedCursor.moveToFirst()) {
				isFilterApplied = true;
			}
			filterAppliedCursor.close();
		}

		return isFilterApplied;
	}
}
