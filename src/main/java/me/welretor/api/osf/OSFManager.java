/*
 * Reads a downtime configuration object once, at construction, and reacts by posting an event on
 * the default EventBus and showing a long Toast with a localized message. The unexpected and
 * expected sections are parsed independently: each sits in its own try block, so a missing or
 * malformed section is logged and does not stop the other. The unexpected section acts on its
 * Status value, while the expected section acts only when the current time falls inside its From
 * to Until window.
 */
package me.welretor.api.osf;

import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import me.welretor.WelreTorApplication;
import me.welretor.events.ExpectedDowntimeEvent;
import me.welretor.events.PurgeAllDataEvent;
import me.welretor.events.UnexpectedDowntimeNoPurgeEvent;
import me.welretor.util.DDLog;
import me.welretor.util.ISO8601;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class checks for OSF downtime events and handles them.
 *
 */
public class OSFManager {

    private static final String TAG = LogUtils.getTag(OSFManager.class);

    public OSFManager(JSONObject osf) {
        try {
            parseUnexceptedDowntime(osf);
        } catch (Exception e) {
            DDLog.e(TAG, "Unable to parse Unexpected downtime");
        }

        try {
            parseExceptedDowntime(osf);
        } catch (Exception e) {
            DDLog.e(TAG, "Unable to parse expected downtime");
        }
    }

    private void parseUnexceptedDowntime(JSONObject osf) throws JSONException {

        JSONObject unexpected = osf.getJSONObject("UnExpectedDowntime");

        JSONObject android = unexpected.getJSONObject("Android");

        // Message is read before Status, so a missing Message object throws and skips this section
        // even when the status would be ignored anyway.
        String message = getLocalizedMessageFromDowntimeObject(android.getJSONObject("Message"));

        String status = android.getString("Status");

        // Only the values error and purge-all trigger a handler; any other status string is
        // ignored without a log.
        if(StringUtils.equals(status, "error")) {
            handleUnexpectedDowntime(message);
        } else if(StringUtils.equals(status, "purge-all")) {
            handlePurgeAllData(message);
        }
    }

    private void parseExceptedDowntime(JSONObject osf) throws JSONException {
        JSONObject downTime = osf.getJSONObject("ExpectedDowntime");

        Date from;
        Date until;

        try {
            JSONObject downPeriod = downTime.getJSONObject("DownPeriod");

            from = ISO8601.fromString(downPeriod.getString("From"));
            until = ISO8601.fromString(downPeriod.getString("Until"));

        } catch(ParseException ex) {
            return;
        }

        JSONObject message = downTime.getJSONObject("Message");
        String messageString = getLocalizedMessageFromDowntimeObject(message);

        Date now = new Date();

        // Both bounds are exclusive: at exactly From or exactly Until no downtime is reported.
        if(now.after(from) && now.before(until)) {
            handleExpectedDowntime(messageString);
        }

    }

    private String getLocalizedMessageFromDowntimeObject(JSONObject message) throws JSONException {

        // Default is required and throws if absent; a key equal to the device language code, such
        // as fr, replaces it.
        String localizedMessage = message.getString("Default");

        String localeString = Locale.getDefault().getLanguage();

        if(message.has(localeString)) {
            localizedMessage = message.getString(localeString);
        }

        return localizedMessage;
    }

    /**
     * Each handler posts its event first and then shows the Toast; Toast.makeText needs a thread
     * with a Looper, so the constructor must run on one, such as the main thread.
     */
    private void handleExpectedDowntime(String message)	{
        EventBus.getDefault().post(new ExpectedDowntimeEvent(message));
        Toast.makeText(WelreTorApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    private void handleUnexpectedDowntime(String message) {
        EventBus.getDefault().post(new UnexpectedDowntimeNoPurgeEvent(message));
        Toast.makeText(WelreTorApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

    private void handlePurgeAllData(String message) {
        EventBus.getDefault().post(new PurgeAllDataEvent(message));
        Toast.makeText(WelreTorApplication.getInstance(), message, Toast.LENGTH_LONG).show();
    }

}
