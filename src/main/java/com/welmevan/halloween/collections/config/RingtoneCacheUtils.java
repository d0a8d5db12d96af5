/*
 * Static utility holder. The ringtone lists are parsed from AppPrefs string sets on first use and
 * then kept in static fields until clearCaches drops them. Ringtone files are written into the
 * public media folders through a temporary file, and counters are loaded lazily and written back
 * on each change. initServerConfig writes the URL settings of ApiConfig, and getAppConfig and
 * getToken supply the query suffixes its templates end with. The list getters are synchronized on
 * the class, so each list is loaded only once even when several threads ask for it.
 */
package com.welmevan.halloween.collections.config;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.util.Patterns;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.api.HttpLoader;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.CommonInfo;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;
import com.welmevan.halloween.collections.types.FileType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Process-wide state and helpers: the ringtone lists kept in prefs (default online, downloaded,
 * favourites), counters, date formats, typefaces, logging and server-config helpers.
 */
public final class RingtoneCacheUtils {

    private static final String TAG = "RingtoneApp";
    /** The app's own package; checkPackageName refuses to work under any other. */
    private static final String APP_PACKAGE = "com.welmevan.halloween.collections";
    private static final String NOTIFY_CHANNEL_ID = "superfunnycollection_notify_channel_v2";
    private static final String PREFS_DEFAULT_ONLINE = "DEFAULT_ONLINE_CACHE_DATA";
    private static final String PREFS_DOWNLOADED = "cached_data_down";
    private static final String PREFS_FAVORITES = "cached_data_favorite";
    private static final String PREFS_COLLECTIONS = "collection_cache_data";
    private static final String PREFS_RINGTONE_COUNTER = "ringtone_counter";

    public static final int MAX_PAGE_SIZE = 100;
    public static final int pageSize = 20;
    public static final String sortTopNew = "#newringtone";
    public static final String sortTopDown = "#topdown";
    public static final String sortDownWorldwide = "#downworldwide";

    public static final SimpleDateFormat dateCodeFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    public static final SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEE, d MMM", Locale.getDefault());
    public static final SimpleDateFormat hourMinuteFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public static String appKey = APP_PACKAGE;
    /** Monitoring endpoint used while no endpoint_key pref is stored. */
    public static String monitorEndpoint = "";
    public static CommonInfo commonInfo;
    public static boolean debugMode = false;
    public static boolean forceUpdate = false;
    /** Set once the update dialog has been shown. */
    public static boolean updateDialogShown = false;
    /** Device minus server clock in ms; 1 = measured and close enough, 0 = not measured yet. */
    public static long serverClockOffset = 0;
    /** Number of promoted apps not yet opened (the more-apps badge). */
    public static int moreAppsBadgeCount = 0;
    /** Update-prompt threshold from the config's latestVersion. */
    public static int requestCount = 0;

    /**
     * null means not loaded yet: the getters fill these from prefs on first use, and clearCaches
     * sets them back to null.
     */
    public static List<Ringtone> defaultOnlineRingtones;
    public static List<Ringtone> downloadedRingtones;
    private static List<Ringtone> favoriteRingtones;
    private static List<Ringtone> cachedRingtones;

    /**
     * Stays null until first read from prefs; the boxed type keeps "not loaded yet" apart from a
     * stored 0.
     */
    private static Integer ringtoneCounter;
    /**
     * Held only in memory, so it starts at 0 in each process.
     */
    private static int sessionCounter = 0;
    private static Typeface regularTypeface;
    private static Typeface semiboldTypeface;

    private RingtoneCacheUtils() {
    }

