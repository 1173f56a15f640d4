/*
 * Keeps, for each UserAction, a list of item ids that still await a server sync. Each list is
 * stored as one comma-joined string in the SharedPreferences file that StateManager names as
 * current. updateItemSyncState adds the id for NOT_SYNCED and removes it for any other status.
 * getItemSyncState reports NOT_SYNCED only while the id is in the list. Every method locks on the
 * class, so each read-modify-write runs whole within this process.
 */
package me.welretor.job;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.StateManager;
import me.welretor.events.ApiSyncStatus;
import me.welretor.model.UserAction;

import org.apache.commons.lang3.StringUtils;

public class ApiSyncStateManager {
	
	/**
	 * Any status other than NOT_SYNCED, SYNCING included, clears the id.
	 */
	public synchronized static void updateItemSyncState(final Context context, final UserAction type, final String id, final ApiSyncStatus syncState){
		if(syncState == ApiSyncStatus.NOT_SYNCED){
			storeUnsyncedItem(context, type, id);
		}else{
			removeUnsyncedItem(context, type, id);
		}
	}
	
	public synchronized static ApiSyncStatus getItemSyncState(final Context context, final UserAction type, final String id){
		String typeString = createKeyFromUserAction(type);
		SharedPreferences settings = context.getSharedPreferences(StateManager.getCurrentPrefName(context),Context.MODE_PRIVATE);
		String unsyncedIdsString = settings.getString(typeString, "");
		// Splitting an empty string gives one empty entry, so the first id is stored after a
		// leading comma: "" plus "42" becomes ",42".
		List<String> ids = new ArrayList<String>(Arrays.asList(unsyncedIdsString.split(",")));
		return ids.contains(id) ? ApiSyncStatus.NOT_SYNCED : ApiSyncStatus.SYNC_COMPLETE;
	}
	
	private static String createKeyFromUserAction(UserAction type){
		return "syncstate-"+type.toString();
	}
	
	private synchronized static void storeUnsyncedItem(Context context, UserAction type, String id) {
		String typeString = createKeyFromUserAction(type);
		SharedPreferences settings = context.getSharedPreferences(StateManager.getCurrentPrefName(context),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String unsyncedIdsString = settings.getString(typeString, "");
		List<String> ids = new ArrayList<String>(Arrays.asList(unsyncedIdsString.split(",")));
		// There is no duplicate check, so storing "42" twice and removing it once still reports
		// NOT_SYNCED.
		ids.add(id);
		editor.putString(typeString, StringUtils.join(ids, ","));
		editor.commit();
	}
	
	private synchronized static void removeUnsyncedItem(Context context, UserAction type, String id){
		String typeString = createKeyFromUserAction(type);
		SharedPreferences settings = context.getSharedPreferences(StateManager.getCurrentPrefName(context),Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		String unsyncedIdsString = settings.getString(typeString, "");
		List<String> ids = new ArrayList<String>(Arrays.asList(unsyncedIdsString.split(",")));
		// Removes only the first matching entry.
		ids.remove(id);
		editor.putString(typeString, StringUtils.join(ids, ","));
		editor.commit();
	}
}
