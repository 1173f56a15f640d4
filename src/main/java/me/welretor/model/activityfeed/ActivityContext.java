/*
 * Holds the optional context attached to an activity-feed entry: a badge, check-in, favorited
 * sessions, poll, follow, rating, surveys and ratings still to complete, and satisfaction. Each
 * part is a plain field with a getter and setter, and any of them may be null. The class is
 * Serializable, so every non-null field's runtime class must also be serializable when an instance
 * is written with Java serialization.
 */
package me.welretor.model.activityfeed;

import java.io.Serializable;
import java.util.List;

import me.welretor.model.Poll;
import me.welretor.model.RatingsToComplete;
import me.welretor.model.Satisfaction;
import me.welretor.model.SurveyToComplete;
import me.welretor.ui.agenda.UpcomingSessions;

public class ActivityContext implements Serializable {
	private static final long serialVersionUID = 1L;

	private Badge badge;
	private CheckIn checkIn;
	/**
	 * Although it is named favorite, this field holds the UpcomingSessions type from the agenda UI
	 * package.
	 */
	private UpcomingSessions favorite;
	private Poll poll;
	private Follow follow;
	private Rating rating;
	/**
	 * Pending surveys are the only context held as a list. Every other kind is a single object.
	 */
	private List<SurveyToComplete> surveysToComplete;
	private RatingsToComplete ratingsToComplete;
	private Satisfaction satisfaction;

	public Badge getBadge() {
		return badge;
	}

	public void setBadge(Badge badge) {
		this.badge = badge;
	}

	public CheckIn getCheckIn() {
		return checkIn;
	}

	public void setCheckIn(CheckIn checkIn) {
		this.checkIn = checkIn;
	}

	public Follow getFollow() {
		return follow;
	}

	public void setFollow(Follow follow) {
		this.follow = follow;
	}

	public Rating getRating() {
		return rating;
	}

	public void setRating(Rating rating) {
		this.rating = rating;
	}

	public Poll getPoll() {
		return poll;
	}

	public void setPoll(Poll poll) {
		this.poll = poll;
	}

	public UpcomingSessions getFavorite() {
		return favorite;
	}

	public void setFavorite(UpcomingSessions favorite) {
		this.favorite = favorite;
	}

	public List<SurveyToComplete> getSurveysToComplete() {
		return surveysToComplete;
	}

	public void setSurveysToComplete(List<SurveyToComplete> surveysToComplete) {
		this.surveysToComplete = surveysToComplete;
	}

	public RatingsToComplete getRatingsToComplete() {
		return ratingsToComplete;
	}

	/**
	 * Stores the argument directly, with no copy and no null check.
	 */
	public void setRatingsToComplete(RatingsToComplete ratingsCard) {
		this.ratingsToComplete = ratingsCard;
	}

	public Satisfaction getSatisfaction() {
		return satisfaction;
	}

	public void setSatisfaction(Satisfaction satisfaction) {
		this.satisfaction = satisfaction;
	}
}
