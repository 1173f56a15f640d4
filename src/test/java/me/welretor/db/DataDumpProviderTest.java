/*
 * Both JSON strings are parsed with the v2 Gson parser, the dump is stored by DataDumpDAO.cache
 * and the users by DBLoader.cacheAllUsers, and then each content URI is queried through the
 * application's ContentResolver. The values of one column are compared in cursor order, so each
 * check tests both which rows come back and their order.
 */
package me.welretor.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.welretor.cache.DBLoader;
import me.welretor.db.dao.DataDumpDAO;
import me.welretor.db.tables.GlobalSearchFTSTable;
import me.welretor.db.tables.ItemTable;
import me.welretor.db.tables.ListTable;
import me.welretor.db.tables.UserTable;
import me.welretor.image.Utils;
import me.welretor.model.DataDump;
import me.welretor.model.User;

import static org.junit.Assert.assertEquals;

/** A small data dump, stored by DataDumpDAO and DBLoader, reads back through the provider's URIs. */
@RunWith(RobolectricTestRunner.class)
public class DataDumpProviderTest {

    /**
     * List 100 holds three items: 202 has no Location, and 203 is marked IsDisabled, which is why
     * the item-list query asking for 201, 202 and 203 expects only two names back.
     */
    private static final String DUMP = "{\"Lists\":[{\"Id\":\"100\",\"Updated\":\"2030-05-01T00:00:00.000Z\",\"Name\":\"Exhibits\",\"Type\":\"REGULAR\",\"Sort\":\"ALPHABETICAL\"}],"
            + "\"Items\":[{\"Id\":\"201\",\"Updated\":\"2030-05-01T00:00:00.000Z\",\"Name\":\"Opening Keynote\",\"ListId\":\"100\",\"StartDate\":\"2030-05-14T09:00:00.000Z\","
            + "\"EndDate\":\"2030-05-14T10:00:00.000Z\",\"Location\":\"Hall A\",\"ItemType\":\"Session\"},"
            + "{\"Id\":\"202\",\"Updated\":\"2030-05-01T00:00:00.000Z\",\"Name\":\"Grid Workshop\",\"ListId\":\"100\",\"StartDate\":\"2030-05-14T11:00:00.000Z\","
            + "\"EndDate\":\"2030-05-14T12:00:00.000Z\",\"ItemType\":\"Session\"},"
            + "{\"Id\":\"203\",\"Updated\":\"2030-05-01T00:00:00.000Z\",\"Name\":\"Removed Talk\",\"ListId\":\"100\",\"IsDisabled\":true}]}";

    private static final String USERS = "[{\"Id\":\"1001\",\"FirstName\":\"Ada\",\"LastName\":\"Lovelace\",\"Company\":\"Engine Works\"}]";

    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private List<String> read(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = mResolver.query(uri, new String[]{column}, null, null, null)) {
            // The cursor names a qualified column by its part after the first dot: "items.name" is
            // read as "name", while for "name" indexOf gives -1 and substring(0) keeps the whole
            // name; getColumnIndexOrThrow fails the test if that column is missing.
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndexOrThrow(column.substring(column.indexOf('.') + 1))));
            }
        }
        return values;
    }

    @Test
    public void aStoredDumpReadsBackThroughItemListUserAndSearchUris() throws Exception {
        DataDump dump = Utils.createV2GsonParser().fromJson(DUMP, DataDump.class);
        new DataDumpDAO().cache(RuntimeEnvironment.getApplication(), dump);
        User[] users = Utils.createV2GsonParser().fromJson(USERS, User[].class);
        new DBLoader(RuntimeEnvironment.getApplication()).cacheAllUsers(Arrays.asList(users), null);

        assertEquals(Arrays.asList("Exhibits"), read(ListTable.buildGetListTypeByListIdUri("100"), "name"));
        assertEquals(Arrays.asList("Opening Keynote", "Grid Workshop"),
                read(ItemTable.buildItemListUri(Arrays.asList("201", "202", "203")), "items.name"));
        assertEquals(Arrays.asList("Ada"), read(UserTable.buildGetByUserId("1001"), "first_name"));
        // Only the Grid Workshop item contains the word Workshop, so the full-text search returns
        // that one item's name.
        assertEquals(Arrays.asList("Grid Workshop"), read(GlobalSearchFTSTable.builSearchUriI("Workshop"), "items.name"));
    }
}
