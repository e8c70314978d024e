package image2

import android.graphics.Bitmap

enum class ImageType constructor(
    /**
     * Returns the standard file extension for the image type.
     */
    val extension: String,
    val hasAlphaChannel: Boolean,
    /**
     * Returns the compress format for this type.
     */
    val compressFormat: Bitmap.CompressFormat
) {
    /**
     * GIF is written as PNG because Bitmap has no GIF compress format.
     */
    GIF("gif", true, Bitmap.CompressFormat.PNG),
    JPEG("jpg", false, Bitmap.CompressFormat.JPEG),
    RAW("raw", false, Bitmap.CompressFormat.JPEG),
    PNG_A("png", true, Bitmap.CompressFormat.PNG),
    /**
     * The alpha and non-alpha variants differ only in hasAlphaChannel.
     */
    PNG("png", false, Bitmap.CompressFormat.PNG),
    WEBP_A("webp", true, Bitmap.CompressFormat.WEBP),
    WEBP("webp", false, Bitmap.CompressFormat.WEBP),
    /**
     * Falls back to JPEG, with extension "jpeg" rather than "jpg".
     */
    UNKNOWN("jpeg", false, Bitmap.CompressFormat.JPEG);
}
