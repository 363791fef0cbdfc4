package setup;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * Handler that holds only a weak reference to its target
 *
 * @param <T> A class type to hold a weak reference to
 */
public class WeakHandler<T> extends Handler {
    private final WeakReference<T> target;

    public WeakHandler(T referent) {
        // Uses the calling thread's Looper, so this constructor must run on a thread that has one.
        this(referent, Looper.myLooper());
    }

    public WeakHandler(T referent, Looper looper) {
        super(looper);
        target = new WeakReference<T>(referent);
    }

    /**
     * Null once the target has been garbage-collected, so callers must check before use.
     */
    public T getTarget() {
        return target.get();
    }
}
