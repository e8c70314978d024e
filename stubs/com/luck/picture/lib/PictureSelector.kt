// Stand-in for PictureSelector v2 (com.luck.picture.lib; the versions Maven Central serves have another API).
// forResult opens the system document picker (ACTION_GET_CONTENT) from a small host Activity, copies each
// chosen file into the app's cache and hands the list to the callback (or onCancel). The external preview
// shows one image of the list it is given.
package com.luck.picture.lib

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import android.widget.ImageView
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.GlideEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import com.luck.picture.lib.style.PictureSelectorUIStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import java.io.File

class PictureSelector private constructor(private val activity: Activity) {
    fun openGallery(chooseMode: Int) = PictureSelectionModel(activity, chooseMode)

    companion object {
        @JvmStatic
        fun create(activity: Activity) = PictureSelector(activity)
    }
}

/** The options of one request; those the system picker has no use for are accepted and ignored. */
@Suppress("UNUSED_PARAMETER")
class PictureSelectionModel internal constructor(private val activity: Activity, internal val chooseMode: Int) {
    internal var maxSelectNum = 9
    internal var selectionMode = PictureConfig.MULTIPLE

    fun setRequestedOrientation(orientation: Int) = this
    fun theme(themeStyleId: Int) = this
    fun imageEngine(engine: ImageEngine) = apply { PictureSelectionConfig.imageEngine = engine }
    fun setPictureWindowAnimationStyle(style: PictureWindowAnimationStyle) = this
    fun setPictureUIStyle(style: PictureSelectorUIStyle) = this
    /**
     * The system picker is not told this limit; extra picks are cut off afterwards, keeping the
     * first maxSelectNum in picker order, whereas the real gallery stops the user at the limit.
     */
    fun maxSelectNum(max: Int) = apply { maxSelectNum = max }
    fun minSelectNum(min: Int) = this
    fun isAndroidQTransform(transform: Boolean) = this
    fun isGif(gif: Boolean) = this
    fun selectionMode(mode: Int) = apply { selectionMode = mode }
    fun isPreviewImage(preview: Boolean) = this
    fun isPreviewVideo(preview: Boolean) = this
    fun isEnablePreviewAudio(preview: Boolean) = this
    fun isCamera(camera: Boolean) = this
    fun compressQuality(quality: Int) = this
    fun selectionData(selected: List<LocalMedia>) = this
    fun minimumCompressSize(kb: Int) = this
    fun videoQuality(quality: Int) = this
    fun selectedFinish(finish: Boolean) = this

    fun <T> forResult(listener: OnResultCallbackListener<T>) {
        @Suppress("UNCHECKED_CAST")
        PictureSelectorActivity.pending = this to (listener as OnResultCallbackListener<LocalMedia>)
        activity.startActivity(Intent(activity, PictureSelectorActivity::class.java))
    }
}

class PictureSelectorActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val model = pending?.first ?: return finish()
        if (savedInstanceState != null) return
        val intent = Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
        when (model.chooseMode) {
            PictureMimeType.ofImage() -> intent.type = "image/*"
            PictureMimeType.ofVideo() -> intent.type = "video/*"
            else -> intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        }
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, model.selectionMode == PictureConfig.MULTIPLE && model.maxSelectNum > 1)
        startActivityForResult(intent, REQUEST_CODE)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val (model, listener) = pending ?: return finish()
        pending = null
        val uris = ArrayList<Uri>()
        data?.clipData?.let { clip -> for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri) }
        if (uris.isEmpty()) data?.data?.let { uris.add(it) }
        // A file that cannot be copied is dropped without notice, and a result left empty is
        // reported as onCancel; onOverSizeFile is never called here.
        val media = if (resultCode == RESULT_OK) uris.take(model.maxSelectNum).mapNotNull { copy(it) } else emptyList()
        if (media.isEmpty()) listener.onCancel() else listener.onResult(ArrayList(media))
        finish()
    }

    /** Copies the document into cache/picture_selector; null when it cannot be read. */
    private fun copy(uri: Uri): LocalMedia? = try {
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        } ?: uri.lastPathSegment ?: "media"
        val dir = File(cacheDir, "picture_selector/" + System.nanoTime()).apply { mkdirs() }
        val file = File(dir, name.substringAfterLast('/'))
        contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        val mime = contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "application/octet-stream"
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        if (mime.startsWith("image/")) BitmapFactory.decodeFile(file.path, bounds)
        LocalMedia().apply {
            path = file.path
            androidQToPath = file.path
            mimeType = mime
            // Only images get decoded bounds; videos and other files keep 0 by 0 here, whereas the
            // real library also fills in video dimensions.
            width = maxOf(bounds.outWidth, 0)
            height = maxOf(bounds.outHeight, 0)
            size = file.length()
        }
    } catch (e: Exception) {
        null
    }

    companion object {
        private const val REQUEST_CODE = 909
        internal var pending: Pair<PictureSelectionModel, OnResultCallbackListener<LocalMedia>>? = null
    }
}

/** Shows the image at extra "position" of extra "previewSelectList"; a tap closes it. */
class PictureExternalPreviewActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        val list = intent.getParcelableArrayListExtra<LocalMedia>("previewSelectList").orEmpty()
        val media = list.getOrNull(intent.getIntExtra("position", 0)) ?: return finish()
        val view = ImageView(this).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setOnClickListener { finish() }
        }
        setContentView(view)
        val path = media.androidQToPath ?: media.path ?: return
        (PictureSelectionConfig.imageEngine ?: GlideEngine.createGlideEngine()).loadImage(this, path, view)
    }
}
