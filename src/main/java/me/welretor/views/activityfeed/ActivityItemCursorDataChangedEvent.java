/*
 * Event object that stores one Date given at construction and returns it unchanged from
 * getModifiedBefore.
 */
package me.welretor.views.activityfeed;

import java.util.Date;

public class ActivityItemCursorDataChangedEvent {
  private Date modifiedBefore;

  public ActivityItemCursorDataChangedEvent(Date modifiedBefore) {
    this.modifiedBefore = modifiedBefore;
  }

  public Date getModifiedBefore() {
    return this.modifiedBefore;
  }
}
