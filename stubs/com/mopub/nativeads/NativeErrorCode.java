// Stand-in for the MoPub SDK (not served here): why a native ad failed (the local stand-in never fails).
package com.mopub.nativeads;

public enum NativeErrorCode {
}
