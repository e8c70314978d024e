/*
 * Parcelable carrying a single nullable Uri. It is built from a Builder and rebuilt through one
 * when read back.
 */
package parcel

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

/**
 * The extras a [ParcelableItem] carries; only the uri travels, built through [Builder].
 */
class ParcelableExtras(builder: Builder) : Parcelable {
    @JvmField
    val uri: Uri? = builder.uri

    class Builder {
        var uri: Uri? = null
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // Only the uri is written. A null uri is written as null and reads back as null.
        out.writeParcelable(uri, 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableExtras> = object : Parcelable.Creator<ParcelableExtras> {
            // The uri is read back through a fresh Builder. The Uri class loader lets the stored
            // Uri be recreated.
            override fun createFromParcel(parcel: Parcel): ParcelableExtras =
                ParcelableExtras(Builder().apply { uri = parcel.readParcelable(Uri::class.java.classLoader) })

            // Android uses this to size arrays of the type, and the slots start null.
            override fun newArray(size: Int): Array<ParcelableExtras?> = arrayOfNulls(size)
        }
    }
}
