/*
 * Boolean-typed flag for zzdc that maps a stored string to TRUE or FALSE by matching it against
 * two patterns held in zzcb. Anything matching neither pattern is logged under PhenotypeFlag and
 * becomes null.
 */
package com.google.android.gms.internal.auth;

import android.util.Log;

final class zzcw extends zzdc {
    public zzcw(zzcz factory, String str, Boolean bool, boolean z) {
        super(factory, str, bool, true, null);
    }

    public final Object zza(Object obj) {
        // matches() requires the whole string to fit the pattern, not just part of it.
        if (zzcb.zzc.matcher((CharSequence) obj).matches()) {
            return Boolean.TRUE;
        }
        // This check runs second, so a string that fits both patterns resolves to TRUE.
        if (zzcb.zzd.matcher((CharSequence) obj).matches()) {
            return Boolean.FALSE;
        }
        StringBuilder message = com.badlogic.gdx.math.a_2.s("Invalid boolean value for ", this.zzc, ": ");
        message.append((String) obj);
        Log.e("PhenotypeFlag", message.toString());
        return null;
    }
}
