package me.welretor.model;

/**
 * A follow relation of the current user's dump: the user followed, or following.
 */
public class FollowLink extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * The other user of the link, either one the current user follows or one following them.
     */
    private User user;

    public User getUser() {
        return user;
    }
}
