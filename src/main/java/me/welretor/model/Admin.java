/*
 * Holds one event's settings as Gson fills them, with getters only and no setters, so every value
 * comes from deserialization; the id and the updated time come from BaseModel. The nested
 * Configuration carries the micro-app grid, the colours and the update targets.
 */
package me.welretor.model;

import java.util.Date;

/**
 * The configuration of an event (app): its name, dates, time zone, icon, the assets package and the
 * Configuration with its grid of micro-apps.
 */
public class Admin extends BaseModel {

    /**
     * Pins the serialization version of this Serializable model, so changing it makes earlier
     * serialized copies unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String description;
    private String bundleId;
    private String icon;
    private String timeZone;
    private Date startDate;
    private Date endDate;
    private String assetPackageUrl;
    private Configuration configuration;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getIcon() {
        return icon;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getAssetPackageUrl() {
        return assetPackageUrl;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public String toString() {
        // Shows only the identifying fields. The description, dates, icon, asset URL and
        // configuration are left out of the text.
        return "Admin{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", bundleId='" + bundleId + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", updated=" + updated +
                '}';
    }
}
