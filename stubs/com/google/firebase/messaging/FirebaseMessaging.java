// Stand-in for the push-messaging client, which can't be had here: no messaging server, and
// MainActivity calls the client's internals, which its library keeps to itself. Only those members
// are here.
package com.google.firebase.messaging;

import com.google.firebase.FirebaseApp;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    /** The topic subscriber. */
    public final TopicsSubscriber topicsSubscriber = new TopicsSubscriber();

    /** The one instance, for the one app there is. */
    public static synchronized FirebaseMessaging getInstance(FirebaseApp app) {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }
}
