package me.welretor.model;

import java.io.Serializable;

/**
 * The target of a grid (tab) entry; the Android one is a dd:// route or a web address.
 */
public class Url implements Serializable {

    /**
     * A fixed id, so serialized instances survive compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    private String android;

    public String getAndroid() {
        return android;
    }

    public void setAndroid(String android) {
        this.android = android;
    }
}
