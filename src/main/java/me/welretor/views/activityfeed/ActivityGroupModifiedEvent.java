/*
 * Immutable event object carrying the id of an activity group that has been modified.
 */
package me.welretor.views.activityfeed;

public class ActivityGroupModifiedEvent {
  private final String activityGroupId;

  public ActivityGroupModifiedEvent(String activityGroupId) {
    this.activityGroupId = activityGroupId;
  }

  public String getActivityGroupId() {
    return activityGroupId;
  }
}
