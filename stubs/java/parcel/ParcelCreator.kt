// Stand-in for the activity library's parcel creators (outside library): kind 10 reads an
// ActivityResult, kind 11 an IntentSenderRequest, in the order their writeToParcel writes.
package parcel

import activity.ActivityResult
import activity.IntentSenderRequest
import android.content.Intent
import android.content.IntentSender
import android.os.Parcel
import android.os.Parcelable

@Suppress("DEPRECATION", "UNCHECKED_CAST")
class ParcelCreator(private val kind: Int) : Parcelable.Creator<Any?> {
    override fun createFromParcel(p: Parcel): Any? = when (kind) {
        10 -> ActivityResult(p.readInt(), if (p.readInt() == 0) null else Intent.CREATOR.createFromParcel(p))
        else -> IntentSenderRequest(
            p.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
            p.readParcelable<Intent>(Intent::class.java.classLoader),
            p.readInt(),
            p.readInt()
        )
    }

    override fun newArray(size: Int): Array<Any?> = when (kind) {
        10 -> arrayOfNulls<ActivityResult>(size)
        else -> arrayOfNulls<IntentSenderRequest>(size)
    } as Array<Any?>
}
