package com.branelor.modules.bonds;

import com.branelor.api.SCApiException;

import org.json.JSONObject;

/** OSA answered with an error status; the details are its body, {"errors": [{"reason": ...}, ...]}. */
public class OsaApiException extends SCApiException {
    private final JSONObject details;

    public OsaApiException(int httpStatus, JSONObject details) {
        // OSA error bodies carry no single code, so the code is null and the message is the whole
        // body.
        super(details.toString(), httpStatus, null);
        this.details = details;
    }

    public JSONObject getDetails() {
        return details;
    }
}
