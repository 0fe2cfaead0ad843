/*
 * Carries an IntentSender, an optional fill-in Intent and two flag ints across a Parcel.
 * writeToParcel and CREATOR.createFromParcel must keep the same field order: sender, intent,
 * flagsValues, flagsMask.
 */
package app.intent

import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class IntentSenderRequest constructor(
    val intentSender: IntentSender,
    val intent: Intent?,
    val flagsValues: Int,
    val flagsMask: Int,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This write order must match the read order in createFromParcel, or values land in the
        // wrong fields.
        dest.writeParcelable(intentSender, flags)
        dest.writeParcelable(intent, flags)
        dest.writeInt(flagsValues)
        dest.writeInt(flagsMask)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> =
            object : Parcelable.Creator<IntentSenderRequest> {
                override fun createFromParcel(parcel: Parcel): IntentSenderRequest {
                    // intentSender is asserted non-null with !!, so a parcel holding null there
                    // throws NullPointerException, while intent may come back null.
                    return IntentSenderRequest(
                        intentSender = parcel.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
                        intent = parcel.readParcelable<Intent>(Intent::class.java.classLoader),
                        flagsValues = parcel.readInt(),
                        flagsMask = parcel.readInt(),
                    )
                }

                // Returns an all-null array for the Parcelable machinery to fill.
                override fun newArray(size: Int): Array<IntentSenderRequest?> =
                    arrayOfNulls(size)
            }
    }
}
