/*
 * Shows a set of share targets and sends the images or video from the launch intent to the app
 * package the user picks. initViews copies intent extras into fields and attaches the same click
 * listener to every target, the close icon and the outer view. onClick maps a view id to a label
 * and package for shareToApp, and any other id finishes the screen. shareToApp logs analytics,
 * builds a send intent from the extras, then either starts it and finishes or shows a
 * not-installed dialog. finish logs a fail result only if no share result was logged before.
 */
package com.fenreto.feature.share

import android.content.ComponentName
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ShareCompat
import app.mvp.DefaultPresenterActivity
import bundles.BundleFactory
import com.alibaba.android.arouter.facade.annotation.Route
import com.luck.picture.lib.g_2
import com.fenreto.feature.common.sharedpref.OpModeSharePref
import com.fenreto.feature.common.sharedpref.ShareWithLink
import app.download.EventBus as AppEventBus
import databinding.ShareBinding
import app.event.UploadShareByWebEvent
import app.view.setThrottledClick as setOnThrottledClickListener
import prefs.NotificationPrefs
import share.R
import app.share.gallery.ShareState
import app.statistics.StatisticsReporter
import popup.PopupDialog

@Route(path = "/share/share")
class ShareActivity : DefaultPresenterActivity(), View.OnClickListener {

    companion object {
        const val defaultValue = 0
    }

    /**
     * Inflates the layout once, on first access, and looks up each required view. If a view is
     * missing it throws, naming that resource, so a layout mismatch fails on first use. The root
     * view must be a LinearLayout or the cast throws.
     */
    private val bindingLazy: Lazy<ShareBinding> = lazy {
        val view = layoutInflater.inflate(R.layout.share_activity_share, null, false)
        var resId = R.id.iv_close
        val ivClose = view.findViewById<View>(resId) as AppCompatImageView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(resId))

