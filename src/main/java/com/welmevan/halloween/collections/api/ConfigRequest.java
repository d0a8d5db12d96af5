/*
 * A UrlRequest whose template takes one caller value first, then the singleton's langCountry,
 * device id and app config, after the singleton's domain.
 */
package com.welmevan.halloween.collections.api;

import com.welmevan.halloween.collections.MainApplication;
import com.welmevan.halloween.collections.config.RingtoneCacheUtils;

class ConfigRequest extends ApiConfig.UrlRequest {
  final ApiConfig apiConfig;
  final String value;

  ConfigRequest(ApiConfig apiConfig, String template, String value) {
    // UrlRequest is an inner class, so the qualified super call binds it to the given ApiConfig.
    apiConfig.super(template);
    this.apiConfig = apiConfig;
    this.value = value;
  }

  @Override
  public String getUrl() {
    ApiConfig config = ApiConfig.getInstance();
    return config.domain + String.format(template, value, config.langCountry,
        MainApplication.deviceId, RingtoneCacheUtils.getAppConfig(apiConfig.getContext()));
  }
}
