package me.welretor.model;

import java.util.Date;

/**
 * The server's record of a session attendance scan. Not the same as db.spec.AttendeeScan, the local
 * row that AttendeeScanJob fills from it.
 */
public class AttendeeScan {

    /**
     * Unlike the BaseModel subclasses, this has no updated time or disabled flag and is not
     * Serializable.
     */
    private String scanId;
    private User scannedUser;
    private Date created;

    public String getScanId() {
        return scanId;
    }

    public User getScannedUser() {
        return scannedUser;
    }

    public Date getCreated() {
        return created;
    }
}
