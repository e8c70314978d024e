/*
 * Exposes the base builder's fields under the picture-search screen's names. Each property reads
 * and writes the inherited field directly, so both names always agree. Only enableOriginal inverts
 * its value.
 */
package compress

import androidx.lifecycle.LifecycleOwner
import stream.StreamSource

/**
 * The single-source request under the names the picture-search screen sets: outPath is the
 * output dir, enableOriginal keeps the original quality (no compression), targetWidth and
 * targetHeight the wanted size, and files up to maxFileSize bytes are copied as they are.
 */
class RequestListView(owner: LifecycleOwner, source: StreamSource<Any>) :
    SingleRequestBuild<Any>(owner.lifecycle, source) {

    var outPath: String?
        get() = outputDir
        set(value) { outputDir = value }

    /**
     * Inverted: setting true sets allowCompress to false, and reading returns the negation.
     */
    var enableOriginal: Boolean
        get() = !allowCompress
        set(value) { allowCompress = !value }

    var targetWidth: Int
        get() = maxWidth
        set(value) { maxWidth = value }

    var targetHeight: Int
        get() = maxHeight
        set(value) { maxHeight = value }

    /**
     * Passes straight through to the inherited minSizeBytes.
     */
    var maxFileSize: Long
        get() = minSizeBytes
        set(value) { minSizeBytes = value }
}
