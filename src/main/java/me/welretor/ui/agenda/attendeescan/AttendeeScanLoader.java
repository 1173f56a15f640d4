/*
 * Builds the attendee list of one session in three steps: it reads the session's AttendeeScan rows
 * from the SquidDB database, newest update first, collects the distinct non-blank scanned user
 * ids, and fetches those users with a single content resolver query. Each scan then becomes an
 * AttendeeScanViewModel carrying the scan's time, its sync status and, when the scan has a user
 * id, the matching user. The result keeps the newest-first order of the scans.
 */
package me.welretor.ui.agenda.attendeescan;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.WelreTorApplication;
import me.welretor.db.spec.AttendeeScan;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.BaseContentLoader;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the attendees scanned at a session, latest scan first: the scans stored on this device (AttendeeScanJob),
 * each with the scanned attendee's name and picture when the server recognised the badge and the attendee is in the
 * local user table. An attendee scanned more than once is listed once.
 */
public class AttendeeScanLoader extends BaseContentLoader<List<AttendeeScanViewModel>> {

    /**
     * Null or blank means no scans are read and the loader returns an empty list.
     */
    private final String mSessionId;

    public AttendeeScanLoader(Context context, String sessionId) {
        super(context);
        mSessionId = sessionId;
    }

    @Override
    public List<AttendeeScanViewModel> loadInBackground() {
        List<AttendeeScan> scans = new ArrayList<>();
        if (StringUtils.isNotBlank(mSessionId)) {
            SquidCursor<AttendeeScan> cursor = WelreTorApplication.getInstance().getDDSquidDatabase()
                    .query(AttendeeScan.class, Query.select().where(AttendeeScan.SESSION_ID.eq(mSessionId))
                            .orderBy(Order.desc(AttendeeScan.UPDATED_AT)));
            // The cursor is closed in finally so it is released even when building an AttendeeScan
            // from a row throws.
            try {
                while (cursor.moveToNext()) {
                    scans.add(new AttendeeScan(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        // Insertion-ordered and de-duplicated, so a user scanned three times is asked for only
        // once in the user query.
        Set<String> userIds = new LinkedHashSet<>();
        for (AttendeeScan scan : scans) {
            if (StringUtils.isNotBlank(scan.getScannedUserId())) {
                userIds.add(scan.getScannedUserId());
            }
        }
        Map<String, User> users = loadUsers(userIds);

        // Keeps first-seen order; because the scans come newest first, when
        // AttendeeScanViewModel's equals matches an element already added, add keeps that newer
        // one and drops this one.
        Set<AttendeeScanViewModel> attendees = new LinkedHashSet<>();
        for (AttendeeScan scan : scans) {
            // Missing values fall back to a sync status of 2 and a time of 0.
            int syncStatus = scan.getSyncStatus() != null ? scan.getSyncStatus() : 2;
            long updatedAt = scan.getUpdatedAt() != null ? scan.getUpdatedAt() : 0L;
            AttendeeScanViewModel attendee = new AttendeeScanViewModel(getContext(), updatedAt, syncStatus);
            // Prefers the scan id; a blank scan id falls back to the sync id.
            attendee.id = StringUtils.isNotBlank(scan.getScanId()) ? scan.getScanId() : scan.getSyncId();
            String userId = scan.getScannedUserId();
            if (StringUtils.isNotBlank(userId)) {
                attendee.userId = userId;
                // users.get returns null for an id with no row in the local user table, and that
                // null is passed on to setValues as is.
                attendee.setValues(users.get(userId), syncStatus);
            } else {
                // not (yet) recognised: each such scan is its own row
                attendee.userId = "scan:" + scan.getId();
            }
            attendees.add(attendee);
        }
        return new ArrayList<>(attendees);
    }

    /**
     * Returns a map from user id to a User holding only the id, picture and names; an empty id set
     * returns an empty map without touching the content resolver.
     */
    private Map<String, User> loadUsers(Set<String> userIds) {
        Map<String, User> users = new HashMap<>();
        if (userIds.isEmpty()) {
            return users;
        }
        Cursor cursor = getContext().getContentResolver().query(UserTable.buildUserListApi(new ArrayList<>(userIds)),
                AttendeeScanViewModel.AttendeeScanUserColumn.PROJECTION, null, null, null);
        // ContentResolver.query may return null, which leaves the map empty.
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    User user = new User();
                    user.setUserId(cursor.getString(AttendeeScanViewModel.AttendeeScanUserColumn.USER_ID));
                    user.setImageUrl(cursor.getString(AttendeeScanViewModel.AttendeeScanUserColumn.IMAGE_URL));
                    user.setFirstName(cursor.getString(AttendeeScanViewModel.AttendeeScanUserColumn.FIRST_NAME));
                    user.setLastName(cursor.getString(AttendeeScanViewModel.AttendeeScanUserColumn.LAST_NAME));
                    // Rows sharing a user id overwrite each other, so the last one read wins.
                    users.put(user.getUserId(), user);
                }
            } finally {
                cursor.close();
            }
        }
        return users;
    }

    @Override
    protected Uri[] getObservedUris() {
        // AttendeeScanDAO tells this uri about each stored scan
        return new Uri[] {AttendeeScan.CONTENT_URI};
    }
}
