/*
 * Keeps the meeting rows of the squidb database in step with MeetingModel objects from the server.
 * Both public store methods go through store, which deletes a disabled meeting or else upserts it
 * by its meeting id, then notify observers of Meeting.CONTENT_URI. toMeeting flattens a model into
 * one Meeting row, reading some values through a Gson tree of the model. The database field is
 * filled by the constructor's inject call, so every method relies on construction having finished.
 */
package me.welretor.db.dao;

import android.content.ContentValues;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.yahoo.squidb.data.SquidCursor;
import com.yahoo.squidb.sql.Query;

import java.util.List;

import javax.inject.Inject;

import me.welretor.WelreTorApplication;
import me.welretor.db.DDSquidDatabase;
import me.welretor.db.spec.Meeting;
import me.welretor.model.MeetingModel;

/**
 * The user's meetings with exhibitors, from the squidb database: one row per meeting, holding its first member
 * (the member the meeting lists judge it by).
 */
public class MeetingDAO {

    @Inject DDSquidDatabase mDDSquidDatabase;

    public MeetingDAO() {
        WelreTorApplication.getInstance().inject(this);
    }

    /**
     * Stores the meetings of a data dump; disabled ones are deleted.
     */
    public void cacheAll(Context context, List<MeetingModel> meetings) {
        if (meetings == null) {
            return;
        }
        for (MeetingModel meeting : meetings) {
            store(meeting);
        }
        // A single notification follows the whole list rather than one per meeting, so observers
        // reload once.
        context.getContentResolver().notifyChange(Meeting.CONTENT_URI, null);
    }

    /**
     * Stores (or, when disabled, deletes) one meeting.
     */
    public void insertOrUpdateMeeting(Context context, MeetingModel meeting) {
        if (meeting == null) {
            return;
        }
        store(meeting);
        context.getContentResolver().notifyChange(Meeting.CONTENT_URI, null);
    }

    /**
     * Records the user's answer to a meeting: the member's invite status (1 accepted, 2 declined, 3 cancelled)
     * and the meeting's status (1 cancelled).
     */
    public void updateMeetingInviteStatus(Context context, String meetingId, int inviteStatusId, int statusId) {
        ContentValues values = new ContentValues();
        values.put(Meeting.INVITE_STATUS_I_D.getName(), inviteStatusId);
        values.put(Meeting.STATUS_I_D.getName(), statusId);
        // A raw update that matches every row with this meeting id; if none matches, nothing is
        // written, but observers are still notified.
        mDDSquidDatabase.getDatabase().update(Meeting.TABLE.getName(), values,
                Meeting.MEETING_I_D.getName() + " = ?", new String[] {meetingId});
        context.getContentResolver().notifyChange(Meeting.CONTENT_URI, null);
    }

    private void store(MeetingModel meetingModel) {
        // The meetingID value wins, and the generic id is the fallback; a model with neither is
        // skipped without error.
        String meetingId = meetingModel.getMeetingID() != null ? meetingModel.getMeetingID() : meetingModel.getId();
        if (meetingId == null) {
            return;
        }
        if (meetingModel.isDisabled()) {
            // Removes every row with this meeting id; a meeting that was never stored makes this a
            // no-op.
            mDDSquidDatabase.deleteWhere(Meeting.class, Meeting.MEETING_I_D.eq(meetingId));
            return;
        }
        Meeting meeting = toMeeting(meetingId, meetingModel);
        // Only the row id of an existing row is fetched, to decide between insert and update.
        SquidCursor<Meeting> cursor = mDDSquidDatabase.query(Meeting.class,
                Query.select(Meeting.ID).where(Meeting.MEETING_I_D.eq(meetingId)).limit(1));
        try {
            if (cursor.moveToFirst()) {
                // Copying the existing row id makes persist update that row; with no match the id
                // stays unset and persist inserts a new row, so repeated dumps never duplicate a
                // meeting.
                meeting.setId(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        mDDSquidDatabase.persist(meeting);
    }

    private static Meeting toMeeting(String meetingId, MeetingModel model) {
        // MeetingModel has no getters for some of its fields; its Gson tree (field names) holds them all
        JsonObject json = new Gson().toJsonTree(model).getAsJsonObject();
        Meeting meeting = new Meeting();
        meeting.setMeetingID(meetingId);
        String applicationId = getString(json, "applicationID");
        // Only the application id gets an empty-string default; the other string columns may stay
        // null.
        meeting.setApplicationID(applicationId != null ? applicationId : "");
        meeting.setExhibitorID(getString(json, "exhibitorID"));
        meeting.setExhibitorItemID(getString(json, "exhibitorItemID"));
        meeting.setRequesterID(model.getRequesterID());
        meeting.setRequesterGlobalUserID(getString(json, "requesterGlobalUserID"));
        meeting.setRequesterFirstName(model.getRequesterFirstName());
        meeting.setRequesterLastName(model.getRequesterLastName());
        meeting.setRequesterImageURL(model.getRequesterImageURL());
        meeting.setRequesterTitle(model.getRequesterTitle());
        meeting.setRequesterCompany(model.getRequesterCompany());
        MeetingModel.MeetingTime time = model.getTime();
        // A missing time or start time is stored as 0, and the same holds for the end time below.
        meeting.setStartTime(time != null && time.getStartTime() != null ? time.getStartTime().getTime() : 0L);
        meeting.setEndTime(time != null && time.getEndTime() != null ? time.getEndTime().getTime() : 0L);
        meeting.setTitle(getString(json, "title"));
        meeting.setLocation(model.getLocation());
        meeting.setDescription(model.getDescription());
        meeting.setStatusID(model.getStatusID());

        List<MeetingModel.MeetingMember> members = model.getMembers();
        if (members != null && !members.isEmpty()) {
            // Only the first member is kept; other members of the meeting are dropped.
            MeetingModel.MeetingMember member = members.get(0);
            meeting.setMemberID(member.getMemberID());
            JsonArray jsonMembers = json.getAsJsonArray("members");
            // Gson serialises the list in order, so element 0 of the JSON array is the same member
            // as members.get(0).
            meeting.setMemberGlobalUserID(getString(jsonMembers.get(0).getAsJsonObject(), "memberGlobalUserID"));
            meeting.setInviteStatusID(member.getInviteStatusID());
            meeting.setMemberFirstName(member.getFirstName());
            meeting.setMemberLastName(member.getLastName());
            meeting.setMemberImageURL(member.getImageURL());
            meeting.setMemberTitle(member.getTitle());
            meeting.setMemberCompany(member.getCompany());
        }
        // Always false here, since store deletes disabled meetings before calling this.
        meeting.setIsDisabled(false);
        meeting.setUpdatedAt(model.getUpdated() != null ? model.getUpdated().getTime() : 0L);
        return meeting;
    }

    private static String getString(JsonObject json, String name) {
        JsonElement element = json.get(name);
        // An absent field and an explicit JSON null both give null; a number or boolean comes back
        // as its text.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
