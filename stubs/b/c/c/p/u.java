// Stand-in for the push-messaging client's topic subscriber, under the obfuscated names MainActivity
// calls. It keeps the subscriptions here, in memory, for there is no messaging server to tell.
package b.c.c.p;

import b.c.b.b.h.h;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class u {
    /** A valid topic name. */
    public static final Pattern b_4 = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    /** The store of queued operations: ",S!topic" to subscribe, ",U!topic" to unsubscribe, one after the other. */
    public final Store k = new Store();
    /** The task of each queued operation, by its number. */
    public final Map<Integer, h<Void>> j = new HashMap<Integer, h<Void>>();
    /** The number of the next operation to work off. */
    public int i;
    /** The topics subscribed to. */
    public final Set<String> topics = new LinkedHashSet<String>();

    /** Works off the queued operations in turn, and completes their tasks. */
    public synchronized void b() {
        while (true) {
            String operation;
            synchronized (k) {
                String[] operations = k.a().split(",");
                if (operations.length < 2) {
                    return;
                }
                operation = operations[1];
                k.b(k.a().substring(operation.length() + 1));
            }
            if (operation.startsWith("S!")) {
                topics.add(operation.substring(2));
            } else {
                topics.remove(operation.substring(2));
            }
            h<Void> task = j.remove(i++);
            if (task != null) {
                task.b(null);
            }
        }
    }

    public static final class Store {
        private String operations = "";

        public String a() {
            return operations;
        }

        public void b(String operations) {
            this.operations = operations;
        }
    }
}
