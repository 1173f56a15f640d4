package me.welretor.api.model.v2.requests;

/**
 * The body of a request for information sent to an exhibitor: the attendee's note.
 */
public class RequestInformationRequest {

    /**
     * Null until set; the note is kept as given.
     */
    private String notes;

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
