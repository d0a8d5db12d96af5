/*
 * Picks the fastest storage host and API server for the user's country from the candidate lists in
 * RingtoneCacheUtils.commonInfo and writes them into ApiConfig. Each list is narrowed by
 * parseCountryList; a single candidate is taken without timing, while several are timed with
 * DataRepository.measureDownloadTime on a check.txt file and the shortest time wins. Nothing
 * happens until commonInfo is set.
 */
package com.welmevan.halloween.collections.config;

import com.welmevan.halloween.collections.api.ApiConfig;
import com.welmevan.halloween.collections.api.DataRepository;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.util.List;

/** ServerUrlChecker.java — tests candidate server URLs in background */
final class ServerUrlChecker implements Runnable {

    @Override
    public void run() {
        if (RingtoneCacheUtils.commonInfo == null) {
            return;
        }

        String country = AppPrefs.getInstance().getCountry().toUpperCase();
        List<String> storageCandidates = RingtoneCacheUtils.parseCountryList(country, RingtoneCacheUtils.commonInfo.getCheckStorage());
        long startTime = System.currentTimeMillis();
        String bestStorage = "";

        // With no storage candidates bestStorage stays empty and the storage URLs in ApiConfig are
        // left as they are.
        if (storageCandidates.size() == 1) {
            bestStorage = storageCandidates.get(0);
        } else if (storageCandidates.size() > 1) {
            // Starts from a bound of 100000 ms, so a candidate that fails with -1 or takes that
            // long or longer is not chosen; e.g. times of 250 and 120 pick the second.
            long bestTime = 100000L;
            String errorUrls = "";
            for (String candidateUrl : storageCandidates) {
                long elapsed = DataRepository.measureDownloadTime(candidateUrl + "/ringstorage/check.txt");
                if (elapsed == -1L) {
                    errorUrls = errorUrls + "," + candidateUrl;
                } else if (elapsed < bestTime) {
                    bestTime = elapsed;
                    bestStorage = candidateUrl;
                }
            }
            RingtoneCacheUtils.logMessages("errorUrl: " + errorUrls);
            RingtoneCacheUtils.logMessages("All time: " + (System.currentTimeMillis() - startTime) + "ms");
        }

        if (!RingtoneCacheUtils.isBlank(bestStorage)) {
            // Each chosen host gets its fixed path: storage takes /ringstorage/, the server
            // /ringtoneprogz/rest/.
            ApiConfig.storageCandidate = bestStorage + "/ringstorage/";
            ApiConfig.storageUrl = ApiConfig.storageCandidate;
            RingtoneCacheUtils.logMessages("Best Url: " + ApiConfig.storageUrl);
        }

        List<String> serverCandidates = RingtoneCacheUtils.parseCountryList(country, RingtoneCacheUtils.commonInfo.getCheckServer());
        // with no server candidates the storage host is used
        String bestServer = bestStorage;

        if (serverCandidates.size() == 1) {
            bestServer = serverCandidates.get(0);
        } else if (serverCandidates.size() > 1) {
            long serverStartTime = System.currentTimeMillis();
            long bestTime = 100000L;
            String errorServers = "";
            // With several server candidates the storage fallback is dropped, so if all of them
            // fail no server URL is written.
            bestServer = "";
            for (String serverUrl : serverCandidates) {
                long elapsed = DataRepository.measureDownloadTime(serverUrl + "/ringtonegz/check.txt");
                if (elapsed == -1L) {
                    errorServers = errorServers + "," + serverUrl;
                } else if (elapsed < bestTime) {
                    bestTime = elapsed;
                    bestServer = serverUrl;
                }
            }
            RingtoneCacheUtils.logMessages("errorSV: " + errorServers);
            RingtoneCacheUtils.logMessages("All time SV: " + (System.currentTimeMillis() - serverStartTime) + "ms");
        }

        if (!RingtoneCacheUtils.isBlank(bestServer)) {
            ApiConfig.serverUrl = bestServer + "/ringtoneprogz/rest/";
            RingtoneCacheUtils.logMessages("Best SV: " + ApiConfig.serverUrl);
        }
    }
}
