/*
 * Binder that only holds the extraction foreground service instance, so whoever obtains this
 * binder can read that service from its field.
 */
package app.oblanex;

import android.os.Binder;

import com.google.android.play.core.assetpacks.ExtractionForegroundService;

public final class ExtractionServiceBinder extends Binder {
    public final ExtractionForegroundService service;

    public ExtractionServiceBinder(ExtractionForegroundService service) {
        this.service = service;
    }
}
