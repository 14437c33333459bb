package com.branelor.api;

import com.branelor.App;
import com.branelor.util.HTTPUtil;
import com.branelor.util.StreamUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Client of the app server's JSON API at the host of the serverHostName setting.
 */
public class ApiClient {

    private static ApiClient instance = null;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance() {
        // Synchronized so that concurrent first calls still create a single instance.
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /** The API root; a loopback host (the stand-in server) is spoken to in plain HTTP. */
    private static String baseUrl() {
        String host = App.serverHostName;
        boolean loopback = host.startsWith("127.0.0.1") || host.startsWith("localhost");
        return (loopback ? "http://" : "https://") + host + "/api/";
    }

    /** The signing URL of a package for one role and user: {"url", "roleId", "packageId"}. */
    public JSONObject requestSigningUrl(String packageId, String roleId, String userId)
            throws IOException, HttpResponseException, SCApiException, JSONException {
        // LinkedHashMap keeps the parameters in this order in the query.
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("packageId", packageId);
        params.put("roleId", roleId);
        params.put("userId", userId);
        return request("GET", "esignature/signingUrl", params);
    }

    /** The app's resources info: {"appId", "resourcesSize"}. */
    public JSONObject getAppResourcesInfo(String apiUser, String appId)
            throws IOException, HttpResponseException, SCApiException, JSONException {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("apiUser", apiUser);
        params.put("appId", appId);
        return request("GET", "apps/resources", params);
    }

    /**
     * GET sends the parameters in the query, POST as a form body. An error status raises
     * SCApiException when the body is the server's JSON error, HttpResponseException otherwise.
     */
    JSONObject request(String method, String action, Map<String, String> params)
            throws IOException, HttpResponseException, SCApiException, JSONException {
        String query = HTTPUtil.buildQueryString(params);
        String url = baseUrl() + action;
        // GET with no parameters gets no "?"; POST sends the query as its body, even when it is
        // empty.
        if (method.equals("GET") && query.length() > 0) {
            url += "?" + query;
        }

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connecting and reading each time out after 30 s.
            connection.setReadTimeout(30000 /* milliseconds */);
            connection.setConnectTimeout(30000 /* milliseconds */);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (method.equals("POST")) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The body must be written before getResponseCode, which sends the request.
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }

            int status = connection.getResponseCode();
            // For a status of 400 or more, getInputStream throws, so the error stream is read
            // instead. It can be null when there is no body.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in == null ? "" : StreamUtil.readString(in);
            if (status >= 400) {
                // A body like {"error":{"message":…,"code":…}} raises SCApiException; any other
                // error body raises HttpResponseException.
                JSONObject error = errorOf(body);
                if (error != null) {
                    throw new SCApiException(error.optString("message"), status, error.optString("code"));
                }
                throw new HttpResponseException(status, connection.getResponseMessage());
            }
            // A success body that is empty or not a JSON object raises JSONException.
            return new JSONObject(body);
        } finally {
            // Runs on every path, thrown exceptions included.
            connection.disconnect();
        }
    }

    private static JSONObject errorOf(String body) {
        try {
            return new JSONObject(body).optJSONObject("error");
        } catch (JSONException e) {
            // An error body that is not JSON yields null, so the caller raises
            // HttpResponseException.
            return null;
        }
    }
}
