// Stand-in for the MoPub SDK (not served here): why a load failed (the local stand-in never fails).
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
