/*
 * Present-value optional: it holds one value, reports it as present and compares, hashes and
 * prints by that value.
 */
package com.google.android.gms.internal.auth;

final class zzdi extends zzdh {
    private final Object zza;

    public final boolean equals(Object obj) {
        if (obj instanceof zzdi) {
            zzdi other = (zzdi) obj;
            // Equal only to another zzdi whose held value is equal.
            return this.zza.equals(other.zza);
        }
        return false;
    }

    public final int hashCode() {
        // The value's hash plus a fixed offset, so equal values still give equal hashes, as
        // equals() requires.
        return this.zza.hashCode() + 1502476572;
    }

    public final String toString() {
        return com.badlogic.gdx.math.a_2.q("Optional.of(", this.zza.toString(), ")");
    }

    public zzdi(Object obj) {
        this.zza = obj;
    }

    public final Object zza() {
        return this.zza;
    }

    public final boolean zzb() {
        return true;
    }
}
