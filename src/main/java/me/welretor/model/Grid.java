/*
 * Describes one grid entry with an icon, a title and a per-platform URL, and works out from the
 * Android URL which micro app the entry opens. getMicroAppsProperty parses that URL on its first
 * call and caches the result, and a later setUrl does not reset the cache. equals, hashCode and
 * getMicroAppType read the cached field directly, so they see null until it is parsed or set. The
 * static finders walk a list and return the first entry whose micro app matches, using
 * getMicroAppsProperty so that each entry is parsed as needed.
 */
package me.welretor.model;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import me.welretor.api.MicroApps;
import me.welretor.bottombar.TabConfig;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class Grid implements Serializable {
    public static final String NONE = "NONE";
    private static final String TAG = LogUtils.getTag(Grid.class);

    private String icon;
    private Url url;
    private String title;
    //Local variable for microapps like item, exhibitor etc.
    private MicroAppsProperty microAppsProperty;
    //Icon Type, that helps in rendering the icons
    private TabConfig.IconType iconType;
    private int iconResource;

    public TabConfig.IconType getIconType() {
        return iconType;
    }

    public void setIconType(TabConfig.IconType iconType) {
        this.iconType = iconType;
    }

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    /**
     * Returns null when no URL object is set.
     */
    public String getAndroidUrl() {
        return url == null ? null : url.getAndroid();
    }

    /**
     * Unlike getMicroAppsProperty, this never triggers parsing, so it returns null until the
     * property has been parsed or set.
     */
    public MicroApps getMicroAppType() {
        return microAppsProperty != null ? microAppsProperty.getMicroApps() : null;
    }

    public Url getUrl() {
        return url;
    }

    public void setUrl(Url url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public MicroAppsProperty getMicroAppsProperty() {
        // parseUrl always returns a new non-null object, so after the first call this branch is
        // never taken again.
        if (microAppsProperty != null) {
            return microAppsProperty;
        } else {
            microAppsProperty = parseUrl(url);
        }
        return microAppsProperty;
    }

    public void setMicroAppsProperty(MicroAppsProperty microAppsProperty) {
        this.microAppsProperty = microAppsProperty;
    }

    @Override
    public int hashCode() {
        int result = icon != null ? icon.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (microAppsProperty != null ? microAppsProperty.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a plain Grid.
        if (o == null || getClass() != o.getClass()) return false;

        Grid grid = (Grid) o;

        return (icon != null ? icon.equals(grid.icon) : grid.icon == null)
                && (title != null ? title.equals(grid.title) : grid.title == null)
                && (url != null ? url.equals(grid.url) : grid.url == null)
                && (microAppsProperty != null ? microAppsProperty.equals(grid.microAppsProperty) : grid.microAppsProperty == null);
    }

    public static Grid getNotificationMicroAppGridObject(List<Grid> grids) {
        Grid grid = null;

        // grids must not be null. The loop stops at the first match, so when several entries share
        // a type, the earliest one wins; with no match the result is null.
        for (Grid g : grids) {
            if (g.getMicroAppsProperty().getMicroApps() == MicroApps.NOTIFICATIONS) {
                grid = g;
                break;
            }
        }

        return grid;
    }

    public static Grid getDirectMessagingMicroAppGridObject(List<Grid> grids) {
        Grid grid = null;

        for (Grid g : grids) {
            if (g.getMicroAppsProperty().getMicroApps() == MicroApps.MESSAGES) {
                grid = g;
                break;
            }
        }

        return grid;
    }

    public static Grid getTopicChannelMicroAppGridObject(List<Grid> grids) {
        Grid grid = null;

        for (Grid g : grids) {
            if (g.getMicroAppsProperty().getMicroApps() == MicroApps.CHANNELS) {
                grid = g;
                break;
            }
        }

        return grid;
    }

    public static Grid getLeadsMicroAppGridObject(List<Grid> grids) {
        Grid grid = null;

        for (Grid g : grids) {
            if (g.getMicroAppsProperty().getMicroApps() == MicroApps.LEADS) {
                grid = g;
                break;
            }
        }

        return grid;
    }

    /**
     * Compares with equals against the entry's type, so passing null for type never matches,
     * because equals(null) is false.
     */
    public static Grid getMicroAppGridForType(List<Grid> grids, MicroApps type) {
        Grid grid = null;

        for (Grid g : grids) {
            if (g.getMicroAppsProperty().getMicroApps().equals(type)) {
                grid = g;
                break;
            }
        }

        return grid;
    }

    private MicroAppsProperty parseUrl(Url url) {
        // Reads the field through getAndroidUrl rather than the url parameter. defaultString turns
        // a missing Android URL into an empty string, so split never sees null.
        String android = StringUtils.defaultString(getAndroidUrl());
        String[] property = android.split("/");
        MicroApps type = MicroApps.ERROR;
        MicroAppsProperty appsProperty = new MicroAppsProperty();
        boolean isWeb = false;

        try {
            if (property[0].contains("http")) {
                try {
                    final String decoded = URLDecoder.decode(android, "utf-8");
                    if (decoded.toLowerCase(Locale.US).contains("tt://about")) {
                        type = MicroApps.ABOUT;
                    } else {
                        type = MicroApps.WEB;
                    }
                } catch (UnsupportedEncodingException e) {
                    DDLog.e(TAG, e.getLocalizedMessage(), e);
                    type = MicroApps.WEB;
                }
                isWeb = true;
            } else if (property[0].toLowerCase(Locale.US).contains("http")) {
                type = MicroApps.WEB;
                isWeb = true;
            } else {
                type = MicroApps.getMicroAppByName(property[2]);
            }


            // Only non-web URLs with a fourth segment get an id; web links never get one.
            if (property.length > 3 && !isWeb) {
                appsProperty.setId(property[3]);
            }
        } catch (Exception e) {
            DDLog.e(TAG, "Error parsing microapp", e);
        }


        // Set outside the try block, so even a failed parse returns an object carrying the type
        // that was reached.
        appsProperty.setMicroApps(type);

        return appsProperty;
    }
}
