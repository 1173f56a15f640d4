package me.welretor.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Patterns;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Pattern;

import me.welretor.BuildConfig;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.api.model.v2.services.DataDumpFetcher;
import me.welretor.api.model.v2.services.ExhibitorDataDumpFetcher;
import me.welretor.api.model.v2.services.UserDumpFetcher;
import me.welretor.api.model.v2.services.UsersInAppFetcher;
import me.welretor.model.User;
import me.welretor.model.activityfeed.ActivityGroupType;
import me.welretor.model.activityfeed.ActivityGroupTypeDeserializer;
import me.welretor.ui.onboarding.OnboardingFlowActivity;
import me.welretor.ui.phone.WebsiteFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.DDLog;
import me.welretor.util.ISO8601;
import me.welretor.util.LogUtils;
import me.welretor.util.offline.NetworkConnectivityManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers used all over the app: JSON parsers, app and device facts, URLs and intents,
 * image files and localized strings.
 */
public final class Utils {

    private static final String TAG = LogUtils.getTag(Utils.class);

    public static final Pattern EMAIL_ADDRESS = Patterns.EMAIL_ADDRESS;

    /** Marks the placeholder image the servers give users without a photo. */
    private static final String NO_FACE_IMAGE = "noface";

    /** Query parameters by which an image URL asks for a scaled-down copy of the image. */
    private static final String[] IMAGE_SIZE_PARAMETERS = {"w", "h", "width", "height", "size"};

    /** Date format of the chat server (GMT). */
    private static final String CHAT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    /** ISO 8601 without milliseconds: the form a plain Gson (the cursor adapters' own) reads back. */
    private static final String STORED_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * "SOEP" ids: when enabled, check-in activities keep their own ids and metric ids are sent as strings;
     * this build talks to servers using the legacy ids ("CHK-" activity ids, integer metric ids).
     */
    private static final boolean SOEP_ENABLED = false;

    /** Optional bool resources (looked up by name, false when the app doesn't define them). */
    private static final String BOOL_AUTOMATIC_LOGIN = "automatic_login_enabled";
    private static final String BOOL_LOGIN_WITH_USERNAME = "login_with_username";

    private Utils() {
    }

    // ---- JSON

    /**
     * The app's general Gson: UpperCamelCase names, server (ISO 8601) dates, activity group types as numbers.
     */
    public static Gson createGsonParser() {
        // Writes dates as STORED_DATE_FORMAT and reads any format the DateAdapter accepts.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new DateAdapter(STORED_DATE_FORMAT))
                .registerTypeAdapter(ActivityGroupType.class, new ActivityGroupTypeDeserializer())
                .create();
    }

