/*
 * Binds media messages. bind sizes the picture to a fixed width, loads it through mediaSource, and
 * sets the play, upload, download and error marks. A tap runs openMedia, which may swap a missing
 * local picture for its remote one and ask refreshCallback to redraw the row. It then hands the
 * file or address to another app. The holder's views exist only after createItemView has run.
 */
package app.support.binder

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import androidx.viewbinding.ViewBindings
import app.chat.Message2
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.solraren.DeviceInfo
import app.view.setThrottledClick
import appcontext.AppContextHolder
import image.ImageLoader
import jg.ValueCallback
import java.io.File

/**
 * Picture and video messages (MediaType): the picture, or a frame of the video with a play mark,
 * sized to the media's aspect ratio within 60% of the screen width. A tap opens the local file, or
 * the remote address while there is none; a picture whose local file went missing is shown from
 * its remote address again and the row is refreshed through [refreshCallback].
 */
class MediaBinder(
    private val refreshCallback: ValueCallback<Message2>,
    private val errorClickCallback: (Int, Message2) -> Unit,
) : ItemBinder<SectionViewHolder<*>, Any>() {

    /**
     * bind casts to Message2 and calls requireNotNull on media, so it depends on this check having
     * passed.
     */
    override fun canBind(item: Any?): Boolean =
        item is Message2 && item.type == Message2.MessageType.MediaType && item.media != null

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> = MediaHolder(parent, refreshCallback, errorClickCallback)

    override fun bind(holder: SectionViewHolder<*>, item: Any) {
        // These casts throw ClassCastException for a holder or item that did not come through
        // createViewHolder and canBind.
        val mediaHolder = holder as MediaHolder
        val message = item as Message2
        mediaHolder.bindStatus(message)
        val media = requireNotNull(message.media)
        // The width is always the cap, so media smaller than it are scaled up.
        val width = mediaHolder.maxMediaWidth
        // The media's own ratio, e.g. 400x300 at 600 px wide gives 600x450.
        val height = (width.toFloat() * media.height / media.width.coerceAtLeast(1)).toInt().coerceAtLeast(1)
        val params = mediaHolder.picture.layoutParams
        params.width = width
        params.height = height
        mediaHolder.picture.layoutParams = params
        val source = mediaSource(media.path, media.name)
        if (source.isNotBlank()) {
            ImageLoader.with(mediaHolder.picture.context)
                .load(source)
                .placeholder(IconResources.support_im_default_placeholder)
                .error(IconResources.support_im_default_placeholder)
                .into(mediaHolder.picture)
        } else {
            // Reached when no local file exists and the remote address is blank.
            mediaHolder.picture.setImageResource(IconResources.support_im_default_placeholder)
        }
        mediaHolder.play.visibility = if (media.isImage()) View.GONE else View.VISIBLE
        // The upload spinner shows only for the user's own messages that are still being sent.
        val sending = message.isState(Message2.MessageState.SendingState) && message.user.isMySelf()
        mediaHolder.uploading.visibility = if (sending) View.VISIBLE else View.GONE
        // sortOrder 1 is a download in progress, 2 a failed one, as for documents.
        mediaHolder.loading.visibility = if (message.sortOrder == 1) View.VISIBLE else View.GONE
        mediaHolder.error.visibility = if (message.sortOrder == 2) View.VISIBLE else View.GONE
    }

    class MediaHolder(
        group: ViewGroup,
        private val refreshCallback: ValueCallback<Message2>,
        errorClickCallback: (Int, Message2) -> Unit,
    ) : BaseMessageHolder(group, errorClickCallback) {

        lateinit var picture: ImageView
        lateinit var play: ImageView
        lateinit var loading: ProgressBar
        lateinit var uploading: ProgressBar
        lateinit var error: ImageView

        /** 60% of the screen width, e.g. 1080 gives 648. */
        val maxMediaWidth: Int get() = (DeviceInfo.getScreenWidth() * 0.6f).toInt()

        override fun createItemView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context).inflate(LayoutRes.support_binder_media_layout, container, false)
            // A view missing from the layout fails right away with its resource name, rather than
            // as a null later on.
            fun <T : View> child(id: Int): T = ViewBindings.findChildViewById<T>(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            picture = child(ResourceIds.support_support_media_picture)
            play = child(ResourceIds.support_support_media_play)
            loading = child(ResourceIds.support_support_media_loading)
            uploading = child(ResourceIds.support_support_media_uploading)
            error = child(ResourceIds.support_support_media_error)
            (view as FrameLayout).setThrottledClick { openMedia() }
            return view
        }

        private fun openMedia() {
            val message = item as? Message2 ?: return
            val media = message.media ?: return
            val path = media.path
            // Runs only when a local path was recorded, its file is gone and a remote address
            // exists.
            if (path.isNotBlank() && !File(path).exists() && media.name.isNotBlank()) {
                // The local copy is gone: show the remote picture again.
                message.media = app.chat.Attachment2(media.name, "", media.width, media.height, media.mimeType)
                refreshCallback.onRefresh(adapterPosition, message)
            }
            val context = AppContextHolder.getAppContext()
            // Uses the path read before any swap, so after a swap this file is still missing and
            // the remote address is opened.
            val local = File(path)
            val uri = try {
                if (path.isNotBlank() && local.exists()) {
                    // From Android 7 a file URI in an intent throws FileUriExposedException, so a
                    // content URI under the authority package name plus .provider is used instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        FileProvider.getUriForFile(context, context.packageName + ".provider", local)
                    } else {
                        Uri.fromFile(local)
                    }
                } else if (media.name.isNotBlank()) {
                    Uri.parse(media.name)
                } else {
                    null
                }
            } catch (e: Throwable) {
                // Any failure, such as a file outside the provider's configured paths, ends the
                // tap silently.
                null
            } ?: return
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                    .setDataAndType(uri, media.mimeType.ifBlank { null })
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                // When no app handles the intent, the exception is dropped and the tap does
                // nothing.
                context.startActivity(intent)
            } catch (e: Throwable) {
            }
        }
    }

    companion object {
        /** The local file when it exists, else the remote address. */
        fun mediaSource(path: String, remote: String): String =
            if (path.isNotBlank() && File(path).exists()) path else remote
    }
}
