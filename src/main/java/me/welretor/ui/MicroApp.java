package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import me.welretor.model.Grid;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

/**
 * One configured micro app: a grid entry of the event's configuration (or a fixed entry of the More menu)
 * together with the screen class that shows it and the arguments that screen is started with.
 * A fragment micro app is shown in the main screen's content pane (bottom bar) or in a
 * {@link me.welretor.activity.TabFragmentActivity} (More menu); an activity micro app is started directly.
 * It is put into intents as a Serializable extra, so its arguments are kept as serializable values.
 */
public class MicroApp implements Serializable {

    /**
     * Fixed because the micro app travels in intents as a Serializable.
     */
    private static final long serialVersionUID = 1L;

    private static final String TAG = LogUtils.getTag(MicroApp.class);

    /**
     * Argument set on the fragments made for the bottom bar: the main screen shows them as a tab's root
     * screen rather than as a screen opened from within a tab.
     */
    public static final String ON_TAB_BAR = "onTabBar";

    public enum TYPE {
        FRAGMENT, ACTIVITY
    }

    private final Grid mGrid;
    private final String mName;
    private final String mTitle;
    private TYPE mType;
    private Class<?> mMicroAppClass;
    private boolean mOnTabBar;
    /**
     * Insertion order is kept, so arguments reach the Bundle in the order they were added. Values
     * must be Serializable for the object to go into an intent.
     */
    private final LinkedHashMap<String, Serializable> mArguments = new LinkedHashMap<>();

    // the fragment last made by createFragment; not kept when the micro app travels in an intent
    private transient Fragment mFragment;

    public MicroApp(Grid grid, String name, String title, TYPE type) {
        mGrid = grid;
        mName = name;
        mTitle = title;
        mType = type;
    }

    /** Adds an argument of the screen: a String, boolean, int or other serializable value. */
    public void addArgument(String key, Serializable value) {
        mArguments.put(key, value);
    }

    public void setMicroAppClass(Class<?> microAppClass) {
        mMicroAppClass = microAppClass;
    }

    public Class<?> getMicroAppClass() {
        return mMicroAppClass;
    }

    public void setType(TYPE type) {
        mType = type;
    }

    public boolean isActivity() {
        return mType == TYPE.ACTIVITY;
    }

    public Grid getGrid() {
        return mGrid;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isOnTabBar() {
        return mOnTabBar;
    }

    public void setOnTabBar(boolean onTabBar) {
        mOnTabBar = onTabBar;
    }

    /** The fragment last made by {@link #createFragment(boolean)}, or null. */
    public Fragment getFragment() {
        return mFragment;
    }

    /** The arguments of the screen, as fragment arguments or intent extras. */
    public Bundle createArguments() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Serializable> entry : mArguments.entrySet()) {
            String key = entry.getKey();
            Serializable value = entry.getValue();
            // A null value is put as a null String, whatever type it was meant to have. The cast
            // is valid because the value is null.
            if (value == null || value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                // Booleans and Integers are put as primitives so that the screen can read them
                // with getBoolean and getInt. Every other type is only readable through
                // getSerializable.
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else {
                bundle.putSerializable(key, value);
            }
        }
        return bundle;
    }

    /** The intent that starts an activity micro app, its arguments as extras. */
    public Intent createActivityIntent(Context context) {
        Intent intent = new Intent(context, mMicroAppClass);
        intent.putExtras(createArguments());
        return intent;
    }

    /**
     * A new fragment of the micro app's class with its arguments; a {@link MicroAppErrorFragment} when the
     * class is not a fragment that can be made.
     *
     * @param onTabBar true when the fragment is shown as the root screen of a bottom bar tab
     */
    public Fragment createFragment(boolean onTabBar) {
        Fragment fragment = null;
        // A null class, or a class that is not a Fragment, falls through to the error fragment. A
        // fragment class needs a public no-argument constructor for newInstance.
        if (mMicroAppClass != null && Fragment.class.isAssignableFrom(mMicroAppClass)) {
            try {
                fragment = (Fragment) mMicroAppClass.newInstance();
            } catch (InstantiationException e) {
                DDLog.e(TAG, "Cannot make the fragment of micro app " + mName, e);
            } catch (IllegalAccessException e) {
                DDLog.e(TAG, "Cannot make the fragment of micro app " + mName, e);
            }
        } else {
            DDLog.e(TAG, "Micro app " + mName + " has no fragment class: " + mMicroAppClass);
        }
        if (fragment == null) {
            fragment = new MicroAppErrorFragment();
        }

        Bundle args = createArguments();
        // Put only when true, so an absent key means false. It overwrites a configured argument of
        // the same key.
        if (onTabBar) {
            args.putBoolean(ON_TAB_BAR, true);
        }
        fragment.setArguments(args);

        // Every call replaces the stored fragment, so getFragment returns only the most recent
        // one.
        mFragment = fragment;
        return fragment;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MicroApp that = (MicroApp) o;
        // Every field but the transient fragment takes part. Type, class, tab flag and arguments
        // can change after construction, so a micro app must not be changed while it is a key in a
        // hash set or map.
        return mOnTabBar == that.mOnTabBar
                && mType == that.mType
                && (mGrid != null ? mGrid.equals(that.mGrid) : that.mGrid == null)
                && (mName != null ? mName.equals(that.mName) : that.mName == null)
                && (mTitle != null ? mTitle.equals(that.mTitle) : that.mTitle == null)
                && (mMicroAppClass != null ? mMicroAppClass.equals(that.mMicroAppClass) : that.mMicroAppClass == null)
                && mArguments.equals(that.mArguments);
    }

    @Override
    public int hashCode() {
        int result = mGrid != null ? mGrid.hashCode() : 0;
        result = 31 * result + (mName != null ? mName.hashCode() : 0);
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mMicroAppClass != null ? mMicroAppClass.hashCode() : 0);
        result = 31 * result + mArguments.hashCode();
        result = 31 * result + (mOnTabBar ? 1 : 0);
        return result;
    }
}
