/*
 * Holds the process-wide ringtone API settings (API domain, storage bases, notify and client
 * servers, a language_country tag) and turns them into request URLs. getInstance builds the
 * singleton from saved preferences on first use, while create replaces it outright. Each inner
 * request class builds its URL in getUrl by formatting one of the static templates and putting a
 * server in front, so an empty template yields just that prefix. Most requests read
 * ApiConfig.getInstance() when getUrl runs, but NtfRequest, LookupRequest and the path branch of
 * DownloadRequest read their enclosing instance, so after create they keep the settings they were
 * made from.
 */
package com.welmevan.halloween.collections.api;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;
import com.welmevan.halloween.collections.model.CommonInfo;
import com.welmevan.halloween.collections.prefs.AppPrefs;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ApiConfig implements Serializable {
  /**
   * Static URLs and templates are shared by all instances and start empty; String.format ignores
   * surplus arguments but throws when a template has more %s slots than its call site passes, for
   * example seven for notifyTemplate.
   */
  public static String extraPath = "";
  public static String extraQuery = "";
  /**
   * In HttpLoader.fallbackUrl, restFallbackUrl replaces everything up to and including the last
   * /rest/ of a failed URL, so the rest of the path is appended directly to it.
   */
  public static String restFallbackUrl = "";
  public static String extraRoute = "";
  /**
   * HttpLoader.fallbackUrl switches currentStorageUrl to storageUrlB when it equals storageUrlA
   * (ignoring case) and to storageUrlA otherwise, each time a failed mp3 URL contains it, and then
   * uses it as the new prefix.
   */
  public static String currentStorageUrl = "";
  public static String storageUrlA = "";
  public static String storageUrlB = "";
  public static String listTemplate = "";
  public static String featuredPath = "";
  public static String searchTemplate = "";
  public static String clientTemplate = "";
  public static String notifyTemplate = "";
  public static String downloadTemplate = "";
  public static String trendingPath = "";
  public static String extraEndpoint = "";
  public static String pagedTemplate = "";
  public static String moreAppsPath = "";
  public static String keywordsPath = "";
  public static String lookupTemplate = "";
  public static String extraResource = "";
  public static String detailTemplate = "";
  public static String encodedTemplate = "";
  public static String clientInfoTemplate = "";
  public static String extraAddress = "";
  public static String extraTemplate = "";
  public static String extraFormat = "";
  public static String extraPattern = "";
  public static String feedbackTemplate = "";
  public static String appClickTemplate = "";
  public static String activeOrigin = "";
  public static String primaryOrigin = "";
  public static String secondaryOrigin = "";
  public static String BASE_URL = "";
  public static String storageCandidate = "";
  public static String storageUrl = "";
  public static String serverUrl = "";
  public static String countryUrl = "";
  public static String overrideConfigUrl = "";
  public static String storageConfigUrl = "";
  public static String originStoragePattern = "";
  public static String urlStorageFailed = "";
  public static String defaultDataUrl = "";
  public static String defaultServer = "";
  /**
   * Prefix of most API URLs; package-private so inner classes and ConfigRequest read config.domain
   * directly.
   */
  String domain;
  /**
   * Built as language + "_" + countryCode, so en and US give en_US; most templates take it as an
   * argument.
   */
  String langCountry = "";
  /**
   * State for pickStorage: originOverride serves paths with the fixed marker, filteredOrigin
   * serves paths passing originFilter, whose comma-separated units live in originFilterList, and
   * lastOrigin records the branch taken.
   */
  private String filteredOrigin = "";
  private String originOverride = "";
  private String originFilter = "";
  private String lastOrigin = "";
  private List<String> originFilterList = new ArrayList<>();
  private String storage;
  /**
   * Servers placed before the v1 notify, v2 notify and client templates; they come from CommonInfo
   * and nothing here changes them afterwards.
   */
  private String serverNtf;
  private String serverNtfV2;
  private String serverClt;
  private Context appContext;

  /**
   * Volatile so a thread that sees a non-null value in getInstance's first check also sees the
   * fields the constructor wrote.
   */
  private static volatile ApiConfig instance = null;

  private ApiConfig(CommonInfo commonInfo, String language, String countryCode) {
    domain = commonInfo.getServer();
    serverNtf = commonInfo.getServerNtf();
    serverNtfV2 = commonInfo.getServerNtfV2();
    serverClt = commonInfo.getServerClt();
    langCountry = language + "_" + countryCode;
    String tempStorage = commonInfo.getStorage();
    if (tempStorage.indexOf("/ringstorage/") < 0) {
      if (commonInfo.isCoordinator()) {
        tempStorage = tempStorage + countryCode;
      }
      tempStorage = tempStorage + "/ringstorage/";
    }
    storage = tempStorage;

    appContext = MainApplication.getInstance();
  }

  public static ApiConfig create(CommonInfo commonInfo, String language, String countryCode) {
    instance = new ApiConfig(commonInfo, language, countryCode);
    return instance;
  }

  /**
   * The inner check stops a thread that waited on the lock from building a second instance,
   * because initFromSettings sets instance through create.
   */
  public static ApiConfig getInstance() {
    if (instance == null) {
      synchronized (ApiConfig.class) {
        if (instance == null) {
          initFromSettings();
        }
      }
    }
    return instance;
  }

  /**
   * An empty originFilter matches every path; otherwise a path matches when it contains any unit,
   * so filter a,b matches .../b/x.mp3 but not .../c/x.mp3.
   */
  private boolean matchesFilter(String localStorage) {
    if (TextUtils.isEmpty(originFilter)) return true;

    for (String filterUnit : originFilterList) {
      if (localStorage.contains(filterUnit)) return true;
    }

    return false;
  }

  private static void initFromSettings() {
    AppPrefs pref = AppPrefs.getInstance();
    CommonInfo commonInfo = CommonInfo.newCommonInfo(pref);
    // Language comes from the device locale and country from AppPrefs, so the tag can pair a
    // locale language with a stored country.
    create(commonInfo, Locale.getDefault().getLanguage(), pref.getCountry());
  }

  /**
   * ConfigRequest puts ringtoneId in the first slot of lookupTemplate; feedbackRequest and
   * createAppRequest do the same with their templates.
   */
  public ApiRequest ringtoneRequest(String ringtoneId) {
    return new ConfigRequest(this, lookupTemplate, ringtoneId);
  }

  public LookupRequest newLookupRequest() {
    return new LookupRequest();
  }

  public ShareRequest createRequest(EncodedParams encodedParams) {
    return new ShareRequest(encodedParams);
  }

  public ApiRequest viewRequest(String additionalSegment) {
    return new SingleItemRequest(additionalSegment);
  }

  public DownloadRequestFactory getApi() {
    return new DownloadRequestFactory();
  }

  public DownloadRequestFactory getRequestBuilder() {
    return getApi();
  }

  public ApiRequest feedbackRequest(String text) {
    return new ConfigRequest(this, feedbackTemplate, text);
  }

  public ApiRequest createAppRequest(String appId) {
    return new ConfigRequest(this, appClickTemplate, appId);
  }

  public UrlBuilder baseUrl() {
    return new UrlBuilder("");
  }

  public UrlBuilder urlFor(String path) {
    return new UrlBuilder(path);
  }

  /**
   * Fetches the application object again when the cached one is null; any exception while doing so
   * yields null, which the requests hand to RingtoneCacheUtils.getAppConfig.
   */
  public Context getContext() {
    try {
      if (appContext == null) appContext = MainApplication.getInstance();
      return appContext;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Checks in order: originOverride for paths containing the fixed marker, then filteredOrigin
   * when set and the path passes matchesFilter, else the default storage. lastOrigin is set to
   * ByOrigin first so both override branches report it.
   */
  public String pickStorage(String ringPath) {
    lastOrigin = "ByOrigin";
    if (ringPath.contains("nhacchuongvn") && !TextUtils.isEmpty(originOverride)) {
      return originOverride;
    } else if (!TextUtils.isEmpty(filteredOrigin) && matchesFilter(ringPath)) {
      return filteredOrigin;
    } else {
      lastOrigin = "ByNormal";
      return storage;
    }
  }

  /**
   * Units are split on commas without trimming, so "a, b" gives "a" and " b". An empty value
   * leaves the old list, which matchesFilter then ignores because originFilter is empty.
   */
  public void setOriginFilter(String value) {
    this.originFilter = value;
    if (!TextUtils.isEmpty(value)) {
      originFilterList = Arrays.asList(value.split(","));
    }
  }

  /**
   * Requests read langCountry only inside getUrl, so ones already built from this instance use the
   * new value.
   */
  public ApiConfig setLangCountry(String langCountry) {
    this.langCountry = langCountry;
    return this;
  }

  public String getLangCountry() {
    return langCountry;
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  /**
   * The empty path never contains the marker, so the override is never returned; filteredOrigin is
   * returned when it is set and originFilter is empty.
   */
  public String getStorageUrl() {
    return pickStorage("");
  }

  /**
   * Makes origin the default storage of pickStorage, and BASE_URL follows the storage in use. An
   * empty origin keeps the current storage.
   */
  public void setOrigin(String origin) {
    if (!TextUtils.isEmpty(origin)) storage = origin;
    BASE_URL = storage;
  }

  /**
   * Sets the override for marker paths, not the default storage.
   */
  public ApiConfig setStorageUrl(String value) {
    originOverride = value;
    return this;
  }

  /**
   * Fills the path with langCountry, device id and app config after the domain; trendingRequest,
   * moreAppsRequest and keywordRequest work the same way.
   */
  public ApiRequest featuredRequest() {
    return new UrlRequest(featuredPath);
  }

  public ApiConfig setStorageOrigin(String filteredOrigin) {
    this.filteredOrigin = filteredOrigin;
    return this;
  }

  public ApiRequest trendingRequest() {
    return new UrlRequest(trendingPath);
  }

  /**
   * true gives a v1 request sent to serverNtf; allNotifyRequestBuilder gives a v2 request sent to
   * serverNtfV2.
   */
  RequestBuilder notifyRequestBuilder() {
    return new RequestBuilder(true);
  }

  RequestBuilder allNotifyRequestBuilder() {
    return new RequestBuilder(false);
  }

  /**
   * Fills clientInfoTemplate with langCountry and app config and adds no server, so any host must
   * be inside the template.
   */
  public String originStorageRequest() {
    return new ClientInfoRequest().getUrl();
  }

  public ApiConfig.RingtoneListRequestFactory tagRequests() {
    return new ApiConfig.RingtoneListRequestFactory();
  }

  public SuggestionRequestFactory suggestionRequests() {
    return new SuggestionRequestFactory();
  }

  public ApiRequest moreAppsRequest() {
    return new ApiConfig.UrlRequest(moreAppsPath);
  }

  public ApiRequest keywordRequest() {
    return new ApiConfig.UrlRequest(keywordsPath);
  }

  /**
   * Wraps one request created up front; build returns that same object, so setters called after
   * build still change it.
   */
  public class RequestBuilder {
    NtfRequest request = null;

    RequestBuilder(boolean isNtfV1) {
      request = isNtfV1 ? new NtfRequest() : new NtfV2Request();
    }

    public RequestBuilder setFirstOpenTime(String first) {
      request.setFirst(first);
      return this;
    }

    public NtfRequest build() {
      return request;
    }

    public RequestBuilder setNotifyIds(String count) {
      request.setCount(count);
      return this;
    }

    public RequestBuilder setLastOpenTime(String second) {
      request.setSecond(second);
      return this;
    }

    RequestBuilder setType(String kind) {
      request.setKind(kind);
      return this;
    }
  }

  public class UrlBuilder {
    private String path;

    UrlBuilder(String path) {
      this.path = path;
    }

    /**
     * The domain followed by the path as given, so a "%s" in the path is left for the caller.
     */
    public String build() {
      return getDomain() + path;
    }
  }

  /**
   * template is public so ConfigRequest can fill it with another argument order; here the slots
   * are langCountry, device id, app config.
   */
  class UrlRequest extends ApiRequest {
    public String template;

    public UrlRequest(String template) {
      this.template = template;
    }

    @Override
    public String getUrl() {
      ApiConfig config = ApiConfig.getInstance();
      return config.getDomain() + String.format(template, config.langCountry,
          MainApplication.deviceId, RingtoneCacheUtils.getAppConfig(getContext()));
    }
  }

  /**
   * first and second have no default, and String.format writes an unset one as the text null.
   */
  public class NtfRequest extends ApiRequest {
    protected String first;
    protected String second;
    protected String count = "0";
    protected String kind = "none";

    @Override
    public String getUrl() {
      // Slot order: langCountry, first, second, kind, count, device id, app config.
      return serverNtf + String.format(notifyTemplate, getLangCountry(),
          first, second, kind, count, MainApplication.deviceId,
          RingtoneCacheUtils.getAppConfig(getContext()));
    }

    public void setFirst(String first) {
      this.first = first;
    }

    public void setCount(String count) {
      this.count = count.isEmpty() ? "0" : count;
    }

    public void setSecond(String second) {
      this.second = second;
    }

    public void setKind(String kind) {
      this.kind = kind;
    }
  }

  /**
   * Same template and slots as NtfRequest but sent to serverNtfV2; when that server is unset the
   * caller gets an empty string instead of a URL.
   */
  private class NtfV2Request extends NtfRequest {
    @Override
    public String getUrl() {
      if (TextUtils.isEmpty(serverNtfV2)) return "";
      return serverNtfV2 + String.format(notifyTemplate, getLangCountry(),
          first, second, kind, count, MainApplication.deviceId,
          RingtoneCacheUtils.getAppConfig(getContext()));
    }
  }

  private class ClientInfoRequest extends ApiRequest {

    @Override
    public String getUrl() {
      ApiConfig config = ApiConfig.getInstance();
      return String.format(clientInfoTemplate, config.langCountry, RingtoneCacheUtils.getAppConfig(getContext()));
    }
  }

  /**
   * Empty base; its type parameter only names the request type each factory builds.
   */
  abstract public class RequestFactory<T extends ApiRequest> {
  }

  public class SingleItemRequest extends ApiRequest {
    private String id = "";

    public SingleItemRequest(String id) {
      this.id = id;
    }

    @Override
    public String getUrl() {
      ApiConfig config = ApiConfig.getInstance();
      return config.getDomain() + String.format(detailTemplate, id, config.langCountry,
          MainApplication.deviceId, RingtoneCacheUtils.getAppConfig(getContext()));
    }
  }

  public class DownloadRequestFactory extends ApiConfig.RequestFactory<DownloadRequest> {

    public DownloadRequest buildRequest(String path) {
      return new DownloadRequest(path);
    }

    public DownloadRequest ringtoneCountUrl(String id, String type) {
      DownloadRequest request = new DownloadRequest();
      request.setId(id);
      request.setType(type);
      return request;
    }
  }

  public class ShareRequest extends ApiRequest {
    private EncodedParams params;

    public ShareRequest(EncodedParams params) {
      this.params = params;
    }

    @Override
    public String getUrl() {
      ApiConfig config = ApiConfig.getInstance();
      // The four percent-encoded values take the first slots, followed by langCountry, device id
      // and app config.
      return config.getDomain() + String.format(encodedTemplate, params.encodedFirst(), params.encodedSecond(),
          params.encodedThird(), params.encodedFourth(), config.langCountry,
          MainApplication.deviceId, RingtoneCacheUtils.getAppConfig(getContext()));
    }
  }

  /**
   * Picks its endpoint when getUrl runs: a keyword wins over a collection id, and with neither it
   * targets the client server.
   */
  public class LookupRequest extends ApiRequest {
    private String tag = "";
    private String id = "";
    private boolean withId = false;

    public LookupRequest setKeyword(String tag) {
      this.tag = tag;
      return this;
    }

    public LookupRequest refresh() {
      withId = true;
      return this;
    }

    public LookupRequest setCollection(String id) {
      this.id = id;
      return this;
    }

    @Override
    public String getUrl() {
      // setKeyword("rock") fills searchTemplate with tag, rock, langCountry, device id and app
      // config; setCollection passes id instead of tag.
      if (!TextUtils.isEmpty(tag)) {
        return getDomain() + String.format(searchTemplate, "tag", tag,
            langCountry, MainApplication.deviceId, RingtoneCacheUtils.getAppConfig(getContext()));
      } else if (!TextUtils.isEmpty(id)) {
        return getDomain() + String.format(searchTemplate, "id", id,
            langCountry, MainApplication.deviceId, RingtoneCacheUtils.getAppConfig(getContext()));
      }

      // withId is written as the text true after refresh() and false otherwise.
      return serverClt + String.format(clientTemplate, String.valueOf(withId),
          langCountry, MainApplication.deviceId, RingtoneCacheUtils.getAppConfig(getContext()));
    }
  }

  public class RingtoneListRequestFactory extends RequestFactory<PagedRequest> {

    public PagedRequest forTag(String query) {
      return new PagedRequest(query);
    }
  }

  public class SuggestionRequestFactory extends RequestFactory<SuggestionRequest> {
    public SuggestionRequest setQuery(String query) {
      return new SuggestionRequest(query);
    }
  }

  public class SuggestionRequest extends ApiRequest {
    private int count = 1;
    private String keyword = "";

    public SuggestionRequest(String keyword) {
      this.keyword = keyword;
    }

    public SuggestionRequest setLimit(int count) {
      this.count = count;
      return this;
    }

    @Override
    public String getUrl() {
      ApiConfig config = ApiConfig.getInstance();
      // Same slot layout as PagedRequest's list form: kind suggestion, keyword, langCountry,
      // offset 0, count (default 1), device id, app config.
      return config.domain + String.format(listTemplate, "suggestion", keyword,
          config.langCountry, "0", String.valueOf(count), MainApplication.deviceId,
          RingtoneCacheUtils.getAppConfig(getContext()));
    }
  }

  /**
   * The no-argument constructor sets path to null, so only the id branch of getUrl can apply, with
   * type defaulting to down.
   */
  public class DownloadRequest extends ApiRequest {
    private String path = "";
    private String id = null;
    private String type = "down";

    public DownloadRequest() {
      path = null;
    }

    public DownloadRequest(String path) {
      this.path = path;
    }

    public DownloadRequest setId(String id) {
      this.id = id;
      return this;
    }

    @Override
    public String getUrl() {
      if (path != null && !path.isEmpty()) {
        return pickStorage(path) + path;
      } else if (id != null && !id.isEmpty()) {
        ApiConfig config = ApiConfig.getInstance();
        return config.domain + String.format(downloadTemplate, id, type, config.langCountry,
            MainApplication.deviceId, RingtoneCacheUtils.getAppConfig(getContext()));
      }

      // With neither a path nor an id the result is null, not an empty string.
      return null;
    }

    DownloadRequest setType(String value) {
      type = value;
      return this;
    }
  }

  public class PagedRequest extends ApiRequest {
    private int page = 1;
    private int pageSize = 0;
    private int categoryId = -1;
    private String key = "";

    public PagedRequest(String key) {
      this.key = key;
    }

    public PagedRequest setPageSize(int pageSize) {
      this.pageSize = pageSize;
      return this;
    }

    public PagedRequest setPage(int page) {
      this.page = page;
      return this;
    }

    @Override
    public String getUrl() {
      // Sizes up to 20 are raised to 20 and written back, so no page asks for fewer than 20.
      if (pageSize <= 20) pageSize = 20;

      // page is 1-based: page 3 with the default size gives (3 - 1) * 20 = 40; page 2 with size 50
      // gives 50.
      int offset = (page - 1) * pageSize;
      ApiConfig config = ApiConfig.getInstance();

      // A categoryId above 0 selects pagedTemplate; the default -1 keeps listTemplate with
      // ringtones and the key first.
      if (categoryId > 0) {
        return config.domain + String.format(pagedTemplate, String.valueOf(categoryId), config.langCountry,
            String.valueOf(offset), String.valueOf(pageSize), MainApplication.deviceId,
            RingtoneCacheUtils.getAppConfig(getContext()));
      } else {
        return config.domain + String.format(listTemplate, "ringtones", key,
            config.langCountry, String.valueOf(offset), String.valueOf(pageSize),
            MainApplication.deviceId, RingtoneCacheUtils.getAppConfig(getContext()));
      }
    }

  }

  @Override
  public String toString() {
    // Gson skips static fields by default, so the JSON holds only instance state; if serialization
    // throws, a hand-built summary with the device id is returned.
    try {
      return new Gson().toJson(this, new ConfigTypeToken(this).getType());
    } catch (Exception e) {
      return "{\n domain:" + domain + ",\n storage: " + storage + ",\n langCountry: " + langCountry + ",\n ANDROID_ID: " + MainApplication.deviceId + "\n}";
    }
  }
}
