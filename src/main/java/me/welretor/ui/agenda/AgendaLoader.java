package me.welretor.ui.agenda;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Order;
import com.yahoo.squidb.sql.Query;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import me.welretor.WelreTorApplication;
import me.welretor.db.spec.Meeting;
import me.welretor.db.tables.ItemTable;
import me.welretor.model.Admin;
import me.welretor.ui.BaseContentLoader;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Loads the rows of an agenda list: the sessions of one day of an agenda list (or of a location, or under a parent
 * session), or the sessions with the given ids. Each session carries how many micro-sessions it has; micro-sessions
 * themselves only show under their parent. The user's own agenda ({@link #MY_AGENDA_LOADER_ID}) also gets the user's
 * meetings and a header before each day.
 */
public class AgendaLoader extends BaseContentLoader<List<AgendaViewModel>> {

    private static final String TAG = LogUtils.getTag(AgendaLoader.class);

    /** The loader id of MyAgendaListFragment's agenda: the user's sessions with meetings and day headers. */
    static final int MY_AGENDA_LOADER_ID = 131;

    private static final String[] MICRO_SESSION_COUNT_PROJECTION = {"parent_id", "count(*)"};
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private final Uri mUri;
    // the agenda list whose micro-sessions are counted; null: those of the loaded sessions are
    private final String mListId;
    private final String mParentId;
    private final boolean mIsItemIdList;
    private final int mLoaderId;
    private final String mEventTimeZone;

    /**
     * Written on the loader's background thread and read from the UI thread.
     */
    private volatile boolean mHasMicrosessions;

    /**
     * The sessions of one day.
     *
     * @param day the day (midnight in the device's time zone, as parsed from the agenda's yyyy-MM-dd day)
     * @param listId the agenda list, unused when locationName is given
     * @param parentId only the micro-sessions of this session, or null
     * @param eventTimeZone the time zone the event's days are counted in
     * @param locationName only the sessions at this location, or null
     */
    public AgendaLoader(Context context, Date day, String listId, String parentId, String eventTimeZone, int loaderId,
                        String locationName) {
        super(context);
        mParentId = parentId;
        mIsItemIdList = false;
        mLoaderId = loaderId;
        // A blank time zone falls back to the device's zone.
        mEventTimeZone = StringUtils.isNotBlank(eventTimeZone) ? eventTimeZone : TimeZone.getDefault().getID();

        Date start = null;
        Date end = null;
        if (day != null) {
            // The day's bounds are taken in the event's time zone. The end is the next midnight
            // minus 1 ms, so 00:00:00.000 to 23:59:59.999. Calendar.add keeps this right on 23-
            // and 25-hour days.
            start = startOfEventDay(day);
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(mEventTimeZone));
            calendar.setTime(start);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            end = new Date(calendar.getTimeInMillis() - 1);
        }

