package me.welretor.action;

import android.content.Context;

import me.welretor.job.ApiJobManager;
import me.welretor.job.RatingJob;

/**
 * Posts a user's rating (and review text) of an item: the rating is stored locally at once and sent to
 * the server by a {@link RatingJob} when the network allows.
 */
public class Reviewer {

    private final ApiJobManager mJobManager;

    public Reviewer(Context context) {
        // The application context keeps the job manager from holding on to an activity.
        mJobManager = ApiJobManager.getInstance(context.getApplicationContext());
    }

    public void postReview(String itemId, int rating, String comment) {
        // A review without an activity id.
        postReview(itemId, rating, comment, null);
    }

    public void postReview(String itemId, int rating, String comment, String activityId) {
        mJobManager.addJobInBackground(new RatingJob(itemId, rating, comment, activityId));
    }
}
