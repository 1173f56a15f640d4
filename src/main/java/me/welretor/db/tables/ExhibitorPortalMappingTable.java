/*
 * Defines the exhibitor_portal_mapping table, its content URIs and MIME type strings, and the SQL
 * to create and drop it. Each row links an item id to an exhibitor portal id, with a mapping id
 * stored beside them. createTable must have run on the database before the provider can serve
 * queries on CONTENT_URI.
 */
package me.welretor.db.tables;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import me.welretor.R;

public class ExhibitorPortalMappingTable extends BaseDatabaseTable {
	public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("exhibitor_portal_mapping").build();
	public static final String CONTENT_TYPE = resources.getString(R.string.provider_user_exhibitor_mapping_mimeType_dir);
	public static final String CONTENT_ITEM_TYPE = resources.getString(R.string.provider_survey_questions_mimeType_item);
	public static final Uri buildMappingIdUri(String exhibitorPortalMappingId){
        return CONTENT_URI.buildUpon().appendPath(exhibitorPortalMappingId).build();
	}
	
	public interface ExhibitorPortalMappingColumn {
		String MAPPING_ID = "mapping_id";
		String ITEM_ID = "item_id";
		String EXHIBITOR_UID = "exhibitor_portal_id";
		
	}
	
	
	public static void createTable(SQLiteDatabase db) {

		// UNIQUE(item_id, exhibitor_portal_id) ON CONFLICT REPLACE keeps one row per pair:
		// inserting a pair that already exists deletes the old row and inserts the new one, which
		// gets a new _ID.
		db.execSQL("CREATE TABLE " + "exhibitor_portal_mapping" + " ("
				+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ ExhibitorPortalMappingColumn.MAPPING_ID + " TEXT, " 
                + ExhibitorPortalMappingColumn.ITEM_ID + " TEXT, " 
                + ExhibitorPortalMappingColumn.EXHIBITOR_UID + " TEXT, " 
				+ " UNIQUE (" + ExhibitorPortalMappingColumn.ITEM_ID + ", " + ExhibitorPortalMappingColumn.EXHIBITOR_UID
				+ ") ON CONFLICT REPLACE" + ")");
	}
	
	
	public static void dropTable(SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS " + "exhibitor_portal_mapping");
	}
	
	
}
