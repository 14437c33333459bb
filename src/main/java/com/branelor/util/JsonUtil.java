package com.branelor.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Dates (as milliseconds since the epoch) and lists of models in JSON objects. */
public class JsonUtil {

    /** A null date leaves the key out. */
    public static void putDate(JSONObject json, String key, Date date) throws JSONException {
        // org.json removes the key when it is put with a null value.
        json.put(key, date != null ? (Object) date.getTime() : null);
    }

    /** Throws JSONException when the key is missing or not a number. */
    public static Date getDate(JSONObject json, String key) throws JSONException {
        return new Date(json.getLong(key));
    }

    public static void putList(JSONObject json, String key, List<? extends JsonSerializable> list) throws JSONException {
        JSONArray array = new JSONArray();
        // Items keep the list's order.
        for (JsonSerializable item : list) {
            array.put(item.toJson());
        }
        json.put(key, array);
    }

    /** Each element is read into a new instance of the class, which needs a public no-argument constructor. */
    public static <T extends JsonSerializable> List<T> getList(JSONObject json, String key, Class<T> itemClass)
            throws JSONException {
        // Throws JSONException when the key is missing or its value is not an array, and likewise
        // for an element that is not an object.
        JSONArray array = json.getJSONArray(key);
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < array.length(); i++) {
            T item;
            try {
                // Each element gets a fresh instance, so no state carries over from one item to
                // the next.
                item = itemClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("Can't create " + itemClass.getName(), e);
            }
            item.fromJson(array.getJSONObject(i));
            list.add(item);
        }
        return list;
    }
}
