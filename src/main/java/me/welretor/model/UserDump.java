/*
 * Holds one user's exported records as ten separate lists: likes, followers, following, ratings,
 * favorites, show-ups, survey answers, group memberships, poll responses and notifications. Each
 * list is exposed through a plain getter and setter pair, with no checks or conversions. toString
 * prints every list, which makes the whole dump readable in logs.
 */
package me.welretor.model;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.util.List;

public class UserDump extends BaseModel {

    /**
     * Fixes the serialization version id, so a change to the field set does not by itself make
     * older serialized dumps unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Every list starts as null and stays null until its setter runs. Getters hand back the stored
     * reference and setters keep the caller's list, so a change made to a returned or passed-in
     * list also shows in this dump.
     */
    private List<LikeCheckIn> likes;
    /**
     * Followers and following use the same link type and are kept apart only by which field they
     * are stored in.
     */
    private List<FollowLink> followers;
    private List<FollowLink> following;
    private List<ItemRating> ratings;
    private List<ItemFavorite> favorites;
    private List<Showup> showUps;
    private List<SurveyQuestionResponse> surveyQuestionResponses;
    private List<UserGroup> userGroups;
    private List<UserPollResponse> pollResponses;
    private List<Notification> notifications;

    public List<LikeCheckIn> getLikes() {
        return likes;
    }

    public void setLikes(List<LikeCheckIn> likes) {
        this.likes = likes;
    }

    public List<FollowLink> getFollowers() {
        return followers;
    }

    public void setFollowers(List<FollowLink> followers) {
        this.followers = followers;
    }

    public List<FollowLink> getFollowing() {
        return following;
    }

    public void setFollowing(List<FollowLink> following) {
        this.following = following;
    }

    public List<ItemRating> getRatings() {
        return ratings;
    }

    public void setRatings(List<ItemRating> ratings) {
        this.ratings = ratings;
    }

    public List<ItemFavorite> getFavorites() {
        return favorites;
    }

    public void setFavorites(List<ItemFavorite> favorites) {
        this.favorites = favorites;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<Notification> notifications) {
        this.notifications = notifications;
    }

    public List<Showup> getShowUps() {
        return showUps;
    }

    public void setShowUps(List<Showup> showUps) {
        this.showUps = showUps;
    }

    public List<SurveyQuestionResponse> getSurveyQuestionResponses() {
        return surveyQuestionResponses;
    }

    public void setSurveyQuestionResponses(
            List<SurveyQuestionResponse> surveyQuestionResponses) {
        this.surveyQuestionResponses = surveyQuestionResponses;
    }

    public List<UserGroup> getUserGroups() {
        return userGroups;
    }

    public void setUserGroups(List<UserGroup> userGroups) {
        this.userGroups = userGroups;
    }

    public List<UserPollResponse> getPollResponses() {
        return pollResponses;
    }

    public void setPollResponses(List<UserPollResponse> pollResponses) {
        this.pollResponses = pollResponses;
    }

    public void save(Context context) throws RemoteException, OperationApplicationException {
    }

    /**
     * A list that was never set prints as "null" rather than "[]", so the output shows whether a
     * section was absent or just empty.
     */
    @Override
    public String toString() {
        return "UserDump{" +
                "likes=" + likes +
                ", followers=" + followers +
                ", following=" + following +
                ", ratings=" + ratings +
                ", favorites=" + favorites +
                ", showUps=" + showUps +
                ", surveyQuestionResponses=" + surveyQuestionResponses +
                ", userGroups=" + userGroups +
                ", pollResponses=" + pollResponses +
                ", notifications=" + notifications +
                '}';
    }
}