    /**
     * Points every server URL and ApiConfig template at the backend named by the backend_base_url
     * string. The argument is unused (the only caller passes null).
     */
    public static void initServerConfig(Object unused) {
        // Every URL below is this base plus a suffix added without a separator, so the base must
        // end with "/".
        String base = MainApplication.getInstance().getString(R.string.backend_base_url);
        String storageA = base + "ringstorage/";
        String storageB = base + "mirror/ringstorage/";
        // Start-up config chain (MainApplication); "?lang=" is appended to countryUrl.
        ApiConfig.countryUrl = base + "rest/country";
        ApiConfig.overrideConfigUrl = base + "config/override.json";
        ApiConfig.storageConfigUrl = base + "configstorage/config.json";
        ApiConfig.defaultDataUrl = base + "configstorage/defaultdata.json";
        // The default, current and fallback REST roots all start at the same address.
        ApiConfig.defaultServer = base + "rest/";
        ApiConfig.serverUrl = base + "rest/";
        ApiConfig.restFallbackUrl = base + "rest/";
        // Audio storage hosts and their fallback flip.
        ApiConfig.storageUrlA = storageA;
        ApiConfig.storageUrlB = storageB;
        // Every current or active storage pointer starts at A; B is set only as the second origin
        // and the mirror URL.
        ApiConfig.currentStorageUrl = storageA;
        ApiConfig.primaryOrigin = storageA;
        ApiConfig.secondaryOrigin = storageB;
        ApiConfig.activeOrigin = storageA;
        ApiConfig.BASE_URL = storageA;
        ApiConfig.storageCandidate = storageA;
        ApiConfig.storageUrl = storageA;
        monitorEndpoint = base + "rest/monitor";
        // Templates, relative to the domain (serverClt/serverNtf for client/notify), except
        // clientInfoTemplate which is a whole URL. The last %s is getAppConfig(..).
        ApiConfig.featuredPath = "featured?lang=%s&mobileid=%s%s";
        ApiConfig.trendingPath = "trending?lang=%s&mobileid=%s%s";
        ApiConfig.moreAppsPath = "moreapps?lang=%s&mobileid=%s%s";
        ApiConfig.keywordsPath = "keywords?lang=%s&mobileid=%s%s";
        // listTemplate takes seven values: a path value, key, language, offset, size, mobile id,
        // then the getAppConfig suffix.
        ApiConfig.listTemplate = "list/%s?key=%s&lang=%s&offset=%s&size=%s&mobileid=%s%s";
        ApiConfig.pagedTemplate = "collection/%s?lang=%s&offset=%s&size=%s&mobileid=%s%s";
        ApiConfig.searchTemplate = "search?%s=%s&lang=%s&mobileid=%s%s";
        ApiConfig.clientTemplate = "collections?refresh=%s&lang=%s&mobileid=%s%s";
        ApiConfig.notifyTemplate = "notify?lang=%s&first=%s&last=%s&type=%s&done=%s&mobileid=%s%s";
        ApiConfig.lookupTemplate = "ringtone/%s?lang=%s&mobileid=%s%s";
        ApiConfig.detailTemplate = "view?id=%s&lang=%s&mobileid=%s%s";
        ApiConfig.downloadTemplate = "count?id=%s&type=%s&lang=%s&mobileid=%s%s";
        ApiConfig.encodedTemplate = "request?type=%s&name=%s&singer=%s&email=%s&lang=%s&mobileid=%s%s";
        ApiConfig.feedbackTemplate = "feedback?text=%s&lang=%s&mobileid=%s%s";
        ApiConfig.appClickTemplate = "moreappclick?id=%s&lang=%s&mobileid=%s%s";
        // Unlike the others, this template already contains the base and takes only two values:
        // language and the suffix.
        ApiConfig.clientInfoTemplate = base + "rest/clientinfo?lang=%s%s";
    }

    // ---- ringtone lists kept in prefs

