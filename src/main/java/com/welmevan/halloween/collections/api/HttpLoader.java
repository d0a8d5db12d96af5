/*
 * Fetches API text and download streams over OkHttp. loadData and openDownloadStream return early
 * for empty or loopback URLs and when offline, then open the URL through openStream, which may
 * also record the server clock offset. On failure, socket-level errors are counted by
 * ErrorThrottle and give null, while others get one retry on the URL from fallbackUrl before being
 * logged. loadCached keeps recent successful responses in memory, keyed by the URL without its
 * mobileid part and the API domain.
 */
package com.welmevan.halloween.collections.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.crashlytics.android.Crashlytics;
import com.welmevan.halloween.collections.LoadException;
import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.config.NetworkUtils;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class HttpLoader {
  /**
   * Keys are String hash codes, so two URLs with equal hashes share one entry.
   */
  private static final SparseArray<String> cache = new SparseArray<>();

  /**
   * Sends a GET with the given timeout in ms; a status other than 2xx throws. A gzip-encoded body
   * is wrapped, so callers always read decoded bytes. The caller owns and closes the returned
   * stream.
   */
  private static InputStream openStream(String uri, int timeout) throws Exception {
    long startTime = System.currentTimeMillis();
    // A new client on every call; only the connect timeout is set, so read and write timeouts keep
    // OkHttp's defaults.
    OkHttpClient.Builder okHttpBuilder = new OkHttpClient().newBuilder();
    okHttpBuilder.followRedirects(true);
    okHttpBuilder.followSslRedirects(true);
    okHttpBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
    OkHttpClient okHttpClient = okHttpBuilder.build();
    Request.Builder request = new Request.Builder();
    request.addHeader("User-Agent", "TPdev2/3.0 " + System.getProperty("http.agent"));
    request.addHeader("Accept-Encoding", "zip, deflate, sdch");
    request.url(uri);
    Response response = okHttpClient.newCall(request.build()).execute();
    // An error status fails like an unreachable host, so the caller retries on the fallback URL.
    if (!response.isSuccessful()) {
      response.close();
      throw new IOException("HTTP " + response.code() + " " + uri);
    }
    InputStream inputStream = response.body().byteStream();
    updateDeltaToken(response, uri);
    RingtoneCacheUtils.logMessages("sendGetInputStream " + uri + " " + (System.currentTimeMillis() - startTime) + "ms");
    return "gzip".equalsIgnoreCase(response.header("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream;
  }

  public static String loadCached(String uri) {
    return loadMemoized(uri);
  }

  public static String loadWithRetry(String uri, boolean logError) {
    return loadData(uri, logError, true);
  }

  /**
   * Returns the body text; an empty string when the URL is rejected, the device is offline or the
   * last attempt fails; null when the package check fails or the network is unreachable.
   */
  public static String loadData(String uri, boolean logError, boolean retry) {
    if (TextUtils.isEmpty(uri) || uri.contains("/localhost") || uri.contains("/127.0.0.1")) return "";
    Context context = MainApplication.getInstance().getApplicationContext();
    if (!NetworkUtils.isNetworkAvailable(context)) return "";

    try {
      if (!RingtoneCacheUtils.checkPackageName(MainApplication.getInstance())) return null;
      InputStream inputStream = openStream(uri, 15000);
      return RingtoneCacheUtils.readStream(inputStream);
    } catch (Exception e) {
      RingtoneCacheUtils.logError(e, "Load data from API error:" + uri);
      String errorMsg = String.valueOf(e.getMessage());
      // Socket errors are not retried; they count toward ErrorThrottle. A failed host lookup below
      // is counted but still retried.
      if (e instanceof SocketException || errorMsg.contains("Network is unreachable")) {
        ErrorThrottle.getInstance().recordError();
        return null;
      } else {
        if (retry) {
          if (errorMsg.contains("No address associated")) {
            ErrorThrottle.getInstance().recordError();
          }
          uri = fallbackUrl(uri);
          // The recursive call passes retry false, so there is at most one extra attempt, and its
          // result is returned as is; the logging below runs only for a final attempt.
          if (!TextUtils.isEmpty(uri)) return loadData(uri, logError, false);
        }

        if (logError) {
          Crashlytics.logException(new LoadException("Load data from API error: " + uri + " | \n", e));
        }
        return "";
      }
    }
  }

  public static void clearCache() {
    cache.clear();
    DataRepository.reset();
    System.gc();
  }

  // Stores the offset between device and server clocks in ms, or 1 when they differ by at most 150 s.
  private static void updateDeltaToken(Response response, String url) {
    try {
      // Measured once, while serverClockOffset is still 0, and only from API responses, never from
      // .mp3 or .jpg files.
      if (RingtoneCacheUtils.serverClockOffset == 0 && !url.contains(".mp3") && !url.contains(".jpg")) {
        Calendar calendar = Calendar.getInstance();
        // A missing Date header makes this throw; the catch logs it and leaves the offset at 0, so
        // the next API response tries again.
        calendar.setTime(response.headers().getDate("Date"));

        long serverTime = calendar.getTimeInMillis();
        if (serverTime > 1560333889000L) {
          // Whole seconds, truncated: a device 200 s ahead gives 200 and an offset of 200000 ms,
          // one 100 s ahead gives 1, which also stops later measurements.
          long diff = (System.currentTimeMillis() - serverTime) / 1000;
          if (diff > 150 || diff < -150) {
            RingtoneCacheUtils.serverClockOffset = diff * 1000;
          } else {
            RingtoneCacheUtils.serverClockOffset = 1;
          }
        }
      }
    } catch (Exception e) {
      RingtoneCacheUtils.logException("updateDeltaToken ", e);
    }
  }

  /**
   * Same early exits as loadData, but returns null and uses a 60 s connect timeout.
   */
  public static InputStream openDownloadStream(String downloadUrl) throws Exception {
    if (TextUtils.isEmpty(downloadUrl) || downloadUrl.contains("/localhost") || downloadUrl.contains("/127.0.0.1"))
      return null;
    Context context = MainApplication.getInstance().getApplicationContext();
    if (!NetworkUtils.isNetworkAvailable(context)) return null;
    return downloadWithRetry(downloadUrl, true);
  }

  private static InputStream downloadWithRetry(String downloadUrl, boolean retry) throws Exception {
    if (TextUtils.isEmpty(downloadUrl) || downloadUrl.contains("/localhost") || downloadUrl.contains("/127.0.0.1"))
      return null;

    try {
      if (!RingtoneCacheUtils.checkPackageName(MainApplication.getInstance())) return null;
      return openStream(downloadUrl, 60000);
    } catch (Exception e) {
      RingtoneCacheUtils.logError(e, "Download mp3 error: " + downloadUrl);
      String errorMsg = String.valueOf(e.getMessage());
      if (e instanceof SocketException || errorMsg.contains("Network is unreachable")) {
        ErrorThrottle.getInstance().recordError();
        return null;
      } else {
        if (retry) {
          if (errorMsg.contains("No address associated")) {
            ErrorThrottle.getInstance().recordError();
          }
          downloadUrl = fallbackUrl(downloadUrl);
          if (!TextUtils.isEmpty(downloadUrl))
            return downloadWithRetry(downloadUrl, false);
        }

        Crashlytics.logException(new LoadException("Download mp3 error: " + downloadUrl + " | \n", e));
        return null;
      }
    }
  }

  public static String loadDefault(String uri) {
    return loadWithRetry(uri, true);
  }

  private static String loadMemoized(String url) {
    int mobileIdIndex = url.indexOf("mobileid=");
    String baseStr = mobileIdIndex > 0 ? url.substring(0, mobileIdIndex) : url;
    // The key ignores the mobileid parameter and the API domain.
    int cacheKey = baseStr.replace(ApiConfig.getInstance().getDomain(), "").hashCode();
    // A hit can be the empty placeholder, so a second call while the same URL is loading gets an
    // empty string instead of a second request.
    if (cache.indexOfKey(cacheKey) >= 0) return cache.get(cacheKey);

    // Trim the cache once it holds more than 20 entries.
    if (cache.size() > 20) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        // SparseArray keeps keys sorted, so this drops the ten smallest hash keys rather than the
        // oldest entries.
        cache.removeAtRange(0, 10);
      } else {
        cache.clear();
      }
    }

    // Empty placeholder while the request runs.
    cache.put(cacheKey, "");

    String result = loadDefault(url);
    // Empty or null results are not kept, so the next call requests again.
    if (!TextUtils.isEmpty(result)) {
      cache.put(cacheKey, result);
    } else {
      cache.remove(cacheKey);
    }

    return result;
  }

  /**
   * Any URL that is neither mp3 nor /rest/ gives an empty string, which ends the retry.
   */
  private static String fallbackUrl(String uri) {
    if (uri.contains("mp3")) {
      boolean usesCurrentStorage = uri.contains(ApiConfig.currentStorageUrl);
      if (usesCurrentStorage) {
        ApiConfig.currentStorageUrl = ApiConfig.currentStorageUrl.equalsIgnoreCase(ApiConfig.storageUrlA) ?
            ApiConfig.storageUrlB : ApiConfig.storageUrlA;
      }
      return uri.replace("/ringtonestorage/", "/ringstorage/")
          .replaceFirst("(http.*)/ringstorage/", ApiConfig.currentStorageUrl);
    } else if (uri.contains("/rest/")) {
      return uri.replaceFirst("(http.*)/rest/", ApiConfig.restFallbackUrl) + "&error=true";
    } else {
      return "";
    }
  }

  static {
    HttpURLConnection.setFollowRedirects(true);
  }

  // Counts network errors; the tenth within a two-minute window posts a check to the main thread.
  static class ErrorThrottle {

    private static ErrorThrottle instance;

    long windowStart = 0;
    int errorCount = 0;

    private ErrorThrottle() {
      windowStart = System.currentTimeMillis();
      errorCount = 0;
    }

    public static ErrorThrottle getInstance() {
      if (instance == null) instance = new ErrorThrottle();
      return instance;
    }

    public void recordError() {
      long current = System.currentTimeMillis();
      // Ten errors within two minutes post one check and restart the count; an error more than two
      // minutes after the window start begins a new window at 1.
      if (current - windowStart > 120000) {
        // reset counter
        windowStart = System.currentTimeMillis();
        errorCount = 0;
      }

      errorCount++;
      if (errorCount == 10) {
        windowStart = System.currentTimeMillis();
        errorCount = 0;
        // The main-looper Handler runs NetworkCheckTask on the UI thread, whichever thread
        // recorded the error.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new NetworkCheckTask(this));
      }
    }
  }
}
