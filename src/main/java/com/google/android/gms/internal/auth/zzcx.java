/*
 * Double-typed flag for zzdc that converts a stored string with Double.parseDouble, logging under
 * PhenotypeFlag and returning null when parsing fails.
 */
package com.google.android.gms.internal.auth;

import android.util.Log;

final class zzcx extends zzdc {
    public zzcx(zzcz factory, String str, Double d, boolean z) {
        super(factory, str, d, true, null);
    }

    public final Object zza(Object obj) {
        try {
            // parseDouble trims surrounding whitespace and accepts forms like "1e3" (giving
            // 1000.0), "NaN" and "Infinity".
            return Double.valueOf(Double.parseDouble((String) obj));
        } catch (NumberFormatException e) {
            StringBuilder message = com.badlogic.gdx.math.a_2.s("Invalid double value for ", this.zzc, ": ");
            message.append((String) obj);
            Log.e("PhenotypeFlag", message.toString());
            return null;
        }
    }
}
