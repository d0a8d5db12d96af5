/*
 * Static gateway from ApiRequest URLs to the app's model lists. Text comes from HttpLoader through
 * readText (cached read) or fetchRaw (loadWithRetry). Each retries once after a logged failure and
 * returns the empty string if both attempts fail. Gson then parses the text through the ObjectJson
 * wrapper's data list. Keyword, featured, trending, collection and more-apps lists are kept in
 * static fields and fetched only while empty. When a first-page or cached result is empty and
 * AppPrefs reports full data, bundled lists from DefaultDataLoader are used instead.
 */
package com.welmevan.halloween.collections.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.config.DefaultDataLoader;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.App;
import com.welmevan.halloween.collections.model.Collection;
import com.welmevan.halloween.collections.model.Notify;
import com.welmevan.halloween.collections.model.ObjectJson;
import com.welmevan.halloween.collections.model.OriginStorage;
import com.welmevan.halloween.collections.model.Ringtone;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataRepository {
    private static final String className = "com.welmevan.halloween.collections.h.b";
    private static List<String> keywords = new ArrayList<>();
    /**
     * Null until the first fetch. The featured and trending getters treat null and empty alike, so
     * an empty server reply is fetched again on the next call.
     */
    private static List<Ringtone> featuredRingtones = null;
    private static List<Ringtone> trendingRingtones = null;
    private static List<Collection> collectionList = null;
    private static List<App> moreApps = null;

    /**
     * Uses loadCached when cache is true and loadDefault otherwise. Any exception is logged and
     * loadDefault is tried once more, so a failed cached read falls back to a plain load. If that
     * also throws, the empty string is returned, and each caller here treats it as no data.
     */
    public static String readText(ApiRequest key, boolean cache) {
        try {
            if (cache) {
                return HttpLoader.loadCached(key.getUrl());
            }
            return HttpLoader.loadDefault(key.getUrl());
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, className, "Exception");
            try {
                return HttpLoader.loadDefault(key.getUrl());
            } catch (Exception ex) {
                RingtoneCacheUtils.logError(ex, className, "Exception");
            }
        }
        return "";
    }

    /**
     * Only page 1 gets the bundled fallback, so later pages end with an empty list. The bundled
     * entries pass through a HashSet, which drops entries that are equal under Ringtone.equals and
     * leaves their order unspecified. addAll works because parseRingtones returns a new mutable
     * ArrayList.
     */
    synchronized public static List<Ringtone> getNewRingtones(int page) {
        List<Ringtone> ringtones = getRingtonesByType("newworldwide", page);
        if (page == 1 && needsFallback(ringtones)) {
            ringtones.addAll(new HashSet<>(DefaultDataLoader.readTopNew(MainApplication.getInstance().getApplicationContext())));
        }
        return ringtones;
    }

    /**
     * For each parsed ringtone, adds the value returned by online(true). A failed fetch, bad JSON
     * or a missing data list is logged, and whatever was collected before the failure is returned.
     * The result is never null.
     */
    private static List<Ringtone> parseRingtones(ApiRequest key) {
        List<Ringtone> ringtones = new ArrayList<>();
        try {
            String response = fetchData(key);
            if (response != null && !response.isEmpty()) {
                ObjectJson<List<Ringtone>> objectJson = new Gson().fromJson(response, ObjectJson.getType(Ringtone.class));
                for (Ringtone ringtone : objectJson.getData()) {
                    ringtones.add(ringtone.online(true));
                }

            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, className, "Exception");
        }
        return ringtones;
    }

    /**
     * Completes the builder with open times and done ids, then builds the request. Only a
     * non-empty URL is fetched, through fetchRaw with buffer off rather than readText's cached
     * read. Any failure is logged and gives an empty list.
     */
    public static List<Notify> fetchNotifies(ApiConfig.RequestBuilder requestBuilder, Set<String> doneIds) {
        List<Notify> result = new ArrayList<>();
        try {
            String firstOpenTime = String.valueOf(AppPrefs.getInstance().getLong("FirstOpenTime", System.currentTimeMillis()));
            String lastOpenTime = String.valueOf(AppPrefs.getInstance().getLong("LastOpenTime", System.currentTimeMillis()));
            requestBuilder.setFirstOpenTime(firstOpenTime);
            requestBuilder.setLastOpenTime(lastOpenTime);
            // Ids are sent comma-joined in set iteration order, e.g. {"4","9"} as "4,9"; an empty
            // set sends an empty string.
            requestBuilder.setNotifyIds(TextUtils.join(",", doneIds));
            ApiConfig.NtfRequest ntfRequest = requestBuilder.build();
            if (!TextUtils.isEmpty(ntfRequest.getUrl())) {
                String response = fetchRaw(ntfRequest, false);
                if (!TextUtils.isEmpty(response)) {
                    ObjectJson<List<Notify>> objectJson = new Gson().fromJson(response, ObjectJson.getType(Notify.class));
                    // Notifications already in doneIds are dropped: done {"3"} with server ids 1,
                    // 3 and 5 keeps 1 and 5. An empty set keeps the whole list.
                    if (!doneIds.isEmpty()) {
                        for (Notify notify : objectJson.getData()) {
                            if (doneIds.contains(notify.getId())) continue;
                            result.add(notify);
                        }
                    } else {
                        result.addAll(objectJson.getData());
                    }
                }
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "getNotifies", "Exception");
        }
        return result;
    }

    /**
     * The query is form-encoded here, so spaces become '+' rather than encodeParam's '%20'. Unlike
     * parseRingtones, these ringtones are not marked online. A null query throws inside the try
     * and ends as a logged empty list.
     */
    public static List<Ringtone> getSuggestions(String query, int limit) {
        List<Ringtone> ringtones = new ArrayList<>();
        try {
            ApiConfig.SuggestionRequest request = ApiConfig.getInstance().suggestionRequests().setQuery(URLEncoder.encode(query.trim(), "UTF-8"));
            request.setLimit(limit);
            String response = fetchData(request);
            if (response != null && response.length() > 0) {
                ObjectJson<List<Ringtone>> objectJson = new Gson().fromJson(response, ObjectJson.getType(Ringtone.class));
                ringtones.addAll(objectJson.getData());
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "getSuggestion", "Exception");
        }
        return ringtones;
    }

    /**
     * A non-blank query takes precedence over collection. Collection ids beginning with 5000,
     * 6000, 7000 or 8000 go to the trending, featured, downloads page 1 and new page 1 getters,
     * and keep those lists' order. Every other lookup is sorted by count.
     */
    public static List<Ringtone> getRingtones(String query, String collection) {
        if (isBlank(query) && isBlank(collection)) {
            return new ArrayList<>();
        } else {
            List<Ringtone> ringtones;
            if (!isBlank(query)) {
                ApiConfig.LookupRequest request = ApiConfig.getInstance().newLookupRequest();
                request.setKeyword(query);
                ringtones = parseRingtones(request);
            } else {
                if (collection.startsWith("5000"))
                    return getTrendingRingtones();
                if (collection.startsWith("6000"))
                    return getFeaturedRingtones();
                if (collection.startsWith("7000"))
                    return getDownRingtones(1);
                if (collection.startsWith("8000"))
                    return getNewRingtones(1);
                ApiConfig.LookupRequest request = ApiConfig.getInstance().newLookupRequest();
                request.setCollection(collection);
                ringtones = parseRingtones(request);
            }
            // Descending order: counts 5, 12 and a missing one come out as 12, 5, then the missing
            // one, which counts as 0.
            Collections.sort(ringtones, new CountComparator(false));
            return ringtones;
        }
    }

    private static List<Ringtone> copyList(List<Ringtone> ringtones) {
        return new ArrayList<>(ringtones);
    }

    /**
     * Empties the keyword, featured, trending and more-apps caches so their getters fetch again;
     * collectionList is left as it is.
     */
    public static void reset() {
        keywords = new ArrayList<>();
        featuredRingtones = new ArrayList<>();
        trendingRingtones = new ArrayList<>();
        moreApps = new ArrayList<>();
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static boolean isEmptyList(List<?> ringtones) {
        return ringtones == null || ringtones.isEmpty();
    }

    /**
     * Used by the ringtone, suggestion, collection, keyword and more-apps parsers; notifications
     * and origin storage take other paths.
     */
    private static String fetchData(ApiRequest apiRequest) {
        return readText(apiRequest, true);
    }

    /**
     * Same one-retry pattern as readText, but both attempts use loadWithRetry with buffer passed
     * through unchanged.
     */
    public static String fetchRaw(ApiRequest key, boolean buffer) {
        try {
            return HttpLoader.loadWithRetry(key.getUrl(), buffer);
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, className, "Exception");
            try {
                return HttpLoader.loadWithRetry(key.getUrl(), buffer);
            } catch (Exception ex) {
                RingtoneCacheUtils.logError(ex, className, "Exception");
            }
        }

        return "";
    }

    public static List<Collection> getCollections() {
        return fetchCollections(false);
    }

    /**
     * Like getNewRingtones, but with the downloads tag and the bundled top-downloads list.
     */
    synchronized
    public static List<Ringtone> getDownRingtones(int page) {
        List<Ringtone> ringtones = getRingtonesByType("downworldwide", page);
        if (page == 1 && needsFallback(ringtones)) {
            ringtones.addAll(new HashSet<>(DefaultDataLoader.getTopDown()));
        }
        return ringtones;
    }

    /**
     * Always asks for page 1 with a page size of 70. A null tag throws at trim() before any try.
     */
    public static List<Ringtone> fetchRingtones(String tag) {
        ApiConfig.PagedRequest request = ApiConfig.getInstance().tagRequests().forTag(encodeParam(tag.trim()));
        request.setPage(1);
        request.setPageSize(70);
        return parseRingtones(request);
    }

    public static List<Ringtone> getRingtonesByType(String tag, int page) {
        ApiConfig.PagedRequest request = ApiConfig.getInstance().tagRequests().forTag(encodeParam(tag.trim()));
        request.setPage(page);
        return parseRingtones(request);
    }

    /**
     * With refresh true, calls request.refresh() and returns the fresh list without touching the
     * cache. With refresh false, fetches only while the cache is null or empty and stores whatever
     * comes back, even an empty list, so an empty reply is retried on the next call.
     */
    private static List<Collection> fetchCollections(boolean refresh) {
        if (isEmptyList(collectionList) || refresh) {
            List<Collection> list = new ArrayList<>();
            try {
                ApiConfig.LookupRequest request = ApiConfig.getInstance().newLookupRequest();
                if (refresh) {
                    request.refresh();
                }
                String response = fetchData(request);
                if (!TextUtils.isEmpty(response)) {
                    ObjectJson<List<Collection>> objectJson = new Gson().fromJson(response, ObjectJson.getType(Collection.class));
                    RingtoneCacheUtils.logMessages("CollectionSize: " + objectJson.getData().size());
                    list.addAll(objectJson.getData());
                }
            } catch (Exception e) {
                RingtoneCacheUtils.logError(e, className, "Exception");
            }
            if (refresh) { // Use for refresh only
                return list;
            } else {
                collectionList = list;
            }
        }
        return new ArrayList<>(collectionList);
    }

    /**
     * With the full-data flag off, an empty result stays empty.
     */
    private static boolean needsFallback(List<?> ringtones) {
        return isEmptyList(ringtones) && AppPrefs.getInstance().isFullData();
    }

    /**
     * Once filled, the cached list itself is returned; the call that fills it returns a copy. A
     * fill reads only the "keyword" field of the first data entry, splits it on commas and trims
     * each piece: " a, b ,c" gives a, b, c, while "a,,b" keeps an empty middle entry.
     */
    synchronized
    public static List<String> getKeywords() {
        if (!isEmptyList(keywords)) return keywords;
        keywords = new ArrayList<>();
        try {
            String response = fetchData(ApiConfig.getInstance().keywordRequest());
            if (!TextUtils.isEmpty(response)) {
                ObjectJson<List<LinkedTreeMap>> objectJson = new Gson().fromJson(response, ObjectJson.getType(LinkedTreeMap.class));

                if (objectJson.getData().size() > 0) {
                    LinkedTreeMap first = objectJson.getData().get(0);
                    String[] keys = ((String) first.get("keyword")).split(",");
                    for (String k : keys) {
                        k = k.trim();
                        keywords.add(k);
                    }
                }
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "getKeywords", "Exception: " + ApiConfig.getInstance().keywordRequest());
        }
        // The bundled statistics list is returned without being stored, so keywords stays empty
        // and the next call fetches again.
        if (needsFallback(keywords)) {
            return DefaultDataLoader.getStatistics();
        }
        return new ArrayList<>(keywords);
    }

    /**
     * The hash is trimmed and percent-encoded, and the reply is discarded.
     */
    public static void reportView(String hash) {
        fetchRaw(ApiConfig.getInstance().viewRequest(encodeParam(hash)), false);
    }

    /**
     * The response is ignored, like reportView's.
     */
    public static void sendFeedback(String text) {
        fetchRaw(ApiConfig.getInstance().feedbackRequest(encodeParam(text)), false);
    }

    /**
     * Fetches only while the cache is empty. moreAppsBadgeCount follows the list size whenever the list is
     * non-empty.
     */
    synchronized
    public static List<App> getMoreApps() {

        try {
            // The cache gets a new list before the fetch, so a failed fetch leaves it empty rather
            // than null and the copy at the end still works.
            if (moreApps == null || moreApps.size() == 0) {
                moreApps = new ArrayList<>();
                String response = fetchData(ApiConfig.getInstance().moreAppsRequest());
                RingtoneCacheUtils.logMessages("moreApps:\n" + response);
                if (response != null && response.length() > 0) {
                    ObjectJson<List<App>> objectJson = new Gson().fromJson(response, ObjectJson.getType(App.class));
                    moreApps.addAll(objectJson.getData());
                    k.a.a.b.b_2.a(response);
                }
            }
            if (moreApps.size() > 0) {
                RingtoneCacheUtils.moreAppsBadgeCount = moreApps.size();
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "getMoreApps", "Exception: " + ApiConfig.getInstance().moreAppsRequest().getUrl());
        }
        return new ArrayList<>(moreApps);
    }

    /**
     * Form-encodes the trimmed text, then turns '+' into '%20': "rock ballad" becomes
     * "rock%20ballad". URLEncoder already writes a literal plus as %2B, so only spaces are
     * affected. If encoding throws, the input comes back as given and untrimmed.
     */
    private static String encodeParam(String raw) {
        try {
            raw = URLEncoder.encode(raw.trim(), "UTF-8").replace("+", "%20");
        } catch (Exception ign) {
        }
        return raw;
    }

    /**
     * Wall-clock milliseconds spent connecting, reading the body through readStream and
     * disconnecting. Any failure, including a timeout, gives -1.
     */
    public static long measureDownloadTime(String url) {
        long timeToGetFile;
        try {
            long start = System.currentTimeMillis();
            URL myURL = new URL(url);
            HttpURLConnection myURLConnection = (HttpURLConnection) myURL.openConnection();
            myURLConnection.setReadTimeout(1000);  // 1 giay
            myURLConnection.setConnectTimeout(2000); // 2 giay
            myURLConnection.connect();
            InputStream inputStream = myURLConnection.getInputStream();
            RingtoneCacheUtils.logMessages(url + " status: " + RingtoneCacheUtils.readStream(inputStream));
            myURLConnection.disconnect();
            long end = System.currentTimeMillis();
            timeToGetFile = end - start;
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "timeToGetFile");
            timeToGetFile = -1;
        }
        return timeToGetFile;

    }

    /**
     * On an empty fetch with full data, the bundled downloads list is returned directly. The cache
     * stays empty, so the next call asks the server again.
     */
    synchronized
    public static List<Ringtone> getFeaturedRingtones() {
        if (isEmptyList(featuredRingtones)) {
            featuredRingtones = parseRingtones(ApiConfig.getInstance().featuredRequest());
            if (needsFallback(featuredRingtones)) {
                return DefaultDataLoader.getTopDown();
            }
        }

        return copyList(featuredRingtones);
    }

    /**
     * Same as getFeaturedRingtones, with the trending request and the bundled new list as
     * fallback.
     */
    synchronized
    public static List<Ringtone> getTrendingRingtones() {
        if (isEmptyList(trendingRingtones)) {
            trendingRingtones = parseRingtones(ApiConfig.getInstance().trendingRequest());
            if (needsFallback(trendingRingtones)) {
                return DefaultDataLoader.getTopNew();
            }
        }

        return copyList(trendingRingtones);
    }

    public static List<Notify> getNotifies(String type, Set<String> doneIds) {
        ApiConfig.RequestBuilder requestBuilder = ApiConfig.getInstance().notifyRequestBuilder();
        requestBuilder.setType(type);
        return fetchNotifies(requestBuilder, doneIds);
    }

    public static class CountComparator implements Comparator<Ringtone> {
        private boolean ascending = true;

        public CountComparator(boolean ascending) {
            this.ascending = ascending;
        }

        /**
         * An unexpected exception, such as from a null ringtone, is logged and the pair is
         * reported as 1, as if o1 were greater.
         */
        @Override
        public int compare(Ringtone o1, Ringtone o2) throws ClassCastException {
            try {
                int count1 = countOf(o1);
                int count2 = countOf(o2);
                if (ascending) {
                    return Integer.compare(count1, count2);
                }

                return Integer.compare(count2, count1);
            } catch (Exception e) {
                RingtoneCacheUtils.logError(e);
            }
            return 1;
        }

        /**
         * A missing or non-numeric count counts as 0, so such ringtones sort as the least counted.
         */
        private static int countOf(Ringtone ringtone) {
            try {
                return Integer.parseInt(ringtone.getCount());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    /**
     * Type "none" and an empty done set, so no returned notification is filtered out.
     */
    public static List<Notify> getAllNotifies() {
        ApiConfig.RequestBuilder requestBuilder = ApiConfig.getInstance().allNotifyRequestBuilder();
        requestBuilder.setType("none");
        return fetchNotifies(requestBuilder, new HashSet<String>());
    }

    public static List<Collection> loadCollectionList() {
        return fetchCollections(true);
    }

    /**
     * A single loadWithRetry call without the extra retry of fetchRaw. Returns null on an empty
     * reply or on any failure.
     */
    public static OriginStorage getOriginStorage() {
        try {
            String response = HttpLoader.loadWithRetry(ApiConfig.getInstance().originStorageRequest(), false);
            if (!TextUtils.isEmpty(response)) {
                return new Gson().fromJson(response, OriginStorage.getType());
            }
        } catch (Exception e) {
            RingtoneCacheUtils.logError(e, "getOriginStorage");
        }

        return null;
    }

    public static void updateTotalCount() {
        RingtoneCacheUtils.moreAppsBadgeCount = moreApps.size();
    }
}
