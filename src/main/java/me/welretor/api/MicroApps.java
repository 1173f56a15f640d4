package me.welretor.api;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The kinds of micro app (screen) a grid entry of the event configuration opens. A grid URL
 * {@code dd://<name>/<id>} names its kind by the host, e.g. dd://agenda/12 or dd://activityfeed/.
 */
public enum MicroApps {
    /**
     * Keys are the constant names lowercased with Locale.US, e.g. TOPICINFO becomes "topicinfo".
     * The fixed locale keeps "I" lowering to "i" even when the default locale is Turkish.
     */
    AGENDA,
    TOPIC,
    LEADS,
    FAVORITES,
    PROFILE,
    LEADERBOARD,
    TOPICINFO,
    ABOUT,
    WEB,
    SETTINGS,
    USERS,
    ACTIVITYFEED,
    UNIVERSALFEED,
    ITEM,
    UPDATE,
    FRIENDS,
    BADGES,
    AGENDAGROUP,
    SUBJECTS,
    SURVEY,
    MAP,
    PHOTOFEED,
    QRCODESCANNER,
    POLL,
    CHANNELS,
    MESSAGES,
    MEETINGS,
    TARGETEDOFFERS,
    NOTIFICATIONS,
    MORE_MENU,
    ERROR;

    private static final Map<String, MicroApps> BY_NAME = new HashMap<>();

    static {
        for (MicroApps microApp : values()) {
            BY_NAME.put(microApp.name().toLowerCase(Locale.US), microApp);
        }
        // the more menu's grid URL is dd://more/
        BY_NAME.put("more", MORE_MENU);
    }

    /**
     * The micro app a grid URL host names (case does not matter), or {@link #ERROR} for a name the app does
     * not know.
     */
    public static MicroApps getMicroAppByName(String name) {
        // Lookups are trimmed and lowercased the same way, so " Agenda " finds AGENDA. Null and
        // unknown names give ERROR.
        MicroApps microApp = name == null ? null : BY_NAME.get(name.trim().toLowerCase(Locale.US));
        return microApp == null ? ERROR : microApp;
    }
}
