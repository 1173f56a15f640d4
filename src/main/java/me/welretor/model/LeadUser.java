/*
 * Holds the person behind a scanned lead as plain fields reached through getters and setters, and
 * turns them into a user table row through the static getContentValuesFoLeadrUser. The row puts
 * the id in user_id, leaves the scanned badge identifier out, and always sets is_complete to
 * false.
 */
package me.welretor.model;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * The person behind a scanned lead: the event user (when known) and the badge identifier scanned.
 */
public class LeadUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * The scanned badge identifier. It shows in toString but is not written to the user table row.
     */
    private String identifier;
    private String firstName;
    private String lastName;
    private String title;
    private String company;
    private String emailAddress;
    private String imageUrl;

    /**
     * The row of the user table for the lead's user. It only holds part of a profile, so it is kept
     * as an incomplete row and does not replace the user's complete one.
     */
    public static ContentValues getContentValuesFoLeadrUser(LeadUser leadUser) {
        // leadUser must not be null, since its fields are read directly. Each null field is put
        // into the row as a null value.
        ContentValues cv = new ContentValues();
        cv.put("user_id", leadUser.id);
        cv.put("first_name", leadUser.firstName);
        cv.put("last_name", leadUser.lastName);
        cv.put("title", leadUser.title);
        cv.put("company", leadUser.company);
        cv.put("email_address", leadUser.emailAddress);
        cv.put("image_url", leadUser.imageUrl);
        cv.put("is_complete", false);
        return cv;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        // Leaves out title, email address and image URL, so two leads differing only in those
        // print the same.
        return "LeadUser{" +
                "id='" + id + '\'' +
                ", identifier='" + identifier + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", company='" + company + '\'' +
                '}';
    }
}
