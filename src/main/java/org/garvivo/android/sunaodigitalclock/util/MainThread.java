/*
 * Queues a Runnable to run later on the main (UI) thread, from any thread.
 */
package org.garvivo.android.sunaodigitalclock.util;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
