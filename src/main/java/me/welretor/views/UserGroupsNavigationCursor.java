/*
 * Builds an in-memory cursor for group navigation with the group query's columns. It starts with
 * fixed rows, optionally "Your Matches" and then "All" or "Search", followed by one row per group
 * in the source cursor.
 */
package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import me.welretor.WelreTorApplication;
import me.welretor.image.Utils;
import me.welretor.ui.itemlists.UtilCursor;

public class UserGroupsNavigationCursor extends MatrixCursor {

        public UserGroupsNavigationCursor(Cursor cursor, boolean allGroupEnabled, boolean yourMatchesEnabled) {
		super(UtilCursor.IGroupsQuery.PROJECTION);
		//show all | show matching
		Context mC = WelreTorApplication.getInstance();
		
		if(yourMatchesEnabled) {
		    // Fixed rows use the English label as their id and a localized string as their name.
		    addRow("Your Matches", Utils.getLocalizeString(mC, "Your Matches"));
		}
		
		// Exactly one of "All" or "Search" is added.
		if(allGroupEnabled) {
    		    addRow("All", Utils.getLocalizeString(mC, "All"));
		} else {
		    addRow("Search", Utils.getLocalizeString(mC, "Search"));
		}
		// Copies columns 1 and 2 of each source row; the source cursor is not closed here.
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				String groupId = cursor.getString(1);
				String groupName = cursor.getString(2);
				addRow(groupId, groupName);
				cursor.moveToNext();
			}
		}
		
	}
	
	/**
	 * Only columns 1 and 2 get the id and name. Every other column gets -1, so the projection
	 * needs at least three columns for both values to appear.
	 */
	private void addRow(String groupId, String groupName) {
		RowBuilder builder = newRow();
		for (int i = 0; i < UtilCursor.IGroupsQuery.PROJECTION.length; i++) {
		    switch(i) {
    		        case 1:
    		            builder.add(groupId);
    		            break;
    		        case 2: 
    		            builder.add(groupName);
    		            break;
    		        default:
    		            builder.add(-1);
    		            break;
		    }
		}
	}
}
