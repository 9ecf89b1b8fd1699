/*
 * Holds the base URLs and host names of the two APIs, each base URL ending in the slash Retrofit
 * requires, plus the JSON content-type header name and value.
 */
package com.melsatra.insta360.model.api.support;

public interface ApiConfig {
    public static final String INSTA_API_BASE_URL = "https://api.panocam.example/";
    public static final String INSTA_API_HOST  = "api.panocam.example";

    public static final String INSTA_OPEN_API_BASE_URL = "https://openapi.panocam.example/";
    public static final String INSTA_OPEN_API_HOST  = "openapi.panocam.example";
    public static final String INSTA_API_CONTENT_TYPE = "Content-Type";
    public static final String INSTA_API_CONTTENT_TYPE_VALUE = "application/json;charset=UTF-8";
}
