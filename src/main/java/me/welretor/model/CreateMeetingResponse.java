/*
 * Holds a single meeting id, exposed through getValue and setValue rather than id-named accessors;
 * toString prints it under the meetingID label.
 */
package me.welretor.model;

import java.io.Serializable;

public class CreateMeetingResponse implements Serializable {

    private String meetingID;

    public String getValue() {
        return meetingID;
    }

    public void setValue(String meetingID) {
        this.meetingID = meetingID;
    }

    @Override
    public String toString() {
        return "CreateMeetingResponse{" +
                "meetingID='" + meetingID + '\'' +
                '}';
    }
}
