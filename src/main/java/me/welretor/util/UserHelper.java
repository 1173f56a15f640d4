package me.welretor.util;

import me.welretor.model.User;

import org.apache.commons.lang3.StringUtils;

public final class UserHelper {

    private UserHelper() {
    }

    /**
     * The full name of a user ("First Last"); the user's display name when first and last name are unknown.
     */
    public static String createUserFullName(User user) {
        // A null user gives an empty string, never null.
        if (user == null) {
            return "";
        }
        String fullName = createUserFullName(user.getFirstName(), user.getLastName(), null);
        if (StringUtils.isBlank(fullName)) {
            // Used as it is when first and last name are blank, so the result is blank when the
            // display name is too.
            fullName = user.getName();
        }
        return fullName;
    }

    /**
     * Joins first name, last name and suffix with single spaces, leaving out the blank parts.
     */
    public static String createUserFullName(String firstName, String lastName, String suffix) {
        StringBuilder name = new StringBuilder();
        append(name, firstName);
        append(name, lastName);
        append(name, suffix);
        return name.toString();
    }

    private static void append(StringBuilder name, String part) {
        if (StringUtils.isNotBlank(part)) {
            // A space goes only between parts, so there is no leading or trailing space. For
            // example, ("Ann", " ", " Jr ") gives "Ann Jr".
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(part.trim());
        }
    }
}
