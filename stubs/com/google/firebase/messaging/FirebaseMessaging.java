// Stand-in for the push-messaging client, which can't be had here: no messaging server, and
// MainActivity calls the client's internals by their obfuscated names. Only those members are here.
package com.google.firebase.messaging;

import b.c.c.c_2;
import b.c.c.p.u;

public final class FirebaseMessaging {
    private static FirebaseMessaging instance;

    /** The topic subscriber. */
    public final u d = new u();

    /** The one instance, for the one app there is. */
    public static synchronized FirebaseMessaging getInstance(c_2 app) {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }
}
