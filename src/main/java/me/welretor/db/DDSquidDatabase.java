/*
 * Declares the squidb schema: the TABLES array feeds both table creation and clearDatabase, and
 * getIndexes gathers each spec's indexes in the same order. clearDatabase empties the tables, then
 * notifies each table's content URI so watching screens reload.
 */
package me.welretor.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.yahoo.squidb.data.SquidDatabase;
import com.yahoo.squidb.sql.Index;
import com.yahoo.squidb.sql.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.db.spec.AttendeeScan;
import me.welretor.db.spec.Collateral;
import me.welretor.db.spec.Meeting;
import me.welretor.db.spec.Product;
import me.welretor.db.spec.SessionNote;
import me.welretor.db.spec.TargetedOffer;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * The squidb database of the event's exhibitor data, notes, scans and meetings: the tables of the db/spec models.
 */
public class DDSquidDatabase extends SquidDatabase {

    private static final String TAG = LogUtils.getTag(DDSquidDatabase.class);

    private static final String DATABASE_NAME = "welretor-squid.db";
    /**
     * Raising this makes squidb call onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Both table creation and clearDatabase read this array, so a table added here is also emptied
     * when the event changes.
     */
    private static final Table[] TABLES = {
            Product.TABLE,
            Collateral.TABLE,
            SessionNote.TABLE,
            TargetedOffer.TABLE,
            AttendeeScan.TABLE,
            Meeting.TABLE
    };

    public DDSquidDatabase(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return DATABASE_NAME;
    }

    @Override
    protected Table[] getTables() {
        return TABLES;
    }

    @Override
    protected Index[] getIndexes() {
        // Index arrays are listed apart from TABLES, so a new table needs its indexes() added here
        // as well.
        List<Index> indexes = new ArrayList<>();
        indexes.addAll(Arrays.asList(Product.indexes()));
        indexes.addAll(Arrays.asList(Collateral.indexes()));
        indexes.addAll(Arrays.asList(SessionNote.indexes()));
        indexes.addAll(Arrays.asList(TargetedOffer.indexes()));
        indexes.addAll(Arrays.asList(AttendeeScan.indexes()));
        indexes.addAll(Arrays.asList(Meeting.indexes()));
        return indexes.toArray(new Index[indexes.size()]);
    }

    @Override
    protected int getVersion() {
        return DATABASE_VERSION;
    }

    /**
     * No migrations yet: the tables are dropped and created again.
     */
    @Override
    protected boolean onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DDLog.i(TAG, "Upgrading database from " + oldVersion + " to " + newVersion);
        return false;
    }

    /**
     * Empties every table (the user switched events) and tells the screens watching them.
     */
    public void clearDatabase() {
        SQLiteDatabase db = getDatabase();
        // Deletes all commit or all roll back; endTransaction in finally commits only once
        // setTransactionSuccessful is reached, so an exception leaves every table as it was.
        db.beginTransaction();
        try {
            for (Table table : TABLES) {
                // A null where clause deletes every row while the table stays.
                db.delete(table.getName(), null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Notifications go out only after the transaction ends, so observers that requery see
        // empty tables; this URI list mirrors TABLES by hand.
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(Product.CONTENT_URI, null);
        resolver.notifyChange(Collateral.CONTENT_URI, null);
        resolver.notifyChange(SessionNote.CONTENT_URI, null);
        resolver.notifyChange(TargetedOffer.CONTENT_URI, null);
        resolver.notifyChange(AttendeeScan.CONTENT_URI, null);
        resolver.notifyChange(Meeting.CONTENT_URI, null);
    }
}
