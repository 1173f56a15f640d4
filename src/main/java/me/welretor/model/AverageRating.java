package me.welretor.model;

import java.io.Serializable;

/**
 * The average rating of an item. The event API sends it as a string ("4.5"); the V2 parser turns it
 * into this value with parse and writes it back with toString.
 */
public class AverageRating implements Serializable {

    private static final long serialVersionUID = 1L;

    private final double value;

    private AverageRating(double value) {
        this.value = value;
    }

    /** The rating in the given text; a missing or unreadable text is no rating (0). */
    public static AverageRating parse(String text) {
        // 0 stands for missing, unreadable and a real 0 alike. These cannot be told apart
        // afterwards.
        double value = 0;
        if (text != null) {
            try {
                // The text is trimmed first, so " 4.5 " gives 4.5. "NaN" and "Infinity" are also
                // accepted by parseDouble.
                value = Double.parseDouble(text.trim());
            } catch (NumberFormatException e) {
                value = 0;
            }
        }
        return new AverageRating(value);
    }

    @Override
    public String toString() {
        // The text comes back as a double: parse("4") writes "4.0", and no rating writes "0.0".
        return String.valueOf(value);
    }
}
