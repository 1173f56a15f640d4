/*
 * Turns a display label for who may see meeting availability into one of three enum states,
 * comparing labels without regard to case.
 */
package me.welretor.api.model.v2.responses;

public enum MeetingAvailability {
    MEETING_AVAILABILITY_NOT_ENABLED, MEETING_AVAILABILITY_WITH_EXHIBITORS, MEETING_AVAILABILITY_WITH_ANYONE;

    /**
     * These three labels are the only inputs parseAvailability recognises; for example "show no
     * availability" maps to MEETING_AVAILABILITY_NOT_ENABLED.
     */
    public static final String SHOW_ALL_AVAILABILITY_TO_EVERYONE = "Show All Availability to Everyone";
    public static final String SHOW_EXHIBITOR_AVAILABILITY_TO_ATTENDEES_ONLY = "Show Exhibitor Availability to Attendees Only";
    public static final String SHOW_NO_AVAILABILITY = "Show No Availability";

    public static MeetingAvailability parseAvailability(final String meetingAvailability){
        if(SHOW_NO_AVAILABILITY.equalsIgnoreCase(meetingAvailability)){
            return MEETING_AVAILABILITY_NOT_ENABLED;
        } else if(SHOW_EXHIBITOR_AVAILABILITY_TO_ATTENDEES_ONLY.equalsIgnoreCase(meetingAvailability)){
            return MEETING_AVAILABILITY_WITH_EXHIBITORS;
        } else if(SHOW_ALL_AVAILABILITY_TO_EVERYONE.equalsIgnoreCase(meetingAvailability)){
            return MEETING_AVAILABILITY_WITH_ANYONE;
        } else {
           // Any other label, including null (equalsIgnoreCase returns false for it), gets the
           // same result as "Show No Availability".
           return MeetingAvailability.MEETING_AVAILABILITY_NOT_ENABLED;
        }
    }
}
