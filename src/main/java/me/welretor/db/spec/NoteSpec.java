/*
 * Specifies the "notes" table, whose built model class is SessionNote rather than a name matching
 * this spec; the table constraint keeps at most one note per sessionID by replacing the older row.
 */
package me.welretor.db.spec;

import android.net.Uri;

import com.yahoo.squidb.annotations.ColumnSpec;
import com.yahoo.squidb.annotations.TableModelSpec;
import com.yahoo.squidb.sql.Index;

import me.welretor.db.tables.BaseDatabaseTable;

@TableModelSpec(className = "SessionNote", tableName = "notes", tableConstraint = " unique (sessionID) on conflict replace")
public class NoteSpec {
    public static final Uri CONTENT_URI = BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("notes").build();

    @ColumnSpec(constraints = "not null")
    private String sessionID;
    
    private String title;
    private String content;
    private String applicationId;
    /**
     * Stored as text, unlike the numeric updatedAt column of the meeting table.
     */
    private String updatedAt;

    public static Index[] indexes() {
        // Indexes sessionID through the built SessionNote table and property.
        return new Index[] { SessionNote.TABLE.index("note_session_id_index", SessionNote.SESSION_I_D) };
    }
}
