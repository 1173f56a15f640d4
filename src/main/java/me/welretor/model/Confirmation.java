package me.welretor.model;

import java.io.Serializable;
import java.util.List;

/**
 * The gamification result the event API returns with an action: the badges earned, the points
 * awarded, the user's score and the leader's.
 */
public class Confirmation implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * These are the same Badge model that the data dump caches.
     */
    private List<Badge> badges;
    private List<PointAward> pointAwards;
    private int score;
    private int leaderScore;
    /**
     * The server sends this flag; it is not worked out from score and leaderScore.
     */
    private boolean isLeader;

    public List<Badge> getBadges() {
        return badges;
    }

    public List<PointAward> getPointAwards() {
        return pointAwards;
    }

    public int getScore() {
        return score;
    }

    public int getLeaderScore() {
        return leaderScore;
    }

    public boolean isLeader() {
        return isLeader;
    }
}
