package me.welretor;

import android.content.Context;

import me.welretor.model.Admin;

/**
 * Gives the selected event (model.Admin: its id, name, time zone, configuration...), as StateManager
 * keeps it, without reading it again at each call.
 */
public class EventConfigManager {
	private static EventConfigManager sInstance;

	private final Context mContext;
	private volatile Admin mEventConfig;

	private EventConfigManager(Context context) {
		mContext = context;
	}

	public static synchronized EventConfigManager getInstance(Context context) {
		// The application context, when there is one, outlives activities, so the singleton never
		// holds on to an activity.
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different context gets a new instance with an empty cache, which then reads the event
		// from StateManager again.
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new EventConfigManager(appContext);
		}
		return sInstance;
	}

	/** The selected event; an empty Admin (no id) when none is selected. */
	public Admin getEventConfig() {
		Admin eventConfig = mEventConfig;
		if (eventConfig == null) {
			eventConfig = StateManager.getCurrentEvent(mContext);
			if (eventConfig == null) {
				eventConfig = new Admin();
			}
			// The empty Admin is cached too, so with no event selected the file is not read again
			// until setEventConfig(null).
			mEventConfig = eventConfig;
		}
		return eventConfig;
	}

	/** Called by StateManager when the selected event changes (null: read it again when asked). */
	void setEventConfig(Admin eventConfig) {
		mEventConfig = eventConfig;
	}
}
