/*
 * Renders document messages in a chat list and drives their download and open flow. The binder
 * accepts only document-type Message2 items that carry a document and fills in the name, a
 * formatted size and the card background. It then hands off to the holder's updateState, which
 * turns sortOrder into what is shown: 2 shows the error icon, 1 shows a spinning progress icon,
 * and any other value shows neither. A tap on the card or the error icon stores status 1 through
 * SupportUtil, copies it onto the in-memory message, refreshes the row through the callback and
 * queues a download. A tap on a finished document whose local file exists opens that file in
 * another app instead.
 */
package app.support.binder

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.viewbinding.ViewBindings
import jg.ValueCallback as AttachRefreshCallback
import app.chat.Message2
import app.common.databinding.InclItemPuzzleBinding
import appcontext.AppContextHolder
import app.solraren.DeviceInfo
import app.solraren.MediaFileHelper
import app.recycler.ItemBinder
import app.recycler.SectionViewHolder
import app.resources.R.drawable as IconResources
import app.resources.R.layout as LayoutRes
import app.resources.ResourceIds
import app.resources.R.string as StringRes
import app.support.SupportUtil
import app.view.setThrottledClick
import popup.PopupDialog
import java.io.File

/**
 * 文档消息 Binder
 */
class DocumentBinder(private val mTicketId: String,
                     private val myAttachRefreshCallback: AttachRefreshCallback<Message2>,
                     private val myErrorClickCallback: ((position: Int, Message2) -> Unit)) : ItemBinder<SectionViewHolder<*>, Any>() {
    override fun canBind(item: Any?): Boolean {
        return item is Message2 && item.type == Message2.MessageType.DocumentType && item.document != null
    }

    override fun createViewHolder(parent: ViewGroup): SectionViewHolder<*> {
        return DocumentViewHolder(mTicketId, myAttachRefreshCallback, parent, myErrorClickCallback)
    }

    override fun bind(holder: SectionViewHolder<*>, item: Any) {
        val documentHolder = holder as DocumentViewHolder

        val message = item as Message2
        documentHolder.bindStatus(message)
        val data = requireNotNull(message.document)

        val self = message.user.isMySelf()

        // 根据发送方调整错误指示器在布局中的位置
        try {
            // The error icon is removed and re-added at index 0 of the root for the sender's own
            // messages and at index 1 otherwise. Any failure here, such as a root that is not a
            // LinearLayout, is swallowed and the icon keeps its current place.
            val error = documentHolder.myBinding.supportSupportDocumentError
            (documentHolder.myBinding.root as LinearLayout).removeView(error)
            (documentHolder.myBinding.root as LinearLayout).addView(error, if (self) 0 else 1)
        } catch (e: Throwable) {

        }

        val state = message.state

        with(documentHolder.myBinding) {
            //文档名
            supportSupportDocumentName.text = data.content
            //文档大小
            val size = data.timestamp
            // A negative value makes bind throw IllegalArgumentException rather than print a
            // negative size.
            require(size >= 0L) { "size can not be lowed than 0" }
            // Thresholds are powers of 1024, shown with two decimals in the default locale: 1536
            // gives 1.50KB, 1048576 gives 1.00MB and 3221225472 gives 3.00GB. Values below 1024
            // still show in KB, so 512 gives 0.50KB.
            supportSupportDocumentSize.text = when {
                size >= 1073741824 -> String.format("%.2f", size * 1.0f / 1073741824) + "GB"
                size >= 1048576 -> String.format("%.2f", size * 1.0f / 1048576) + "MB"
                else -> String.format("%.2f", size * 1.0f / 1024) + "KB"
            }

            //背景
            val bgResId = if (state != Message2.MessageState.SendingState) IconResources.support_bg_card_shape_deep else IconResources.support_bg_card_shape
            supportSupportDocumentCard.setBackgroundResource(bgResId)
        }
        // This runs last, so its sortOrder-based background replaces the one chosen from state
        // just above, and it also sets the visibility of the error and progress icons.
        documentHolder.updateState(message)
    }

    class DocumentViewHolder(private val mTicketId: String,
                             private val myAttachRefreshCallback: AttachRefreshCallback<Message2>,
                             group: ViewGroup, errorClickCallback: ((position: Int, Message2) -> Unit)) : BaseMessageHolder(group, errorClickCallback) {

        /**
         * Assigned in createItemView; reading it before then throws
         * UninitializedPropertyAccessException.
         */
        lateinit var myBinding: InclItemPuzzleBinding

        /**
         * Re-applies sortOrder on reattach, so a row that is still loading gets back the spinner
         * animation that onDetached cleared.
         */
        override fun onAttached() {
            item?.apply {
                updateState(this as Message2)
            }
        }

        override fun onDetached() {
            // The spin repeats without end, so it has to be stopped when the view leaves the
            // window.
            myBinding.supportSupportDocumentProgress.clearAnimation()
        }

        override fun getItemWidth(): Int {
            // Three quarters of the screen width, so a width of 1080 gives 810.
            return (DeviceInfo.getScreenWidth() * 0.75f).toInt()
        }

        override fun createItemView(container: ViewGroup): View {
            val view = LayoutInflater.from(container.context).inflate(LayoutRes.support_binder_document_layout, container, false)
            // Fails fast and names the resource when the inflated layout lacks one of the expected
            // children.
            fun missingView(id: Int): Nothing =
                    throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))

            val card = ViewBindings.findChildViewById<ConstraintLayout>(view, ResourceIds.support_support_document_card)
                    ?: missingView(ResourceIds.support_support_document_card)
            val error = ViewBindings.findChildViewById<ImageView>(view, ResourceIds.support_support_document_error)
                    ?: missingView(ResourceIds.support_support_document_error)
            val icon = ViewBindings.findChildViewById<ImageView>(view, ResourceIds.support_support_document_icon)
                    ?: missingView(ResourceIds.support_support_document_icon)
            val name = ViewBindings.findChildViewById<TextView>(view, ResourceIds.support_support_document_name)
                    ?: missingView(ResourceIds.support_support_document_name)
            val progress = ViewBindings.findChildViewById<AppCompatImageView>(view, ResourceIds.support_support_document_progress)
                    ?: missingView(ResourceIds.support_support_document_progress)
            val size = ViewBindings.findChildViewById<TextView>(view, ResourceIds.support_support_document_size)
                    ?: missingView(ResourceIds.support_support_document_size)
            // The root is cast to LinearLayout, and bind relies on that cast when it moves the
            // error icon.
            myBinding = InclItemPuzzleBinding(view as LinearLayout, card, error, icon, name, progress, size)

            // The item is read when the click happens, so the handler acts on whichever message is
            // bound at that moment.
            myBinding.supportSupportDocumentCard.setThrottledClick {
                with(item as Message2) {
                    val msgId = this.msgId
                    val sortOrder = this.sortOrder

                    val document = requireNotNull(this.document)
                    if (sortOrder == 2) {//下载失败
                        //修改消息状态
                        SupportUtil.launchMessageStatusUpdate(msgId, 1)
                        // The in-memory message is also marked as loading, so the refresh shows
                        // the spinner without waiting for the stored status.
                        this.sortOrder = 1
                        myAttachRefreshCallback.onRefresh(adapterPosition, this)
                        //重新发起下载
                        SupportUtil.queueFileDownload(mTicketId, msgId, document.content, document.id)
                    } else if (sortOrder == 1) {
                        // 加载中，不处理点击
                    } else {
                        //查看文档
                        val path = document.title
                        // A finished document with a blank or deleted local path takes the same
                        // retry steps as a failed download.
                        if (path.isBlank() || !File(path).exists()) {
                            //本地文档不存在，重新触发下载
                            //修改消息状态
                            SupportUtil.launchMessageStatusUpdate(msgId, 1)
                            this.sortOrder = 1
                            myAttachRefreshCallback.onRefresh(adapterPosition, this)
                            //重新发起下载
                            SupportUtil.queueFileDownload(mTicketId, msgId, document.content, document.id)
                        } else {
                            //查看
                            val file = File(path)
                            // The document's extra field is used as the MIME type of the view
                            // intent.
                            viewFile(file, document.extra)
                        }
                    }
                }
            }

            myBinding.supportSupportDocumentError.setThrottledClick {
                // Unlike the card, this retries whatever the current sortOrder is; updateState
                // makes the icon visible only while sortOrder is 2.
                with(item as Message2) {    //失败状态，原地重试
                    val msgId = this.msgId
                    val document = requireNotNull(this.document)

                    SupportUtil.launchMessageStatusUpdate(msgId, 1)
                    this.sortOrder = 1
                    myAttachRefreshCallback.onRefresh(adapterPosition, this)
                    SupportUtil.queueFileDownload(mTicketId, msgId, document.content, document.id)
                }
            }

            return myBinding.root
        }

        fun updateState(data: Message2) {
            // Only sortOrder decides the indicators here; message state is not consulted.
            val order = data.sortOrder
            val progress = myBinding.supportSupportDocumentProgress
            if (order == 2) {
                myBinding.supportSupportDocumentCard.setBackgroundResource(IconResources.support_bg_card_shape_deep)
                myBinding.supportSupportDocumentError.visibility = View.VISIBLE
                progress.clearAnimation()
                progress.visibility = View.GONE
            } else {
                myBinding.supportSupportDocumentCard.setBackgroundResource(IconResources.support_bg_card_shape)
                when (order) {
                    1 -> {
                        myBinding.supportSupportDocumentError.visibility = View.GONE
                        progress.visibility = View.VISIBLE
                        // The pivot is the view's centre, so the icon spins in place at 1500 ms
                        // per turn; a repeatCount of -1 is Animation.INFINITE.
                        val rotate = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
                        rotate.duration = 1500
                        rotate.repeatCount = -1
                        progress.startAnimation(rotate)
                    }
                    else -> {
                        myBinding.supportSupportDocumentError.visibility = View.GONE
                        progress.clearAnimation()
                        progress.visibility = View.GONE
                    }
                }
            }
        }

        override fun getFailedStringId(): Int {
            return StringRes.support_upload_fail
        }

        private fun viewFile(file: File, mimeType: String?) {
            // This is the application context, which is why the intent below needs
            // FLAG_ACTIVITY_NEW_TASK.
            val activityContext = AppContextHolder.getAppContext()
            val result = try {
                val uri = when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.N -> {
                        // From API 24 on, a file URI passed to another app throws
                        // FileUriExposedException, so a content URI is built with the authority
                        // packageName plus ".provider". getUriForFile throws if the file lies
                        // outside the provider's paths, and that case lands in the catch.
                        FileProvider.getUriForFile(activityContext, activityContext.packageName + ".provider", file)
                    }
                    else -> {
                        Uri.fromFile(file)
                    }
                }
                MediaFileHelper.Result<Uri>(uri, null)
            } catch (e: Throwable) {
                e.printStackTrace()
                MediaFileHelper.Result<Uri>(null, e)
            }
            val uri = result.value
            var noticeMsg: String? = null
            // A failed URI lookup and a failed launch, such as no app being able to handle the
            // MIME type, both end with the same failure notice.
            if (uri == null) {
                noticeMsg = activityContext.getString(StringRes.support_open_document_file_fail)
            } else {
                try {
                    val view = Intent(Intent.ACTION_VIEW)
                            .setDataAndType(uri, mimeType)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    activityContext.startActivity(view)
                } catch (exception: Throwable) {
                    noticeMsg = activityContext.getString(StringRes.support_open_document_file_fail)
                }
            }
            if (noticeMsg != null) {
                val dialog = PopupDialog.make(activityContext, noticeMsg, Toast.LENGTH_SHORT)
                // Any error while showing the popup is ignored, so the click handler does not
                // crash.
                try {
                    dialog.dialog.show()
                } catch (e: Throwable) {
                }
            }
        }
    }
}
