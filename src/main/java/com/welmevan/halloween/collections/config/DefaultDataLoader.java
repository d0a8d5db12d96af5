/*
 * Extracts a bundled zip of country-keyed data files into the cache's files directory and reads
 * them back as ringtone lists, statistic strings and notifications. ensureDataExtracted unzips
 * R.raw.data when topnew.d is missing; each reader then loads a whole file as lines through
 * readDataFile. Ringtone and statistic files hold lines that start with a country code and a
 * colon, with OT as the fallback. Notification files hold one JSON object per line, matched by a
 * quoted key, and the lookup falls back from the country to its region group in regionMap and then
 * to OT. A file that cannot be read counts as empty.
 */
package com.welmevan.halloween.collections.config;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.R;
import com.welmevan.halloween.collections.model.Notify;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DefaultDataLoader {

    private static String logTag = "DefaultDataManager";
    private static int bufferSize = 2048;

    /**
     * Maps a group code to a comma-wrapped list of member country codes.
     */
    private static Map<String, String> regionMap = new HashMap<>();

    static {
        regionMap.put("TW", ",CN,HK,");
        regionMap.put("TP", ",BR,AO,");
        regionMap.put("ES", ",AR,CO,CR,MX,PA,UY,EC,");
        regionMap.put("NL", ",BE,");
    }

    public static List<String> getStatistics() {
        return readStatistics(null);
    }

    /**
     * A null context falls back to the application context. Android O and later read with
     * Files.readAllLines in the default charset, older versions through readLines; any exception,
     * such as a missing file, is logged and gives an empty list.
     */
    private static List<String> readDataFile(Context context, String fileName) {
        try {
            if (context == null) {
                context = MainApplication.getInstance().getApplicationContext();
            }

            File globalFilesDir = ensureDirectories(context.getCacheDir(), "files");
            File dataFile = new File(globalFilesDir, fileName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return Files.readAllLines(dataFile.toPath(), Charset.defaultCharset());
            } else {
                return readLines(new FileInputStream(dataFile));
            }

        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, logTag, "loadDefaultData Error: " + fileName);
        }
        return new ArrayList<>();
    }

    /**
     * A null stream gives an empty list. The stream is closed in finally, and an IO error partway
     * through returns the lines read so far.
     */
    public static List<String> readLines(InputStream inputStream) {
        if (inputStream == null) {
            return new ArrayList<>();
        }

        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

        List<String> lines = new ArrayList<>();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }

        } catch (IOException e) {
            RingtoneCacheUtils.logError(e);

        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                RingtoneCacheUtils.logError(e);
            }
        }

        return lines;
    }

    /**
     * Entries are separated by ';' and fields by '|'; only an entry with exactly three fields
     * becomes a Ringtone. E.g. "a|b|c;d|e" gives one Ringtone from a, b and c, and the two-field
     * entry is dropped.
     */
    private static List<Ringtone> parseRingtones(String content) {
        List<Ringtone> ringtones = new ArrayList<>();
        String[] parts = content.split(";");

        for (String p : parts) {
            String[] pieces = p.replace("|", ";").split(";");
            if (pieces.length == 3) {
                Ringtone ringtone = Ringtone.newRingtone(pieces[0], pieces[1], pieces[2]);
                ringtones.add(ringtone);
            }
        }
        return ringtones;
    }

    /**
     * Removes each occurrence of prefix plus ':', splits on commas and trims each piece. E.g.
     * ("US: a, b", "US") gives [a, b]; an empty text gives a list holding one empty string.
     */
    public static List<String> parseList(String text, String prefix) {
        List<String> list = new ArrayList<>();
        String[] pieces = text.replace(prefix + ":", "").split(",");
        for (String piece : pieces) {
            list.add(piece.trim());
        }
        return list;
    }

    /**
     * Keeps each line that contains the key in double quotes and parses the whole line as one
     * Notify with Gson, in file order.
     */
    private static List<Notify> parseNotifies(String key, List<String> lines) {
        List<Notify> cNotifies = new ArrayList<>();

        for (String line : lines) {
            if (line.contains("\"" + key + "\"")) {
                Gson gson = new Gson();
                Notify notify = gson.fromJson(line, Notify.getGsonType());
                cNotifies.add(notify);
            }
        }
        return cNotifies;
    }

    private static File ensureDirectories(File base, String child) {
        File dir = new File(base, child);
        // The mkdirs result is ignored; an existing directory is fine.
        dir.mkdirs();
        return dir;
    }

    public static void ensureDataExtracted(Context context) {
        File globalFilesDir = ensureDirectories(context.getCacheDir(), "files");

        // Only topnew.d is checked as the sign that extraction has happened.
        File data = new File(globalFilesDir, "topnew.d");
        if (!data.exists()) {
            unzipDataFile(context);
        }
    }

    /**
     * Looks up the country, then its region group, then OT, and returns the first match at the
     * first level that has one, or null when none matches.
     */
    public static Notify getCollectionNotify(Context context) {
        String country = AppPrefs.getInstance().getCountry().toUpperCase();
        String group = findRegionGroup(country);

        List<String> lines = readDataFile(context, "collection.d");

        List<Notify> cNotifies = parseNotifies(country, lines);

        // The group pass is skipped when the country has no group, since it would repeat the same
        // search.
        if (cNotifies.isEmpty() && !group.equals(country)) {
            cNotifies = parseNotifies(group, lines);
        }

        if (cNotifies.isEmpty()) {
            cNotifies = parseNotifies("OT", lines);
        }

        if (!cNotifies.isEmpty()) {
            return cNotifies.get(0);
        } else {
            return null;
        }
    }

    /**
     * Uses a plain contains of the country code on each value, so BE yields NL; a code found in no
     * value stays its own group.
     */
    private static String findRegionGroup(String country) {
        String group = country;
        for (Map.Entry<String, String> entry : regionMap.entrySet()) {
            String value = entry.getValue().toString();
            if (value.contains(country)) {
                group = entry.getKey().toString();
                break;
            }
        }
        return group;
    }

    public static List<Ringtone> getTopDown() {
        return readTopDown(null);
    }

    /**
     * Scans all lines: an OT line is kept as the fallback, and the first line starting with the
     * country code is returned at once. The last OT line seen before that point wins; with no
     * match and no OT line the result is empty.
     */
    private static List<Ringtone> readRingtones(Context context, String fileName) {
        String country = AppPrefs.getInstance().getCountry().toUpperCase();

        List<String> lines = readDataFile(context, fileName);

        List<Ringtone> filter = new ArrayList<>();

        for (String line : lines) {
            if (line.startsWith("OT:")) {
                filter = parseRingtones(line.replace("OT:", ""));
            }

            if (line.startsWith(country)) {
                return parseRingtones(line.replace(country + ":", ""));
            }
        }
        return filter;
    }

    public static List<Ringtone> getTopNew() {
        return readTopNew(null);
    }

    /**
     * Uses the same country and OT selection as readRingtones but returns parseList; with neither
     * line found it parses an empty string and returns one empty element.
     */
    public static List<String> readStatistics(Context context) {
        String country = AppPrefs.getInstance().getCountry().toUpperCase();

        String statistic = "";
        List<String> lines = readDataFile(context, "statistic.d");

        for (String line : lines) {
            if (line.startsWith("OT:")) {
                statistic = line.replace("OT:", "");
            }

            if (line.startsWith(country)) {
                return parseList(line, country);
            }
        }

        return parseList(statistic, "OT");
    }

    /**
     * Uses the same three-step lookup as getCollectionNotify, but returns all matches from the
     * first level that has any.
     */
    public static List<Notify> getNotifications(Context ctx) {
        String country = AppPrefs.getInstance().getCountry().toUpperCase();
        String group = findRegionGroup(country);

        List<String> lines = readDataFile(ctx, "notification.d");

        List<Notify> cNotifies = parseNotifies(country, lines);

        if (cNotifies.isEmpty() && !group.equals(country)) {
            cNotifies = parseNotifies(group, lines);
        }

        if (cNotifies.isEmpty()) {
            cNotifies = parseNotifies("OT", lines);
        }

        return cNotifies;
    }

    public static List<Ringtone> readTopDown(Context context) {
        return readRingtones(context, "topdown.d");
    }

    public static List<Ringtone> readTopNew(Context context) {
        return readRingtones(context, "topnew.d");
    }

    /**
     * Writes each entry of R.raw.data under the files directory, overwriting files that exist. An
     * entry whose canonical path leaves that directory raises a SecurityException, which the catch
     * logs, so extraction stops at that entry.
     */
    public static void unzipDataFile(Context context) {
        InputStream inputStream = null;

        try {
            File globalFilesDir = ensureDirectories(context.getCacheDir(), "files");

            String filename;

            inputStream = context.getResources().openRawResource(R.raw.data);
            String outputDirectory = globalFilesDir.getCanonicalPath();
            ZipInputStream zipInput = new ZipInputStream(inputStream);

            ZipEntry zipEntry;
            int size;
            byte[] buffer = new byte[bufferSize];

            while ((zipEntry = zipInput.getNextEntry()) != null) {
                filename = zipEntry.getName();

                File file = new File(outputDirectory, filename);
                String canonicalPath = file.getCanonicalPath();

                if (!canonicalPath.startsWith(outputDirectory)) {
                    throw new SecurityException("FileZip Invalid");
                }

                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                BufferedOutputStream bufferOutputStream = new BufferedOutputStream(fileOutputStream);

                // Copies in chunks of bufferSize (2048) bytes until the entry ends.
                while ((size = zipInput.read(buffer, 0, bufferSize)) != -1) {
                    bufferOutputStream.write(buffer, 0, size);
                }

                zipInput.closeEntry();
                bufferOutputStream.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            }
            zipInput.close();

        } catch (Exception e) {
            // On failure only the raw input stream is closed here; files written before the
            // failure are kept.
            RingtoneCacheUtils.logError(e, logTag, "unzipDataFile Error");
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e1) {
                    RingtoneCacheUtils.logError(e1, logTag, "unzipDataFile Error");
                }
            }
        }
    }

}
