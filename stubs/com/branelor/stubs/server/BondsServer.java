/*
 * Stand-in for the two bail-bond backends of the bonds module, served by the app server stand-in
 * (AppServer) on its port: /captira/ stands in for Captira's XML service (setting captiraBaseUrl,
 * CaptiraApiClient), /osa/ for OSA's JSON API (setting osaBaseUrl, OsaApi). Registration keys and
 * codes, people and their check-in and court dates come from bonds.properties in the data folder;
 * registrations, check-ins and stored locations are kept in memory and listed by
 * GET /captira/records and GET /osa/checkins.
 */
package com.branelor.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

class BondsServer {

    private static final String[] REGISTRATION_FIELDS = {"RegistrationId", "DeviceId", "AccountId", "PersonId", "PersonType"};

    private final Properties data = new Properties();
    /** Captira: device hash -> the device's registration (the five ids). */
    private final Map<String, Map<String, String>> captiraDevices = new HashMap<>();
    private final List<Map<String, Object>> captiraCheckIns = new ArrayList<>();
    private final List<Map<String, Object>> captiraLocations = new ArrayList<>();
    private int nextDeviceId = 1;
    /** OSA: registration code -> the external device id it is bound to; device id -> code. */
    private final Map<String, String> osaBindings = new HashMap<>();
    private final Map<String, String> osaDevices = new HashMap<>();
    private final List<Map<String, Object>> osaCheckIns = new ArrayList<>();

