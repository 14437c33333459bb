// Stand-in for the MoPub SDK (not served here): why a native ad failed (the local stand-in fails only
// while the device is offline).
package com.mopub.nativeads;

public enum NativeErrorCode {
    CONNECTION_ERROR
}
