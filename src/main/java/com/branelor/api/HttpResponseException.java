package com.branelor.api;

/**
 * The app server answered with an HTTP error status and no error body of its own. Not an
 * IOException: callers tell it apart from connection failures.
 */
public class HttpResponseException extends Exception {
    private final int statusCode;

    public HttpResponseException(int statusCode, String message) {
        // The message leads with the status, e.g. 404 and "Not Found" give "404 Not Found".
        super(statusCode + " " + message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
