// Stand-in for the MoPub SDK (not served here): the device's advertising settings. The stand-in has no
// advertising id service, so "Do Not Track" (limit ad tracking) is off.
package com.mopub.common;

import android.content.Context;

public class ClientMetadata {
    private static final ClientMetadata instance = new ClientMetadata();

    public static ClientMetadata getInstance(Context context) {
        return instance;
    }

    public MoPubIdentifier getMoPubIdentifier() {
        return new MoPubIdentifier();
    }

    public static class MoPubIdentifier {
        public AdvertisingId getAdvertisingInfo() {
            return new AdvertisingId();
        }
    }

    public static class AdvertisingId {
        public boolean isDoNotTrack() {
            return false;
        }
    }
}
