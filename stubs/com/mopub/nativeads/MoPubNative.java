// Stand-in for the MoPub SDK (not served here): native ad requests, answered locally without a network
// on the main thread, as with the SDK; a request fails (CONNECTION_ERROR) while the device is offline.
package com.mopub.nativeads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Context context;
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;
    private int requests;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.context = context.getApplicationContext();
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * A second renderer replaces the first; the SDK keeps every registered one.
     */
    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        int number = ++requests;
        new Handler(Looper.getMainLooper()).post(() -> {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (listener != null && (network == null || !network.isConnected())) {
                listener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
            } else if (listener != null) {
                listener.onNativeLoad(new NativeAd(adUnitId, number, renderer.viewBinder));
            }
        });
    }

    public void destroy() {
        listener = null;
    }
}
