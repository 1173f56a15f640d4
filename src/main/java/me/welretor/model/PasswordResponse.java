package me.welretor.model;

/**
 * The answer of the event API to a password request.
 */
public class PasswordResponse {

    /**
     * Filled by Gson from the response body; there is no setter.
     */
    private String password;

    public String getPassword() {
        return password;
    }
}
