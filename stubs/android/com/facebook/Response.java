package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3 Response: the reply that comes with a Request's
 * answer. The app reads nothing from it, so it holds nothing.
 */
public class Response {

    Response() {
    }
}
