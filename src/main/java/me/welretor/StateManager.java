package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import me.welretor.api.impl.base.ServiceInfo;
import me.welretor.model.Admin;
import me.welretor.model.Colors;
import me.welretor.model.CurrentUserSettings;
import me.welretor.model.GlobalUser;
import me.welretor.model.MapLevel;
import me.welretor.model.User;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * The app's state, kept in SharedPreferences. Three files:
 * <ul>
 * <li>the session ({@link #PREFS_SESSION}): the event user and its token, the selected event, the
 * configuration and sync bookkeeping, the event colours and the user's switches. Emptied by
 * {@link #clearSharedPref(Context, boolean)} when a user signs out or is linked to an event;</li>
 * <li>the account ({@link #PREFS_ACCOUNT}): what outlives a session: the global (sign-in server) user,
 * the install and anonymous ids, the push registration id, the automatic-login identifier and a few
 * device-wide flags;</li>
 * <li>the event's own file ({@link #getCurrentPrefName(Context)}), named after the selected event.</li>
 * </ul>
 */
public class StateManager {
	private static final String TAG = LogUtils.getTag(StateManager.class);

	/**
	 * These names are the files on disk: renaming one leaves the data kept under the old name
	 * unread.
	 */
	public static final String PREFS_SESSION = "welretor_state";
	public static final String PREFS_ACCOUNT = "welretor_account";
	/**
	 * Also part of each event's own file name, so changing it orphans every event's survey
	 * answers.
	 */
	public static final String KEY_EVENT_STATE = "state";

	/** The downtime (OSF) file of the stand-in file server. */
	private static final String OSF_URL = "http://localhost:8089/files/osf.json";

	// session
	private static final String KEY_USER = "user";
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_PASSWORD_TOKEN = "password_token";
	private static final String KEY_USER_PROFILE_SETUP = "user_profile_setup";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_CURRENT_EVENT = "current_event";
	private static final String KEY_CONFIG_DOWNLOADED = "config_downloaded";
	private static final String KEY_ASSETS_DOWNLOADED = "assets_downloaded";
	private static final String KEY_ASSETS_URL = "assets_url";
	private static final String KEY_UPDATED_CONFIG_DATE = "updated_config_date";
	/**
	 * Prefix keys end in "_" and are completed by an event id or a name, e.g.
	 * config_downloaded_at_ with event id 42 gives config_downloaded_at_42.
	 */
	private static final String KEY_CONFIG_DOWNLOADED_AT = "config_downloaded_at_";
	private static final String KEY_APP_VERSION = "app_version";
	private static final String KEY_SYNC_TIME = "sync_time_";
	private static final String KEY_API_SYNC_TIME = "api_sync_time_";
	private static final String KEY_COLORS = "colors";
	private static final String KEY_PRIMARY_COLOR = "primary_color";
	private static final String KEY_USER_SETTINGS = "user_settings";
	private static final String KEY_PUSH_TO_FACEBOOK = "push_to_facebook";
	private static final String KEY_PUSH_TO_TWITTER = "push_to_twitter";
	private static final String KEY_PUSH_TO_LINKEDIN = "push_to_linkedin";
	private static final String KEY_AGENDA_NOTIFICATION = "agenda_notification";
	private static final String KEY_BEACON_NOTIFICATION = "beacon_notification";
	private static final String KEY_MAP_LEVELS = "map_levels";
	private static final String KEY_MAP_LEVELS_UPDATED = "map_levels_updated";
	private static final String KEY_USER_SELECTED_GROUPS = "user_selected_groups";
	private static final String KEY_HAS_USER_SELECTED_GROUP = "has_user_selected_group";
	private static final String KEY_OFFLINE_FILES_ALLOWED = "offline_files_allowed";
	private static final String KEY_OFFLINE_FILES_SCREEN_SEEN = "offline_files_screen_seen";
	private static final String KEY_PROFILE_VIEWED = "profile_viewed";
	private static final String KEY_HIDE_APP_BY_WELRETOR = "hide_app_by_welretor";
	private static final String KEY_HAS_MORE_USERS = "has_more_users";

	// account
	private static final String KEY_GLOBAL_USER = "global_user";
	private static final String KEY_INSTALL_ID = "install_id";
	private static final String KEY_ANONYMOUS_ID = "anonymous_id";
	private static final String KEY_AUTOMATIC_LOGIN_IDENTIFIER = "automatic_login_identifier";
	private static final String KEY_PUSH_REGISTRATION_ID = "push_registration_id";
	/**
	 * Prefix, completed by the showcase name; kept in the account file, so a shown showcase stays
	 * shown after sign-out.
	 */
	private static final String KEY_SHOWCASE_SHOWN = "showcase_shown_";
	/**
	 * Prefix, so that caller-chosen keys cannot clash with the other account keys.
	 */
	private static final String KEY_PERSISTED_STRING = "string_";

	// event
	private static final String KEY_SURVEY_COMPLETE = "survey_complete_";
	private static final String KEY_SURVEY_QUESTION_ANSWERED = "survey_question_answered_";

	/** Dates are kept as milliseconds, so that nothing is lost on the way. */
	private static final Gson GSON = new GsonBuilder().registerTypeAdapter(Date.class, new DateAsMillis()).create();

	private StateManager() {
		super();
	}

	private static SharedPreferences session(Context context) {
		return context.getSharedPreferences(PREFS_SESSION, Context.MODE_PRIVATE);
	}

	private static SharedPreferences account(Context context) {
		return context.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE);
	}

	private static SharedPreferences event(Context context) {
		return context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
	}

	/** The name of the preference file of the selected event. */
	public synchronized static String getCurrentPrefName(Context context) {
		// Follows the selected event, so each event's survey answers live in their own file; event
		// id 42 gives the file 42_state.
		return EventConfigManager.getInstance(context).getEventConfig().getId() + "_" + KEY_EVENT_STATE;
	}

	/**
	 * Empties the session: user, event, configuration and sync bookkeeping, switches. The account (global
	 * user, install id, ...) stays.
	 *
	 * @param saveUserName keep the user name typed at sign-in
	 */
	public synchronized static void clearSharedPref(Context context, boolean saveUserName) {
		// Read before clear(), which would otherwise lose it with the rest of the session.
		String username = getUsername(context);
		// The editor applies clear() before its puts at commit, whatever the call order, so a
		// username put afterwards survives.
		Editor editor = session(context).edit().clear();
		if (saveUserName && username != null) {
			editor.putString(KEY_USERNAME, username);
		}
		editor.commit();
		// After the commit, so the next read of the cache goes to the emptied file and finds no
		// event.
		EventConfigManager.getInstance(context).setEventConfig(null);
	}

	// ---- the event user

	/** Keeps the user of the selected event and the token that signs its requests. */
	public synchronized static void updateUser(Context context, User user, String passwordToken) {
		Editor editor = session(context).edit();
		if (user == null) {
			editor.remove(KEY_USER).remove(KEY_USER_ID);
		} else {
			editor.putString(KEY_USER, GSON.toJson(user));
			// Prefers getId() and falls back to getUserId() when that is blank; isLoggedIn() reads
			// only this key.
			editor.putString(KEY_USER_ID, StringUtils.isNotBlank(user.getId()) ? user.getId() : user.getUserId());
		}
		// A null token removes the stored one, even when a user is given.
		putOrRemove(editor, KEY_PASSWORD_TOKEN, passwordToken);
		editor.commit();
	}

	/** The user of the selected event, or null when none is signed in to it. */
	public synchronized static User getUser(Context context) {
		return fromJson(session(context).getString(KEY_USER, null), User.class);
	}

	public synchronized static String getUserId(Context context) {
		return session(context).getString(KEY_USER_ID, null);
	}

	public synchronized static boolean isLoggedIn(Context context) {
		// Signed in means a non-blank stored user id; whether the stored user JSON is readable
		// plays no part.
		return StringUtils.isNotBlank(getUserId(context));
	}

	public synchronized static void keepPasswordToken(Context context, String passwordToken) {
		Editor editor = session(context).edit();
		putOrRemove(editor, KEY_PASSWORD_TOKEN, passwordToken);
		editor.commit();
	}

	public synchronized static String getPasswordToken(Context context) {
		return session(context).getString(KEY_PASSWORD_TOKEN, null);
	}

	public synchronized static void setUserProfileSetup(Context context, boolean profileSetup) {
		session(context).edit().putBoolean(KEY_USER_PROFILE_SETUP, profileSetup).commit();
	}

	public synchronized static boolean isCurrentUserAnExhibitor(Context context) {
		User user = getUser(context);
		// False when no user is signed in or the stored user is unreadable.
		return user != null && user.isExhibitor();
	}

	/** Whether the user scans attendees into sessions. */
	public synchronized static boolean isCurrentUserScanner(Context context) {
		User user = getUser(context);
		return user != null && user.isScanner();
	}

	/** The user name (e-mail address) typed at sign-in. */
	public synchronized static String getUsername(Context context) {
		return session(context).getString(KEY_USERNAME, null);
	}

	public synchronized static void keepUsername(Context context, String username) {
		Editor editor = session(context).edit();
		putOrRemove(editor, KEY_USERNAME, username);
		editor.commit();
	}

	public synchronized static CurrentUserSettings getUserSettings(Context context) {
		CurrentUserSettings settings = fromJson(session(context).getString(KEY_USER_SETTINGS, null), CurrentUserSettings.class);
		return settings != null ? settings : new CurrentUserSettings();
	}

	public synchronized static void keepUserSettings(Context context, CurrentUserSettings settings) {
		Editor editor = session(context).edit();
		putOrRemove(editor, KEY_USER_SETTINGS, settings == null ? null : GSON.toJson(settings));
		editor.commit();
	}

	// ---- the global (sign-in server) user and the device

	public synchronized static GlobalUser getGlobalUser(Context context) {
		return fromJson(account(context).getString(KEY_GLOBAL_USER, null), GlobalUser.class);
	}

	public synchronized static void setGlobalUser(Context context, GlobalUser globalUser) {
		Editor editor = account(context).edit();
		putOrRemove(editor, KEY_GLOBAL_USER, globalUser == null ? null : GSON.toJson(globalUser));
		editor.commit();
	}

	public synchronized static void clearGlobalUser(Context context) {
		account(context).edit().remove(KEY_GLOBAL_USER).commit();
	}

	public synchronized static String getInstallId(Context context) {
		return account(context).getString(KEY_INSTALL_ID, null);
	}

	public synchronized static void keepInstallId(Context context, String installId) {
		Editor editor = account(context).edit();
		putOrRemove(editor, KEY_INSTALL_ID, installId);
		editor.commit();
	}

	/** An id of this install for metrics sent before anyone signs in; made on first use. */
	public synchronized static String getAnonymousId(Context context) {
		// Kept in the account file, so the same id comes back after clearSharedPref().
		String anonymousId = account(context).getString(KEY_ANONYMOUS_ID, null);
		if (anonymousId == null) {
			anonymousId = UUID.randomUUID().toString();
			account(context).edit().putString(KEY_ANONYMOUS_ID, anonymousId).commit();
		}
		return anonymousId;
	}

	/** The identifier sent with a magic-link request, which the code of the link must come back with. */
	public synchronized static String getAutomaticLoginIdentifier(Context context) {
		return account(context).getString(KEY_AUTOMATIC_LOGIN_IDENTIFIER, null);
	}

	public synchronized static void setAutomaticLoginIdentifier(Context context, String identifier) {
		// Kept in the account file, so it outlives the session cleared at sign-out.
		Editor editor = account(context).edit();
		putOrRemove(editor, KEY_AUTOMATIC_LOGIN_IDENTIFIER, identifier);
		editor.commit();
	}

	/** This device's push (GCM) registration id, or null before registration. */
	public synchronized static String getPushRegistrationId(Context context) {
		return account(context).getString(KEY_PUSH_REGISTRATION_ID, null);
	}

	public synchronized static void setPushRegistrationId(Context context, String registrationId) {
		Editor editor = account(context).edit();
		putOrRemove(editor, KEY_PUSH_REGISTRATION_ID, registrationId);
		editor.commit();
	}

	public synchronized static boolean getIsShowCaseShown(Context context, String showCase) {
		return account(context).getBoolean(KEY_SHOWCASE_SHOWN + showCase, false);
	}

	public synchronized static void keepShowCaseSingleShotShown(Context context, String showCase) {
		account(context).edit().putBoolean(KEY_SHOWCASE_SHOWN + showCase, true).commit();
	}

	public synchronized static String getPersistedString(Context context, String key) {
		return account(context).getString(KEY_PERSISTED_STRING + key, null);
	}

	public synchronized static void keepString(Context context, String key, String value) {
		// A null value removes the key, so getPersistedString() gives null again.
		Editor editor = account(context).edit();
		putOrRemove(editor, KEY_PERSISTED_STRING + key, value);
		editor.commit();
	}

	// ---- the selected event and its configuration

	/** Selects the event (null: none). */
	public synchronized static void setCurrentEvent(Context context, Admin event) {
		Editor editor = session(context).edit();
		// Selecting another event also changes the file getCurrentPrefName() names.
		putOrRemove(editor, KEY_CURRENT_EVENT, event == null ? null : GSON.toJson(event));
		editor.commit();
		// The cache is set after the commit, so it matches what is stored; null makes the next
		// read go back to the file.
		EventConfigManager.getInstance(context).setEventConfig(event);
	}

	/**
	 * The selected event as kept, or null; EventConfigManager.getEventConfig() is the way to read it. Not
	 * synchronized: EventConfigManager calls it.
	 */
	static Admin getCurrentEvent(Context context) {
		return fromJson(session(context).getString(KEY_CURRENT_EVENT, null), Admin.class);
	}

	public synchronized static boolean isEventSelected(Context context) {
		return StringUtils.isNotBlank(EventConfigManager.getInstance(context).getEventConfig().getId());
	}

	/** Whether the selected event's own configuration (grid, settings, update objects) is downloaded. */
	public synchronized static boolean isBundledApp(Context context) {
		// Needs both the download flag and a configuration on the cached event.
		return isConfigDownloaded(context) && EventConfigManager.getInstance(context).getEventConfig().getConfiguration() != null;
	}

	/** The app's bundle id (from the assets properties), which with its secret signs OAuth 1 requests. */
	public synchronized static String getBundleId(Context context) {
		ServiceInfo serviceInfo = getServiceInfo();
		return serviceInfo != null ? serviceInfo.getBundleId() : null;
	}

	public synchronized static String getBundleSecrete(Context context) {
		ServiceInfo serviceInfo = getServiceInfo();
		return serviceInfo != null ? serviceInfo.getBundleSecrete() : null;
	}

	private static ServiceInfo getServiceInfo() {
		WelreTorApplication application = WelreTorApplication.getInstance();
		// Null when there is no application instance, and the bundle id and secret are then null
		// too.
		return application != null ? application.mServiceInfo : null;
	}

	public synchronized static boolean isConfigDownloaded(Context context) {
		return session(context).getBoolean(KEY_CONFIG_DOWNLOADED, false);
	}

	public synchronized static void setConfigDownloaded(Context context, boolean downloaded) {
		session(context).edit().putBoolean(KEY_CONFIG_DOWNLOADED, downloaded).commit();
	}

	public synchronized static boolean isAssetsDownloaded(Context context) {
		return session(context).getBoolean(KEY_ASSETS_DOWNLOADED, false);
	}

	/** Records that the assets zip at assetsUrl is downloaded and unpacked (or not). */
	public synchronized static void setAssetsDownloaded(Context context, boolean downloaded, String assetsUrl) {
		Editor editor = session(context).edit().putBoolean(KEY_ASSETS_DOWNLOADED, downloaded);
		putOrRemove(editor, KEY_ASSETS_URL, assetsUrl);
		editor.commit();
	}

	public synchronized static String getAssetsUrl(Context context) {
		// An empty string, not null, when no URL is kept.
		return session(context).getString(KEY_ASSETS_URL, "");
	}

	/** The modification date of the configuration last downloaded (the epoch when none). */
	public synchronized static Date getUpdatedConfigDate(Context context) {
		// 0 when never set, so any real modification date compares as newer.
		return new Date(session(context).getLong(KEY_UPDATED_CONFIG_DATE, 0));
	}

	public synchronized static void setUpdatedConfigDate(Context context, Date date) {
		// A null date is kept as 0, the same as never set.
		session(context).edit().putLong(KEY_UPDATED_CONFIG_DATE, date == null ? 0 : date.getTime()).commit();
	}

	/** When the event's configuration was last downloaded, in milliseconds (0 when never). */
	public synchronized static long getConfigDownloadedAt(Context context, Admin event) {
		// One key per event id, so several events keep their own times; event must not be null.
		// clearSharedPref() drops them all.
		return session(context).getLong(KEY_CONFIG_DOWNLOADED_AT + event.getId(), 0);
	}

	public synchronized static void setConfigDownloadedAt(Context context, Admin event) {
		session(context).edit().putLong(KEY_CONFIG_DOWNLOADED_AT + event.getId(), System.currentTimeMillis()).commit();
	}

	/** The app version (versionCode) that last downloaded the configuration. */
	public synchronized static int getAppVersion(Context context) {
		return session(context).getInt(KEY_APP_VERSION, 0);
	}

	public synchronized static void updateAppVersion(Context context, int appVersion) {
		session(context).edit().putInt(KEY_APP_VERSION, appVersion).commit();
	}

	/** Records now as the time of the sync named key. */
	public synchronized static void setSyncTime(Context context, String key) {
		// Now in epoch milliseconds, under sync_time_ plus the key.
		session(context).edit().putLong(KEY_SYNC_TIME + key, System.currentTimeMillis()).commit();
	}

	/** The modification time of the newest object got from the API call named key, or -1 when none. */
	public synchronized static long getAPISyncTime(Context context, String key) {
		// -1 rather than 0 when unset, so a stored epoch date (0) stays distinct from none.
		return session(context).getLong(KEY_API_SYNC_TIME + key, -1);
	}

	public synchronized static void setAPISyncTime(Context context, String key, Date date) {
		Editor editor = session(context).edit();
		if (date == null) {
			// Removing the key makes the next read give -1 again.
			editor.remove(KEY_API_SYNC_TIME + key);
		} else {
			editor.putLong(KEY_API_SYNC_TIME + key, date.getTime());
		}
		editor.commit();
	}

	/** Keeps the event colours; the one named "Primary" (else the first) is the primary colour. */
	public synchronized static void setColors(List<Colors> colors, Context context) {
		String primary = null;
		if (colors != null) {
			// The name matches ignoring case: [Secondary, PRIMARY] gives the second's value,
			// [Secondary, Accent] the first's; a null or empty list keeps no primary colour.
			for (Colors color : colors) {
				if (color != null && "primary".equalsIgnoreCase(color.getName())) {
					primary = color.getValue();
					break;
				}
			}
			if (primary == null && !colors.isEmpty() && colors.get(0) != null) {
				primary = colors.get(0).getValue();
			}
		}
		Editor editor = session(context).edit();
		// The list and the primary colour are written in one commit, so they are stored together.
		putOrRemove(editor, KEY_COLORS, colors == null ? null : GSON.toJson(colors));
		putOrRemove(editor, KEY_PRIMARY_COLOR, primary);
		editor.commit();
	}

	/** The event's primary colour as a hex string, or null when the event has none. */
	public synchronized static String getPrimaryColor(Context context) {
		return session(context).getString(KEY_PRIMARY_COLOR, null);
	}

	public synchronized static String getOSFUrl(Context context) {
		return OSF_URL;
	}

	// ---- the user's switches

	public synchronized static void setPushToFacebook(Context context, boolean push) {
		session(context).edit().putBoolean(KEY_PUSH_TO_FACEBOOK, push).commit();
	}

	public synchronized static boolean isPushToFacebook(Context context) {
		return session(context).getBoolean(KEY_PUSH_TO_FACEBOOK, false);
	}

	public synchronized static void setPushToTwitter(Context context, boolean push) {
		session(context).edit().putBoolean(KEY_PUSH_TO_TWITTER, push).commit();
	}

	public synchronized static boolean isPushToTwitter(Context context) {
		return session(context).getBoolean(KEY_PUSH_TO_TWITTER, false);
	}

	public synchronized static void setPushToLinkedIn(Context context, boolean push) {
		session(context).edit().putBoolean(KEY_PUSH_TO_LINKEDIN, push).commit();
	}

	public synchronized static boolean isPushToLinkedIn(Context context) {
		return session(context).getBoolean(KEY_PUSH_TO_LINKEDIN, false);
	}

	public synchronized static boolean isAgendaNotificationEnabled(Context context) {
		// On until turned off; clearSharedPref() turns it back on, since the key is then gone.
		return session(context).getBoolean(KEY_AGENDA_NOTIFICATION, true);
	}

	public synchronized static void setAgendaNotification(Context context, boolean enabled) {
		session(context).edit().putBoolean(KEY_AGENDA_NOTIFICATION, enabled).commit();
	}

	public synchronized static boolean isBeaconNotificationEnabled(Context context) {
		return session(context).getBoolean(KEY_BEACON_NOTIFICATION, true);
	}

	public synchronized static void setBeaconNotification(Context context, boolean enabled) {
		session(context).edit().putBoolean(KEY_BEACON_NOTIFICATION, enabled).commit();
	}

	public synchronized static boolean hasOfflineFilesDownloadAllowedByUser(Context context) {
		return session(context).getBoolean(KEY_OFFLINE_FILES_ALLOWED, false);
	}

	public synchronized static void setOfflineFilesDownloadAllowedByUser(Context context, boolean allowed) {
		session(context).edit().putBoolean(KEY_OFFLINE_FILES_ALLOWED, allowed).commit();
	}

	public synchronized static boolean hasSeenOfflineFilesDownloadScreen(Context context) {
		return session(context).getBoolean(KEY_OFFLINE_FILES_SCREEN_SEEN, false);
	}

	public synchronized static void setOfflineFilesDownloadPermissionScreenSeen(Context context, boolean seen) {
		session(context).edit().putBoolean(KEY_OFFLINE_FILES_SCREEN_SEEN, seen).commit();
	}

	public synchronized static boolean getProfileViewed(Context context) {
		return session(context).getBoolean(KEY_PROFILE_VIEWED, false);
	}

	public synchronized static void saveProfileViewed(Context context, boolean viewed) {
		session(context).edit().putBoolean(KEY_PROFILE_VIEWED, viewed).commit();
	}

	public synchronized static boolean shouldHideAppByWelretorSection(Context context) {
		return session(context).getBoolean(KEY_HIDE_APP_BY_WELRETOR, false);
	}

	public synchronized static void setHideByWelretorSection(Context context, boolean hide) {
		session(context).edit().putBoolean(KEY_HIDE_APP_BY_WELRETOR, hide).commit();
	}

	/**
	 * Whether the event may have more users than the ones cached on the device, so that a search for
	 * mentions also asks the server. True until told otherwise.
	 */
	public synchronized static boolean getHasMoreUsers(Context context) {
		return session(context).getBoolean(KEY_HAS_MORE_USERS, true);
	}

	// ---- map levels

	/** The map levels of the event, by display order (never null). */
	public synchronized static List<MapLevel> getMapLevels(Context context) {
		// A missing or unreadable list gives a new empty list, which keepMapLevels changes in
		// place.
		List<MapLevel> levels = fromJson(session(context).getString(KEY_MAP_LEVELS, null), new TypeToken<ArrayList<MapLevel>>() {
		}.getType());
		return levels != null ? levels : new ArrayList<MapLevel>();
	}

	/**
	 * Merges the map levels of a data dump into the kept ones (a disabled level is removed) and marks
	 * them updated, so that the map drops its cached tiles.
	 */
	public synchronized static void keepMapLevels(Context context, List<MapLevel> mapLevels) {
		List<MapLevel> levels = getMapLevels(context);
		// mapLevels must not be null. remove() goes by MapLevel.equals(), so a matching level is
		// replaced, and a disabled one is only removed.
		for (MapLevel level : mapLevels) {
			levels.remove(level);
			if (!level.isDisabled()) {
				levels.add(level);
			}
		}
		Collections.sort(levels, new Comparator<MapLevel>() {
			@Override
			public int compare(MapLevel lhs, MapLevel rhs) {
				// Ascending by display order, e.g. 2, 0, 1 becomes 0, 1, 2; Collections.sort is
				// stable, so equal orders keep their relative order.
				return lhs.getDisplayOrder() < rhs.getDisplayOrder() ? -1 : (lhs.getDisplayOrder() == rhs.getDisplayOrder() ? 0 : 1);
			}
		});
		// Levels and flag in one commit; the flag stays true until keepHasMapLevelsUpdated(false).
		session(context).edit().putString(KEY_MAP_LEVELS, GSON.toJson(levels)).putBoolean(KEY_MAP_LEVELS_UPDATED, true).commit();
	}

	public synchronized static boolean getHasMapLevelsUpdated(Context context) {
		return session(context).getBoolean(KEY_MAP_LEVELS_UPDATED, false);
	}

	public synchronized static void keepHasMapLevelsUpdated(Context context, boolean updated) {
		session(context).edit().putBoolean(KEY_MAP_LEVELS_UPDATED, updated).commit();
	}

	// ---- people matching

	/** The ids of the user groups the user picked for people matching (never null). */
	public synchronized static List<String> getUserSelectedGroups(Context context) {
		List<String> groups = fromJson(session(context).getString(KEY_USER_SELECTED_GROUPS, null), new TypeToken<ArrayList<String>>() {
		}.getType());
		// A new mutable list each call; changes to it are kept only through
		// keepUserSelectedGroups().
		return groups != null ? groups : new ArrayList<String>();
	}

	public synchronized static void keepUserSelectedGroups(Context context, List<String> groupIds) {
		Editor editor = session(context).edit();
		putOrRemove(editor, KEY_USER_SELECTED_GROUPS, groupIds == null ? null : GSON.toJson(groupIds));
		editor.commit();
	}

	public synchronized static boolean hasUserSelectedGroup(Context context) {
		return session(context).getBoolean(KEY_HAS_USER_SELECTED_GROUP, false);
	}

	public synchronized static void setHasUserSelectedGroup(Context context, boolean selected) {
		session(context).edit().putBoolean(KEY_HAS_USER_SELECTED_GROUP, selected).commit();
	}

	// ---- surveys (kept in the event's own file)

	public synchronized static boolean isSurveyComplete(String surveyId, String itemId) {
		// Reads through the application instance, not a passed context; the key is per survey and
		// item, e.g. survey_complete_s1_i2, in the selected event's file.
		return event(WelreTorApplication.getInstance()).getBoolean(KEY_SURVEY_COMPLETE + surveyId + "_" + itemId, false);
	}

	public synchronized static void storeSurveyComplete(String surveyId, String itemId) {
		event(WelreTorApplication.getInstance()).edit().putBoolean(KEY_SURVEY_COMPLETE + surveyId + "_" + itemId, true).commit();
	}

	/** Whether the question is answered for the item, or answered with no item given. */
	public synchronized static boolean isSurveyQuestionAnswered(String questionId, String itemId) {
		SharedPreferences prefs = event(WelreTorApplication.getInstance());
		// A null item concatenates as the text "null", so an answer stored with no item is found
		// under the key ending in _null for every item.
		return prefs.getBoolean(KEY_SURVEY_QUESTION_ANSWERED + questionId + "_" + itemId, false)
				|| prefs.getBoolean(KEY_SURVEY_QUESTION_ANSWERED + questionId + "_" + null, false);
	}

	/** Marks the question answered for the item (null: whatever the item). */
	public synchronized static void storeSurveyQuestionAnswered(String questionId, String itemId) {
		event(WelreTorApplication.getInstance()).edit().putBoolean(KEY_SURVEY_QUESTION_ANSWERED + questionId + "_" + itemId, true).commit();
	}

	// ---- helpers

	private static void putOrRemove(Editor editor, String key, String value) {
		// Null always removes, so a kept key holds a real string and each getter's default means
		// unset.
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
	}

	private static <T> T fromJson(String json, Type type) {
		if (json == null) {
			return null;
		}
		try {
			// Unreadable JSON is logged and read as absent instead of thrown; callers then get
			// null or their own default.
			return GSON.fromJson(json, type);
		} catch (JsonParseException e) {
			DDLog.e(TAG, "Unreadable state: " + json, e);
			return null;
		}
	}

	private static class DateAsMillis implements JsonSerializer<Date>, JsonDeserializer<Date> {
		@Override
		public JsonElement serialize(Date date, Type typeOfSrc, JsonSerializationContext context) {
			// Written as epoch milliseconds, e.g. 1500 ms past the epoch is stored as 1500 and
			// read back exactly, milliseconds included.
			return new JsonPrimitive(date.getTime());
		}

		@Override
		public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
			return new Date(json.getAsLong());
		}
	}
}
