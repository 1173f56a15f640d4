/*
 * Describes one bottom-bar tab: its icon (a remote location string or a drawable resource), title,
 * url, badge count and selection callback. Equality and hashing use only the url. ToolBar's map
 * from config to view therefore treats two configs with the same url as one tab.
 */
package me.welretor.bottombar;

import android.support.annotation.DrawableRes;

public class TabConfig {
    public static final int CIRCLE_BADGE_COUNT = -1;
    private String iconLocation;
    private String title;
    private String url;
    private int iconImage;
    private int badgeCount;
    private IconType mIconType;
    private TabConfigSelectedListener onTabItemSelectedListener;

    public enum IconType {
        DD_ICON, CUSTOMER_ICON
    }

    /**
     * Remote-icon tab; the type decides whether TabItemView tints the loaded icon (DD_ICON) or
     * leaves its colors as they are.
     */
    public TabConfig( String iconLocation, String title, String url, IconType type,
                      TabConfigSelectedListener onTabItemSelectedListener ) {
        this.iconLocation = iconLocation;
        this.title = title;
        this.url = url;
        this.onTabItemSelectedListener = onTabItemSelectedListener;
        mIconType = type;
    }

    /**
     * Resource-icon tab, always DD_ICON, so the icon gets the tab color or gray.
     */
    public TabConfig( @DrawableRes int iconImage, String title, String url,
                      TabConfigSelectedListener onTabItemSelectedListener ) {
        this.iconImage = iconImage;
        this.onTabItemSelectedListener = onTabItemSelectedListener;
        this.title = title;
        this.url = url;
        mIconType = IconType.DD_ICON;
    }

    /**
     * Since equals compares only url, an instance built this way equals any config with the same
     * url; icon type, title and listener stay null.
     */
    public TabConfig( String url ) {
        this.url = url;
    }

    public IconType getIconType() {
        return mIconType;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Read by ToolBar.showBadge: zero hides the badges and any other value, negative included,
     * goes to TabItemView.showBadge.
     */
    public void setBadgeCount( int badgeCount ) {
        this.badgeCount = badgeCount;
    }

    public String getUrl() {
        return url;
    }

    public String getIconLocation() {
        return iconLocation;
    }

    public String getTitle() {
        return title;
    }

    public int getIconImage() {
        return iconImage;
    }

    public void setIconImage( int iconImage ) {
        this.iconImage = iconImage;
    }

    public TabConfigSelectedListener getOnTabItemSelectedListener() {
        return onTabItemSelectedListener;
    }

    @Override
    public boolean equals( Object o ) {
        if ( this == o ) {
            return true;
        }
        if ( o == null || getClass() != o.getClass() ) {
            return false;
        }

        TabConfig tabConfig = ( TabConfig ) o;

        // Two configs whose urls are both null are equal, matching the zero hash below.
        return url != null ? url.equals( tabConfig.url ) : tabConfig.url == null;

    }

    @Override
    public int hashCode() {
        return url != null ? url.hashCode() : 0;
    }
}
