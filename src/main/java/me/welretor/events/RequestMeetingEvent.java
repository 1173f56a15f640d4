/*
 * Generic event that pairs a payload of type T with an integer kind drawn from the constants
 * below. The nested Event annotation lets Android lint flag annotated ints that fall outside that
 * set. Because it has SOURCE retention, it leaves nothing behind at run time.
 */
package me.welretor.events;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RequestMeetingEvent<T> {

    /**
     * The values are not contiguous: 0 to 4 cover time and requestee events, and 11 to 16 cover
     * meeting responses. A simple range check therefore cannot replace the IntDef list, and any
     * new constant must also be added there.
     */
    public static final int MEETING_TIME_EVENT           = 2;
    public static final int TIME_CLICKED_EVENT           = 3;
    public static final int REQUESTEE_EVENT              = 1;
    public static final int REQUESTEE_CLICKED_EVENT      = 4;
    public static final int TIME_EVENT                   = 0;
    public static final int ACCEPT_MEETING_SUCCESS_EVENT = 11;
    public static final int ACCEPT_MEETING_FAILURE_EVENT = 12;
    public static final int DECLINE_MEETING_SUCCESS_EVENT = 13;
    public static final int DECLINE_MEETING_FAILURE_EVENT = 14;
    public static final int CANCEL_MEETING_SUCCESS_EVENT = 15;
    public static final int CANCEL_MEETING_FAILURE_EVENT = 16;

    /**
     * Holds whatever the sender passed; nothing checks that its type matches what eventType
     * implies.
     */
    protected T data;

    @Event
    protected int eventType;

    public RequestMeetingEvent(T event, int eventType) {
        this.data = event;
        this.eventType = eventType;
    }

    public T getData() {
        return this.data;
    }

    /**
     * Both setters make the event mutable, so a receiver that changes the data or the type alters
     * what any later reader of the same instance sees.
     */
    public void setData(T data) {
        this.data = data;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(@Event int eventType) {
        this.eventType = eventType;
    }

    @IntDef({TIME_CLICKED_EVENT, MEETING_TIME_EVENT, TIME_EVENT, REQUESTEE_EVENT, REQUESTEE_CLICKED_EVENT,
             ACCEPT_MEETING_SUCCESS_EVENT, ACCEPT_MEETING_FAILURE_EVENT, DECLINE_MEETING_FAILURE_EVENT,
             DECLINE_MEETING_SUCCESS_EVENT, CANCEL_MEETING_FAILURE_EVENT, CANCEL_MEETING_SUCCESS_EVENT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Event {
    }
}
