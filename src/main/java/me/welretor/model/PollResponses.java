package me.welretor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The answers given to a poll: how many users answered, some of the latest of them, and the count
 * of each option.
 */
public class PollResponses implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Total number of users who answered; it can exceed the size of recentUsers, which holds only
     * some of the latest.
     */
    private int count;
    private List<Showup> recentUsers;
    private List<PollOption> options;

    public int getCount() {
        return count;
    }

    public List<Showup> getRecentUsers() {
        return recentUsers;
    }

    public List<PollOption> getOptions() {
        return options;
    }

    @Override
    public String toString() {
        return "PollResponses{" +
                "count=" + count +
                ", recentUsers=" + recentUsers +
                ", options=" + options +
                '}';
    }
}
