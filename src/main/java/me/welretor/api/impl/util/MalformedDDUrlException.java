package me.welretor.api.impl.util;

/**
 * Thrown when a dd:// route cannot be parsed.
 */
public class MalformedDDUrlException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * Unchecked, so route parsing can throw it without declaring it.
     */
    public MalformedDDUrlException() {
        super("Malformed dd:// route");
    }
}
