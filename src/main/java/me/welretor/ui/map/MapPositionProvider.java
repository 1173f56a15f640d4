package me.welretor.ui.map;

import com.google.android.gms.maps.model.LatLng;

/**
 * This class provides translation of booth co-ordinates into latitude and longitude values for the
 * tiled map, relative to the map origin pixel.
 */
public class MapPositionProvider {

    private final double mPixelPerLongDegree;
    private final double mPixelPerLongRadian;
    private double mNumberOfTiles;
    private double mOriginXY;
    private ResolutionTileManager mResolutionTileManager;

    public MapPositionProvider(double numberOfTiles,
                               double originXY,
                               ResolutionTileManager resolutionTileManager) {

        mNumberOfTiles = numberOfTiles;
        mOriginXY = originXY;
        mResolutionTileManager = resolutionTileManager;

        // Inverse Web Mercator. With 256px tiles one longitude degree is 256/360, about 0.711px,
        // and one radian is 256/(2π), about 40.7px.
        mPixelPerLongDegree = resolutionTileManager.getTileSize() / 360.0;
        mPixelPerLongRadian = resolutionTileManager.getTileSize() / (2 * Math.PI);
    }

    public static double radiansToDegrees(double rad) {
        return rad / (Math.PI / 180.0);
    }

    /**
     * Uses the booth center, for example left 100 and width 50 give x = 125.
     */
    public LatLng fromBoothToLatLng(LocationViewModel location) {

        /**
         * Retrieve the center of the booth and convert it into latitude and longitude value.
         */
        double boothCenterLeft = location.left + (location.width / 2.0);
        double boothCenterTop = location.top + (location.height / 2.0);

        LatLng latLng = fromBoothXYToLatLang(boothCenterLeft, boothCenterTop);
        return latLng;
    }

    public LatLng fromBoothXYToLatLang(double x, double y) {

        /**
         * Scale the point (given with respect to an image size of 1000 * 1000) to the tile size
         * in use.
         */

        double realX = mResolutionTileManager.getTileSize() * x / 1000.0;
        double realY = mResolutionTileManager.getTileSize() * y / 1000.0;

        LatLng latLng = fromXYToLatLang(realX, realY);
        return latLng;
    }

    public LatLng fromXYToLatLang(double x, double y) {

        // get point value with respect to number of tiles.
        double pixelX = x / mNumberOfTiles;
        double pixelY = y / mNumberOfTiles;

        /**
         * Use reverse logic to process values (i.e back from pixel to degrees and then to latitude and
         * longitude)*/
        double lng = (pixelX - mOriginXY) / mPixelPerLongDegree;
        // Negated because pixel y grows downward while latitude grows upward. pixelY equal to the
        // origin gives lat 0, since 2·atan(e^0) − π/2 = 0.
        double latRadians = (pixelY - mOriginXY) / -mPixelPerLongRadian;
        double lat = radiansToDegrees(2 * Math.atan(Math.exp(latRadians)) - Math.PI / 2.0);

        return new LatLng(lat, lng);
    }

}
