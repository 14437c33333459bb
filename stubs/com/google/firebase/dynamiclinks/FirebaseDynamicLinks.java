// Stand-in for Firebase Dynamic Links (com.google.firebase:firebase-dynamic-links), a shut-down
// service that is not served: it reads the link from the intent itself, with no server.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /** The intent's data URI as the link, its extras as the link's extensions; null without a URI. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null) {
            return Tasks.forResult(null);
        }
        // Any data URI counts, dynamic link or not.
        return Tasks.forResult(new PendingDynamicLinkData(intent.getData(), intent.getExtras()));
    }
}
