// Stand-in for the ASP.NET SignalR 2 Java client (microsoft.aspnet.signalr.client), which no registry serves: a small client of the stub server's hub endpoint; the wire format is described in hubs/HubConnection.java.
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * The outcome of an asynchronous operation: a result, an error, or cancellation.
 */
public class SignalRFuture<V> {

    public interface Action<T> {
        void run(T value) throws Exception;
    }

    private final CountDownLatch mDone = new CountDownLatch(1);
    private final List<Action<V>> mDoneActions = new ArrayList<>();
    private final List<ErrorCallback> mErrorCallbacks = new ArrayList<>();
    private final List<Runnable> mCancelledCallbacks = new ArrayList<>();
    private boolean mIsDone;
    private boolean mIsCancelled;
    private V mResult;
    private Throwable mError;

    public void setResult(V result) {
        List<Action<V>> actions;
        synchronized (this) {
            if (mIsDone) return;
            mIsDone = true;
            mResult = result;
            actions = new ArrayList<>(mDoneActions);
        }
        mDone.countDown();
        for (Action<V> action : actions) {
            try {
                action.run(result);
            } catch (Exception e) {
                triggerError(e);
            }
        }
    }

    public void triggerError(Throwable error) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (mIsDone) return;
            mIsDone = true;
            mError = error;
            callbacks = new ArrayList<>(mErrorCallbacks);
        }
        mDone.countDown();
        for (ErrorCallback callback : callbacks) {
            callback.onError(error);
        }
    }

    public void cancel() {
        List<Runnable> callbacks;
        synchronized (this) {
            if (mIsDone) return;
            mIsDone = true;
            mIsCancelled = true;
            callbacks = new ArrayList<>(mCancelledCallbacks);
        }
        mDone.countDown();
        for (Runnable callback : callbacks) {
            callback.run();
        }
    }

    public synchronized boolean isDone() {
        return mIsDone;
    }

    public synchronized boolean isCancelled() {
        return mIsCancelled;
    }

    public SignalRFuture<V> done(Action<V> action) {
        boolean runNow;
        V result;
        synchronized (this) {
            runNow = mIsDone && !mIsCancelled && mError == null;
            result = mResult;
            if (!mIsDone) mDoneActions.add(action);
        }
        if (runNow) {
            try {
                action.run(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        boolean runNow;
        Throwable error;
        synchronized (this) {
            runNow = mIsDone && mError != null;
            error = mError;
            if (!mIsDone) mErrorCallbacks.add(callback);
        }
        if (runNow) callback.onError(error);
        return this;
    }

    public SignalRFuture<V> onCancelled(Runnable callback) {
        boolean runNow;
        synchronized (this) {
            runNow = mIsCancelled;
            if (!mIsDone) mCancelledCallbacks.add(callback);
        }
        if (runNow) callback.run();
        return this;
    }

    /**
     * Waits for the outcome; throws the error if there was one.
     */
    public V get() throws Exception {
        // Waits with no time limit and, after cancel, returns null rather than throwing; the
        // SignalR client's SignalRFuture implements java.util.concurrent.Future, whose get throws
        // CancellationException for a cancelled future and wraps a failure in ExecutionException,
        // and which also offers a timed get.
        mDone.await();
        synchronized (this) {
            if (mError != null) {
                throw mError instanceof Exception ? (Exception) mError : new Exception(mError);
            }
            return mResult;
        }
    }
}
