package me.welretor.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Converts the associations of an activity feed item to and from the JSON kept in its row.
 */
public class CheckInAssociations {

    public static String createCheckinAssociationListJson(List<CheckInAssociation> associations, Gson gson) {
        // A null list becomes the text "null".
        return gson.toJson(associations);
    }

    public static List<CheckInAssociation> createLikeList(String associationsJson, Gson gson) {
        // A null JSON string gives null, not an empty list.
        return gson.fromJson(associationsJson, new TypeToken<List<CheckInAssociation>>() {}.getType());
    }
}
