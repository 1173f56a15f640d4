package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import de.greenrobot.event.EventBus;

import java.util.Set;

import me.welretor.events.NewMessageEvent;

import org.apache.commons.lang3.StringUtils;

/**
 * All state lives in one SharedPreferences file per event config, with per-room values keyed by
 * suffixing "_" + roomId. Every method is static synchronized, so calls in this process run one at
 * a time.
 */
public class ChannelStateManager {
	public static final String KEY_CHANNEL = "channel";
	public static final String KEY_CHANNEL_LAST_RECEIVED = "channel_last_received";
	public static final String KEY_CHANNEL_MAX_INDEX = "channel_max_index";
	public static final String KEY_CHANNEL_EDIT_TEXT = "channel_edit_text";
	public static final String KEY_CHANNEL_SHOW_NOTIFICATION = "channel_show_notification";
	public static final String KEY_CHANNEL_ROOMID_EXIST = "channel_roomId_exist";
	public static final String KEY_ACTIVE_ROOM_ID = "channel_active_roomid";
	public static final String KEY_DELETED_USERS = "deleted_users";
	public static final String KEY_CHANNEL_NEW_MESSAGE = "channel_new_message";

	/**
	 * Static methods only; no instances are created.
	 */
	private ChannelStateManager() {
		super();
	}

	/**
	 * The file name is resolved again on every call, so switching the active event config switches
	 * all channel state with it. For example, config id "42" gives the file "42_channel".
	 */
	public synchronized static String getCurrentPrefName(Context context) {
		EventConfigManager m_configManager = EventConfigManager.getInstance(context);
		return m_configManager.getEventConfig().getId() + "_" + KEY_CHANNEL;
	}

	/**
	 * Store latest message id for a room
	 * 
	 * @param context
	 * @param roomId
	 * @param latestMessageId
	 */
	public synchronized static void setLatestMessageForRoomId(Context context, String roomId, int latestMessageId) {
		// commit() writes to disk synchronously, so every setter here blocks the calling thread
		// until the write finishes.
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(KEY_CHANNEL + "_" + roomId, latestMessageId);
		editor.commit();
	}

	/**
	 * get the latest read message id for a perticular room
	 * 
	 * @param context
	 * @param roomId
	 */
	public synchronized static int getLatestReadMessageForRoomid(Context context, String roomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		// The default is -1 when nothing has been read, which differs from the default of 0 for
		// the last received index.
		return prefs.getInt(KEY_CHANNEL + "_" + roomId, -1);
	}

