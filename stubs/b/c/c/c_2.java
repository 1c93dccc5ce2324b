// Stand-in for the push-messaging client's app handle, under the obfuscated name MainActivity calls.
package b.c.c;

public final class c_2 {
    private static final c_2 DEFAULT = new c_2();

    /** The default app. */
    public static c_2 b() {
        return DEFAULT;
    }
}
