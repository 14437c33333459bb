/*
 * Builds SCPage objects keyed by id from the JSON, plus one ConfigItem per page, which
 * AppStarterActivity indexes by position. The typed getters use opt reads, so an absent key gives
 * a default (false, 0, an empty string or null) rather than an exception. A missing nested
 * settings object is replaced by an empty JSONObject, so its getters fall back to their defaults
 * as well.
 */
package com.branelor;

import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bundled app config. Pages come from "pages", in order; every page is also a navigation item.
 * Other settings are read from the JSON when asked for.
 */
public class AppConfig {
    public final JSONObject json;
    /**
     * A duplicate id replaces the earlier page in this map, but both pages still add an item, so
     * items can outnumber pages.
     */
    private final Map<String, SCPage> pages = new LinkedHashMap<>();
    private final List<ConfigItem> items = new ArrayList<>();

    public AppConfig(JSONObject json) {
        this.json = json;
        JSONArray array = json.optJSONArray("pages");
        // The null check in the loop condition makes a config without "pages" give no pages and no
        // items.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            // optString without a default gives "" for a missing id.
            SCPage page = new SCPage(object.optString("id"));
            page.setTitle(object.optString("title"));
            page.setModule(object.optString("module"));
            // These fields default to null rather than "", so callers can tell an unset value from
            // an empty one.
            page.setType(object.optString("type", null));
            page.setMode(object.optString("mode", null));
            page.setColumnHint(object.optInt("columnHint"));
            page.setIconUrl(object.optString("icon", null));
            page.setContentUrl(object.optString("contentUrl", null));
            page.setReloadable(object.optBoolean("reloadable"));
            page.setSelected(object.optBoolean("selected"));
            // toMap turns every value into a string: the number 3 becomes "3" and an array becomes
            // its JSON text, which App.toStringList turns back into a list.
            page.setParameters(toMap(object.optJSONObject("parameters")));
            // Style entries go into the page's own style Bundle, which App.pageArguments passes on
            // as PAGE_STYLE.
            for (Map.Entry<String, String> style : toMap(object.optJSONObject("style")).entrySet()) {
                page.getStyle().putString(style.getKey(), style.getValue());
            }
            pages.put(page.getId(), page);
            // The item name defaults to the id plus ".html", so page "news" gives "news.html"; the
            // title and icon are the values just set on the page.
            items.add(new ConfigItem(object.optString("name", page.getId() + ".html"), page.getTitle(),
                    page.getIconUrl(), page.getId()));
        }
    }

    private static HashMap<String, String> toMap(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        if (object != null) {
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        }
        return map;
    }

    public Map<String, SCPage> getPages() {
        return pages;
    }

    public List<ConfigItem> getItems() {
        return items;
    }

    /**
     * Returns the same list object as getItems.
     */
    public List<ConfigItem> getNavigationItems() {
        return items;
    }

    public String getMode() {
        return json.optString("mode", null);
    }

    public int getColumnHint() {
        return json.optInt("columnHint");
    }

    public boolean isLoginMenuEnabled() {
        return json.optBoolean("loginMenuEnabled");
    }

    public boolean isDynamicLinkSupported() {
        return json.optBoolean("dynamicLinkSupported");
    }

    public String getDynamicLinkDomain() {
        return json.optString("dynamicLinkDomain", null);
    }

    public NavigationSettings getNavigationSettings() {
        JSONObject navigation = json.optJSONObject("navigation");
        // With no "navigation" object, every NavigationSettings getter returns its default.
        return new NavigationSettings(navigation != null ? navigation : new JSONObject());
    }

    /** The floating navigation's settings ("navigation" in the config). */
    public static class NavigationSettings {
        private final JSONObject json;

        NavigationSettings(JSONObject json) {
            this.json = json;
        }

        public int getFloatingButtonColor() {
            // Color.parseColor throws IllegalArgumentException for text it can't parse; the
            // default applies only when the key is absent.
            return Color.parseColor(json.optString("floatingButtonColor", "#3F51B5"));
        }

        public String getFloatingButtonIcon() {
            return json.optString("floatingButtonIcon", null);
        }

        public boolean getShowLogo() {
            return json.optBoolean("showLogo");
        }

        public String getLogoUrl() {
            return json.optString("logoUrl", null);
        }
    }

    public boolean isAuthEnabled() {
        return json.optBoolean("authEnabled");
    }

    /** The ad settings ("ads"); empty when the config has none. */
    public JSONObject getAdSettings() {
        JSONObject ads = json.optJSONObject("ads");
        return ads != null ? ads : new JSONObject();
    }

    public boolean isConsentManagementEnabled() {
        return getAdSettings().optBoolean("consentManagement");
    }

    public String privacyUrl() {
        return getAdSettings().optString("privacyUrl");
    }

    public String consentPublisherId() {
        return getAdSettings().optString("consentPublisherId");
    }

    public String getFacebookNativeBannerPlacementId() {
        return getAdSettings().optString("facebookNativeBannerPlacementId");
    }

    public String getFacebookNativePlacementId() {
        return getAdSettings().optString("facebookNativePlacementId");
    }

    /** The height in dp of a native ad in a list ("nativeAdHeight"). */
    public float nativeAdHeight() {
        // optDouble returns 300 when the key is missing or not a number, and the result is then
        // cast to float.
        return (float) getAdSettings().optDouble("nativeAdHeight", 300);
    }
}
