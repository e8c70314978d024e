/*
 * Moves media bytes onto disk and into the MediaStore image and video collections, and the public
 * Result-returning methods catch their errors and report them in the Result instead of throwing.
 * Downloads and bitmap saves write first to a sibling temp file named by the MD5 hex of the target
 * path, then rename it onto the target, so an incomplete write never lands at the final path.
 * Gallery insertion builds column values, inserts the row, copies the bytes through writeFileToUri
 * and then updates the row, which clears IS_PENDING on API 29+. The query methods map a display
 * name back to a content URI through its _ID.
 */
package app.solraren

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Media and file helpers: Base64 to file, downloads, gallery insertion and queries,
 * bitmap saving and MD5-named temporary files. `lazyCache` is a lazily created HashMap.
 */
object MediaFileHelper {

    val instance: MediaFileHelper get() = this

    val lazyCache by lazy { hashMapOf<String, Any>() }

    private val isProcessing = AtomicBoolean(false)

    /**
     * Every method here fills exactly one side: value on success with a null error, or a null
     * value with the error that explains the failure.
     */
    data class Result<T>(
        val value: T?,
        val error: Throwable?
    )

    /**
     * Decodes the receiver and overwrites file with the whole decoded array in a single write; a
     * malformed string makes decode throw, which ends up as the Result's error.
     */
    fun String.writeBase64ToFile(file: File): Result<File> {
        try {
            val data = Base64.decode(this, Base64.DEFAULT)
            FileOutputStream(file).use { outputStream -> outputStream.write(data) }
            return Result(file, null)

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            return Result(null, throwable)
        }
    }

    /**
     * Streams the response body through copyStreamToFile, forwarding onProgress, and accepts the
     * outcome only if a non-empty regular file then exists; exceptions from connecting, reading or
     * writing all land in the outer catch.
     */
    fun downloadToFile(
        url: String,
        filePath: String,
        onProgress: ((Int) -> Unit)?
    ): Result<File> {
        return try {
            // The connection is wrapped by Firebase Performance instrumentation; a URL whose
            // connection is not an HttpURLConnection fails the cast and is reported through the
            // catch.
            val connection = (FirebasePerfUrlConnection.instrument(URL(url).openConnection())
                    as HttpURLConnection).apply {
                // Both are in milliseconds, and readTimeout limits each blocking read, not the
                // whole download.
                connectTimeout = 5000
                readTimeout = 25000
            }
            connection.connect()

            // Any status other than 200, including 206, fails with a message built as
            // code_message, for example "404_Not Found".
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                return Result(
                    null, Throwable("${connection.responseCode}_${connection.responseMessage}")
                )
            }
            // The length is -1 when the server sends none; contentLengthLong (API 24+) avoids the
            // int overflow contentLength has for bodies over 2 GiB.
            val length =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    connection.contentLengthLong
                } else {
                    connection.contentLength.toLong()
                }

            val resultFile = connection.inputStream
                .copyStreamToFile(filePath, length, onProgress)
            // runCatching turns any exception from the File checks into false, and a zero-byte
            // file also counts as a failure.
            val isSuccess = kotlin.runCatching {
                resultFile != null && resultFile.exists()
                        && resultFile.isFile && resultFile.length() > 0
            }.getOrDefault(false)