    /**
     * Parses every JSON element of the pref string set and orders the ringtones by their index
     * field (elements without one go last). An unreadable element is logged and skipped.
     */
    private static List<Ringtone> readRingtoneSet(String key) {
        Gson gson = new Gson();
        final List<JsonObject> items = new ArrayList<>();
        // A missing pref gives an empty set and so an empty list, never null.
        for (String raw : AppPrefs.getInstance().getStringSetOrEmpty(key)) {
            try {
                items.add(gson.fromJson(raw, JsonObject.class));
            } catch (Exception e) {
                logError(e, "readRingtoneSet", key);
            }
        }
        // Collections.sort is stable, so elements with equal or missing index keep the set's
        // iteration order.
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(indexOf(a), indexOf(b));
            }
        });
        List<Ringtone> ringtones = new ArrayList<>();
        for (JsonObject item : items) {
            Ringtone ringtone = gson.fromJson(item, Ringtone.class);
            // Duplicates by Ringtone equality are dropped, and the one with the lowest index is
            // kept.
            if (!ringtones.contains(ringtone)) {
                ringtones.add(ringtone);
            }
        }
        return ringtones;
    }

    private static int indexOf(JsonObject item) {
        // A missing or JSON-null index sorts as Integer.MAX_VALUE; e.g. the indexes 2, none, 1
        // come out as 1, 2, none.
        return item.has("index") && !item.get("index").isJsonNull() ? item.get("index").getAsInt() : Integer.MAX_VALUE;
    }

    /** The server's default list for the country (pref set DEFAULT_ONLINE_CACHE_DATA); empty when none is stored. */
    public static synchronized List<Ringtone> getDefaultOnlineRingtones() {
        // Loaded once. Later calls return the same list object, so a change made by one caller is
        // seen by all until clearCaches.
        if (defaultOnlineRingtones == null) {
            defaultOnlineRingtones = readRingtoneSet(PREFS_DEFAULT_ONLINE);
        }
        return defaultOnlineRingtones;
    }

    /** The downloaded ringtones (pref set cached_data_down), oldest download first. */
    public static synchronized List<Ringtone> getDownloadedRingtones() {
        if (downloadedRingtones == null) {
            downloadedRingtones = readRingtoneSet(PREFS_DOWNLOADED);
        }
        return downloadedRingtones;
    }

    /** The favourites in their saved order; callers may change the returned list and save it back. */
    public static synchronized List<Ringtone> getFavoriteRingtones(Context context) {
        if (favoriteRingtones == null) {
            favoriteRingtones = readRingtoneSet(PREFS_FAVORITES);
        }
        return favoriteRingtones;
    }

    /** Stores the favourites; each element keeps its list position as index. */
    public static synchronized void saveFavorites(Context context, List<Ringtone> favorites) {
        Gson gson = new Gson();
        Set<String> raw = new HashSet<>();
        for (int i = 0; i < favorites.size(); i++) {
            // Each element is copied by parsing its toString output as Ringtone JSON, so setting
            // the index leaves the caller's objects unchanged.
            Ringtone copy = gson.fromJson(favorites.get(i).toString(), Ringtone.class);
            // Indexes start at 1; readRingtoneSet sorts by them, so the saved order comes back on
            // the next read.
            copy.setIndex(i + 1);
            raw.add(copy.toString());
        }
        AppPrefs.getInstance().putStringSet(PREFS_FAVORITES, raw);
        // The in-memory cache becomes the caller's list itself, whose elements do not carry the
        // new indexes.
        favoriteRingtones = favorites;
    }

    /** Keeps the last home list in memory; loadInfoRingtones prefers it over the bundled list. */
    public static void cacheRingtones(List<Ringtone> ringtones) {
        // A copy, so later changes to the caller's list do not reach the cache; null clears the
        // cache.
        cachedRingtones = ringtones == null ? null : new ArrayList<>(ringtones);
    }

    /** The ringtones known without the network: the last home list, else the bundled top-new list. */
    public static List<Ringtone> loadInfoRingtones(Context context) {
        List<Ringtone> cached = cachedRingtones;
        if (cached != null && !cached.isEmpty()) {
            // A new copy on every call, so callers may change the result freely.
            return new ArrayList<>(cached);
        }
        return DefaultDataLoader.readTopNew(context);
    }

    /** Marks the ringtones that were downloaded as local files (offline, with the saved path). */
    public static void syncDownloadedFiles(List<Ringtone> ringtones) {
        if (ringtones == null) {
            return;
        }
        List<Ringtone> downloaded = getDownloadedRingtones();
        for (Ringtone ringtone : ringtones) {
            // indexOf uses Ringtone equality, so a list item matches its downloaded record even
            // when the two are different objects.
            int i = downloaded.indexOf(ringtone);
            if (i >= 0) {
                String path = downloaded.get(i).getFile();
                // A record whose file is gone is ignored, and that ringtone stays as it was.
                if (path != null && !path.isEmpty() && new File(path).exists()) {
                    // The caller's ringtone objects are changed in place.
                    ringtone.online(false).setFile(path);
                }
            }
        }
    }

    /** The collections saved in pref collection_cache_data (a JSON list); empty when none. */
    public static List<Collection> getCollectionCache() {
        String json = AppPrefs.getInstance().getStringOrEmpty(PREFS_COLLECTIONS);
        try {
            // Blank text, unparsable JSON and a JSON null all end in a new empty list.
            if (!isBlank(json)) {
                List<Collection> collections = new Gson().fromJson(json, new TypeToken<List<Collection>>() {
                }.getType());
                if (collections != null) {
                    return collections;
                }
            }
        } catch (Exception e) {
            logError(e, "getCollectionCache");
        }
        return new ArrayList<>();
    }

    public static synchronized void clearCaches() {
        defaultOnlineRingtones = null;
        downloadedRingtones = null;
        favoriteRingtones = null;
        cachedRingtones = null;
    }

    // ---- ringtone files

    /**
     * Returns the file of the ringtone in the shared folder for the type, downloading it when the
     * ringtone is online or copying its local file. null when the folder cannot be created.
     */
    public static File getRingtoneCacheFile(Context context, Ringtone ringtone, FileType type) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folderFor(type));
        // Creating the folder is tried once, and a failure returns null instead of throwing.
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Example: the name "Boo! Scream" with id 42 gives "Boo Scream_42.mp3"; a name with no
        // letters, digits, spaces, underscores or hyphens gives "42.mp3".
        String name = ringtone.getName() == null ? "" : ringtone.getName().replaceAll("[^\\p{L}\\p{N} _-]", "").trim();
        File file = new File(dir, (name.isEmpty() ? "" : name + "_") + ringtone.getId() + ".mp3");
        if (!ringtone.isOnline()) {
            File source = new File(ringtone.getFile());
            // Comparing canonical paths keeps a file from being copied onto itself when it already
            // lives in the target folder.
            if (!source.getCanonicalPath().equals(file.getCanonicalPath())) {
                copy(new FileInputStream(source), file);
            }
            return file;
        }
        // An existing non-empty file counts as already downloaded, so the network is not used.
        if (file.exists() && file.length() > 0) {
            return file;
        }
        // The ringtone's URL goes through the request builder before the download.
        String url = ApiConfig.getInstance().getRequestBuilder().buildRequest(ringtone.getUrl()).getUrl();
        InputStream in = HttpLoader.openDownloadStream(url);
        if (in == null) {
            throw new IOException("Download failed: " + url);
        }
        copy(in, file);
        return file;
    }

    private static String folderFor(FileType type) {
        switch (type) {
            case NOTIFICATION:
                return Environment.DIRECTORY_NOTIFICATIONS;
            case ALARM:
                return Environment.DIRECTORY_ALARMS;
            case DOWNLOAD:
                return Environment.DIRECTORY_MUSIC;
            default:
                return Environment.DIRECTORY_RINGTONES;
        }
    }

    /** Writes the stream to a temporary file first, so a broken transfer never leaves a partial target. */
    private static void copy(InputStream in, File target) throws IOException {
        // The temp file sits next to the target, e.g. x.mp3.tmp, so the rename stays within one
        // folder.
        File temp = new File(target.getPath() + ".tmp");
        try {
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            // Both streams are closed even when reading or writing throws; the input stream is
            // closed last.
            in.close();
        }
        // A failed rename deletes the temp file and then throws.
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new IOException("Cannot write " + target);
        }
    }

    public static String readStream(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are decoded as UTF-8 only after the whole stream has been read, so a
            // multi-byte character split across two buffers still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // The stream is closed here on every path, so callers cannot reuse it.
            inputStream.close();
        }
    }

    // ---- counters

    /** Ringtones set today; MainActivity resets it on a new date. */
    public static synchronized int getRingtoneCounter() {
        if (ringtoneCounter == null) {
            ringtoneCounter = AppPrefs.getInstance().getInt(PREFS_RINGTONE_COUNTER, 0);
        }
        return ringtoneCounter;
    }

    public static synchronized void incrementRingtoneCounter() {
        // Each increment is written to prefs at once, so the count survives a restart.
        ringtoneCounter = getRingtoneCounter() + 1;
        saveRingtoneCounter();
    }

    public static synchronized void saveRingtoneCounter() {
        // getRingtoneCounter loads the value first when needed, so this never writes a null.
        AppPrefs.getInstance().put(PREFS_RINGTONE_COUNTER, getRingtoneCounter());
    }

    public static synchronized void resetRingtoneCounter() {
        ringtoneCounter = 0;
        saveRingtoneCounter();
    }

    /** Previews played since the detail screen was last shown. */
    public static int getSessionCounter() {
        return sessionCounter;
    }

    public static void incrementSessionCounter() {
        sessionCounter++;
    }

    public static void resetSessionCounter() {
        sessionCounter = 0;
    }

    public static void unlockRingtone(Context context, Ringtone ringtone) {
        AppPrefs prefs = AppPrefs.getInstance();
        Set<String> unlocked = prefs.getStringSetOrEmpty("unlocked_ringtones");
        // Ids are kept in a set, so unlocking the same ringtone twice leaves one entry.
        unlocked.add(ringtone.getId());
        prefs.putStringSet("unlocked_ringtones", unlocked);
    }

    public static void disableTutorial() {
        AppPrefs.getInstance().put("show_tutorial", false);
    }

    // ---- typefaces (the system's sans-serif faces)

    public static synchronized Typeface getRegularTypeface(Context context) {
        if (regularTypeface == null) {
            // Created on first use and then reused; the context is not read.
            regularTypeface = Typeface.create("sans-serif", Typeface.NORMAL);
        }
        return regularTypeface;
    }

    public static synchronized Typeface getSemiboldTypeface(Context context) {
        if (semiboldTypeface == null) {
            semiboldTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        }
        return semiboldTypeface;
    }

    // ---- system

    public static void createNotificationChannel(Context context) {
        // Notification channels exist only from Android O on; below it this does nothing. The
        // channel is named after the app's label and uses default importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            NotificationChannel channel = new NotificationChannel(NOTIFY_CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Services are matched by fully qualified class name, returning true at the first match.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** True only when running under the app's own package. */
    public static boolean checkPackageName(Context context) {
        return context != null && APP_PACKAGE.equals(context.getPackageName());
    }

    // ---- server configuration

    /** Query suffix ending every API URL: the app's version and package. */
    public static String getAppConfig(Context context) {
        String packageName = context != null ? context.getPackageName() : APP_PACKAGE;
        // Example: version 12 gives "&appver=12&pkg=" followed by the running package; a null
        // context falls back to the constant package.
        return "&appver=" + MainApplication.appVersion + "&pkg=" + packageName;
    }

    /** "&token=<server time in s>" once the server clock has been seen (serverClockOffset != 0), else "". */
    public static String getToken() {
        // 0 means no server time has been seen yet, so no token is added.
        if (serverClockOffset == 0) {
            return "";
        }
        // Example: offset 5000 ms at device time 1000005000 ms gives token 1000000. An offset of 1
        // counts as 0, so the token is then just the device time in seconds.
        long offset = serverClockOffset == 1 ? 0 : serverClockOffset;
        return "&token=" + (System.currentTimeMillis() - offset) / 1000;
    }

    /** Remote Config key for the app, e.g. "configs" gives "configs_com_example_app". */
    public static String appendPackageSuffix(Context context, String key) {
        return key + "_" + context.getPackageName().replace('.', '_');
    }

    /**
     * The URLs listed for the country in a spec like "US:http://a,http://b;OT:http://c", else those
     * listed for OT; empty when neither is listed.
     */
    public static List<String> parseCountryList(String country, String spec) {
        List<String> fallback = new ArrayList<>();
        if (spec == null) {
            return fallback;
        }
        for (String entry : spec.split(";")) {
            // indexOf finds the first colon, which separates the code from the list even though
            // each URL has colons of its own.
            int colon = entry.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String code = entry.substring(0, colon).trim();
            List<String> urls = new ArrayList<>();
            for (String url : entry.substring(colon + 1).split(",")) {
                // Blank parts between commas are skipped, e.g. "a,,b" gives a and b.
                if (!url.trim().isEmpty()) {
                    urls.add(url.trim());
                }
            }
            if (code.equalsIgnoreCase(country)) {
                return urls;
            } else if (code.equalsIgnoreCase("OT")) {
                fallback = urls;
            }
        }
        return fallback;
    }

    /**
     * Called once a config with a delay config has been saved (pref delay_config_key, written by
     * SettingsSaver). Nothing else in the app reads that value, so it is only logged.
     */
    public static void updateDelayConfig() {
        logMessages("delayConfig", AppPrefs.getInstance().getStringOrEmpty("delay_config_key"));
    }

    /** Picks the fastest storage and server hosts on a background thread. */
    public static void startBackgroundTask() {
        // Returns at once, and the check runs on a new thread of its own.
        new Thread(new ServerUrlChecker()).start();
    }

    /** Fetches Firebase Remote Config; RemoteConfigListener applies it when the fetch succeeds. */
    public static void fetchRemoteConfig(Activity activity) {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            // The listener is tied to the activity, so the result is not delivered once that
            // activity has stopped.
            remoteConfig.fetch().addOnCompleteListener(activity, new RemoteConfigListener(remoteConfig, activity));
        } catch (Exception e) {
            logError(e, "fetchRemoteConfig");
        }
    }

    // ---- text and logging

    public static boolean isBlank(String text) {
        return DataRepository.isBlank(text);
    }

    public static boolean isValidEmail(String email) {
        // Surrounding spaces are ignored, and null is never valid.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    private static String join(String... messages) {
        StringBuilder text = new StringBuilder();
        for (String message : messages) {
            // Messages are joined with single spaces, e.g. ("load", "ad") gives "load ad"; no
            // messages give an empty string.
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(message);
        }
        return text.toString();
    }

    public static void logError(Throwable error, String... messages) {
        // Logged at error level together with the throwable's stack trace.
        Log.e(TAG, join(messages), error);
    }

    public static void logException(String message, Exception error) {
        Log.e(TAG, message, error);
    }

    public static void logMessages(String... messages) {
        Log.d(TAG, join(messages));
    }

    public static void logValues(String... values) {
        Log.v(TAG, join(values));
    }
}
