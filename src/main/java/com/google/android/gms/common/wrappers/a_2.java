/*
 * Static one-call helpers over Android and java.time APIs, each taking every input from its
 * arguments and keeping no state. They cover autofill, directory creation, a fixed notification
 * channel, ISO date formatting, UTC offsets, permission-guarded or flagged receiver registration,
 * configuration color mode, canvas clipping and StrictMode I/O detection.
 */
package com.google.android.gms.common.wrappers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.StrictMode;

import b3.s_2;

import com.google.android.material.textfield.TextInputLayout;

import i2.d0_2;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public abstract class a_2 {
    public static void A(TextInputLayout textInputLayout) {
        // Value 1 is View.IMPORTANT_FOR_AUTOFILL_YES, so the field is offered to autofill
        // services.
        textInputLayout.setImportantForAutofill(1);
    }

    public static void B(Path path, FileAttribute[] attributes)
            throws IOException {
        // Creates any missing parent directories too, and does not fail if the path already exists
        // as a directory.
        Files.createDirectories(path, attributes);
    }

    public static Notification.Builder h(Context context) {
        // The channel id must equal the one created in i(), or notifications built here post to a
        // channel that does not exist.
        return new Notification.Builder(context, "playcore-oblanex-service-notification-channel");
    }

    public static NotificationChannel i(String name) {
        // Importance 2 is NotificationManager.IMPORTANCE_LOW: shown without sound.
        return new NotificationChannel("playcore-oblanex-service-notification-channel", name, 2);
    }

    public static String l(LocalDateTime localDateTime) {
        // ISO_LOCAL_DATE prints only the year-month-day part in yyyy-MM-dd form and drops the time
        // of day.
        return localDateTime.format(DateTimeFormatter.ISO_LOCAL_DATE);
    }

    public static OffsetDateTime r(Instant instant) {
        return instant.atOffset(ZoneOffset.UTC);
    }

    public static void u(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter, int flags) {
        // Only senders holding the named permission can reach this receiver; the null scheduler
        // makes onReceive run on the main thread.
        context.registerReceiver(broadcastReceiver, intentFilter, "com.google.android.finsky.permission.PLAY_BILLING_LIBRARY_BROADCAST", null, flags);
    }

    public static void v(Context context, s_2 receiver, IntentFilter intentFilter) {
        // Flag 2 is Context.RECEIVER_EXPORTED, so apps outside this one may send to this receiver.
        context.registerReceiver(receiver, intentFilter, 2);
    }

    public static void w(Context context, d0_2 receiver, IntentFilter intentFilter, int flags) {
        context.registerReceiver(receiver, intentFilter, flags);
    }

    public static void x(Configuration configuration, int colorMode) {
        configuration.colorMode = colorMode;
    }

    public static void y(Canvas canvas, RectF rectF) {
        // Removes the rectangle from the drawable area, so later drawing lands only outside it.
        canvas.clipOutRect(rectF);
    }

    public static void z(StrictMode.ThreadPolicy.Builder builder) {
        builder.detectUnbufferedIo();
    }
}
