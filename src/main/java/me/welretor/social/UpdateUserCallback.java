package me.welretor.social;

import me.welretor.model.User;

/**
 * Told the user as the server has it after a social network account was connected or disconnected
 * (BaseSocialProvider), or null when that failed.
 */
public interface UpdateUserCallback {
    /**
     * Implementations must handle null, which is passed when the connect or disconnect failed.
     */
    void userUpdated(User user);
}
