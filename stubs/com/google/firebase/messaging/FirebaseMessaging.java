/*
 * Stand-in for Firebase Cloud Messaging (a push service, not rebuilt here): it logs each topic it
 * is asked to subscribe to.
 */
package com.google.firebase.messaging;

import android.util.Log;

public class FirebaseMessaging {
    public static final String TAG = "FirebaseMessaging";

    /**
     * A new instance per call, unlike the library's single shared one.
     */
    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging();
    }

    public void subscribeToTopic(String topic) {
        Log.i(TAG, "subscribed to " + topic);
    }
}