    static void addTo(HttpServer server, File dataFolder) throws IOException {
        BondsServer bonds = new BondsServer();
        File file = new File(dataFolder, "bonds.properties");
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                bonds.data.load(in);
            }
        }
        server.createContext("/captira/", bonds::captira);
        server.createContext("/osa/", bonds::osa);
    }

    // Captira: GET RegisterDevice and GetAllInfo take query parameters, POST CheckIn and StoreLocations an
    // XML body <Action><Param>value</Param>...</Action>; all answer XML.
    private synchronized void captira(HttpExchange exchange) throws IOException {
        String action = exchange.getRequestURI().getPath().substring("/captira/".length());
        if (action.equals("records")) {
            Map<String, Object> records = new LinkedHashMap<>();
            records.put("checkIns", captiraCheckIns);
            records.put("locations", captiraLocations);
            AppServer.send(exchange, 200, "application/json", AppServer.json(records));
            return;
        }
        Map<String, String> params;
        try {
            params = exchange.getRequestMethod().equals("POST") ? xmlParams(AppServer.body(exchange)) : AppServer.params(exchange);
        } catch (Exception e) {
            xmlError(exchange, 400, "Unreadable request: " + e.getMessage());
            return;
        }
        if (action.equals("RegisterDevice")) {
            registerDevice(exchange, params);
            return;
        }
        Map<String, String> registration = verify(exchange, params);
        if (registration == null) {
            return;
        }
        String personId = registration.get("PersonId");
        if (action.equals("GetAllInfo")) {
            StringBuilder xml = new StringBuilder("<AllInfo>");
            String checkIn = data.getProperty("captira.person." + personId + ".checkIn");
            if (checkIn != null) {
                String[] parts = checkIn.split("\\|", -1);
                xml.append("<CheckIn>").append(element("ScheduledCheckInId", parts[0]))
                        .append(element("NextCheckInDate", parts[1])).append("</CheckIn>");
            }
            String[] courtFields = {"CourtDate", "CourtTime", "CourtName", "CourtAddress", "CourtCity", "CourtState"};
            for (int n = 1; data.getProperty("captira.person." + personId + ".court." + n) != null; n++) {
                String[] parts = data.getProperty("captira.person." + personId + ".court." + n).split("\\|", -1);
                xml.append("<Court>");
                for (int i = 0; i < courtFields.length && i < parts.length; i++) {
                    xml.append(element(courtFields[i], parts[i]));
                }
                xml.append("</Court>");
            }
            AppServer.send(exchange, 200, "text/xml", xml.append("</AllInfo>").toString());
        } else if (action.equals("CheckIn")) {
            // A scheduled check-in must be the person's own; an unscheduled one (no id) is always taken.
            String scheduled = params.get("ScheduledCheckinId");
            String checkIn = data.getProperty("captira.person." + personId + ".checkIn", "");
            boolean success = scheduled == null || checkIn.startsWith(scheduled + "|");
            if (success) {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("personId", personId);
                record.put("scheduledCheckinId", scheduled == null ? "" : scheduled);
                record.put("location", params.get("Location"));
                record.put("locationAccuracy", params.get("LocationAccuracy"));
                record.put("photoBytes", Base64.getDecoder().decode(params.getOrDefault("Base64CheckInPhoto", "")).length);
                captiraCheckIns.add(record);
            }
            AppServer.send(exchange, 200, "text/xml", "<CheckInResponse><CheckInResult><CheckInResponse Success=\""
                    + success + "\"/></CheckInResult></CheckInResponse>");
        } else if (action.equals("StoreLocations")) {
            NodeList locations;
            try {
                locations = parse(params.getOrDefault("Locations", "")).getElementsByTagName("LocationInfo");
            } catch (Exception e) {
                xmlError(exchange, 400, "Unreadable Locations: " + e.getMessage());
                return;
            }
            for (int i = 0; i < locations.getLength(); i++) {
                Element location = (Element) locations.item(i);
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("personId", personId);
                for (String attribute : new String[] {"Location", "LocationAccuracy", "LocationStamp", "UsedGPS"}) {
                    record.put(attribute, location.getAttribute(attribute));
                }
                record.put("instant", params.get("Instant"));
                captiraLocations.add(record);
            }
            AppServer.send(exchange, 200, "text/xml", "<StoreLocationsResponse><StoreLocationsResult>"
                    + "<StoreLocationsResponse Success=\"true\"/></StoreLocationsResult></StoreLocationsResponse>");
        } else {
            xmlError(exchange, 404, "Unknown action " + action);
        }
    }

    /** A key the data holds registers the device (a new registration replaces its last one) and answers the five ids. */
    private void registerDevice(HttpExchange exchange, Map<String, String> params) throws IOException {
        String personId = data.getProperty("captira.key." + params.getOrDefault("RegKey", ""));
        String deviceHash = params.getOrDefault("DeviceHash", "");
        if (personId == null || deviceHash.isEmpty()) {
            xmlError(exchange, 404, "Unknown registration key");
            return;
        }
        String[] person = data.getProperty("captira.person." + personId, "|").split("\\|", -1);
        // a person with a fixed registration (the demo account) keeps its ids
        String[] fixed = data.getProperty("captira.person." + personId + ".registration", "").split("\\|");
        Map<String, String> registration = new LinkedHashMap<>();
        registration.put("RegistrationId", fixed.length == 2 ? fixed[0] : UUID.randomUUID().toString());
        registration.put("DeviceId", fixed.length == 2 ? fixed[1] : String.valueOf(nextDeviceId++));
        registration.put("AccountId", person[0]);
        registration.put("PersonId", personId);
        registration.put("PersonType", person[1]);
        captiraDevices.put(deviceHash, registration);
        StringBuilder xml = new StringBuilder("<RegistrationInfo");
        for (Map.Entry<String, String> id : registration.entrySet()) {
            xml.append(' ').append(id.getKey()).append("=\"").append(escape(id.getValue())).append('"');
        }
        AppServer.send(exchange, 200, "text/xml", xml.append("/>").toString());
    }

    /**
     * The registration of the device the request names, when its RequestHash is right (the HMAC-SHA256,
     * keyed by the registration id, of each non-empty value but the photo followed by its length, in
     * order) and its ids are the registration's; otherwise the refusal is sent and null returned.
     */
    private Map<String, String> verify(HttpExchange exchange, Map<String, String> params) throws IOException {
        Map<String, String> registration = captiraDevices.get(params.getOrDefault("DeviceHash", ""));
        if (registration == null) {
            xmlError(exchange, 404, "Unknown device");
            return null;
        }
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            String key = param.getKey();
            String value = param.getValue();
            if (!key.equals("RequestHash") && !key.equals("Base64CheckInPhoto") && !value.isEmpty()) {
                signed.append(value).append(value.length());
            }
        }
        String hash = Base64.getEncoder().encodeToString(
                AppServer.hmac(signed.toString(), registration.get("RegistrationId").getBytes(StandardCharsets.UTF_8)));
        if (!hash.equals(params.get("RequestHash"))) {
            xmlError(exchange, 403, "Invalid RequestHash");
            return null;
        }
        for (String field : REGISTRATION_FIELDS) {
            // GetAllInfo names no DeviceId
            if ((params.containsKey(field) || !field.equals("DeviceId")) && !registration.get(field).equals(params.get(field))) {
                xmlError(exchange, 404, "Wrong " + field);
                return null;
            }
        }
        return registration;
    }

    // OSA: POST devices {"registrationCode", "externalDeviceId"} -> {"deviceId"};
    // POST checkins {"deviceId", "checkInId"?, "location": {...}, "photo"} -> {"success"}; GET checkins lists them.
    // Errors: {"errors": [{"reason": ...}]}.
    private synchronized void osa(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/osa/".length());
        boolean post = exchange.getRequestMethod().equals("POST");
        if (path.equals("checkins") && !post) {
            AppServer.send(exchange, 200, "application/json", AppServer.json(osaCheckIns));
            return;
        }
        String body = post ? AppServer.body(exchange) : "";
        Map<String, Object> result = new LinkedHashMap<>();
        if (path.equals("devices") && post) {
            String code = field(body, "registrationCode");
            String externalDeviceId = field(body, "externalDeviceId");
            if (code == null || data.getProperty("osa.code." + code) == null) {
                osaError(exchange, 400, "invalidRegistrationCode");
            } else if (externalDeviceId == null || externalDeviceId.isEmpty()
                    || !externalDeviceId.equals(osaBindings.getOrDefault(code, externalDeviceId))) {
                osaError(exchange, 400, "invalidExternalDeviceId");
            } else {
                osaBindings.put(code, externalDeviceId);
                String deviceId = UUID.randomUUID().toString();
                osaDevices.put(deviceId, code);
                result.put("deviceId", deviceId);
                AppServer.send(exchange, 201, "application/json", AppServer.json(result));
            }
        } else if (path.equals("checkins") && post) {
            String code = osaDevices.get(String.valueOf(field(body, "deviceId")));
            String photo = field(body, "photo");
            if (code == null) {
                osaError(exchange, 404, "unknownDevice");
            } else if (photo == null || photo.isEmpty()) {
                osaError(exchange, 400, "photoMissing");
            } else {
                Map<String, Object> record = new LinkedHashMap<>();
                record.put("defendant", data.getProperty("osa.code." + code));
                record.put("checkInId", field(body, "checkInId") == null ? "" : field(body, "checkInId"));
                record.put("location", field(body, "latitude") + ", " + field(body, "longitude"));
                record.put("photoBytes", Base64.getDecoder().decode(photo).length);
                osaCheckIns.add(record);
                result.put("success", "true");
                AppServer.send(exchange, 200, "application/json", AppServer.json(result));
            }
        } else {
            osaError(exchange, 404, "notFound");
        }
    }

    /** A top-level or nested value of the flat JSON the client sends: a string's text, or a literal. */
    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"((?:[^\"\\\\]|\\\\.)*+)\"|[^,}\\s]+)").matcher(json);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2).replace("\\/", "/").replace("\\\"", "\"").replace("\\\\", "\\") : m.group(1);
    }

    private static void osaError(HttpExchange exchange, int status, String reason) throws IOException {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("reason", reason);
        List<Object> errors = new ArrayList<>();
        errors.add(error);
        AppServer.send(exchange, status, "application/json", AppServer.json(java.util.Collections.singletonMap("errors", errors)));
    }

    private static void xmlError(HttpExchange exchange, int status, String message) throws IOException {
        AppServer.send(exchange, status, "text/xml", element("Error", message));
    }

    private static Document parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    /** The root element's children, in order, as parameters. */
    private static Map<String, String> xmlParams(String xml) throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        for (Node child = parse(xml).getDocumentElement().getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                params.put(child.getNodeName(), child.getTextContent());
            }
        }
        return params;
    }

    /** An element with the text, or nothing for empty text. */
    private static String element(String name, String text) {
        return text.isEmpty() ? "" : "<" + name + ">" + escape(text) + "</" + name + ">";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
