// Stand-in for the Facebook SDK's HttpMethod (the SDK's Graph calls are plain stand-ins, see GraphRequest).
package com.facebook;

public enum HttpMethod {
    GET, POST, DELETE
}
