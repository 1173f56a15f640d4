package me.welretor.model.activityfeed;

import java.io.Serializable;

/**
 * A @mention or #hashtag inside a text: its type ("Mention" or "Hashtag"), its value (the user id
 * or the hashtag), where it sits in the text, and the route it opens.
 */
public class MetadataTag implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The type has a setter but no getter, and is read here only by toString.
     */
    private String type;
    private String value;
    /**
     * The tag covers the characters from startIndex up to startIndex + length, exclusive. For
     * example, startIndex 6 with length 4 covers indexes 6 to 9.
     */
    private int startIndex;
    private int length;
    private String route;

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public String getRoute() {
        return route;
    }

    /**
     * The route is not printed.
     */
    @Override
    public String toString() {
        return "MetadataTag{" +
                "type='" + type + '\'' +
                ", value='" + value + '\'' +
                ", startIndex=" + startIndex +
                ", length=" + length +
                '}';
    }
}
