/*
 * Base for parcelable items that restores uri, tags, title, subtitle, description and extras from
 * a Parcel in its constructor and writes them back in writeToParcel. Both sides must keep the same
 * field order, because a Parcel is read sequentially. ParcelableItemImpl supplies the CREATOR that
 * calls this constructor.
 */
package parcel

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import java.util.Collections

abstract class ParcelableItem<P, E>
constructor(parcel: Parcel) : Parcelable where P : ParcelableItem<P, E> {
    @JvmField
    val uri: Uri?
    @JvmField
    val tags: List<String?>?
    @JvmField
    val title: String?
    @JvmField
    val subtitle: String?
    @JvmField
    val description: String?
    @JvmField
    val extras: ParcelableExtras

    init {
        uri = parcel.readParcelable<Uri?>(Uri::class.java.classLoader)

        val tags: MutableList<String?> = ArrayList<String?>()
        parcel.readStringList(tags)

        // An empty tag list is stored as null; otherwise it is stored as a read-only view.
        this.tags =
            if (tags.isEmpty()) null else Collections.unmodifiableList<String?>(tags)

        title = parcel.readString()

        subtitle = parcel.readString()

        description = parcel.readString()

        // Extras are rebuilt, not kept: only the uri of the extras read from the parcel is copied
        // into a fresh builder, and a null read leaves the builder's defaults.
        val parcelableExtrasBuilder: ParcelableExtras.Builder = ParcelableExtras.Builder()

        val parcelableExtras: ParcelableExtras? =
            parcel.readParcelable<ParcelableExtras?>(ParcelableExtras::class.java.classLoader)
        if (parcelableExtras != null) {
            parcelableExtrasBuilder.uri = parcelableExtras.uri
        }
        extras = ParcelableExtras(parcelableExtrasBuilder)
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeParcelable(this@ParcelableItem.uri, 0)

        out.writeStringList(this@ParcelableItem.tags)

        out.writeString(this@ParcelableItem.title)

        out.writeString(this@ParcelableItem.subtitle)

        out.writeString(this@ParcelableItem.description)

        out.writeParcelable(this@ParcelableItem.extras, 0)
    }

    override fun describeContents(): Int {
        return 0
    }
}
