// Stand-in for the push-messaging client's app handle.
package com.google.firebase;

public final class FirebaseApp {
    private static final FirebaseApp DEFAULT = new FirebaseApp();

    /** The default app. */
    public static FirebaseApp getInstance() {
        return DEFAULT;
    }
}