	/**
	 * Save user preference for room, if they want to display notification.
	 * 
	 * @param context
	 * @param roomId
	 * @param showNotification
	 */
	public synchronized static void setNotificationSettingForRoomId(Context context, String roomId, boolean showNotification) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_CHANNEL_SHOW_NOTIFICATION + "_" + roomId, showNotification);
		editor.commit();
	}

	/**
	 * Retrieve user preference for room, if they want to display notification.
	 * Defaults to true.
	 * 
	 * @param context
	 * @param roomId
	 */
	public synchronized static boolean getNotificationSettingForRoomid(Context context, String roomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		// A missing key and an unset preference both give true, so notifications are on until the
		// user turns them off.
		return prefs.contains(KEY_CHANNEL_SHOW_NOTIFICATION + "_" + roomId) ? prefs.getBoolean(KEY_CHANNEL_SHOW_NOTIFICATION + "_" + roomId,
				true) : true;
	}

	/**
	 * Set last received message for a room. Last received message might differ
	 * from last viewed message since user might not have opended the chat
	 * screen and so the message was received but not seen by the user.
	 * 
	 * @param context
	 * @param roomId
	 * @param lastReceivedMessageIndex
	 */
	public synchronized static void setLastReceivedMessageForRoomId(Context context, String roomId, int lastReceivedMessageIndex) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putInt(KEY_CHANNEL_LAST_RECEIVED + "_" + roomId, lastReceivedMessageIndex);
		editor.commit();
	}

	/**
	 * Retrieve last received message for a room. Last received message might
	 * differ from last viewed message since user might not have opended the
	 * chat screen and so the message was received but not seen by the user.
	 * 
	 * @param context
	 * @param roomId
	 */
	public synchronized static int getLastReceivedMessageForRoomId(Context context, String roomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		// The default is 0 when nothing has been received for the room.
		return prefs.getInt(KEY_CHANNEL_LAST_RECEIVED + "_" + roomId, 0);
	}

	/**
	 * Get current maximum message index for a room, starting at
	 * Integer.MAX_VALUE / 2 when none is stored.
	 * 
	 * @param context
	 * @param roomId
	 */
	public synchronized static int getCurrentMaxMessageIndex(Context context, String roomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		// With nothing stored, the index starts at Integer.MAX_VALUE / 2 = 1073741823.
		return prefs.getInt(KEY_CHANNEL_MAX_INDEX + "_" + roomId, Integer.MAX_VALUE / 2);

	}

	/**
	 * Increment the maximum message index for a room
	 * 
	 * @param context
	 * @param roomId
	 */
	public synchronized static void setCurrentMaxMessageIndex(Context context, String roomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// The read and the write happen under the same class lock, so concurrent increments in
		// this process are not lost. The first stored value is 1073741824.
		editor.putInt(KEY_CHANNEL_MAX_INDEX + "_" + roomId, getCurrentMaxMessageIndex(context, roomId) + 1);
		editor.commit();
	}

	/**
	 * Save edit text state for a room
	 * 
	 * @param context
	 * @param roomId
	 * @param editText
	 */
	public synchronized static void setEditTextStateForRoomId(Context context, String roomId, String editText) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Blank text removes the key instead of storing it, so the getter then returns "".
		if (StringUtils.isBlank(editText)) {
			editor.remove(KEY_CHANNEL_EDIT_TEXT + "_" + roomId);
		} else {
			editor.putString(KEY_CHANNEL_EDIT_TEXT + "_" + roomId, editText);
		}
		editor.commit();
	}

	/**
	 * Fetch edit text state for a roomId
	 * 
	 * @param context
	 * @param roomId
	 */
	public synchronized static String geEditTextStateForRoomid(Context context, String roomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		return prefs.getString(KEY_CHANNEL_EDIT_TEXT + "_" + roomId, "");
	}

	public synchronized static void setRoomExistForRoomId(Context context, String roomId, boolean exist) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// False removes the key, and the getter's default is also false, so both give the same
		// result.
		if (!exist) {
			editor.remove(KEY_CHANNEL_ROOMID_EXIST + "_" + roomId);
		} else {
			editor.putBoolean(KEY_CHANNEL_ROOMID_EXIST + "_" + roomId, exist);
		}
		editor.commit();
	}

	public synchronized static boolean isRoomExistForRoomId(Context context, String roomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_CHANNEL_ROOMID_EXIST + "_" + roomId, false);
	}

	/**
	 * Set current room id in which user is active (chat screen is opened for
	 * that channel)
	 * 
	 * @param context
	 * @param activeRoomId
	 */
	public synchronized static void setActiveRoomId(Context context, String activeRoomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString(KEY_ACTIVE_ROOM_ID, activeRoomId);
		editor.commit();
	}

	/**
	 * Remove any active room id
	 * 
	 * @param context
	 */
	public synchronized static void removeActiveRoomId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.remove(KEY_ACTIVE_ROOM_ID);
		editor.commit();
	}

	/**
	 * Get the currently active room id, or null if none
	 * 
	 * @param context
	 */
	public synchronized static String getCurrentActiveRoom(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		return prefs.getString(KEY_ACTIVE_ROOM_ID, null);
	}

	/**
	 * Save deleted user ids
	 * 
	 * @param context
	 * @param deletedUsers
	 */
	public synchronized static void setDeletedUsers(Context context, Set<String> deletedUsers) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// SharedPreferences may keep the given set, so callers should not change it after passing
		// it in.
		editor.putStringSet(KEY_DELETED_USERS, deletedUsers);
		editor.commit();
	}

	/**
	 * Retrive the set of deleted user ids, or null if none is stored
	 * 
	 * @param context
	 */
	public synchronized static Set<String> getDeletedUsers(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		// The result is null, not an empty set, when nothing has been saved.
		return prefs.getStringSet(KEY_DELETED_USERS, null);
	}

	public synchronized static void setNewMessageReceive(Context context, boolean hasNewMessage) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putBoolean(KEY_CHANNEL_NEW_MESSAGE, hasNewMessage);
		editor.commit();
		// The event is posted only after commit(), so a subscriber calling hasNewMessage() sees
		// the new value. It is sticky, so subscribers that register later still receive the last
		// one. The event carries no data, so subscribers read the flag themselves.
		EventBus.getDefault().postSticky(new NewMessageEvent());
	}

	public synchronized static boolean hasNewMessage(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		return prefs.getBoolean(KEY_CHANNEL_NEW_MESSAGE, false);
	}

	/**
	 * Clear all channel data
	 * 
	 * @param context
	 */
	public synchronized static void clearChannelState(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		// Only the file for the current event config is cleared; files for other configs are left
		// as they are.
		prefs.edit().clear().commit();
	}

	/**
	 * Remove states associated with roomId
	 * 
	 * @param context
	 * @param roomId
	 */
	public synchronized static void clearRoomState(Context context, String roomId) {
		SharedPreferences prefs = context.getSharedPreferences(getCurrentPrefName(context), Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// The room-exists flag, the active room id and the deleted users are not removed here.
		editor.remove(KEY_CHANNEL_EDIT_TEXT + "_" + roomId);
		editor.remove(KEY_CHANNEL + "_" + roomId);
		editor.remove(KEY_CHANNEL_SHOW_NOTIFICATION + "_" + roomId);
		editor.remove(KEY_CHANNEL_LAST_RECEIVED + "_" + roomId);
		editor.remove(KEY_CHANNEL_MAX_INDEX + "_" + roomId);
		editor.commit();
	}
}
