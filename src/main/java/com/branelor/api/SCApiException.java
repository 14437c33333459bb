package com.branelor.api;

/** The app server reported an error in its JSON error body ({"error": {"code", "message"}}). */
public class SCApiException extends Exception {
    private final int statusCode;
    /**
     * The error code from the body; null when the server gave none.
     */
    private final String code;

    public SCApiException(String message, int statusCode, String code) {
        super(message);
        this.statusCode = statusCode;
        this.code = code;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getCode() {
        return code;
    }
}
