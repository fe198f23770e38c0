package activity

import parcel.ParcelCreator
import android.app.Activity
import android.content.Intent
import android.os.Parcel
import android.os.Parcelable

/**
 * An encapsulation of the result of an Activity having been executed, including the [resultCode]
 * and an [Intent] containing any data returned by the Activity as [data].
 */
class ActivityResult(val resultCode: Int, val data: Intent?) : Parcelable {

    /**
     * @suppress
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The write order is the parcel format: result code, then a 0/1 presence flag, then the
        // Intent only when the flag is 1. A reader must read in this same order.
        dest.writeInt(resultCode)
        dest.writeInt(if (data == null) 0 else 1)
        data?.writeToParcel(dest, flags)
    }

    /**
     * @suppress
     */
    override fun describeContents() = 0

    /**
     * Known codes print by name. Any other code prints as its number, for example resultCode=5.
     */
    override fun toString() = "ActivityResult{resultCode=${when(resultCode) {
        Activity.RESULT_OK -> "RESULT_OK"
        Activity.RESULT_CANCELED -> "RESULT_CANCELED"
        else -> resultCode.toString()
    }}, data=${data}}"


    /** @suppress */
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityResult> =
            ParcelCreator(10) as Parcelable.Creator<ActivityResult>
    }
}
