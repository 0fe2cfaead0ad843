/*
 * Standalone top-level helpers with no shared state, callable in any order: float multiply-add
 * forms, integer sums around external calls, a token-code-to-name table, null-checked length and
 * iterator lookups, indexed element transforms for strings and unsigned arrays, StringBuilder
 * concatenations, map slot replacement and type-based resource release.
 */
@file:JvmName("a_2")

package com.badlogic.gdx.math

import android.content.ContentProviderClient
import android.content.res.TypedArray
import android.drm.DrmManagerClient
import android.media.MediaDrm
import android.media.MediaMetadataRetriever
import com.google.android.gms.internal.measurement.zzbk
import com.google.android.gms.internal.measurement.zzh
import com.google.android.gms.internal.measurement.zzlm
import com.google.android.gms.internal.play_billing.zzen
import com.google.android.gms.measurement.internal.zzic
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Intrinsics
import kotlin.ranges.IntRange
import util.ExecutorUtils

/**
 * Multiplies the first four values and adds the fifth, e.g. A(2, 3, 1, 1, 0.5) gives 6.5.
 */
fun A(first: Float, second: Float, third: Float, fourth: Float, fifth: Float): Float = first * second * third * fourth + fifth

/**
 * Adds second and third to whatever zzen.zzz returns for first.
 */
fun B(first: Int, second: Int, third: Int): Int = zzen.zzz(first) + second + third

/**
 * Passes message through the chain of calls on measurement; x follows the same shape but calls zzb
 * where this calls zze.
 */
fun C(measurement: zzic, message: String) = measurement.zzaV().zze().zza(message)

/**
 * Maps token codes 1 to 10 to their names; any other code yields the four-letter text "null", not
 * a null reference.
 */
fun D(token: Int): String = when (token) {
    1 -> "BEGIN_ARRAY"
    2 -> "END_ARRAY"
    3 -> "BEGIN_OBJECT"
    4 -> "END_OBJECT"
    5 -> "NAME"
    6 -> "STRING"
    7 -> "NUMBER"
    8 -> "BOOLEAN"
    9 -> "NULL"
    10 -> "END_DOCUMENT"
    else -> "null"
}

/**
 * Returns true only for codes 4 and 5 and false for 1 to 3; any other code throws
 * NullPointerException.
 */
fun a(token: Int): Boolean = when (token) {
    1 -> false
    2 -> false
    3 -> false
    4, 5 -> true
    else -> throw NullPointerException()
}

fun b(first: Float, second: Float, third: Float, fourth: Float): Float = first * second * third + fourth

/**
 * Subtracts the product of the first four values from the fifth, e.g. c(2, 3, 1, 1, 10) gives 4.
 */
fun c(first: Float, second: Float, third: Float, fourth: Float, fifth: Float): Float = fifth - first * second * third * fourth

fun d(first: Int, second: Int, third: Int): Int = zzlm.zzz(first) + second + third

/**
 * The s and s1 strings are used as the parameter names in the exception thrown when sequence or
 * function is null; function is only checked, never called.
 */
fun e(sequence: CharSequence?, s: String?, function: Function1<*, *>?, s1: String?): Int {
    Intrinsics.checkNotNullParameter(sequence, s)
    Intrinsics.checkNotNullParameter(function, s1)
    return sequence!!.length
}

/**
 * Unsigned addition wraps modulo 2^32, and a negative value converts to a large UInt, so f(1u, -1)
 * adds 4294967295 and wraps to 0.
 */
fun f(ui: UInt, value: Int): UInt = ui + value.toUInt()

fun g(range: IntRange, value: Int): Int = range.endInclusive + value

/**
 * Calls zzh.zza with the operation name, count and list, then returns the element at position; an
 * out-of-range position throws.
 */
fun h(operation: zzbk, count: Int, list: List<Any?>, position: Int): Any? {
    zzh.zza(operation.name, count, list)
    return list[position]
}

// Applies the transform to the element at the given index
inline fun <T> CharSequence.i(index: Int, crossinline transform: (Char) -> T): T {
    return transform(this[index])
}

/**
 * Like i, the transform runs once on the element at index, and an out-of-range index throws before
 * it runs.
 */
inline fun <T> UByteArray.j(index: Int, crossinline transform: (UByte) -> T): T {
    return transform(this[index])
}

inline fun <T> UIntArray.k(index: Int, crossinline transform: (UInt) -> T): T {
    return transform(this[index])
}

inline fun <T> ULongArray.l(index: Int, crossinline transform: (ULong) -> T): T {
    return transform(this[index])
}

inline fun <T> UShortArray.m(index: Int, crossinline transform: (UShort) -> T): T {
    return transform(this[index])
}

/**
 * The value follows the prefix, so n(7, "id=") gives "id=7".
 */
fun n(value: Int, s: String): String = StringBuilder(s).append(value).toString()

fun o(value: Int, s: String, s1: String): String = StringBuilder(s).append(value).append(s1).toString()

fun p(s: String, value: Int, c: Char): String = StringBuilder(s).append(value).append(c).toString()

fun q(s: String, s1: String, s2: String): String = StringBuilder(s).append(s1).append(s2).toString()

/**
 * The builder is appended after s, so r(StringBuilder("b"), "a") gives "ab".
 */
fun r(builder: StringBuilder, s: String): String = StringBuilder(s).append(builder as Any).toString()

fun s(s: String, s1: String, s2: String): StringBuilder = StringBuilder(s).append(s1).append(s2)

/**
 * Always stores a fresh empty list under key, replacing any list already there, and returns that
 * new list.
 */
fun t(map: LinkedHashMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
    return ArrayList<Any?>().also { map[key] = it }
}

/**
 * As in e, function is only null-checked; the returned iterator comes straight from iterable.
 */
fun <I> v(iterable: Iterable<I>?, s: String?, function: Function1<I, *>?, s1: String?): Iterator<I> {
    Intrinsics.checkNotNullParameter(iterable, s)
    Intrinsics.checkNotNullParameter(function, s1)
    return iterable!!.iterator()
}

fun <I> w(sequence: Sequence<I>?, s: String?, function: Function1<I, *>?, s1: String?): Iterator<I> {
    Intrinsics.checkNotNullParameter(sequence, s)
    Intrinsics.checkNotNullParameter(function, s1)
    return sequence!!.iterator()
}

fun u(map: MutableMap<Any?, ArrayList<Any?>>, key: Any?): ArrayList<Any?> {
    return ArrayList<Any?>().also { map[key] = it }
}

fun x(measurement: zzic, message: String) = measurement.zzaV().zzb().zza(message)

fun z(
    value: Float,
    min: Float,
    range: Float,
    offset: Float
): Float {
    // Distance from min divided by range, then shifted by the offset
    val ratio = (value - min) / range

    // For value 15, min 10, range 20 and offset 1 the ratio is 0.25 and the result 1.25; a range
    // of 0 gives an infinite or NaN result instead of throwing.
    return ratio + offset
}

/**
 * Branches are tested in order and only the first match runs; exceptions from close or release
 * propagate to the caller.
 */
@Throws(Exception::class)
fun y(closeable: AutoCloseable) {
    when (closeable) {
        is AutoCloseable -> closeable.close()
        is ExecutorService -> ExecutorUtils.closeExecutor(closeable)
        is TypedArray -> closeable.recycle()
        is MediaMetadataRetriever -> closeable.release()
        is MediaDrm -> closeable.release()
        is DrmManagerClient -> closeable.release()
        is ContentProviderClient -> closeable.release()
        else -> throw IllegalArgumentException()
    }
}
