package app.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

/**
 * A Future that accepts listeners to be informed when the computation is complete.
 *
 * @param <V>
 *            The result type returned by this Future's <tt>get</tt> method
 */
public interface ListenableFuture<V> extends Future<V> {

    /**
     * Registers a listener to be run on the supplied executor.
     *
     * @param listener
     *            the listener to run when the computation is complete.
     * @param executor
     *            the executor to run the listener in.
     */
    void addListener(Runnable listener, Executor executor);
}