    /** Gson for the v2 API models: UpperCamelCase names and server (ISO 8601) dates, nulls left out. */
    public static Gson createV2GsonParser() {
        // With a null pattern, dates are written by ISO8601.fromDate. Reading tries ISO 8601 first
        // and then the default formats.
        return new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new DateAdapter(null))
                .create();
    }

    /** Gson for the chat models: UpperCamelCase names, nulls kept, dates as the chat server writes them. */
    public static Gson createV2GsonChatParser() {
        // serializeNulls writes null fields as JSON null instead of leaving them out.
        return new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
                .registerTypeAdapter(Date.class, new DateAdapter(CHAT_DATE_FORMAT))
                .create();
    }

    /**
     * Reads a JSON object (for example an error body of the identity server) into a map of its values as strings.
     * Returns an empty map when the data is empty or not a JSON object.
     */
    public static Map<String, String> deserializeJsonToMap(byte[] json) {
        // A JSON null value is put into the map as a null value, so containsKey can be true while
        // get returns null.
        Map<String, String> map = new HashMap<>();
        if (json == null || json.length == 0) {
            return map;
        }
        try {
            // Decoded as UTF-8. A JSON array or primitive gives an empty map.
            JsonElement element = new JsonParser().parse(new String(json, Charset.forName("UTF-8")));
            if (element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (value == null || value.isJsonNull()) {
                        map.put(entry.getKey(), null);
                    } else if (value.isJsonPrimitive()) {
                        map.put(entry.getKey(), value.getAsString());
                    } else {
                        // Nested objects and arrays are kept as their JSON text. For example,
                        // {"a":{"b":1}} maps a to {"b":1}.
                        map.put(entry.getKey(), value.toString());
                    }
                }
            }
        } catch (JsonParseException e) {
            // Malformed JSON is logged with the whole body, and an empty map is returned.
            DDLog.e(TAG, "Not a JSON object: " + new String(json, Charset.forName("UTF-8")), e);
        }
        return map;
    }

    /**
     * Dates written in ISO 8601 (UTC) or the given pattern (GMT); read leniently: ISO 8601 with or without
     * fraction and zone, the chat format, epoch milliseconds, and Gson's default format.
     */
    private static class DateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        private final String mPattern;

        DateAdapter(String pattern) {
            mPattern = pattern;
        }

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            if (mPattern == null) {
                return new JsonPrimitive(ISO8601.fromDate(src));
            }
            // A new SimpleDateFormat per call, because SimpleDateFormat is not thread-safe and one
            // Gson may be used from several threads.
            SimpleDateFormat format = new SimpleDateFormat(mPattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            return new JsonPrimitive(format.format(src));
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            // An object or array here throws IllegalStateException, not JsonParseException.
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                // Numbers are epoch milliseconds; for example, 0 is 1970-01-01T00:00:00Z.
                return new Date(primitive.getAsLong());
            }
            String text = primitive.getAsString();
            // A blank string reads as null, not as an error.
            if (StringUtils.isBlank(text)) {
                return null;
            }
            try {
                return ISO8601.fromString(text);
            } catch (ParseException e) {
                // not ISO 8601: try the adapter's own pattern, then Gson's default format below
            }
            if (mPattern != null) {
                SimpleDateFormat own = new SimpleDateFormat(mPattern, Locale.US);
                own.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    // DateFormat.parse(String) may stop before the end of the text, so trailing
                    // characters are ignored.
                    return own.parse(text);
                } catch (ParseException e) {
                    // try Gson's default format below
                }
            }
            // The US locale goes first so English month names parse on any device; the device
            // locale comes second.
            DateFormat[] formats = {
                    DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT, Locale.US),
                    DateFormat.getDateTimeInstance(DateFormat.DEFAULT, DateFormat.DEFAULT)
            };
            for (DateFormat format : formats) {
                try {
                    return format.parse(text);
                } catch (ParseException e) {
                    // try the next one
                }
            }
            // Reached only when every format has failed.
            throw new JsonParseException("Unparseable date: " + text);
        }
    }

    // ---- app and device

    /** The app's version name, as sent to the servers in {@code binaryVersion}. */
    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (info != null && StringUtils.isNotBlank(info.versionName)) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DDLog.e(TAG, "Could not read the package info", e);
        }
        // Used when the package info is missing or its versionName is blank.
        return BuildConfig.VERSION_NAME;
    }

    public static boolean isNetworkConnected(Context context) {
        return new NetworkConnectivityManager().isOnline(context);
    }

    public static boolean isLollipopOrHigher() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static float getScreenWidthInPixels(Context context) {
        // The pixel count is an int, returned widened to float.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getScreenHeightInPixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen density in dpi, comparable with the {@link DisplayMetrics} DENSITY_ buckets. */
    public static int getDensityBucket(Context context) {
        // For example, 480 on an xxhdpi screen (DENSITY_XXHIGH).
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static String generateUUID() {
        return UUID.randomUUID().toString();
    }

    /** The MD5 hash of the text as 32 lowercase hex digits (null for null). */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Every Java platform must provide MD5, so this catch is not expected to run.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // b & 0xff treats the byte as unsigned, so each byte gives exactly two digits; for
                // example, (byte) -1 gives "ff".
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            DDLog.e(TAG, "MD5 not available", e);
            return null;
        }
    }

    /** The number in the text, 0 when it is not an integer. */
    public static int stringToInt(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Trimmed, so " 12 " gives 12. Decimals and values beyond int range, such as
            // "99999999999", give 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean isSoepEnabled() {
        return SOEP_ENABLED;
    }

    // ---- sign-in settings

    /** Whether users sign in through the identity server. */
    public static boolean isIdentityServiceEnabled(Context context) {
        // This resource is required; a missing one throws Resources.NotFoundException.
        return context.getResources().getBoolean(R.bool.identity_service_authentication);
    }

    /** Whether a user without a password may ask for a sign-in link by email (bool resource {@value #BOOL_AUTOMATIC_LOGIN}). */
    public static boolean isAutomaticLoginEnabled(Context context) {
        return getOptionalBoolean(context, BOOL_AUTOMATIC_LOGIN);
    }

    /** Whether users sign in with a user name instead of an email address (bool resource {@value #BOOL_LOGIN_WITH_USERNAME}). */
    public static boolean isUsingUserName(Activity activity) {
        return getOptionalBoolean(activity, BOOL_LOGIN_WITH_USERNAME);
    }

    private static boolean getOptionalBoolean(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, so an undefined resource reads as false
        // instead of throwing.
        int id = context.getResources().getIdentifier(name, "bool", context.getPackageName());
        return id != 0 && context.getResources().getBoolean(id);
    }

    /**
     * Starts the main screen after sign-in and set-up; a main screen already in the task is replaced by a new
     * one (the event may have changed).
     */
    public static void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainTabActivity.class);
        // Without FLAG_ACTIVITY_SINGLE_TOP, an existing standard-mode MainTabActivity is finished
        // and started again along with everything above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!(context instanceof Activity)) {
            // A context that is not an activity can only start an activity into a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- session

    /** Whether the user is the signed-in user of the selected event. */
    public static boolean isCurrentUser(User user, Context context) {
        // Matches on either id field. A null user is never the current user.
        return user != null && (isCurrentUser(user.getId(), context) || isCurrentUser(user.getUserId(), context));
    }

    /** Whether the user id is the signed-in user's. */
    public static boolean isCurrentUser(String userId, Context context) {
        String currentUserId = StateManager.getUserId(context);
        // A blank id never matches, even when the stored id is blank too.
        return StringUtils.isNotBlank(userId) && userId.equals(currentUserId);
    }

    /**
     * Whether the app is used as a guest: signed in to the event without an account on the sign-in server.
     * A guest may not connect social networks; the callers then leave the action out.
     */
    public static boolean checkAndHandleGuestMode(Context context) {
        // Also false when nobody is signed in, because then StateManager.getUser returns null.
        return StateManager.getUser(context) != null && StateManager.getGlobalUser(context) == null;
    }

    /** Signs out and starts the sign-in flow afresh, in a new task. */
    public static void logout(Activity activity) {
        WelreTorApplication.getInstance().setLoggedOut(false);
        Intent intent = OnboardingFlowActivity.createIntent(activity);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so Back cannot return to
        // signed-in screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Brings the cached event data up to date when the app comes back to the foreground: the event data dump, the
     * user's dump, the event's users and the exhibitor dump (each skipped while its throttle, ApiTimer, holds).
     */
    public static void fetchStartUpData() {
        DataDumpFetcher.fetchDump(null);
        UserDumpFetcher.fetchDump(null);
        UsersInAppFetcher.fetchDump();
        ExhibitorDataDumpFetcher.fetchDump();
    }

    /** Whether none of the app's activities is started any more (called from an activity's onStop). */
    public static boolean isApplicationBroughtToBackground() {
        WelreTorApplication application = WelreTorApplication.getInstance();
        // A null application counts as not being in the background.
        return application != null && !application.hasStartedActivity();
    }

    // ---- strings

    /**
     * The translation of a text from the event configuration (a tab title, "All", "Your Matches"...): the string
     * resource named like the text in lower case with '_' for other characters, or the text itself when there is none.
     */
    public static String getLocalizeString(Context context, String key) {
        if (StringUtils.isBlank(key)) {
            return key;
        }
        // "Your Matches" becomes your_matches and "All!" becomes all. Non-ASCII letters count as
        // other characters, so "Café" becomes caf.
        String name = key.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_");
        name = StringUtils.strip(name, "_");
        // Text made only of symbols, such as "***", yields no name and is returned unchanged.
        if (name.isEmpty()) {
            return key;
        }
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : key;
    }

    // ---- URLs and intents

    /**
     * The intent that shows a URL: web pages open in the app's web view, other schemes (mailto:, tel:,
     * market:...) go to whatever handles them.
     */
    public static Intent getIntentTypeForUrl(Context context, String url) {
        String validUrl = getValidUrl(url);
        Uri uri = Uri.parse(validUrl);
        String scheme = uri.getScheme();
        // A blank URL becomes "", which has no scheme and so opens the web view with an empty
        // address.
        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return WebsiteFragmentActivity.createIntent(context, validUrl);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    public static boolean canIntentBeHandled(Context context, Intent intent) {
        return context != null && intent != null
                && !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /** Opens the website in a browser, or in the app's web view when no browser is there. */
    public static void browseWebsite(Activity activity, String url) {
        String validUrl = getValidUrl(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(validUrl));
        if (!canIntentBeHandled(activity, intent)) {
            intent = WebsiteFragmentActivity.createIntent(activity, validUrl);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DDLog.e(TAG, "Cannot open " + validUrl, e);
        }
    }

    /** The URL with "http://" in front when it has no scheme. */
    public static String getValidUrl(String url) {
        if (StringUtils.isBlank(url)) {
            return "";
        }
        String trimmed = url.trim();
        if (!trimmed.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*")) {
            trimmed = "http://" + trimmed;
        }
        return trimmed;
    }

    public static String createFacebookProfileUrl(User user) {
        // A missing id gives the bare site address. The same holds for the two methods below.
        return "https://www.facebook.com/" + StringUtils.defaultString(user.getFacebookUserId());
    }

    public static String createLinkedInProfileUrl(User user) {
        return "https://www.linkedin.com/profile/view?id=" + StringUtils.defaultString(user.getLinkedInId());
    }

    public static String createTwitterProfileUrl(User user) {
        return "https://twitter.com/" + StringUtils.removeStart(StringUtils.defaultString(user.getTwitterUserName()), "@");
    }

    // ---- images and files

    /** The app's cache folder, on the external storage when there is one (so the media scanner can see it). */
    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable.
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * Writes the image read from the stream to a new file in the directory, and closes the stream.
     *
     * @return the file, or null when there was nothing to read or it could not be written
     */
    public static File storeBitmap(InputStream inputStream, String directory) {
        if (inputStream == null) {
            return null;
        }
        File dir = new File(directory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            DDLog.e(TAG, "Could not create the folder " + directory);
            closeQuietly(inputStream);
            return null;
        }
        // The bytes are copied unchanged, whatever their format. The name is the current
        // millisecond, so two writes in the same millisecond use the same file.
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
            return file;
        } catch (IOException e) {
            DDLog.e(TAG, "Could not store the image in " + file.getAbsolutePath(), e);
            // Removes the partly written file.
            file.delete();
            return null;
        } finally {
            // Both streams are closed however the copy ends.
            closeQuietly(out);
            closeQuietly(inputStream);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                DDLog.e(TAG, "Could not close a stream", e);
            }
        }
    }

    /**
     * The file path of an image as a Uri (without scheme): the path of a file: Uri, the media-store file of a
     * content: Uri. Null when a content: Uri has no file behind it.
     */
    public static Uri getRealPathFromURI(Context context, Uri contentUri) {
        if (contentUri == null) {
            return null;
        }
        String scheme = contentUri.getScheme();
        if (scheme == null) {
            // A Uri without a scheme is taken to be a path already.
            return contentUri;
        }
        if ("file".equalsIgnoreCase(scheme)) {
            return Uri.parse(contentUri.getPath());
        }
        Cursor cursor = null;
        try {
            // Only providers that expose the DATA column give a path; any other provider leads to
            // null.
            cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column >= 0) {
                    String path = cursor.getString(column);
                    if (StringUtils.isNotBlank(path)) {
                        return Uri.parse(path);
                    }
                }
            }
        } catch (RuntimeException e) {
            DDLog.e(TAG, "Could not find the file of " + contentUri, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /** The URL of the image at full scale: the URL without the parameters that ask for a scaled-down copy. */
    public static String formatFullScaleImageSizeUrl(String url, Context context) {
        if (StringUtils.isBlank(url) || !url.contains("?")) {
            return url;
        }
        Uri uri = Uri.parse(url);
        // getQueryParameterNames throws on opaque URIs such as mailto:, so those are returned
        // unchanged.
        if (uri.isOpaque() || uri.getQueryParameterNames().isEmpty()) {
            return url;
        }
        // Rebuilding re-encodes the query and puts repeated parameters together. The original
        // string is therefore kept unless a parameter was actually removed; for example,
        // img.jpg?w=200&t=x gives img.jpg?t=x.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        boolean changed = false;
        for (String name : uri.getQueryParameterNames()) {
            if (isImageSizeParameter(name)) {
                changed = true;
                continue;
            }
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, value);
            }
        }
        return changed ? builder.build().toString() : url;
    }

    private static boolean isImageSizeParameter(String name) {
        for (String sizeParameter : IMAGE_SIZE_PARAMETERS) {
            // Case-insensitive, so "W" and "Width" are removed too.
            if (sizeParameter.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the URL is the servers' placeholder image for a user without a photo. */
    public static boolean isUrlNoFaceImage(String url) {
        // A case-insensitive match anywhere in the URL, path and query included.
        return url != null && url.toLowerCase(Locale.US).contains(NO_FACE_IMAGE);
    }

    /** The size of the bitmap's pixels in bytes. */
    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            return 0;
        }
        // getAllocationByteCount (API 19+) counts the whole allocation, which can be larger than
        // the current size when a bitmap is reused.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return bitmap.getAllocationByteCount();
        }
        return bitmap.getByteCount();
    }

    public static void tintDrawable(Drawable drawable, int color) {
        UIUtils.tintDrawable(drawable, color);
    }

    /** The initials of a name: the first letters of its first and last words, in upper case. */
    public static String parseInitials(String name) {
        if (StringUtils.isBlank(name)) {
            return "";
        }
        String[] words = name.trim().split("\\s+");
        StringBuilder initials = new StringBuilder();
        // codePointAt keeps characters outside the Basic Multilingual Plane whole. "ada  lovelace
        // king" gives "AK", and "Cher" gives "C". Trimming before the split ensures there are no
        // empty words.
        initials.appendCodePoint(Character.toUpperCase(words[0].codePointAt(0)));
        if (words.length > 1) {
            String last = words[words.length - 1];
            initials.appendCodePoint(Character.toUpperCase(last.codePointAt(0)));
        }
        return initials.toString();
    }
}
