/*
 * Holds one order as a process-wide singleton. Screens fill its fields through Lombok-generated
 * getters and setters and read them back later, so the order lasts until the process ends.
 * Features are kept in insertion order without duplicates and are exposed only as joined text. The
 * price plans are read from assets on first request.
 */
package com.branelor.previewer.appmart.order.data;

import android.text.TextUtils;
import android.util.Log;

import com.branelor.App;
import com.branelor.util.StreamUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

/**
 * The order being put together: owner and company, billing address, design, features, notes and
 * the chosen price plan. The price plans come from the app's bundled plans file.
 */
@Getter
@Setter
public class OrderManager {
    private static final String TAG = "OrderManager";
    public static final String PRICE_PLANS_FILE = "order_price_plans.json";

    private static OrderManager instance;

    private String ownerName;
    private String ownerPhoneNumber;
    private String ownerEmail;
    private String companyName;
    private String companyPhoneNumber;
    private String companyEmail;
    private String companyAddress;
    private String companyWebsite;
    private String weChatId;
    private String country;
    private String language;

    private String billingFirstName;
    private String billingLastName;
    private String billingStreet;
    private String billingStreet2;
    private String billingCity;
    private String billingState;
    private String billingZip;
    private String billingPhoneNumber;
    /**
     * Starts as empty text rather than null, unlike the other billing fields.
     */
    private String billingCountry = "";

    private String deviceType;
    private String template;
    private String theme;
    private String accentColor;
    private String primaryColor;
    private String additionalRequirements;
    private String notes;
    private String logoUpload;

    private boolean featuresSelected;
    /**
     * No accessors are generated for this field, so the list changes only through addFeature and
     * removeFeature and is read only as text through getFeatures.
     */
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private final List<String> features = new ArrayList<>();

    /**
     * Only a getter would be generated, and the explicit getPricePlans below takes its place, so
     * the list is filled only from the assets file.
     */
    @Setter(AccessLevel.NONE)
    private List<PricePlan> pricePlans;
    private PricePlan selectedPlan;
    /**
     * -1 means no position has been chosen, matching a null selectedPlan; the two are set through
     * separate setters.
     */
    private int selectedPlanPosition = -1;
    /**
     * Monthly billing is the starting choice.
     */
    private boolean monthlySelected = true;

    /**
     * Being synchronized means two threads asking at the same time get one instance; the order's
     * fields themselves have no locking.
     */
    public static synchronized OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public void addFeature(String key) {
        // The linear contains check keeps keys unique: adding "a", "b", "a" leaves [a, b].
        if (!features.contains(key)) {
            features.add(key);
        }
    }

    public void removeFeature(String key) {
        features.remove(key);
    }

    /** The selected feature keys, comma separated. */
    public String getFeatures() {
        // [a, b] gives "a, b", and no features gives empty text.
        return TextUtils.join(", ", features);
    }

    public boolean hasPlanSelection() {
        return selectedPlan != null;
    }

    public List<PricePlan> getPricePlans() {
        // Loading happens once. A read or JSON error is logged and keeps any plans added before
        // it, possibly none; because the list is no longer null, the file is not read again.
        if (pricePlans == null) {
            pricePlans = new ArrayList<>();
            try {
                JSONArray plans = new JSONArray(StreamUtil.readString(
                        App.getAppContext().getAssets().open(PRICE_PLANS_FILE)));
                for (int i = 0; i < plans.length(); i++) {
                    JSONObject plan = plans.getJSONObject(i);
                    // A missing name or price throws and stops loading at that entry, while
                    // plansPrices is optional and stays null when absent.
                    pricePlans.add(new PricePlan(plan.getString("name"), plan.getString("price"),
                            plan.optString("plansPrices", null)));
                }
            } catch (IOException | JSONException e) {
                Log.e(TAG, "Can't read " + PRICE_PLANS_FILE, e);
            }
        }
        return pricePlans;
    }
}
