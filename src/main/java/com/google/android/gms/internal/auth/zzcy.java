/*
 * Byte-array flag for zzdc: the stored string is Base64-decoded and the bytes are handed to
 * zzhs.zzp. Failure to decode is logged under PhenotypeFlag and yields null.
 */
package com.google.android.gms.internal.auth;

import android.util.Base64;
import android.util.Log;

import java.io.IOException;

final class zzcy extends zzdc {
    final zzhy zza;

    public zzcy(zzcz factory, String str, Object obj, boolean z, zzhy converter) {
        // Every instance is registered under this fixed flag name, whatever str holds.
        super(factory, "getTokenRefactor__blocked_packages", obj, true, null);
        this.zza = converter;
    }

    public final Object zza(Object obj) {
        try {
            if (false) {
                throw ((IOException) null);
            }
            // Flags 3 are NO_PADDING | NO_WRAP; since URL_SAFE is not set, decoding uses the
            // standard alphabet, and bad input throws IllegalArgumentException.
            return zzhs.zzp(Base64.decode((String) obj, 3));
        } catch (IOException | IllegalArgumentException e) {
            StringBuilder message = com.badlogic.gdx.math.a_2.s("Invalid byte[] value for ", this.zzc, ": ");
            message.append((String) obj);
            Log.e("PhenotypeFlag", message.toString());
            return null;
        }
    }
}
