// Stand-in for the Facebook SDK's HttpMethod: the verbs a Graph request can use.
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
