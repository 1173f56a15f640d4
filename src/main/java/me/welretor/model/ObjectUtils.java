package me.welretor.model;

import java.util.Date;

public class ObjectUtils {

    /**
     * Null-safe: two nulls are equal, and one null is never equal to a non-null.
     */
    public static boolean isEqual(Object one, Object two) {
        boolean equal;
        if(one == null) {
            if(two == null) {
                equal = true;
            } else {
                equal = false;
            }
        } else if (two == null) {
            equal = false;
        } else {
            equal = one.equals(two);
        }
        return equal;
    }

    /**
     * Overloads are picked at compile time, so a String passed as Object uses the Object version.
     */
    public static boolean isEqual(String one, String two) {
        boolean equal;
        if(one == null) {
            if(two == null) {
                equal = true;
            } else {
                equal = false;
            }
        } else if (two == null) {
            equal = false;
        } else if (one.compareTo(two) == 0){
            // When the first compare fails, newlines are removed and the strings compared again,
            // so "a\nb" equals "ab".
            equal = true;
        } else {
            // Handles the issue when the strings do not match , even when both look the same.
            one = one.replace("\n", "").replace("\t", "\t");
            two = two.replace("\n", "").replace("\t", "\t");
            equal = one.compareTo(two) == 0;
        }
        return equal;
    }

    // Checks if date one and two are at most an hour apart
    public static boolean isEqual(Date one, Date two) {
        boolean equal = true;
        if (one == null) {
            if (two != null) {
                equal = false;
            }
        } else if (two == null) {
            equal = false;
        } else if (Math.abs(one.getTime() - two.getTime()) > 1000 * 60 * 60) { // 1000 * 60 is a minute
            equal = false;
        }
        return equal;
    }
}