            if (isSuccess) {
                return Result(resultFile, null)
            }
            return Result(null, Throwable("inputStreamToFile fail"))

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            return Result(null, throwable)
        }
    }

    /**
     * Builds the MediaStore row for an image. On API 29+ it writes createdTime unchanged into the
     * date columns, a RELATIVE_PATH and IS_PENDING=1, so the row stays hidden until
     * insertImageToGallery clears the flag. Older releases get dates in seconds and an absolute
     * DATA path, which writeFileToUri later writes to directly.
     */
    fun File.buildImageValues(
        mimeType: String,
        createdTime: Long,
        relativePath: String,
        fileName: String?
    ): ContentValues {
        val values = ContentValues().apply {
            /* name of file */
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            /* mime type, ex: image/jpeg */
            put(MediaStore.Images.Media.MIME_TYPE, mimeType)
            /* file size */
            put(MediaStore.Images.Media.SIZE, length())
        }

        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
            values.put(MediaStore.Images.Media.DATE_TAKEN, createdTime)
            values.put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
            values.put(MediaStore.Images.Media.DATE_ADDED, createdTime)
            values.put(MediaStore.Images.Media.DATE_MODIFIED, createdTime)

        } else {
            // Integer division truncates, so 12345 ms becomes 12 s.
            val createdSec = createdTime / 1000
            values.put(MediaStore.Images.Media.DATE_ADDED, createdSec)
            values.put(MediaStore.Images.Media.DATE_MODIFIED, createdSec)
            // relativePath "DCIM/Trips" and fileName "a.jpg" give <external storage
            // root>/DCIM/Trips/a.jpg; a null fileName is concatenated as the text "null".
            values.put(MediaStore.Images.Media.DATA,
                Environment.getExternalStorageDirectory().absolutePath
                        + File.separator + relativePath + File.separator + fileName)
        }

        return values
    }

    /**
     * Same layout as buildImageValues, using the MediaStore.Video columns.
     */
    fun File.buildVideoValues(
        mimeType: String,
        createdTime: Long,
        relativePath: String,
        fileName: String?
    ): ContentValues {
        val values = ContentValues().apply {
            /* name of file */
            put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
            /* mime type, ex: video/mp4 */
            put(MediaStore.Video.Media.MIME_TYPE, mimeType)
            /* file size */
            put(MediaStore.Video.Media.SIZE, length())
        }

        if (Build.VERSION.SDK_INT >= 29) {
            values.put(MediaStore.Video.Media.IS_PENDING, 1)
            values.put(MediaStore.Video.Media.DATE_TAKEN, createdTime)
            values.put(MediaStore.Video.Media.RELATIVE_PATH, relativePath)
            values.put(MediaStore.Video.Media.DATE_ADDED, createdTime)
            values.put(MediaStore.Video.Media.DATE_MODIFIED, createdTime)

        } else {
            val createdSec = createdTime / 1000
            values.put(MediaStore.Video.Media.DATE_ADDED, createdSec)
            values.put(MediaStore.Video.Media.DATE_MODIFIED, createdSec)
            values.put(MediaStore.Video.Media.DATA,
                Environment.getExternalStorageDirectory().absolutePath
                        + File.separator + relativePath + File.separator + fileName)
        }

        return values
    }

    /**
     * Copy data from input stream to file.
     */
    @Suppress("NAME_SHADOWING")
    fun InputStream.copyStreamToFile(
        filePath: String,
        inputSize: Long,
        onProgress: ((Int) -> Unit)?
    ): File? {
        // With a declared length of zero it returns null before touching the disk, and
        // downloadToFile turns that into its "inputStreamToFile fail" error.
        if (inputSize == 0L) return null
        /* assign file */
        val rawFile = File(filePath)
        /* make sure that directory has exist */
        rawFile.parentFile?.mkdirs()
        /* buffer size */
        val buf = ByteArray(1024)
        /* create new file to validate file has been downloaded completely */
        val newFileName = kotlin.runCatching {
            // Each of the 16 digest bytes is masked to 0..255 and printed as two hex digits,
            // giving a 32-character name that is the same for the same target path and sits in the
            // same directory, so renameTo needs no cross-directory move.
            MessageDigest
                .getInstance("MD5")
                .digest(filePath.toByteArray(Charsets.UTF_8))
                .fold("") { acc, byte ->
                    acc + String.format(Locale.US, "%02x", byte.toInt() and 0xFF)
                }
        }.getOrDefault("")
        val newFile = File(rawFile.parentFile, newFileName)
        /* process download */
        val inputStream = this
        var downloaded: Long = 0
        // use closes both streams even when a read or write throws; the exception then propagates
        // to downloadToFile.
        FileOutputStream(newFile).use { outputStream ->
            inputStream.use { inputStream ->
                var read = inputStream.read(buf)
                while (read != -1) {
                    outputStream.write(buf, 0, read)
                    downloaded += read
                    // The percentage is computed in float, so 512 of 2048 bytes gives 25; with an
                    // unknown length of -1, 1024 bytes gives -102400.
                    onProgress?.invoke(((downloaded * 100f) / inputSize).toInt())
                    read = inputStream.read(buf)
                }
            }
        }

        // The copy is kept only when the length was unknown or the byte count matches it exactly;
        // a short or overlong transfer deletes the temp file and leaves any existing file at
        // filePath as it was.
        if (inputSize == -1L || downloaded == inputSize) {
            // After a successful rename the temp name no longer exists, so the delete only cleans
            // up after a failed rename.
            val isSuccess = newFile.renameTo(rawFile)
            kotlin.runCatching { newFile.delete() }
            if (isSuccess) {
                return rawFile
            } else {
                return null
            }
        } else {
            kotlin.runCatching { newFile.delete() }
            return null
        }
    }

    /**
     * Inserts a row under DCIM/<galleryName>, using the file's own name when imageName is blank. A
     * null insert URI yields the generic error, a failed copy reaches the outer catch, and a
     * failed update deletes the row and reports ExceptionClass_message.
     */
    fun insertImageToGallery(
        appContext: Context,
        imageFile: File,
        mimeType: String,
        galleryName: String,
        imageName: String = ""
    ): Result<Uri> {
        try {
            var returnError = Throwable("insertToGalleryInSub fail")
            var uri: Uri? = null

            /* relative path, ex: DCIM/<galleryName> */
            val galleryPath = Environment.DIRECTORY_DCIM + File.separator + galleryName
            /* create time: current time*/
            val createdTime = System.currentTimeMillis()
            /* fill all meta data */
            val imageValues = imageFile.buildImageValues(
                mimeType = mimeType,
                createdTime = createdTime,
                relativePath = galleryPath,
                fileName = if (imageName.isBlank()) imageFile.name else imageName
            )

            /* get data path if SDK < Build.VERSION_CODES.Q*/
            val orgDataPath = imageValues
                .getAsString(MediaStore.Images.Media.DATA) ?: ""

            /* first, insert image to gallery */
            uri = appContext.contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageValues
            )

            // On failure writeFileToUri deletes the row itself and rethrows, so that error skips
            // the inner catch and is returned by the outer one.
            if (uri != null) {
                /* now we have uri target, write to file */
                appContext.contentResolver.writeFileToUri(
                    file = imageFile,
                    uri = uri,
                    orgDataPath = orgDataPath
                )

                /* now we want to remove is_pending flag if SDK >= 29 */
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        imageValues.put(MediaStore.Images.Media.IS_PENDING, 0)
                    }
                    // The update resends every built value; on Q+ IS_PENDING is now 0, which makes
                    // the item visible to other apps, while below Q the same values are simply
                    // written again.
                    appContext.contentResolver.update(uri, imageValues, null, null)

                } catch (throwable: Throwable) {
                    appContext.contentResolver.delete(uri, null, null)
                    uri = null
                    returnError = Throwable("${throwable.javaClass.simpleName}_" +
                            throwable.message)
                }
            }

            if (uri == null) {
                return Result(null, returnError)
            }

            return Result(uri, null)

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            return Result(null, throwable)
        }
    }

    /**
     * Follows insertImageToGallery step for step against the MediaStore.Video collection;
     * videoName has no default, but a blank one still falls back to the file name.
     */
    fun insertVideoToGallery(
        appContext: Context,
        videoFile: File,
        mimeType: String,
        galleryName: String,
        videoName: String
    ): Result<Uri> {
        try {
            var returnError = Throwable("insertVideoToGalleryInSub fail")
            var uri: Uri? = null

            /* relative path, ex: DCIM/<galleryName> */
            val galleryPath = Environment.DIRECTORY_DCIM + File.separator + galleryName
            /* create time: current time*/
            val createdTime = System.currentTimeMillis()
            /* fill all meta data */
            val fileValues = videoFile.buildVideoValues(
                mimeType = mimeType,
                createdTime = createdTime,
                relativePath = galleryPath,
                fileName = if (videoName.isBlank()) videoFile.name else videoName
            )

            /* get data path if SDK < Build.VERSION_CODES.Q*/
            val orgDataPath = fileValues
                .getAsString(MediaStore.Video.Media.DATA) ?: ""

            /* first, insert file to gallery */
            uri = appContext.contentResolver.insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, fileValues
            )

            if (uri != null) {
                /* now we have uri target, write to file */
                appContext.contentResolver.writeFileToUri(
                    file = videoFile,
                    uri = uri,
                    orgDataPath = orgDataPath
                )

                /* now we want to remove is_pending flag if SDK >= 29 */
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        fileValues.put(MediaStore.Video.Media.IS_PENDING, 0)
                    }
                    appContext.contentResolver.update(uri, fileValues, null, null)

                } catch (throwable: Throwable) {
                    appContext.contentResolver.delete(uri, null, null)
                    uri = null
                    returnError = Throwable("${throwable.javaClass.simpleName}_" +
                            throwable.message)
                }
            }

            if (uri == null) {
                return Result(null, returnError)
            }

            return Result(uri, null)

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            return Result(null, throwable)
        }
    }

    /**
     * Takes the first image whose DISPLAY_NAME equals imageName exactly. No sort order is given,
     * so among duplicates the provider decides which row comes first; no match or a null cursor
     * leaves the id null.
     */
    fun queryImageUri(appContext: Context, imageName: String?): Result<Uri> {
        try {
            var returnUri: Uri? = null
            var imageId: Int? = null

            appContext.contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Images.Media._ID),
                MediaStore.Images.Media.DISPLAY_NAME + " = ?", arrayOf(imageName), null
            ).use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                    imageId = cursor.getInt(idColumn)
                }
            }

            /* create uri */
            imageId?.let {
                val contentUri = Uri.parse("content://media/external/images/media")
                returnUri = ContentUris.withAppendedId(contentUri, it.toLong())
            }

            if (returnUri == null) {
                return Result(null, Throwable("queryImageUriFromGalleryInSub fail"))
            }

            return Result(returnUri, null)

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            return Result(null, throwable)
        }
    }

    fun queryVideoUri(appContext: Context, videoName: String): Result<Uri> {
        try {
            var returnUri: Uri? = null
            var videoId: Int? = null

            appContext.contentResolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.Video.Media._ID),
                MediaStore.Video.Media.DISPLAY_NAME + " = ?", arrayOf(videoName), null
            ).use { cursor ->
                if (cursor != null && cursor.moveToFirst()) {
                    val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                    videoId = cursor.getInt(idColumn)
                }
            }

            /* create uri */
            videoId?.let {
                val contentUri = Uri.parse("content://media/external/video/media")
                returnUri = ContentUris.withAppendedId(contentUri, it.toLong())
            }

            if (returnUri == null) {
                return Result(null, Throwable("queryVideoUriFromGalleryInSub fail"))
            }

            return Result(returnUri, null)

        } catch (throwable: Throwable) {
            throwable.printStackTrace()
            return Result(null, throwable)
        }
    }

    /**
     * Compresses the bitmap as JPEG at quality 100 into the MD5-named temp file next to filePath,
     * then renames it onto filePath; the extension of filePath does not change the output format.
     */
    fun saveBitmapToFile(source: Bitmap, filePath: String): Result<File> {
        try {
            val rawFile = File(filePath)
            rawFile.parentFile?.mkdirs()
            val newFileName = kotlin.runCatching {
                MessageDigest
                    .getInstance("MD5")
                    .digest(filePath.toByteArray(Charsets.UTF_8))
                    .fold("") { acc, byte ->
                        acc + String.format(Locale.US, "%02x", byte.toInt() and 0xFF)
                    }
            }.getOrDefault("")
            val newFile = File(rawFile.parentFile, newFileName)

            /* save bitmap */
            FileOutputStream(newFile).use { writer ->
                source.compress(Bitmap.CompressFormat.JPEG, 100, writer)
            }

            // A failed rename is reported as an UnknownError, an Error subclass, inside the
            // Result.
            val isSuccess = newFile.renameTo(rawFile)
            kotlin.runCatching { newFile.delete() }

            if (isSuccess) {
                return Result(rawFile, null)
            } else {
                return Result(null, UnknownError("saveBitmapToFileInSub fail"))
            }

        } catch (throwable: Throwable) {
            throwable.printStackTrace()

            return Result(null, throwable)
        }
    }

    /**
     * Returns Unit after a completed copy, and null only when openOutputStream returns null on API
     * 29+. On 29+ it writes through the content URI in "rw" mode; below that it creates the parent
     * folders and the file at the DATA path from the value builders and writes there. Any
     * exception deletes the row for uri and is rethrown.
     */
    fun ContentResolver.writeFileToUri(file: File, uri: Uri, orgDataPath: String): Unit?
    {
        try {
            if (Build.VERSION.SDK_INT >= 29) {
                return openOutputStream(uri, "rw")?.use { outputStream ->
                   outputStream.copyFileToStream(file)
                }

            } else {
                val orgFile = File(orgDataPath)
                orgFile.parentFile?.mkdirs()
                /* create new file */
                if (!orgFile.exists()) {
                    orgFile.createNewFile()
                }
                /* copy data */
                return FileOutputStream(orgFile).use { outputStream ->
                    outputStream.copyFileToStream(file)
                }
            }

        } catch (throwable: Throwable) {
            delete(uri, null, null)
            throw throwable
        }
    }

    /**
     * Copies in 1 KiB chunks until read returns -1, writing only the count each read reports; only
     * the input stream is closed here, and the receiver stays open for the caller's use block.
     */
    fun OutputStream.copyFileToStream(file: File) {
        FileInputStream(file).use { inputStream ->
            var len: Int
            val buf = ByteArray(1024)
            while (inputStream.read(buf).also { len = it } != -1) {
                write(buf, 0, len)
            }
        }
    }

}
