/*
 * Models a poll tied to an item, with its schedule, points, options and response summary, and
 * turns it into content provider operations for local storage. getContentProviderOperation either
 * removes the stored row when the poll is disabled or inserts it otherwise, using getContentValues
 * for the insert. Options and response details are flattened to JSON text by a single Gson parser
 * shared by all instances.
 */
package me.welretor.model;

import android.content.ContentProviderOperation;
import android.content.ContentValues;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.welretor.db.tables.PollTable;
import me.welretor.image.Utils;

public class Poll extends BaseModel {
    private static final long serialVersionUID = 2L;

    /**
     * Created by Utils.createV2GsonParser, so the JSON format of the stored columns follows that
     * parser's configuration.
     */
    private static final Gson gson = Utils.createV2GsonParser();

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    private String itemId;
    private String name;
    private Date startDate;
    private Date endDate;
    private int points;
    private List<PollOption> options;
    private PollResponses responses;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public PollResponses getResponses() {
        return responses;
    }

    public void setResponses(PollResponses responses) {
        this.responses = responses;
    }

    public List<PollOption> getOptions() {
        return options;
    }

    public void setOptions(List<PollOption> options) {
        this.options = options;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    /**
     * Maps fields to the poll row's column names. startDate and endDate must be non-null because
     * their getTime values are stored as epoch milliseconds. Options are stored as a JSON array
     * string.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("poll_id", id);
        cv.put("poll_end_date", endDate.getTime());
        cv.put("item_id", itemId);
        cv.put("poll_options", gson.toJson(options));
        cv.put("poll_points", points);
        cv.put("poll_name", name);
        cv.put("poll_start_date", startDate.getTime());
        // When responses is null the count becomes 0 and both response JSON columns are stored as
        // null, so a poll without responses still produces a full row.
        cv.put("poll_response_count", responses != null ? responses.getCount() : 0);
        cv.put("poll_user_response", responses != null ? gson.toJson(responses.getRecentUsers()) : null);
        cv.put("poll_response_options", responses != null ? gson.toJson(responses.getOptions()) : null);
        return cv;
    }

    @Override
    public String toString() {
        return "Poll{" +
                "itemId='" + itemId + '\'' +
                ", name='" + name + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", points=" + points +
                ", options=" + options +
                ", responses=" + responses +
                '}';
    }

    @Override
    public ArrayList<ContentProviderOperation> getContentProviderOperation(Object... args) {
        ArrayList<ContentProviderOperation> batch = new ArrayList<>();

        // A disabled poll yields only a delete for its id-based URI, and an enabled one yields
        // only an insert, so the batch always holds exactly one operation. The args parameter is
        // not read.
        if (isDisabled()) {
            batch.add(ContentProviderOperation.newDelete(PollTable.buildPollForId(getId())).build());
        } else {
            ContentValues pollContentValues = getContentValues();
            batch.add(ContentProviderOperation.newInsert(PollTable.buildPollForId(getId()))
                    .withValues(pollContentValues).build());

        }

        return batch;
    }
}
