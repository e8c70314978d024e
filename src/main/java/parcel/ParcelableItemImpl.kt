/*
 * Concrete item whose CREATOR lets Android rebuild single instances and arrays from a Parcel
 * through the base constructor.
 */
package parcel

import android.os.Parcel
import android.os.Parcelable

class ParcelableItemImpl(parcel: Parcel) : ParcelableItem<ParcelableItemImpl, Any?>(parcel) {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ParcelableItemImpl?> =
            object : Parcelable.Creator<ParcelableItemImpl?> {
                override fun createFromParcel(parcel: Parcel): ParcelableItemImpl {
                    return ParcelableItemImpl(parcel)
                }

                override fun newArray(size: Int): Array<ParcelableItemImpl?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
