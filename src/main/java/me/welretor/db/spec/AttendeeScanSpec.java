/*
 * Declares the attendee_scan table for SquidB. The private fields are its columns, the constraint
 * keeps scanId unique and replaces rows on conflict, and indexes() adds an index on scanId.
 */
package me.welretor.db.spec;

import android.net.Uri;

import com.yahoo.squidb.annotations.TableModelSpec;
import com.yahoo.squidb.sql.Index;

import me.welretor.db.tables.BaseDatabaseTable;

@TableModelSpec(className = "AttendeeScan", tableName = "attendee_scan", tableConstraint = " unique (scanId) on conflict replace")
public class AttendeeScanSpec {
  /**
   * The base content URI with "attendee_scan" appended as one path segment.
   */
  public static final Uri CONTENT_URI = BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("attendee_scan").build();
  private String scanId;
  private String eventId;
  private String syncId;
  private String identifier;
  private String sessionId;
  private String scannedText;
  private String scannedUserId;
  private long updatedAt;
  private int syncStatus;

  public static Index[] indexes(){
    return new Index[]{
        AttendeeScan.TABLE.index("attendee_scan_id_index", AttendeeScan.SCAN_ID)
    };
  }
}
