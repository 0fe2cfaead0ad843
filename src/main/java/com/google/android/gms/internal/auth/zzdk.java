/*
 * Memoizing supplier that calls the wrapped zzdj on first request and returns the cached result
 * afterwards. The volatile zzb flag and the lock on this guard the single computation across
 * threads.
 */
package com.google.android.gms.internal.auth;

import java.io.Serializable;

final class zzdk implements Serializable, zzdj {
    final zzdj zza;

    /**
     * Written only after zzc, so a thread that reads true here also sees the stored value.
     */
    volatile transient boolean zzb;
    /**
     * Both fields are transient, so a deserialized copy starts uncomputed and calls the delegate
     * again.
     */
    transient Object zzc;

    public zzdk(zzdj delegate) {
        this.zza = delegate;
    }

    public final String toString() {
        Object obj;
        if (this.zzb) {
            obj = com.badlogic.gdx.math.a_2.q("<supplier that returned ", String.valueOf(this.zzc), ">");
        } else {
            obj = this.zza;
        }
        return com.badlogic.gdx.math.a_2.q("Suppliers.memoize(", obj.toString(), ")");
    }

    public final Object zza() {
        // Double-checked: the unlocked read skips the lock once a value exists, and the locked
        // read stops two threads from both computing.
        if (!this.zzb) {
            synchronized (this) {
                if (!this.zzb) {
                    // If the delegate throws, zzb stays false and the next call tries again.
                    Object value = this.zza.zza();
                    this.zzc = value;
                    this.zzb = true;
                    return value;
                }
            }
        }
        return this.zzc;
    }
}
