package me.welretor.api.services;

import com.android.volley.VolleyError;

/**
 * An API call that failed: the server's message and error code (see {@link me.welretor.model.ErrorCode}),
 * or a code the app gives itself (1000: no network).
 */
public class ResponseException extends VolleyError {

    /**
     * VolleyError is an Exception and so Serializable; this fixes the serial form's version.
     */
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public ResponseException(String message) {
        // A message alone gives error code 0.
        this(message, 0);
    }

    public ResponseException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ResponseException{errorCode=" + errorCode + ", message=" + getMessage() + "}";
    }
}
