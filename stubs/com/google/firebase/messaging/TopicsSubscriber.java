// Stand-in for the push-messaging client's topic subscriber. It keeps the subscriptions here, in
// memory, for there is no messaging server to tell.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class TopicsSubscriber {
    /** A valid topic name. */
    public static final Pattern TOPIC_NAME_PATTERN = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    /** The store of queued operations: ",S!topic" to subscribe, ",U!topic" to unsubscribe, one after the other. */
    public final Store store = new Store();
    /** The task of each queued operation, by its number. */
    public final Map<Integer, TaskCompletionSource<Void>> pendingTasks = new HashMap<Integer, TaskCompletionSource<Void>>();
    /** The number of the next operation to work off. */
    public int nextOperation;
    /** The topics subscribed to. */
    public final Set<String> topics = new LinkedHashSet<String>();

    /** Works off the queued operations in turn, and completes their tasks. */
    public synchronized void syncTopics() {
        while (true) {
            String operation;
            synchronized (store) {
                String[] operations = store.read().split(",");
                if (operations.length < 2) {
                    return;
                }
                operation = operations[1];
                store.write(store.read().substring(operation.length() + 1));
            }
            if (operation.startsWith("S!")) {
                topics.add(operation.substring(2));
            } else {
                topics.remove(operation.substring(2));
            }
            TaskCompletionSource<Void> task = pendingTasks.remove(nextOperation++);
            if (task != null) {
                task.setResult(null);
            }
        }
    }

    public static final class Store {
        private String operations = "";

        public String read() {
            return operations;
        }

        public void write(String operations) {
            this.operations = operations;
        }
    }
}
