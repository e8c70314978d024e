/*
 * Reads only the exif Orientation tag through ExifInterface; getType always reports UNKNOWN. A
 * missing tag gives 1, and a read failure or a stored 0 gives -1.
 */
package image2

import androidx.exifinterface.media.ExifInterface
import java.io.IOException
import java.io.InputStream

/**
 * An [ImageHeaderParser] that only reads the exif orientation; the type is always [ImageType.UNKNOWN].
 */
class DefaultImageHeaderParser : ImageHeaderParser {
    @Throws(IOException::class)
    override fun getType(input: InputStream): ImageType {
        return ImageType.UNKNOWN
    }

    @Throws(IOException::class)
    override fun getOrientation(input: InputStream): Int {
        val orientation: Int = try {
            ExifInterface(input).getAttributeInt("Orientation", 1)
        } catch (e: Throwable) {
            -1
        }
        return if (orientation == 0) -1 else orientation

    }
}
