/*
 * Models a meeting with its requester, one time span and a list of invited members. It is built
 * either by the no-arg constructor or from a cached db.spec.Meeting row. The row constructor
 * copies each field, turns null status ids into 0 and null or zero epoch times into null Dates,
 * and wraps the row's one member in a new list. MeetingStartDateComparator orders models by the
 * start of their MeetingTime. MeetingMember and MeetingTime are serializable so they travel with
 * the model.
 */
package me.welretor.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.welretor.db.spec.Meeting;

/**
 * A meeting of the exhibitor API: who requested it, its time, place and reason, and the members
 * invited with their answer. Not the same as model.Meeting (the screen's view of a meeting, built
 * from this) nor db.spec.Meeting (the cached row, one member per meeting).
 */
public class MeetingModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String meetingID;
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
    private String title;
    private String location;
    private String description;
    private int statusID;
    private MeetingTime time;
    private List<MeetingMember> members;

    public MeetingModel() {
    }

    /** A meeting from its cached row, with the row's member as the only member. */
    public MeetingModel(Meeting meeting) {
        this.meetingID = meeting.getMeetingID();
        // The cached meeting id also fills the inherited id, so both hold the same value for a
        // meeting built from a row.
        this.id = meeting.getMeetingID();
        this.applicationID = meeting.getApplicationID();
        this.exhibitorID = meeting.getExhibitorID();
        this.exhibitorItemID = meeting.getExhibitorItemID();
        this.requesterID = meeting.getRequesterID();
        this.requesterGlobalUserID = meeting.getRequesterGlobalUserID();
        this.requesterFirstName = meeting.getRequesterFirstName();
        this.requesterLastName = meeting.getRequesterLastName();
        this.requesterImageURL = meeting.getRequesterImageURL();
        this.requesterTitle = meeting.getRequesterTitle();
        this.requesterCompany = meeting.getRequesterCompany();
        this.title = meeting.getTitle();
        this.location = meeting.getLocation();
        this.description = meeting.getDescription();
        // The row's status may be null. It becomes 0 because the field is a primitive int, and
        // unboxing the null directly would throw NullPointerException.
        this.statusID = meeting.getStatusID() != null ? meeting.getStatusID() : 0;
        // Each end goes through toDate, so a missing or zero time gives a null Date rather than
        // the 1970 epoch. The MeetingTime object itself is never null here.
        this.time = new MeetingTime(toDate(meeting.getStartTime()), toDate(meeting.getEndTime()));

        MeetingMember member = new MeetingMember();
        member.memberID = meeting.getMemberID();
        member.memberGlobalUserID = meeting.getMemberGlobalUserID();
        member.inviteStatusID = meeting.getInviteStatusID() != null ? meeting.getInviteStatusID() : 0;
        member.firstName = meeting.getMemberFirstName();
        member.lastName = meeting.getMemberLastName();
        member.imageURL = meeting.getMemberImageURL();
        member.title = meeting.getMemberTitle();
        member.company = meeting.getMemberCompany();
        // A fresh list holding only the row's member, so a meeting built here always has exactly
        // one member.
        this.members = new ArrayList<>();
        this.members.add(member);

        // isDisabled may be null. Boolean.TRUE.equals reads null as false without unboxing it.
        setDisabled(Boolean.TRUE.equals(meeting.isDisabled()));
        // Follows the same rule as the times: a null or 0 updatedAt leaves updated null.
        this.updated = toDate(meeting.getUpdatedAt());
    }

    /**
     * Turns epoch milliseconds into a Date, with null and 0 both meaning no time. For example, 0L
     * gives null and 1000L gives one second past the epoch.
     */
    private static Date toDate(Long time) {
        return time == null || time == 0L ? null : new Date(time);
    }

    public String getMeetingID() {
        return meetingID;
    }

    public String getRequesterID() {
        return requesterID;
    }

    public String getRequesterFirstName() {
        return requesterFirstName;
    }

    public String getRequesterLastName() {
        return requesterLastName;
    }

    public String getRequesterImageURL() {
        return requesterImageURL;
    }

    public String getRequesterTitle() {
        return requesterTitle;
    }

    public String getRequesterCompany() {
        return requesterCompany;
    }

    public String getLocation() {
        return location;
    }

    public String getDescription() {
        return description;
    }

    public int getStatusID() {
        return statusID;
    }

    public MeetingTime getTime() {
        return time;
    }

    /**
     * Returns the model's own list, not a copy. It is null when nothing has assigned it, such as
     * after the no-arg constructor.
     */
    public List<MeetingMember> getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return "MeetingModel{" +
                "meetingID='" + meetingID + '\'' +
                ", requesterID='" + requesterID + '\'' +
                ", statusID=" + statusID +
                ", time=" + time +
                ", members=" + members +
                '}';
    }

    /** A person invited to a meeting; InviteStatusID 1 accepted, 2 declined, 3 cancelled. */
    public static class MeetingMember implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * The outer row constructor writes these private fields directly, which it can do because
         * this is a nested class.
         */
        private String memberID;
        private String memberGlobalUserID;
        /**
         * 0 when the cached row had no invite status, a value outside the statuses listed above.
         */
        private int inviteStatusID;
        private String firstName;
        private String lastName;
        private String imageURL;
        private String title;
        private String company;

        public String getMemberID() {
            return memberID;
        }

        public int getInviteStatusID() {
            return inviteStatusID;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getImageURL() {
            return imageURL;
        }

        public String getTitle() {
            return title;
        }

        public String getCompany() {
            return company;
        }

        @Override
        public String toString() {
            return "MeetingMember{" +
                    "memberID='" + memberID + '\'' +
                    ", inviteStatusID=" + inviteStatusID +
                    '}';
        }
    }

    /** The start and end of a meeting. */
    public static class MeetingTime implements Serializable {

        private static final long serialVersionUID = 1L;

        private Date startTime;
        private Date endTime;

        public MeetingTime() {
        }

        /**
         * Package-private, and used by the row constructor. Either date may be null.
         */
        MeetingTime(Date startTime, Date endTime) {
            this.startTime = startTime;
            this.endTime = endTime;
        }

        public Date getStartTime() {
            return startTime;
        }

        public Date getEndTime() {
            return endTime;
        }

        @Override
        public String toString() {
            return "MeetingTime{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    '}';
        }
    }

    /** Orders meetings by start time, earliest first; meetings without a time go last. */
    public static class MeetingStartDateComparator implements Comparator<MeetingModel> {
        @Override
        public int compare(MeetingModel lhs, MeetingModel rhs) {
            // A missing MeetingTime and a missing start time are treated alike, as null.
            Date left = lhs.getTime() != null ? lhs.getTime().getStartTime() : null;
            Date right = rhs.getTime() != null ? rhs.getTime().getStartTime() : null;
            // A null start sorts after any date and ties with another null. For example, starts
            // [null, 10:00, 09:00] sort as 09:00, 10:00, null.
            if (left == null) {
                return right == null ? 0 : 1;
            }
            if (right == null) {
                return -1;
            }
            return left.compareTo(right);
        }
    }
}
