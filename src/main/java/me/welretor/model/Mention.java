package me.welretor.model;

import android.content.ContentValues;

/**
 * A user that can be @mentioned in a post, as found by the metadata tags search. Cached as an
 * incomplete row of the user table, which the mention search queries.
 */
public class Mention extends BaseModel {

    private static final long serialVersionUID = 1L;

    private String userId;
    private String firstName;
    private String lastName;
    private String imageUrl;

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // Falls back to the model id when userId is absent, so user_id is filled whenever either
        // is set; userId wins when both are.
        cv.put("user_id", userId != null ? userId : id);
        cv.put("first_name", firstName);
        cv.put("last_name", lastName);
        cv.put("image_url", imageUrl);
        // Marked incomplete since it holds only names and an image.
        cv.put("is_complete", false);
        return cv;
    }

    @Override
    public String toString() {
        return "Mention{" +
                "userId='" + userId + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                '}';
    }
}
