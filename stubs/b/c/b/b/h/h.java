// Stand-in for the push-messaging client's task completion source, under the obfuscated name
// MainActivity calls: u.b() completes it when the operation it stands for is done.
package b.c.b.b.h;

public final class h<T> {
    public boolean complete;
    public T result;

    public void b(T result) {
        this.result = result;
        complete = true;
    }
}
