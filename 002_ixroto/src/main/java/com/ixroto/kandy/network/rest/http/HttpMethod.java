/*
 * Names the HTTP verbs a REST request can be sent with.
 */
package com.ixroto.kandy.network.rest.http;

/**
 * HTTP methods of the REST requests.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE,
    PATCH
}
