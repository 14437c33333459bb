// Stand-in for the MoPub SDK (not served here): the settings MoPub.initializeSdk is given.
package com.mopub.common;

public class SdkConfiguration {

    public static class Builder {

        /**
         * The ad unit id is ignored.
         */
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
