package support.model

import java.io.File

/**
 * A local file to upload as a comment attachment, with its MIME type (null when unknown)
 * and the name to show, which falls back to the file's own name.
 */
class AttachmentUpload(
    val file: File,
    val contentType: String?,
    val name: String?
)
