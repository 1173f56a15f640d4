/*
 * Supplies map tiles for one floor plan level by turning Google Maps tile coordinates into image
 * URLs and downloading them synchronously with a disk-cached OkHttp client. getTile asks
 * getTileUrl for a URL, which folds x, y and zoom into a smaller grid through createPosition and
 * rejects positions beyond the configured zoom levels or grid edge. When a download of a URL
 * ending in _512.png fails, the URL is rebuilt without the suffix and fetched again; other
 * failures yield NO_TILE. setBaseTitleUrl must run before any tile is requested, because every URL
 * starts with the stored base.
 */
package me.welretor.ui.map;

import android.os.Environment;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import me.welretor.WelreTorApplication;
import me.welretor.EventConfigManager;
import me.welretor.util.DDLog;
import me.welretor.util.LogUtils;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BoothTileProvider implements TileProvider {

    /**
     * Upper bound in bytes of the response cache: 50 * 1024 * 1024 = 52,428,800.
     */
    public static final int CACHE_SIZE = 50 * 1024 * 1024; // 50MiB
    public static final String TILE = "Tile";
    public static final int BYTE_ARRAY_SIZE = 4096;
    private static final String TAG = LogUtils.getTag(BoothTileProvider.class);
    protected OkHttpClient client;
    private int mWidth;
    private int mHeight;
    /**
     * Count of zoom levels the tile set offers; folded zooms above it get no URL.
     */
    private final int mMaxZoomLevel;
    private int mStartZoom;
    private final String level;
    private ResolutionTileManager resolutionTileManager;
    /**
     * Half the tile count along one side at the start zoom, used as the modulus that folds x and
     * y; a start zoom of 3 gives 2^3 / 2 = 4.
     */
    private double mCenterXY;
    /**
     * Holds the formatted event id and level; null until setBaseTitleUrl is called.
     */
    private String baseTitleUrl;

    /**
     * Width and height both come from the manager's single tile size, so tiles are square. The
     * start zoom is also the modulus in getNormalizedZoom, so it must not be zero or the integer
     * modulo throws ArithmeticException.
     */
    public BoothTileProvider(int zoomLevel, String level, ResolutionTileManager resolutionTileManager) {
        this.mWidth = resolutionTileManager.getTileSize();
        this.mHeight = resolutionTileManager.getTileSize();
        this.mMaxZoomLevel = resolutionTileManager.getNumberOfZoomLevels();
        this.mStartZoom = zoomLevel;
        this.level = level;
        this.resolutionTileManager = resolutionTileManager;
        this.mCenterXY = Math.pow(2, mStartZoom) / 2;
        // The response cache lives in the platform download cache directory and serves every
        // request made through this provider's client.
        Cache cache = new Cache(Environment.getDownloadCacheDirectory(), CACHE_SIZE);
        this.client = new OkHttpClient.Builder()
                .cache(cache)
                .build();
    }

    /**
     * filename is a format pattern that receives the current event's id first and this provider's
     * level second.
     */
    public void setBaseTitleUrl(String filename) {
        baseTitleUrl = String.format(filename, EventConfigManager.getInstance(WelreTorApplication.getInstance()).getEventConfig().getId(), level);

    }

    /**
     * Returns null when the folded zoom exceeds mMaxZoomLevel, when folded x or y exceeds that
     * zoom's last grid index, or when the string is not a valid URL. With start zoom 3: x=5, y=2,
     * zoom=4 fold to 1, 2, 1; max position at zoom 1 is 1, so y=2 is rejected.
     */
    public URL getTileUrl(int x, int y, int zoom) {
        URL url = null;
        PositionInfo position = createPosition(x,y,zoom);

        if (position.normalizedZoom <= mMaxZoomLevel) {
            int maxPos = getMaxPos(position.normalizedZoom);
            if (position.normalizedX <= maxPos && position.normalizedY <= maxPos) {
                // The manager's suffix goes just before .png; when it makes the URL end in
                // _512.png, getTile can fall back to the unsuffixed name.
                String s = createTileURL(position.normalizedZoom, position.normalizedX, position.normalizedY, resolutionTileManager.getImageUrlSuffix());
                try {
                    url = new URL(s);
                } catch (MalformedURLException e) {
                    DDLog.e(TILE, e.getLocalizedMessage(), e);
                }

            }
        }
        return url;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x,y,zoom);
        Tile tile = NO_TILE;
        if(url != null) {
            InputStream stream = null;
            ResponseBody body = null;
            // tile is reset to null so the loop runs; each branch below either sets a tile or
            // replaces url, and only the replacement leads to another pass.
            tile = null;
            // retries with the unsuffixed tile url when a "_512" tile is missing
            while (tile == null) {
                try {
                    Request imageRequest = new Request.Builder().url(url).build();
                    // execute blocks the calling thread until the response or an I/O error
                    // arrives.
                    Response response = client.newCall(imageRequest).execute();
                    body = response.body();
                    if (response.isSuccessful()) {
                        stream = body.byteStream();
                        // The whole body is buffered because Tile takes the encoded image as a
                        // byte array.
                        byte[] tileImage = readInputStream(stream);
                        tile = new Tile(mWidth, mHeight, tileImage);
                    } else {
                        DDLog.e(TILE, "Response failed for " + url);
                        if (url.toString().endsWith("_512.png")) {
                            // Position is recomputed with the same range checks as getTileUrl
                            // before the unsuffixed URL is built.
                            PositionInfo position = createPosition(x,y,zoom);
                            if (position.normalizedZoom <= mMaxZoomLevel) {

                                DDLog.d(TILE, "getTile normalizedX= " + position.normalizedX + " normalizedY= " + position.normalizedY + " normalizedZoom=" + position.normalizedZoom);
                                int maxPos = getMaxPos(position.normalizedZoom);
                                if (position.normalizedX <= maxPos && position.normalizedY <= maxPos) {
                                    url = new URL(createTileURL(position.normalizedZoom, position.normalizedX, position.normalizedY, ""));
                                    DDLog.e(TILE, "Trying new tile " + url);
                                } else {
                                    DDLog.e(TILE, "getTile x/y out of range of max=" + maxPos + " returning null");
                                    tile = NO_TILE;
                                }
                            } else {
                                DDLog.e(TILE, "getTile zoom " + position.normalizedZoom + " greater than max=" + mMaxZoomLevel + " returning null");
                                tile = NO_TILE;
                            }

                        } else {
                            DDLog.e(TILE, "Could not find " + url);
                            tile = NO_TILE;
                        }
                    }
                } catch (IOException e) {
                    DDLog.e(TILE, "Could not read image from " + url);
                    tile = NO_TILE;
                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            DDLog.e(TILE, "Problems closing " + url);
                        }
                    }
                    if (body != null) {
                        body.close();
                    }
                }
            }
        }
        return tile;
    }

    private static byte[] readInputStream(final InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();

            writeToOutputStream(inputStream, byteArrayOutputStream);

            return byteArrayOutputStream.toByteArray();
        } finally {
            if (byteArrayOutputStream != null) {
                byteArrayOutputStream.close();
            }
        }
    }
    /**
     * Reads until read returns -1 and returns the number of bytes copied; readInputStream does not
     * use the count.
     */
    private static long writeToOutputStream(InputStream input, OutputStream output) throws IOException {
        long count = 0;
        int n = 0;
        byte[] buffer = new byte[BYTE_ARRAY_SIZE];
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    private PositionInfo createPosition(int x, int y, int zoom) {
        PositionInfo position = new PositionInfo();
        position.normalizedZoom = getNormalizedZoom(zoom);
        position.normalizedX = getNormalizedPos(x);
        position.normalizedY = getNormalizedPos(y);
        return position;
    }

    static class PositionInfo {
        int normalizedX;
        int normalizedY;
        int normalizedZoom;
    }

    /**
     * Last valid x or y index at a zoom, 2^zoom - 1; zoom 3 gives 7. Cases 0 and 1 give the same
     * values the formula would.
     */
    protected int getMaxPos(int zoom) {
        int maxPos = 0;
        switch (zoom) {
            case 0: maxPos = 0; break;
            case 1: maxPos = 1; break;
            default:  maxPos = ((int) Math.pow(2, zoom)) - 1;
        }
        return maxPos;
    }
    /**
     * Double modulo then truncation; with mCenterXY 4, position 9 becomes 1.
     */
    private int getNormalizedPos(int pos) {
        return (int)(pos % mCenterXY);
    }
    /**
     * Zoom levels wrap at the start zoom: with start zoom 3, zooms 3, 4 and 5 become 0, 1 and 2.
     */
    private int getNormalizedZoom(int zoom) {
        return zoom % mStartZoom;
    }

    @NonNull
    private String createTileURL(int normalizedZoom, int normalizedX, int normalizedY, String suffix) {
        // Produces base_zoom_x_y, then the suffix, then .png; zoom 1, x 1, y 0 with no suffix end
        // in _1_1_0.png.
        return baseTitleUrl + "_" + normalizedZoom + "_" + normalizedX + "_" + normalizedY + suffix + ".png";
    }
}
