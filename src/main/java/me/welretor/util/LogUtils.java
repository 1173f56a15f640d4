package me.welretor.util;

/**
 * Builds the log tag of a class for {@link DDLog}.
 */
public final class LogUtils {

    /** Android refuses tags longer than this on older releases. */
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    /**
     * For example, "Foo$1" for an anonymous class in Foo. Names longer than 23 characters are cut
     * to their first 23.
     */
    public static String getTag(Class<?> cls) {
        String tag = cls.getSimpleName();
        if (tag.isEmpty()) {
            // anonymous class: use the last part of its binary name
            String name = cls.getName();
            tag = name.substring(name.lastIndexOf('.') + 1);
        }
        if (tag.length() > MAX_TAG_LENGTH) {
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }
        return tag;
    }
}
