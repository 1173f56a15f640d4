/*
 * Chooses the map tile resolution from the screen density. Screens at DENSITY_XHIGH or above use
 * 512-pixel tiles with 3 zoom levels and the "_512" image suffix. Lower densities use 256-pixel
 * tiles with 4 zoom levels and no suffix.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.support.annotation.IntDef;
import android.util.DisplayMetrics;

import me.welretor.image.Utils;

public class ResolutionTileManager {
    private static final int mode_256 = 0;
    private static final int mode_512 = 1;

    @IntDef({mode_256, mode_512})
    public @interface ResolutionTileMode {
    }

    private int mDensityBucket;
    @ResolutionTileMode
    private int mResolutionTileMode = mode_256;

    /**
     * The mode is fixed at construction unless setMode replaces it later.
     */
    ResolutionTileManager(Context context) {
        mDensityBucket = Utils.getDensityBucket(context);

        if (mDensityBucket >= DisplayMetrics.DENSITY_XHIGH) {
            mResolutionTileMode = mode_512;
        }
    }

    protected int getNumberOfZoomLevels() {
        return mResolutionTileMode == mode_256 ? 4 : 3;
    }

    protected int getTileSize() {
        return mResolutionTileMode == mode_256 ? 256 : 512;
    }

    protected String getImageUrlSuffix() {
        return mResolutionTileMode == mode_256 ? "" : "_512";
    }

    /**
     * Overrides the density-based choice, and every later getter reflects the new mode.
     */
    protected void setMode(@ResolutionTileMode int mode) {
        this.mResolutionTileMode = mode;
    }
}
