/*
 * Write-only holder for the current event's id, bundle id, name, description and dates. It has no
 * getters, so its values leave it only through field-based serialization.
 */
package me.welretor.reactsdk.model;

import java.util.Date;

/**
 * The current event as handed to React plugins (serialized to JSON by ReactSDKImpl.getCurrentEvent).
 */
public class ReactCurrentEvent {

    private String eventId;
    private String bundleId;
    private String name;
    private String description;
    private Date startDate;
    private Date endDate;

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The setters keep the caller's objects as given, with no checks, so a later change to a
     * passed Date also shows here.
     */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
