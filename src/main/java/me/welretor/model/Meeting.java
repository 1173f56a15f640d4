/*
 * Turns a MeetingModel into this flatter meeting record. The static factory copies the meeting id,
 * builds the requester User from the model's requester fields and the requestee User from the
 * first member, and copies invite status, start and end time, location and description. Minutes,
 * the exhibitor flag, the item and offer ids and the response exception are not set by the factory
 * and stay at their defaults until a setter fills them. Java serialization of a Meeting also needs
 * the User and ResponseException values it holds to be serializable.
 */
package me.welretor.model;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.Date;

import me.welretor.api.services.ResponseException;

public class Meeting implements Serializable {

    private Date day;
    private String meetingID;
    private int inviteStatusID;
    private Date time;
    private Date endTime;
    private User meetingRequestee;
    private User meetingRequestor;
    private String reason;
    private String location;
    /**
     * Stays 0 unless setMinutes is called; formMeetingObject does not derive it from the start and
     * end times.
     */
    private int minutes;
    private String  exhibitorItemID;
    /**
     * Read and written through getTargetedOfferID and setTargetedOfferID, not through accessors
     * named after the field.
     */
    private String  offerID;
    /**
     * False by default and never set by formMeetingObject.
     */
    private boolean isExhibitor;
    private ResponseException responseException;

    /**
     * The model must have a non-null time and at least one member, because the first member is
     * read with get(0) and the time object is read three times. Members after the first are
     * ignored.
     */
    public static Meeting formMeetingObject(@NonNull MeetingModel meetingModel) {
        Meeting meeting = new Meeting();

        // set meeting_id
        meeting.setMeetingID(meetingModel.getMeetingID());

        // form and set requester user
        User requesterUser = formMeetingUserObject(
                meetingModel.getRequesterID(),
                meetingModel.getRequesterFirstName(),
                meetingModel.getRequesterLastName(),
                meetingModel.getRequesterImageURL(),
                meetingModel.getRequesterTitle(),
                meetingModel.getRequesterCompany());
        meeting.setMeetingRequestor(requesterUser);

        // form and set requestee user from first meeting member
        MeetingModel.MeetingMember inviteeMember = meetingModel.getMembers().get(0);
        User requesteeUser = formMeetingUserObject(
                inviteeMember.getMemberID(),
                inviteeMember.getFirstName(),
                inviteeMember.getLastName(),
                inviteeMember.getImageURL(),
                inviteeMember.getTitle(),
                inviteeMember.getCompany());
        meeting.setMeetingRequestee(requesteeUser);
        // The invite status comes from that first member, not from the meeting as a whole.
        meeting.setInviteStatusID(inviteeMember.getInviteStatusID());

        // set time
        meeting.setDay(meetingModel.getTime().getStartTime());
        meeting.setTime(meetingModel.getTime().getStartTime());
        meeting.setEndTime(meetingModel.getTime().getEndTime());

        // set location
        meeting.setLocation(meetingModel.getLocation());

        // set reason from description
        meeting.setReason(meetingModel.getDescription());

        return meeting;
    }

    public boolean isExhibitor() {
        return this.isExhibitor;
    }

    public void setExhibitor(boolean isExhibitor) {
        this.isExhibitor = isExhibitor;
    }

    public String getMeetingID() {
        return this.meetingID;
    }

    public void setMeetingID(String meetingID) {
        this.meetingID = meetingID;
    }

    public int getInviteStatusID() {
        return this.inviteStatusID;
    }

    public void setInviteStatusID(int inviteStatusID) {
        this.inviteStatusID = inviteStatusID;
    }

    public Date getDay() {
        return day;
    }

    public void setDay(Date day) {
        this.day = day;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getMinutes() {
        return minutes;
    }

    public void setMinutes(int minutes) {
        this.minutes = minutes;
    }

    public User getMeetingRequestee() {
        return meetingRequestee;
    }

    public void setMeetingRequestee(User meeting_requestee) {
        this.meetingRequestee = meeting_requestee;
    }

    public User getMeetingRequestor() {
        return meetingRequestor;
    }

    public void setMeetingRequestor(User meeting_requestor) {
        this.meetingRequestor = meeting_requestor;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getExhibitorItemID() {
        return this.exhibitorItemID;
    }

    public void setExhibitorItemID(String exhibitorItemID) {
        this.exhibitorItemID = exhibitorItemID;
    }

    public String getTargetedOfferID() {
        return this.offerID;
    }

    public void setTargetedOfferID(String targetedOfferID) {
        this.offerID = targetedOfferID;
    }

    public ResponseException getResponseException() {
        return this.responseException;
    }

    public void setResponseException(ResponseException responseException) {
        this.responseException = responseException;
    }

    @Override
    public String toString() {
        // Leaves out meetingID, endTime, inviteStatusID, the exhibitor fields and the response
        // exception.
        return "Meeting{" +
                "day=" + day +
                ", meetingRequestor=" + meetingRequestor +
                ", meetingRequestee=" + meetingRequestee +
                ", time=" + time +
                ", reason='" + reason + '\'' +
                ", location='" + location + '\'' +
                ", minutes=" + minutes +
                '}';
    }

    /**
     * Builds a User with the factory method, passing null as its last argument. It then sets the
     * names and id again, so the result holds the given values whatever the factory did with them.
     * Title and company are set here because the factory call does not take them.
     */
    private static User formMeetingUserObject(String userId, String fName, String lName,
                                              String imageUrl, String title, String company) {
        User meetingUser = User.createUserForCircularPersonView(
                userId,
                fName,
                lName,
                imageUrl,
                null);
        meetingUser.setFirstName(fName);
        meetingUser.setLastName(lName);
        meetingUser.setUserId(userId);
        meetingUser.setTitle(title);
        meetingUser.setCompany(company);
        return meetingUser;
    }
}
