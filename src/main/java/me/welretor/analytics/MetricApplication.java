/*
 * Application section of a metric, built during tracking from the selected event's config id and
 * the bundle id kept by StateManager.
 */
package me.welretor.analytics;

import android.content.Context;

import java.io.Serializable;

import me.welretor.EventConfigManager;
import me.welretor.StateManager;

import org.apache.commons.lang3.StringUtils;

public class MetricApplication implements Serializable {
    String applicationId;
    String bundleId;

    protected MetricApplication(Context context) {
        // With no event selected, applicationId stays null.
        if (StateManager.isEventSelected(context)) {
            applicationId = EventConfigManager.getInstance(context).getEventConfig().getId();
        }

        bundleId = StateManager.getBundleId(context);
    }

    @Override
    public String toString() {
        return "Application{" +
                "applicationId='" + applicationId + '\'' +
                ", bundleId='" + bundleId + '\'' +
                '}';
    }

    /**
     * Only the bundle id is checked, so a metric with no selected event can still pass validation.
     */
    protected boolean isValid(){
        return StringUtils.isNotBlank(bundleId);
    }
}