        // A location query is not tied to one list, so micro-sessions are then counted from the
        // ids of the loaded sessions.
        mListId = StringUtils.isNotBlank(locationName) ? null : listId;
        if (StringUtils.isNotBlank(locationName)) {
            mUri = ItemTable.buildAgendaParentByLocationtUri(locationName, start, end, parentId);
        } else if (StringUtils.isBlank(listId)) {
            // With neither a list nor a location, mUri is null and the load returns nothing.
            mUri = null;
        } else if (StringUtils.isNotBlank(parentId)) {
            mUri = ItemTable.buildAgendaParentUri(listId, start, end, parentId);
        } else {
            mUri = ItemTable.buildAgendaUri(listId, start, end);
        }
    }

    /**
     * The sessions with these ids (the user's agenda, recommended sessions).
     */
    public AgendaLoader(Context context, List<String> itemIds, int loaderId) {
        super(context);
        mListId = null;
        mParentId = null;
        mIsItemIdList = true;
        mLoaderId = loaderId;
        Admin event = CloudConfigFileManager.getEventConfig(context);
        mEventTimeZone = event != null && StringUtils.isNotBlank(event.getTimeZone())
                ? event.getTimeZone() : TimeZone.getDefault().getID();
        // A null or empty id list loads nothing.
        mUri = itemIds == null || itemIds.isEmpty() ? null : ItemTable.buildAgendaItemListUri(new ArrayList<>(itemIds));
    }

    /** Whether a session of the last load has micro-sessions. */
    public boolean isHasMicrosessions() {
        return mHasMicrosessions;
    }

    @Override
    public List<AgendaViewModel> loadInBackground() {
        ContentResolver resolver = getContext().getContentResolver();
        List<AgendaViewModel> sessions = new ArrayList<>();
        if (mUri != null) {
            Cursor cursor = resolver.query(mUri, UtilCursor.IAgendaQuery.PROJECTION, null, null,
                    ItemTable.AGENDA_CHRONOLOGICAL_SORT_ORDER);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        // Micro-sessions are dropped unless the load lists a parent's children or
                        // a given set of ids.
                        if (!mIsItemIdList && StringUtils.isBlank(mParentId)
                                && StringUtils.isNotBlank(cursor.getString(UtilCursor.IAgendaQuery.PARENT_ID))) {
                            // a micro-session: shown in its parent's agenda
                            continue;
                        }
                        sessions.add(new AgendaViewModel(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        boolean hasMicrosessions = false;
        // Counts are looked up only for the sessions kept above.
        Map<String, Integer> microSessionCounts = countMicroSessions(resolver, sessions);
        for (AgendaViewModel session : sessions) {
            Integer count = microSessionCounts.get(session.item.getId());
            if (count != null) {
                session.microSessionsCount = count;
                hasMicrosessions = true;
            }
        }
        // Published once, after every count is in, so a reader never sees a half-finished load.
        mHasMicrosessions = hasMicrosessions;

        if (mLoaderId == MY_AGENDA_LOADER_ID) {
            return withMeetingsAndDays(sessions);
        }
        return sessions;
    }

    @Override
    protected Uri[] getObservedUris() {
        // The user's agenda also reloads when meetings change.
        return new Uri[] {mUri, mLoaderId == MY_AGENDA_LOADER_ID ? Meeting.CONTENT_URI : null};
    }

    /** Midnight of the given day in the event's time zone. */
    private Date startOfEventDay(Date day) {
        // The date is formatted in the device's zone and parsed in the event's zone. This keeps
        // the same calendar date, but at the event's midnight.
        String dayString = new SimpleDateFormat(DAY_PATTERN, Locale.US).format(day);
        SimpleDateFormat eventDayFormat = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        eventDayFormat.setTimeZone(TimeZone.getTimeZone(mEventTimeZone));
        try {
            return eventDayFormat.parse(dayString);
        } catch (ParseException e) {
            DDLog.e(TAG, e.getMessage(), e);
            // If parsing fails, the device-zone day is used as it is.
            return day;
        }
    }

    /** How many micro-sessions the sessions have, by session id (of the whole list when the list is known). */
    private Map<String, Integer> countMicroSessions(ContentResolver resolver, List<AgendaViewModel> sessions) {
        Map<String, Integer> counts = new HashMap<>();
        Uri uri;
        if (StringUtils.isNotBlank(mListId)) {
            // With a list id, the counts cover the whole list. Counts for parents that were not
            // loaded are simply never looked up.
            uri = ItemTable.buildMicroSessionByListIdUri(mListId);
        } else if (!sessions.isEmpty()) {
            List<String> ids = new ArrayList<>(sessions.size());
            for (AgendaViewModel session : sessions) {
                ids.add(session.item.getId());
            }
            uri = ItemTable.buildMicroSessionByItemIdsUri(ids);
        } else {
            return counts;
        }
        // one row per parent id (the sessions without a parent make a row of their own)
        Cursor cursor = resolver.query(uri, MICRO_SESSION_COUNT_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String parentId = cursor.getString(0);
                    // The row of sessions without a parent has a blank id and is skipped.
                    if (StringUtils.isNotBlank(parentId)) {
                        counts.put(parentId, cursor.getInt(1));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return counts;
    }

    /** The sessions and the user's meetings in time order, with a header before each day. */
    private List<AgendaViewModel> withMeetingsAndDays(List<AgendaViewModel> sessions) {
        List<AgendaViewModel> meetings = loadMeetings();
        List<AgendaViewModel> entries = new ArrayList<>(sessions.size() + meetings.size());
        int s = 0;
        int m = 0;
        while (s < sessions.size() || m < meetings.size()) {
            // Both lists must already be in start order. This merges them, and on equal start
            // times the session comes before the meeting.
            if (m >= meetings.size() || (s < sessions.size()
                    && !sessions.get(s).startDate.after(meetings.get(m).startDate))) {
                entries.add(sessions.get(s++));
            } else {
                entries.add(meetings.get(m++));
            }
        }

        TimeZone timeZone = TimeZone.getTimeZone(mEventTimeZone);
        SimpleDateFormat dayFormat = new SimpleDateFormat(DAY_PATTERN, Locale.US);
        dayFormat.setTimeZone(timeZone);
        List<AgendaViewModel> result = new ArrayList<>();
        String currentDay = null;
        for (AgendaViewModel entry : entries) {
            // An entry without a start time, or with 0, gets no header and stays under the
            // previous day's header.
            if (entry.startDate != null && entry.startDate.getTime() > 0) {
                String day = dayFormat.format(entry.startDate);
                if (!day.equals(currentDay)) {
                    currentDay = day;
                    // The header carries the start in milliseconds and the day's label, both in
                    // the event's time zone.
                    result.add(new AgendaViewModel(entry.startDate.getTime(),
                            DateUtils.DATE_FORMAT.DATE_MONTH_DAY_FORMAT.getDateString(entry.startDate, mEventTimeZone)));
                }
            }
            result.add(entry);
        }
        return result;
    }

    /** The user's meetings that are neither cancelled nor declined, in time order. */
    private List<AgendaViewModel> loadMeetings() {
        List<AgendaViewModel> meetings = new ArrayList<>();
        SquidCursor<Meeting> cursor = WelreTorApplication.getInstance().getDDSquidDatabase()
                .query(Meeting.class, Query.select().orderBy(Order.asc(Meeting.START_TIME)));
        try {
            while (cursor.moveToNext()) {
                Meeting meeting = new Meeting(cursor);
                Integer status = meeting.getStatusID();
                Integer inviteStatus = meeting.getInviteStatusID();
                // Status 1 counts as cancelled, and invite status 2 or 3 counts as declined.
                boolean cancelled = status != null && status == 1;
                boolean declined = inviteStatus != null && (inviteStatus == 2 || inviteStatus == 3);
                // Meetings without a start or end time are left out, so the merge never sees a
                // null meeting start.
                if (cancelled || declined || Boolean.TRUE.equals(meeting.isDisabled())
                        || meeting.getStartTime() == null || meeting.getEndTime() == null) {
                    continue;
                }
                meetings.add(new AgendaViewModel(meeting));
            }
        } finally {
            cursor.close();
        }
        return meetings;
    }
}
