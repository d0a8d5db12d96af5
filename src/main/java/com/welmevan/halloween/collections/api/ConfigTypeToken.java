/*
 * A named TypeToken subclass that gives Gson the ApiConfig type for ApiConfig.toString.
 */
package com.welmevan.halloween.collections.api;

class ConfigTypeToken extends com.google.gson.reflect.TypeToken<ApiConfig> {

  final ApiConfig apiConfig;

  ConfigTypeToken(ApiConfig apiConfig) {
    this.apiConfig = apiConfig;
  }
}
