package me.welretor.db.dao;

import android.content.Context;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.spec.AttendeeScan;

import org.apache.commons.lang3.StringUtils;

/**
 * The session attendance scans made on this device: a temporary row (no scan id yet) while the scan is sent,
 * replaced by the server's copy.
 */
public class AttendeeScanDAO {

    @Inject DDSquidDatabase mDDSquidDatabase;

    public AttendeeScanDAO() {
        WelreTorApplication.getInstance().inject(this);
    }

    /**
     * Stores the scan; a scan whose scan id is already stored replaces that row.
     */
    public void createOrUpdateScanObject(Context context, AttendeeScan attendeeScan) {
        // Only a scan that already carries the server's scan id can match a stored row. A scan
        // with a blank scan id is persisted as given.
        if (StringUtils.isNotBlank(attendeeScan.getScanId())) {
            SquidCursor<AttendeeScan> cursor = mDDSquidDatabase.query(AttendeeScan.class,
                    Query.select(AttendeeScan.ID).where(AttendeeScan.SCAN_ID.eq(attendeeScan.getScanId())).limit(1));
            try {
                if (cursor.moveToFirst()) {
                    // Taking the stored row id makes persist update that row instead of inserting
                    // a second row for the same scan id.
                    attendeeScan.setId(cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        mDDSquidDatabase.persist(attendeeScan);
        // Observers of the scan list reload after every write.
        context.getContentResolver().notifyChange(AttendeeScan.CONTENT_URI, null);
    }

    /**
     * Deletes the temporary row (the one without a scan id) of the scan with this sync id.
     */
    public void deleteTempAttendeeScanObject(Context context, String syncId) {
        // The scan id is null only on the temporary row, so the server's copy with the same sync
        // id is kept.
        mDDSquidDatabase.deleteWhere(AttendeeScan.class,
                AttendeeScan.SYNC_ID.eq(syncId).and(AttendeeScan.SCAN_ID.isNull()));
        context.getContentResolver().notifyChange(AttendeeScan.CONTENT_URI, null);
    }
}
