package me.welretor.util;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.welretor.EventConfigManager;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.model.Admin;
import me.welretor.model.Configuration;
import me.welretor.model.Grid;

import org.apache.commons.lang3.StringUtils;

/**
 * The event's cloud configuration on the device.
 * <ul>
 * <li>As an IntentService it downloads the event's config and assets zip (extra {@link #EXTRA_ZIP_URL})
 * and unpacks it into the app's files, reporting to the ResultReceiver of extra {@link #EXTRA_RECEIVER}:
 * {@link #RESULT_PROGRESS} (Bundle int {@link #EXTRA_PROGRESS}, 0-100), {@link #RESULT_ERROR} or
 * {@link #RESULT_DONE}. The zip holds config.json (the event's configuration, its settings under
 * Configuration.Settings as {"NAME":"value"}) and the images (grid icons...) at its root.</li>
 * <li>Its static methods read it: the settings and images of the unpacked zip, and the grid of micro
 * apps kept by {@link #saveConfigSettingsAndSetFlags(Admin, Context)}.</li>
 * </ul>
 */
public class CloudConfigFileManager extends IntentService {
    private static final String TAG = LogUtils.getTag(CloudConfigFileManager.class);

    public static final String EXTRA_ZIP_URL = "ZIPURL";
    public static final String EXTRA_RECEIVER = "CloudConfigReceiver";
    public static final String EXTRA_PROGRESS = "progress";
    public static final int RESULT_PROGRESS = 1;
    public static final int RESULT_ERROR = 2;
    public static final int RESULT_DONE = 3;

    /** The kind of image asked for; the zip keeps all of them at its root. */
    public enum ImageType {
        GRID
    }

    /** The configuration kept by saveConfigSettingsAndSetFlags (in the app's files). */
    private static final String CONFIG_FILE = "cloud_config.json";
    /** The files unpacked from the zip are kept in the app's files under this prefix. */
    private static final String ASSET_PREFIX = "cloud_asset_";
    private static final String ZIP_CONFIG = "config.json";
    private static final String KEY_EVENT_ID = "EventId";
    private static final String KEY_CONFIGURATION = "Configuration";
    private static final String KEY_SETTINGS = "Settings";
    private static final String KEY_ID = "Id";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    private static final Gson GSON = new Gson();

    // the settings last read, with the event and the config.json they were read for
    private static Map<String, String> sSettings;
    private static String sSettingsEventId;
    private static long sSettingsStamp;

    public CloudConfigFileManager() {
        super("CloudConfigFileManager");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String zipUrl = intent.getStringExtra(EXTRA_ZIP_URL);
        ResultReceiver receiver = intent.getParcelableExtra(EXTRA_RECEIVER);
        // A single fixed cache file. The IntentService handles one intent at a time, so downloads
        // never share it.
        File zip = new File(getCacheDir(), "cloud_assets.zip");
        try {
            // A missing URL is reported as RESULT_ERROR, like a failed download.
            if (StringUtils.isBlank(zipUrl)) {
                throw new IOException("No assets zip URL");
            }
            download(zipUrl, zip, receiver);
            unpack(this, zip);
            send(receiver, RESULT_DONE, 100);
        } catch (IOException e) {
            DDLog.e(TAG, "Could not get the assets zip " + zipUrl, e);
            send(receiver, RESULT_ERROR, 0);
        } finally {
            // Removed on success and on failure. Only the unpacked copies remain.
            zip.delete();
        }
    }

