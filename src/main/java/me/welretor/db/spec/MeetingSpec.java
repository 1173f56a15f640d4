/*
 * Declares the columns of the "meeting" table for SquidB, which builds the Meeting model from
 * these private fields, their types and ColumnSpec constraints, and Meeting's CONTENT_URI and
 * indexes() both read back from this class.
 */
package me.welretor.db.spec;

import android.net.Uri;

import com.yahoo.squidb.annotations.ColumnSpec;
import com.yahoo.squidb.annotations.TableModelSpec;
import com.yahoo.squidb.sql.Index;

import me.welretor.db.tables.BaseDatabaseTable;

/**
 * Duplicate meetingID values are not rejected: inserting one replaces the existing row, so saving
 * a meeting again overwrites it.
 */
@TableModelSpec(className = "Meeting", tableName = "meeting", tableConstraint = " unique (meetingID) on conflict replace")
public class MeetingSpec {
    /**
     * Extends the shared base content URI with the path segment "meeting".
     */
    public static final Uri CONTENT_URI = BaseDatabaseTable.BASE_CONTENT_URI.buildUpon().appendPath("meeting").build();

    @ColumnSpec(constraints = "not null")
    private String meetingID;

    @ColumnSpec(constraints = "not null")
    private String applicationID;

    private String exhibitorID;
    private String exhibitorItemID;

    private String requesterID;
    private String requesterGlobalUserID;
    private String requesterFirstName;
    private String requesterLastName;
    private String requesterImageURL;
    private String requesterTitle;
    private String requesterCompany;

    /**
     * Primitive types here still surface in Meeting as boxed Long, Integer and Boolean accessors,
     * which return null when unset.
     */
    private long startTime;
    private long endTime;
    private String title;
    private String location;
    private String description;

    private int statusID;

    private String memberID;
    private String memberGlobalUserID;
    private int inviteStatusID;
    private String memberFirstName;
    private String memberLastName;
    private String memberImageURL;
    private String memberTitle;
    private String memberCompany;
    
    private boolean isDisabled;
    private long updatedAt;

    public static Index[] indexes() {
        // Refers to the built Meeting class for its table and meetingID property.
        return new Index[] { Meeting.TABLE.index("meeting_id_index", Meeting.MEETING_I_D) };
    }
}
