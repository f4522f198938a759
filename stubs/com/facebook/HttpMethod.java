package com.facebook;

/**
 * Stand-in for the Graph API request methods.
 */
public enum HttpMethod {
    GET, POST, DELETE
}
