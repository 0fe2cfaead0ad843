/*
 * Static helpers over Android ICU, locale and java.util APIs, plus one routine that shuts an
 * executor down and blocks until it has stopped. Each helper takes everything from its arguments
 * and holds no state.
 */
package com.google.android.gms.internal.auth;

import android.icu.text.DateFormat;
import android.icu.text.DisplayContext;
import android.icu.util.TimeZone;
import android.os.Build;
import android.os.LocaleList;

import java.util.Comparator;
import java.util.Optional;
import java.util.PriorityQueue;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class a_2 {
    public static boolean A(Object obj, LocaleList localeList) {
        // Equality is delegated to LocaleList.equals with obj as its argument, so a null obj
        // yields false rather than an exception.
        return localeList.equals(obj);
    }

    public static Object D(Optional optional) {
        // An empty Optional maps to null.
        return optional.orElse(null);
    }

    public static TimeZone f() {
        return TimeZone.getTimeZone("UTC");
    }

    public static PriorityQueue o(Comparator comparator) {
        return new PriorityQueue(comparator);
    }

    public static Spliterator p(com.google.android.gms.internal.common.zzac collection) {
        // 1296 is IMMUTABLE | NONNULL | ORDERED (1024 + 256 + 16); Spliterators.spliterator adds
        // SIZED and SUBSIZED itself from the collection's size.
        return Spliterators.spliterator(collection, 1296);
    }

    public static Spliterator q(com.google.android.gms.internal.play_billing.zzbp collection) {
        return Spliterators.spliterator(collection, 1296);
    }

    public static void s(DateFormat dateFormat) {
        dateFormat.setContext(DisplayContext.CAPITALIZATION_FOR_STANDALONE);
    }

    public static void w(ExecutorService executorService) {
        // The shared ForkJoinPool common pool is left alone above SDK 23; at SDK 23 and below, or
        // for any other executor, it is shut down and awaited.
        if (Build.VERSION.SDK_INT <= 23 || executorService != ForkJoinPool.commonPool()) {
            // Any ExecutorService is accepted, not only a ThreadPoolExecutor.
            ExecutorService threadPoolExecutor = executorService;
            boolean terminated = threadPoolExecutor.isTerminated();
            if (!terminated) {
                threadPoolExecutor.shutdown();
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        // Waits in one-day slices, looping until awaitTermination reports that
                        // every task has ended.
                        terminated = threadPoolExecutor.awaitTermination(1, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        // The first interrupt escalates to shutdownNow, which interrupts running
                        // tasks; later interrupts only let the wait go on.
                        if (!interrupted) {
                            threadPoolExecutor.shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    // The interrupt swallowed during the wait is restored here, so the caller
                    // still sees the thread as interrupted.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
