package activity

import parcel.ParcelCreator
import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

/**
 * An encapsulation of the parameters necessary to invoke an [IntentSender].
 *
 * @param sender the [IntentSender] to launch.
 * @param intent the values to fill in to the [Intent] set on the [IntentSender].
 * Can be `null`.
 * @param flags desired values for any bits set in [flagsMask].
 * @param flagsMask a bitmask of flags that will take new values from [flags].
 */
class IntentSenderRequest
internal constructor(
    val sender: IntentSender,
    val intent: Intent?,
    val flags: Int,
    val flagsMask: Int
): Parcelable {

    /**
     * @suppress
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Fields are written in a fixed order: sender, intent (possibly null), flags, flagsMask.
        // Reading must follow this order.
        dest.writeParcelable(sender, flags)
        dest.writeParcelable(intent, flags)
        // this.flags is the request's own field. The bare flags parameter holds the parcel write
        // flags.
        dest.writeInt(this.flags)
        dest.writeInt(flagsMask)
    }

    /**
     * @suppress
     */
    override fun describeContents() = 0

    /** @suppress */
    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<IntentSenderRequest> =
            ParcelCreator(11) as Parcelable.Creator<IntentSenderRequest>
    }
}
