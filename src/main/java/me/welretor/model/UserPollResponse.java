package me.welretor.model;

/**
 * The option the current user chose in a poll (user dump).
 */
public class UserPollResponse extends BaseModel {

    private static final long serialVersionUID = 1L;

    /**
     * No setters: both ids come only from deserialization.
     */
    private String pollId;
    private String optionId;

    public String getPollId() {
        return pollId;
    }

    public String getOptionId() {
        return optionId;
    }
}
