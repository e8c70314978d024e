/*
 * Opens the clicked Markdown image in the picture library's full-screen preview, passing its
 * destination as a one-item list.
 */
package app.chat

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.style.ClickableSpan
import android.view.View
import com.luck.picture.lib.PictureExternalPreviewActivity
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.GlideEngine
import com.luck.picture.lib.entity.LocalMedia
import appcontext.AppContextHolder
import io.noties.markwon.image.AsyncDrawableSpan as ImageSpanItem

class ImagePreviewSpan(val item: ImageSpanItem) : ClickableSpan() {
    override fun onClick(widget: View) {
        val drawable = item.drawable
        val path = drawable.destination
        val context: Context = AppContextHolder.getContext()
        // An empty destination makes the click do nothing.
        if (path.isNotEmpty()) {
            // Sets a static engine on the library config before each launch, so the preview
            // activity loads images through Glide.
            PictureSelectionConfig.imageEngine = GlideEngine.createGlideEngine()
            val intent = Intent(context, PictureExternalPreviewActivity::class.java)
            val previewList = arrayListOf<LocalMedia>()
            previewList.add(LocalMedia().apply {
                this.path = path
                this.androidQToPath = path
                this.mimeType = "image/jpg"
            })
            intent.putParcelableArrayListExtra("previewSelectList", previewList)
            // The context comes from a global holder and may not be an Activity; Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            intent.putExtra("close_delete", true)
            // Index 0 is the only entry in previewList.
            intent.putExtra("position", 0)
            context.startActivity(intent)
        }
    }
}
