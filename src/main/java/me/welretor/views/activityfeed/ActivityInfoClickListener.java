/*
 * Callback interface notified with the activity feed group whose item was clicked.
 */
package me.welretor.views.activityfeed;

import me.welretor.model.activityfeed.ActivityFeedGroup;

public interface ActivityInfoClickListener {

  void onActivityItemClicked(ActivityFeedGroup activityGroup);

}
