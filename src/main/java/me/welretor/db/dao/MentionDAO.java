package me.welretor.db.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import me.welretor.db.tables.UserTable;
import me.welretor.model.BaseModel;
import me.welretor.model.Mention;

/**
 * Caches the users found by an @mention search as incomplete user rows (an existing row is kept), so that
 * the mention search of the provider finds them.
 */
public class MentionDAO extends BaseDao {

    @Override
    public String type() {
        return "Mention";
    }

    @SuppressWarnings("unchecked")
    @Override
    public void cacheAll(Context context, List<? extends BaseModel> data, Object... extras) throws Exception {
        // Callers must pass only Mention items. A null list throws on size().
        List<Mention> mentions = (List<Mention>) data;
        // An empty list still calls bulkInsert with no values and still notifies.
        ContentValues[] values = new ContentValues[mentions.size()];
        for (int i = 0; i < mentions.size(); i++) {
            values[i] = mentions.get(i).getContentValues();
        }
        ContentResolver resolver = context.getContentResolver();
        // The mention URI lets the provider decide that existing user rows are kept. The
        // notification comes after the insert, so readers see the new rows.
        resolver.bulkInsert(UserTable.buildMentionUri(), values);
        resolver.notifyChange(UserTable.buildMentionUri(), null);
    }
}
