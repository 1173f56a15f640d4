/*
 * Turns the rows of the local poll table into Poll objects. fromCursor walks the cursor and hands
 * each row to createPoll, which reads columns by the PollQuery indexes and parses the JSON columns
 * with the shared Gson parser. A row that throws a RuntimeException is logged and skipped, so one
 * bad row does not lose the others. The index constants must follow the order of PROJECTION.
 */
package me.welretor.ui.poll;

import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.welretor.image.Utils;
import me.welretor.model.Poll;
import me.welretor.model.PollOption;
import me.welretor.model.PollResponses;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * The polls read from the local poll table (what {@link PollViewModelLoader} delivers), in the table's order.
 */
public class PollViewModelList {
    private static final String TAG = LogUtils.getTag(PollViewModelList.class);

    private static final Gson GSON = Utils.createV2GsonParser();
    /**
     * The TypeToken keeps the generic element type, so Gson builds PollOption elements rather than
     * generic maps.
     */
    private static final Type OPTION_LIST_TYPE = new TypeToken<List<PollOption>>() {}.getType();

    /** The columns of the poll table read for a poll (poll, poll/item/*, poll/global). */
    public interface PollQuery {
        /**
         * createPoll reads by position, so adding or moving a column here means renumbering the
         * index constants below.
         */
        String[] PROJECTION = {
                "_id",
                "poll_id",
                "poll_name",
                "item_id",
                "poll_start_date",
                "poll_end_date",
                "poll_points",
                "poll_options",
                "poll_response_count",
                "poll_user_response",
                "poll_response_options"
        };

        int _ID = 0;
        int POLL_ID = 1;
        int POLL_NAME = 2;
        int ITEM_ID = 3;
        int START_DATE = 4;
        int END_DATE = 5;
        int POINTS = 6;
        int OPTIONS = 7;
        int RESPONSE_COUNT = 8;
        int USER_RESPONSE = 9;
        int RESPONSE_OPTIONS = 10;
    }

    private final List<Poll> mPolls;

    public PollViewModelList(List<Poll> polls) {
        mPolls = polls;
    }

    /** The polls of the cursor's rows (read with {@link PollQuery#PROJECTION}). */
    public static PollViewModelList fromCursor(Cursor cursor) {
        List<Poll> polls = new ArrayList<>();
        // A null cursor gives an empty list instead of failing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                try {
                    polls.add(createPoll(cursor));
                } catch (RuntimeException e) {
                    // Malformed JSON or an unreadable column lands here; the loop goes on with the
                    // next row.
                    DDLog.e(TAG, "Cannot read poll " + cursor.getString(PollQuery.POLL_ID), e);
                }
            }
        }
        return new PollViewModelList(polls);
    }

    /** The poll of the cursor's current row; the options and responses come from the JSON the table keeps. */
    public static Poll createPoll(Cursor cursor) {
        Poll poll = new Poll();
        poll.setId(cursor.getString(PollQuery.POLL_ID));
        poll.setName(cursor.getString(PollQuery.POLL_NAME));
        poll.setItemId(cursor.getString(PollQuery.ITEM_ID));
        // The stored long is taken as milliseconds since the epoch.
        poll.setStartDate(new Date(cursor.getLong(PollQuery.START_DATE)));
        poll.setEndDate(new Date(cursor.getLong(PollQuery.END_DATE)));
        poll.setPoints(cursor.getInt(PollQuery.POINTS));

        // json returns null for a null column, Gson then returns null, and the next line puts an
        // empty list in its place.
        List<PollOption> options = GSON.fromJson(json(cursor.getString(PollQuery.OPTIONS)), OPTION_LIST_TYPE);
        poll.setOptions(options != null ? options : new ArrayList<PollOption>());

        // The names Count, RecentUsers and Options are the ones PollResponses is read from, so one
        // Gson call fills it from three columns; a null column is added as JSON null.
        JsonObject responses = new JsonObject();
        responses.addProperty("Count", cursor.getInt(PollQuery.RESPONSE_COUNT));
        responses.add("RecentUsers", json(cursor.getString(PollQuery.USER_RESPONSE)));
        responses.add("Options", json(cursor.getString(PollQuery.RESPONSE_OPTIONS)));
        poll.setResponses(GSON.fromJson(responses, PollResponses.class));
        return poll;
    }

    private static JsonElement json(String text) {
        // Malformed text makes the parser throw a RuntimeException, which fromCursor catches.
        return text == null ? null : new JsonParser().parse(text);
    }

    public List<Poll> getPolls() {
        // A null list given to the constructor reads as empty.
        return mPolls != null ? mPolls : Collections.<Poll>emptyList();
    }

    public boolean isEmpty() {
        return getPolls().isEmpty();
    }
}
