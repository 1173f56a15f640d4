/*
 * Lists OAuth partners, each tied to a fixed integer code from getValue; the codes skip 3 and 5.
 */
package me.welretor.model;

public enum OAuthPartner {
    FACEBOOK(1),
    TWITTER(2),
    NING(4),
    LINKEDIN(6),
    SALESFORCE(7);

    private final int val;

    OAuthPartner(int val) {
        this.val = val;
    }

    public int getValue() {
        return val;
    }
}
