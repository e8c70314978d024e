package image2

import java.io.IOException
import java.io.InputStream

/**
 * Reads image metadata from a stream; read failures surface as IOException.
 */
interface ImageHeaderParser {
    /**
     * Returns the [ImageType] of the image wrapped by the given [InputStream].
     */
    @Throws(IOException::class)
    fun getType(input: InputStream): ImageType

    /**
     * Returns the exif orientation of the image wrapped by the given [InputStream].
     */
    @Throws(IOException::class)
    fun getOrientation(input: InputStream): Int
}
