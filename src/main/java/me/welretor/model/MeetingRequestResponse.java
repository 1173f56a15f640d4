/*
 * Holds the list of available time-slot dates for a meeting request; getValue and setValue hand
 * back and replace the stored list reference, which is null until set.
 */
package me.welretor.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class MeetingRequestResponse implements Serializable {

    private List<Date> availableTimeSlots;

    public List<Date> getValue() {
        return availableTimeSlots;
    }

    public void setValue(List<Date> value) {
        this.availableTimeSlots = value;
    }

    @Override
    public String toString() {
        return "MeetingRequestResponse{" +
                "value=" + availableTimeSlots +
                '}';
    }
}
