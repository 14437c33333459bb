package com.branelor.util;

import org.json.JSONException;
import org.json.JSONObject;

/** A model that is cached as JSON. */
public interface JsonSerializable {
    JSONObject toJson() throws JSONException;

    /**
     * JsonUtil.getList ignores the return value and keeps the instance it called, so
     * implementations must fill this object.
     */
    Object fromJson(JSONObject json) throws JSONException;
}
