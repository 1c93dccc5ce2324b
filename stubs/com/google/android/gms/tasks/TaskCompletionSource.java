// Stand-in for the push-messaging client's task completion source: TopicsSubscriber.syncTopics()
// completes it when the operation it stands for is done.
package com.google.android.gms.tasks;

public final class TaskCompletionSource<T> {
    public boolean complete;
    public T result;

    public void setResult(T result) {
        this.result = result;
        complete = true;
    }
}
