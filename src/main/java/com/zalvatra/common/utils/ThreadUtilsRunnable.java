package com.zalvatra.common.utils;

import kotlin.jvm.functions.Function0;

/** Runs the given function through one of the ThreadUtils task runners, chosen by type. */
public final class ThreadUtilsRunnable implements Runnable {
    public final int type;
    public final Function0 function;

    public ThreadUtilsRunnable(Function0 function0, int i) {
        this.type = i;
        this.function = function0;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                ThreadUtils.runMainTask(this.function);
                return;
            // Any type other than 0, negatives included, runs the function as a background task.
            default:
                ThreadUtils.runBackgroundTask(this.function);
                return;
        }
    }
}