    private static void download(String zipUrl, File target, ResultReceiver receiver) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(zipUrl).openConnection();
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status + " for " + zipUrl);
            }
            // -1 when the server sends no length. Then no progress is reported, only the final
            // result.
            long length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    if (length > 0) {
                        // Example: 3000 of 12000 bytes is 25. A message is sent only when the
                        // percent changes, and done is a long so done * 100 cannot overflow.
                        int progress = (int) (done * 100 / length);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            send(receiver, RESULT_PROGRESS, progress);
                        }
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Replaces the unpacked files by the entries of the zip (sub-folders are flattened). */
    private static void unpack(Context context, File zip) throws IOException {
        File dir = context.getFilesDir();
        // Only prefixed files are deleted, so CONFIG_FILE stays. A failed unpack afterwards leaves
        // no old assets either.
        File[] old = dir.listFiles();
        if (old != null) {
            for (File file : old) {
                if (file.getName().startsWith(ASSET_PREFIX)) {
                    file.delete();
                }
            }
        }
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Only the last path segment is kept, so entries never land outside the files
                // folder. "icons/a.png" and "a.png" share one file, and the later entry wins.
                String name = fileName(entry.getName());
                if (entry.isDirectory() || StringUtils.isEmpty(name)) {
                    continue;
                }
                OutputStream out = new FileOutputStream(new File(dir, ASSET_PREFIX + name));
                try {
                    int read;
                    // ZipInputStream returns -1 at the end of the current entry, not of the whole
                    // zip.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
        synchronized (CloudConfigFileManager.class) {
            // Drops the cached settings so the new config.json is parsed even if its stamp matches
            // the old one.
            sSettings = null;
        }
    }

    private static void send(ResultReceiver receiver, int resultCode, int progress) {
        if (receiver != null) {
            Bundle data = new Bundle();
            data.putInt(EXTRA_PROGRESS, progress);
            receiver.send(resultCode, data);
        }
    }

    // ---- the event and its grid

    /** The selected event. */
    public static Admin getEventConfig(Context context) {
        return EventConfigManager.getInstance(context).getEventConfig();
    }

    /**
     * Keeps the event's configuration (its grid of micro apps as arranged for the tab bar and the more
     * menu, its colours and update objects) in the app's files.
     *
     * @return whether it was kept
     */
    public static boolean saveConfigSettingsAndSetFlags(Admin admin, Context context) {
        if (admin == null || admin.getConfiguration() == null) {
            return false;
        }
        JsonObject saved = new JsonObject();
        saved.addProperty(KEY_EVENT_ID, admin.getId());
        saved.add(KEY_CONFIGURATION, GSON.toJsonTree(admin.getConfiguration()));
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        // Written to a temp file and then renamed, so readers never see half a file. On failure
        // the previous file stays.
        File temp = new File(context.getFilesDir(), CONFIG_FILE + ".tmp");
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                out.write(GSON.toJson(saved).getBytes(UTF_8));
            } finally {
                out.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("Could not rename " + temp);
            }
            return true;
        } catch (IOException e) {
            DDLog.e(TAG, "Could not keep the configuration", e);
            temp.delete();
            return false;
        }
    }

    /** The micro apps of the selected event, in tab-bar order (empty when its configuration is not kept). */
    public static List<Grid> getGridList(Context context) {
        File file = new File(context.getFilesDir(), CONFIG_FILE);
        if (file.exists()) {
            try {
                JsonObject saved = readJson(file);
                String eventId = getEventConfig(context).getId();
                // A kept configuration of another event is ignored, and the grid is empty until
                // this event's configuration is kept. A non-object file throws
                // IllegalStateException, which is caught.
                if (eventId != null && saved.has(KEY_EVENT_ID) && eventId.equals(saved.get(KEY_EVENT_ID).getAsString())) {
                    Configuration configuration = GSON.fromJson(saved.get(KEY_CONFIGURATION), Configuration.class);
                    if (configuration != null && configuration.getGrid() != null) {
                        // Parsed anew on each call, so each caller gets its own list.
                        return configuration.getGrid();
                    }
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                DDLog.e(TAG, "Unreadable configuration", e);
            }
        }
        return new ArrayList<>();
    }

    // ---- settings

    /** The text of the setting, "" when the event does not set it. */
    public static String getSetting(Context context, CloudConfigSetting setting) {
        String value = getSettings(context).get(setting.name());
        return value != null ? value : "";
    }

    /** Whether the flag is set ("true"); false when the event does not set it. */
    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting) {
        return isSettingEnabled(context, setting, false);
    }

    /** Whether the flag is set ("true"); defaultValue when the event does not set it. */
    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting, boolean defaultValue) {
        String value = getSettings(context).get(setting.name());
        if (StringUtils.isBlank(value)) {
            return defaultValue;
        }
        value = value.trim();
        // Accepts "true" and "yes" in any case, and "1", after trimming. Anything else, such as
        // "on", is false.
        return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value);
    }

    /** The settings of the unpacked config.json, when it is the selected event's. */
    private static synchronized Map<String, String> getSettings(Context context) {
        // Synchronized on the class, the same lock unpack takes to clear the cache.
        File file = new File(context.getFilesDir(), ASSET_PREFIX + ZIP_CONFIG);
        String eventId = getEventConfig(context).getId();
        // Changes when the file is rewritten or resized. Example: lastModified 2000 and length 10
        // give 62010. It is 0 with no file.
        long stamp = file.exists() ? file.lastModified() * 31 + file.length() : 0;
        // Keyed by the event too, so switching events parses again.
        if (sSettings != null && stamp == sSettingsStamp && StringUtils.equals(eventId, sSettingsEventId)) {
            return sSettings;
        }
        Map<String, String> settings = new HashMap<>();
        if (file.exists() && eventId != null) {
            try {
                JsonObject config = readJson(file);
                JsonElement id = member(config, KEY_ID);
                // A config.json without an Id, or with a non-primitive one, counts as the selected
                // event's. One with another Id gives no settings.
                if (id == null || !id.isJsonPrimitive() || eventId.equals(id.getAsString())) {
                    JsonElement configuration = member(config, KEY_CONFIGURATION);
                    JsonElement values = configuration != null && configuration.isJsonObject() ? member(configuration.getAsJsonObject(), KEY_SETTINGS) : null;
                    if (values != null && values.isJsonObject()) {
                        for (Map.Entry<String, JsonElement> entry : values.getAsJsonObject().entrySet()) {
                            JsonElement value = entry.getValue();
                            if (value != null && !value.isJsonNull()) {
                                // Strings, numbers and booleans are kept as text, such as "1" or
                                // "true". Objects and arrays are kept as their JSON text. JSON
                                // nulls are skipped, so getSetting gives "".
                                settings.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                            }
                        }
                    }
                }
            } catch (IOException | JsonParseException | IllegalStateException e) {
                DDLog.e(TAG, "Unreadable config.json", e);
            }
        }
        // An empty result is cached too, so a missing or unreadable file is not read again until
        // the stamp or the event changes.
        sSettings = settings;
        sSettingsStamp = stamp;
        sSettingsEventId = eventId;
        return settings;
    }

    /** The member of the object under the name, whatever the case of its first letter. */
    private static JsonElement member(JsonObject object, String name) {
        // Compares the whole name ignoring case, so "id", "ID" and "Id" all match. The first match
        // in the object's order wins.
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                return entry.getValue();
            }
        }
        return null;
    }

    private static JsonObject readJson(File file) throws IOException {
        Reader reader = new InputStreamReader(new FileInputStream(file), UTF_8);
        try {
            return new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
    }

    // ---- images

    /** Whether the zip had the image. */
    public static boolean imageFileExists(String name, Context context, ImageType type) {
        // Looked up by the last path segment, so "grid/a.png" and "a.png" find the same file.
        return StringUtils.isNotBlank(name) && assetFile(context, name).exists();
    }

    /** The name, in the app's files (Context.getFileStreamPath), of the unpacked image; null when the zip had none. */
    public static String getImageNameToLoad(Context context, ImageType type, String iconName) {
        // Relative to getFilesDir, e.g. "cloud_asset_a.png".
        return imageFileExists(iconName, context, type) ? assetFile(context, iconName).getName() : null;
    }

    /** The unpacked image of the zip. */
    public static Bitmap readImageFromAssetsZip(String fileName, Context context, ImageType type) throws IOException {
        if (!imageFileExists(fileName, context, type)) {
            throw new FileNotFoundException("No image " + fileName + " in the assets");
        }
        File file = assetFile(context, fileName);
        // decodeFile gives null for data it cannot decode; that becomes an IOException here.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new IOException("Not an image: " + file);
        }
        return bitmap;
    }

    private static File assetFile(Context context, String name) {
        return new File(context.getFilesDir(), ASSET_PREFIX + fileName(name));
    }

    /** The last segment of a path in the zip. */
    private static String fileName(String path) {
        // Handles both separators. Example: "icons\\a.png" gives "a.png". A path ending in a
        // separator gives "", which unpack skips.
        int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(slash + 1);
    }
}