        resId = R.id.tv_facebook
        val tvFacebook = view.findViewById<View>(resId) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(resId))

        resId = R.id.tv_facebook_lite
        val tvFacebookLite = view.findViewById<View>(resId) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(resId))

        resId = R.id.tv_instagram
        val tvInstagram = view.findViewById<View>(resId) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(resId))

        resId = R.id.tv_title
        val tvTitle = view.findViewById<View>(resId) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(resId))

        resId = R.id.tv_whatsapp
        val tvWhatsapp = view.findViewById<View>(resId) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(resId))

        resId = R.id.tv_whatsapp_b
        val tvWhatsappB = view.findViewById<View>(resId) as AppCompatTextView?
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(resId))

        resId = R.id.v_out
        val vOut = view.findViewById<View>(resId)
            ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(resId))

        ShareBinding(
            view as LinearLayout, ivClose, tvFacebook, tvFacebookLite, tvInstagram,
            tvTitle, tvWhatsapp, tvWhatsappB, vOut
        )
    }
    /**
     * shareType, fromPage and productId keep these defaults until initViews overwrites them from
     * the intent. reportShareResult and finish read them.
     */
    var shareType = "image"
    var fromPage: String = ""
    var productId: String = ""
    /**
     * The icon size is computed once, when initViews first reads it.
     */
    private val iconSizeLazy: Lazy<Any> = lazy(IconSize)
    /**
     * Set by reportShareResult. finish checks it so that it does not log a second, failing share
     * result.
     */
    var resultReported: Boolean = false
    private val clickListener: View.OnClickListener = g_2(this)

    override fun createContentView(): View = getBinding().root

    override fun initViews(savedInstanceState: Bundle?) {
        val extraId = intent.getStringExtra("product_id")
        productId = extraId ?: ""
        val extraType = intent.getStringExtra("share_type")
        shareType = extraType ?: "image"
        val extraPage = intent.getStringExtra("from_page")
        fromPage = extraPage ?: ""
        // For an image share without file_uris, the instagram target is hidden. That branch of
        // shareToApp sends no text, only an attached URI.
        if (!intent.hasExtra("file_uris") && shareType == "image") {
            getBinding().tvInstagram.visibility = View.GONE
        }

        val binding = getBinding()
        val views = arrayOf(binding.tvFacebook, binding.tvInstagram, binding.tvWhatsapp, binding.tvWhatsappB, binding.tvFacebookLite)
        for (view in views) {
            view.setOnThrottledClickListener(clickListener)
            val drawables = view.compoundDrawables
            // Only the top compound drawable is resized, to a square of the icon size. The layout
            // must set it, since it is used without a null check. setCompoundDrawables applies
            // these bounds as given.
            val size = (iconSizeLazy.value as Number).toInt()
            drawables[1].setBounds(0, 0, size, size)
            view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3])
        }

        binding.vOut.setOnThrottledClickListener(clickListener)
        binding.ivClose.setOnThrottledClickListener(clickListener)
    }

    fun getBinding(): ShareBinding = bindingLazy.value

    /**
     * Any id not listed, such as the close icon or the outer view, just finishes the screen.
     * finish then logs a failed share unless a result was already reported.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_whatsapp -> shareToApp("whatsapp", "com.whatsapp")
            R.id.tv_whatsapp_b -> shareToApp("whatsapp_b", "com.whatsapp.w4b")
            R.id.tv_facebook -> shareToApp("facebook", "com.facebook.katana")
            R.id.tv_facebook_lite -> shareToApp("facebook_lite", "com.facebook.lite")
            R.id.tv_instagram -> shareToApp("instagram", "com.instagram.android")
            else -> finish()
        }
    }

    /**
     * Reads everything from the launch intent, so the screen must have been opened with the extras
     * PuzzlePresenter adds. In video mode only a result event is logged before the send intent is
     * built.
     */
    fun shareToApp(appLabel: String, packageName: String) {
        val intentSent = intent

        if (shareType == "image") {
            // The event name depends on whether files were passed: with file_uris a tap on
            // whatsapp logs share_whatsapp, and without them it logs copy_whatsapp.
            val newAction = if (intentSent.hasExtra("file_uris")) "share_$appLabel"
                            else "copy_$appLabel"
            val productId = intentSent.getStringExtra("product_id") ?: ""
            val sharePrice = intentSent.getStringExtra("share_price") ?: ""
            val puzzleMode = intentSent.getIntExtra("puzzle_mode", 0)
            val params = BundleFactory.create("product_id", productId)
            // price and template_id are added only when present. An empty price or a mode of 0
            // leaves them out.
            if (sharePrice.length > 0) params.putString("price", sharePrice)
            if (puzzleMode != 0) params.putInt("template_id", puzzleMode)
            val fileUris: ArrayList<Uri> = intentSent.getParcelableArrayListExtra("file_uris") ?: ArrayList()
            params.putInt("picture_num", fileUris.size)
            params.putString("image_type", intentSent.getStringExtra("image_type") ?: "")
            val userWhatsApp = intentSent.getStringExtra("user_whats_app") ?: ""
            val userDesc = intentSent.getStringExtra("user_desc") ?: ""
            // Posted for every image share before logging, with empty strings for any missing
            // extras.
            AppEventBus.post(UploadShareByWebEvent::class.java, UploadShareByWebEvent(productId, userWhatsApp, userDesc))
            StatisticsReporter.logFirebaseEvent(newAction, params)
            // Success is logged as soon as a target is tapped, before the intent is started or
            // installation is checked. So resultReported is already true if the not-installed
            // dialog appears.
            reportShareResult(appLabel, "image", true)
        } else {
            reportShareResult(appLabel, "video", true)
        }

        val productId = intentSent.getStringExtra("product_id") ?: ""
        var resultUri: Uri? = intentSent.getParcelableExtra("index_ui")
        val uris: ArrayList<Uri> = intentSent.getParcelableArrayListExtra("file_uris") ?: ArrayList()
        val builder = ShareCompat.IntentBuilder(this)

        if (shareType == "video") {
            builder.intent.setType("video/*")
        } else {
            builder.intent.setType("image/*")
        }

        // Without index_ui the last URI is used instead, and an empty list leaves it null.
        if (resultUri == null) {
            resultUri = runCatching { uris.last() }.getOrNull()
        }

        // Packages containing instagram get only the chosen URI as a single stream, with no
        // caption text.
        if (packageName.contains("instagram")) {
            builder.setStream(null)
            resultUri?.let { builder.addStream(it) }
        } else {
            var desc = intentSent.getStringExtra("product_desc") ?: ""
            // A link is added only when both preferences are true and the package contains
            // whatsapp. For product 42 shared through whatsapp_b, the text gets a space, a newline
            // and the link with id=42 and from=whatsapp_b query parameters.
            if (NotificationPrefs.get(OpModeSharePref::class.java) as Boolean &&
                NotificationPrefs.get(ShareWithLink::class.java) as Boolean &&
                packageName.contains("whatsapp")) {
                val uri = Uri.parse(ShareState.mShareLinkUrl)
                val withQuery = uri.buildUpon()
                    .appendQueryParameter("id", productId)
                    .appendQueryParameter("from", appLabel)
                    .build()
                desc = desc + " \n" + withQuery.toString()
            }

            if (desc.length > 0) {
                builder.intent.putExtra("android.intent.extra.TEXT", desc as CharSequence)
            }

            // Several URIs are all attached. Otherwise the chosen URI alone is attached, after
            // setStream(null) clears any earlier stream. With no URI at all the share is sent as
            // plain text.
            if (uris.size > 1) {
                for (it in uris) {
                    builder.addStream(it)
                }
            } else if (resultUri != null) {
                builder.setStream(null)
                builder.addStream(resultUri)
            } else {
                builder.intent.setType("text/plain")
            }
        }

        val sendIntent = builder.intent.apply {
            // Setting the package sends the intent straight to that app, with no system chooser.
            setPackage(packageName)
            addFlags(268435456)
            addFlags(67108864)
            addFlags(1)
        }

        // Packages containing facebook are sent to a fixed activity alias inside the app, and the
        // lite package uses its stories alias.
        if (packageName.contains("facebook")) {
            val component = if (packageName.contains(".lite"))
                "com.facebook.lite.stories.activities.ShareToFbStoriesAlias"
            else
                "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
            sendIntent.setComponent(ComponentName(packageName, component))
        }

        var showInstallDialog: PopupDialog? = null
        try {
            // If the package manager or the scan of installed packages fails, the app counts as
            // not installed and the dialog is prepared instead.
            val pm = kotlin.runCatching { applicationContext.getPackageManager() }.getOrNull()
            val installed = kotlin.runCatching { pm?.getInstalledPackages(0)?.any { it.packageName == packageName } == true }.getOrNull() ?: false
            if (!installed) {
                showInstallDialog = PopupDialog.make(this, R.string.share_app_not_install, 0)
            } else {
                startActivity(sendIntent)
            }
        } catch (e: Throwable) {
            // Retry without the explicit component
            kotlin.runCatching {
                // If this second start also throws, runCatching swallows it and the flow still
                // reaches finish below.
                sendIntent.setComponent(null)
                startActivity(sendIntent)
            }
        }

        // When the target app is missing, keep the page open and show the hint instead of finishing
        val dialog = showInstallDialog
        if (dialog == null) {
            finish()
        } else {
            // If showing the dialog fails, the error is ignored and the screen stays open with no
            // dialog.
            kotlin.runCatching { dialog.dialog.show() }.getOrNull()
        }
    }

    /**
     * Logs one share_result event using the fields set in initViews. fail_reason is always empty
     * on this path.
     */
    fun reportShareResult(appName: String, type: String, success: Boolean) {
        val params = Bundle()
        params.putString("page_path", fromPage)
        params.putString("share_type", type)
        params.putString("product_id", productId)
        params.putString("fail_reason", "")
        params.putString("result", if (success) "success" else "fail")
        params.putString("app_name", appName)
        StatisticsReporter.logFirebaseEvent("share_result", params)
        resultReported = true
    }

    /**
     * Whenever finish runs without an earlier result, it logs one fail result with reason
     * share_fail and no app_name. Any shareType other than image is reported as video.
     * overridePendingTransition(0, 0) turns off the closing animation.
     */
    override fun finish() {
        if (!resultReported) {
            val type = if (shareType != "image") "video" else "image"
            val params = Bundle()
            params.putString("page_path", fromPage)
            params.putString("share_type", type)
            params.putString("product_id", productId)
            params.putString("fail_reason", "share_fail")
            params.putString("result", "fail")
            StatisticsReporter.logFirebaseEvent("share_result", params)
        }
        super.finish()
        overridePendingTransition(0, 0)
    }
}
