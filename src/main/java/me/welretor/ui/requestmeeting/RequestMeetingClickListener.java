package me.welretor.ui.requestmeeting;

/**
 * Callback for when row is selected
 */
public interface RequestMeetingClickListener<T> {
    /**
     * Called with the row the person selected.
     */
    void onClick(RequestMeetingRow<T> item);
}
