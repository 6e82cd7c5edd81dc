// Stand-in for Anko's doAsync/uiThread (org.jetbrains.anko:anko-commons), which no registry serves: a background executor and the main looper.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * Context of a task started by doAsync; holds its receiver weakly, so a pending uiThread block
 * does not keep it alive.
 */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private object AsyncExecutor {
    val executor: ExecutorService = Executors.newCachedThreadPool()
    val handler by lazy { Handler(Looper.getMainLooper()) }
}

/**
 * Runs task on a background thread. An exception thrown by the task goes to exceptionHandler;
 * by default its stack trace is printed.
 */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = { it.printStackTrace() },
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return AsyncExecutor.executor.submit<Unit> {
        try {
            context.task()
        } catch (t: Throwable) {
            exceptionHandler?.invoke(t)
        }
    }
}

/**
 * Runs f with the receiver on the main thread (at once when already there). Does nothing and
 * returns false when the receiver has been collected.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(ref)
    } else {
        AsyncExecutor.handler.post { f(ref) }
    }
    return true
}
