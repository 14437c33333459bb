package com.branelor.modules.bonds;

import com.branelor.api.SCApiException;

/** Captira refused a request or its answer could not be used; reason names the failure. */
public class CaptiraApiException extends SCApiException {
    public CaptiraApiException(String message, int httpStatus, String reason) {
        super(message, httpStatus, reason);
    }
}
