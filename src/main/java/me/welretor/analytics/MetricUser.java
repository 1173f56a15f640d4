/*
 * Identifies the user for a metric: a logged-in user gets the global user id, otherwise the
 * anonymous id is taken, so only one of the two is ever set.
 */
package me.welretor.analytics;

import android.content.Context;

import java.io.Serializable;

import me.welretor.StateManager;

import org.apache.commons.lang3.StringUtils;

/**
 * POGO class for MetricUser data
 */
public class MetricUser implements Serializable {

    private String globalUserId;
    private String anonymousId;

    protected MetricUser(Context context) {
        if (StateManager.isLoggedIn(context)) {
            globalUserId = StateManager.getGlobalUser(context).getId();
        } else {
            anonymousId = StateManager.getAnonymousId(context);
        }
    }

    @Override
    public String toString() {
        return "MetricUser{" +
                "globalUserId='" + globalUserId + '\'' +
                ", anonymousId='" + anonymousId + '\'' +
                '}';
    }


    /**
     * Valid when whichever id was set is non-blank.
     */
    protected boolean isValid() {
        return StringUtils.isNotBlank(this.anonymousId) || StringUtils.isNotBlank(this.globalUserId);
    }
}
