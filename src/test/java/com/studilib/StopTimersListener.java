package com.studilib;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Stops, once a test is over, the java.util.Timer threads that it left running. Robolectric never
 * destroys a test's activities, so a screen's timer (the home's blog carousel starts one) would
 * go on posting into the main looper of the later tests, even while Robolectric sets one up and
 * no application is there yet. Surefire's configuration in pom.xml names this listener.
 */
public class StopTimersListener extends RunListener {

    @Override
    public void testFinished(Description description) throws Exception {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().equals("java.util.TimerThread")) {
                Field more = thread.getClass().getDeclaredField("newTasksMayBeScheduled");
                Field queueField = thread.getClass().getDeclaredField("queue");
                more.setAccessible(true);
                queueField.setAccessible(true);
                Object queue = queueField.get(thread);
                Method clear = queue.getClass().getDeclaredMethod("clear");
                clear.setAccessible(true);
                // What Timer.cancel() does, for a timer whose owner the test can't reach.
                synchronized (queue) {
                    more.setBoolean(thread, false);
                    clear.invoke(queue);
                    queue.notify();
                }
            }
        }
    }
}
