/*
 * Wraps fragment arguments for reading, so null arguments act as an empty bundle and getString
 * returns null. It also builds plain string bundles from a ParamsSource, unlike App.pageArguments,
 * which adds lists, PAGE_ID and PAGE_STYLE.
 */
package com.branelor;

import android.os.Bundle;

import java.util.Map;

/** Reads a page's parameters from fragment arguments, and builds such arguments. */
public class BundleFactory {
    private final Bundle bundle;

    public BundleFactory(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public static boolean canUse(Bundle bundle) {
        return bundle != null;
    }

    public static Bundle create() {
        return new Bundle();
    }

    public static Bundle fromParams(ParamsSource source) {
        Bundle bundle = create();
        for (Map.Entry<String, String> parameter : source.getParameters().entrySet()) {
            bundle.putString(parameter.getKey(), parameter.getValue());
        }
        return bundle;
    }

    public String getString(String key) {
        return bundle.getString(key);
    }
}
