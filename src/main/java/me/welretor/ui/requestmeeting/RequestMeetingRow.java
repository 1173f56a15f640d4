package me.welretor.ui.requestmeeting;

import me.welretor.model.User;

/**
 * A row picked on the request-meeting screens: it wraps the picked item (a booth staff member, a time...) and
 * travels as the user that RequestMeetingEvent's REQUESTEE_EVENT carries.
 */
public class RequestMeetingRow<T> extends User {

    /**
     * Set once by the constructor and never changed; a null item is kept as given.
     */
    private final T item;

    public RequestMeetingRow(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }
}
