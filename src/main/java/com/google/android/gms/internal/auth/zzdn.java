/*
 * Constant supplier that returns the same object on every call, with equality and hashing based on
 * that object.
 */
package com.google.android.gms.internal.auth;

import java.io.Serializable;
import java.util.Arrays;

final class zzdn implements Serializable, zzdj {
    final Object zza;

    public final boolean equals(Object obj) {
        if (obj instanceof zzdn) {
            zzdn other = (zzdn) obj;
            Object value = this.zza;
            Object otherValue = other.zza;
            // The identity check comes first, so two instances holding the same object are equal
            // without calling equals().
            if (value == otherValue || value.equals(otherValue)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        // Hashes a one-element array, giving 31 + value.hashCode(), or 31 for null.
        return Arrays.hashCode(new Object[]{this.zza});
    }

    public final String toString() {
        return com.badlogic.gdx.math.a_2.q("Suppliers.ofInstance(", this.zza.toString(), ")");
    }

    public zzdn(Object obj) {
        this.zza = obj;
    }

    /**
     * No computation happens here; the value is fixed at construction.
     */
    public final Object zza() {
        return this.zza;
    }
}
