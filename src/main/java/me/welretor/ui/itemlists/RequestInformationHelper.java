/*
 * Records, per product, whether information was requested; the flag is a boolean in the shared
 * preferences named for the current state. Separately, updateItem writes a requested-information
 * flag onto a stored item in the background. Each preference call holds the class lock. updateItem
 * runs a one-shot AsyncTask that reads the item row, changes the flag and writes the row back.
 */
package me.welretor.ui.itemlists;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.Arrays;

import me.welretor.StateManager;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Item;

/**
 * Supports tracking server info request locally
 */
public class RequestInformationHelper {
	private static final String KEY_PRODUCT_INFO_REQUEST = "productInfoRequest";
	
	public synchronized static boolean hasRequestedProductInfo(Context context, String productId) {
		SharedPreferences settings = context.getSharedPreferences(StateManager.getCurrentPrefName(context), Context.MODE_PRIVATE);
		return settings.getBoolean(createRequestInfoProductKey(productId), false);
	}
	
	public synchronized static void setRequestedProductInfo(Context context, String productId) {
		SharedPreferences settings = context.getSharedPreferences(StateManager.getCurrentPrefName(context), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(createRequestInfoProductKey(productId), true);
		editor.apply();
	}
	
	public static void updateItem(Context context, String itemId, boolean hasRequestedInformation) {
		new ContentProviderTask(context, hasRequestedInformation).execute(itemId);
	}
	
	private static String createRequestInfoProductKey(String productId)
	{
		// Keys are per product: product "42" maps to "productInfoRequest_42", and a key never set
		// reads as false.
		return KEY_PRODUCT_INFO_REQUEST + "_" + productId;
	}
	
	private static class ContentProviderTask extends AsyncTask<String, Void, Void> {
		
		private Context mContext;
		private boolean mHasRequestedInformation;
	
		public ContentProviderTask(Context context, boolean hasRequestedInformation) {
			mContext = context;
			mHasRequestedInformation = hasRequestedInformation;
		}
	
		@Override
		protected Void doInBackground(String... params) {
			final String itemId = params[0];
			final Uri uri = ItemTable.buildItemUri(itemId);
			
			// Only params[0] is used. A null cursor or one with no row leaves the item untouched.
			// After the write-back through insert, observers of the item URI, its item-list URI
			// and its agenda-list URI are notified so they reload.
			final Cursor cursor = mContext.getContentResolver().query(uri, UtilCursor.IItemsQuery.PROJECTION, null, null, null);
			if (cursor != null) {
				if (!cursor.moveToFirst()) {
					cursor.close();
					return null;
				}
				
				Item item = new Item(cursor, false);
				cursor.close();
				
				item.setHasRequestedInformation(mHasRequestedInformation);
				
				ContentResolver contentResolver = mContext.getContentResolver();
				contentResolver.insert(uri, item.getContentValues(true));
				contentResolver.notifyChange(uri, null);
				contentResolver.notifyChange(ItemTable.buildItemListUri(Arrays.asList(item.getId())), null);
				Uri myAgendaUri = ItemTable.buildAgendaItemListUri(Arrays.asList(item.getId()));
				contentResolver.notifyChange(myAgendaUri, null);
			}
			
			return null;
		}
	}
}
