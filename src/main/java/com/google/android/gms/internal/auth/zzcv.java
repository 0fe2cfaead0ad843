/*
 * Long-typed flag for zzdc that turns a stored string into a Long; a string Long.parseLong rejects
 * is logged under PhenotypeFlag with the flag name in zzc, and the result is null.
 */
package com.google.android.gms.internal.auth;

import android.util.Log;

final class zzcv extends zzdc {
    public zzcv(zzcz factory, String str, Long l, boolean z) {
        // The z argument is not passed on; true is always sent to the superclass.
        super(factory, str, l, true, null);
    }

    public final Object zza(Object obj) {
        try {
            return Long.valueOf(Long.parseLong((String) obj));
        } catch (NumberFormatException e) {
            Log.e("PhenotypeFlag", com.badlogic.gdx.math.a_2.s("Invalid long value for ", this.zzc, ": ").append((String) obj).toString());
            return null;
        }
    }
}
