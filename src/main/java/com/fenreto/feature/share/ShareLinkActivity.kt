/*
 * Shows a sheet of share targets and, when one is tapped, sends the share description, and
 * sometimes downloaded images, to the app with the matching package. Each tap logs an analytics
 * event. shareTo then picks one path: a view URI for the "jp.naver.line.android" package, text
 * only for the three com.facebook packages, or a storage-permission request, download, gallery
 * save and image share when the launching intent asks for images and ShopCache holds pending
 * items. buildShareIntent assembles the intent, and startShareIntent launches it only when the
 * package appears installed. The progressDialog field is shared by the show, update and dismiss
 * helpers that the download paths call in that order.
 */
package com.fenreto.feature.share

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ShareCompat
import androidx.viewbinding.ViewBindings

import app.mvp.DefaultPresenterActivity

import app.resources3.ShopCache

import com.alibaba.android.arouter.facade.annotation.Route

import appcontext.AppContextHolder

import databinding.ShareLinkBinding

import ui.dialog.SaveProgressDialog

import app.view.setThrottledClick as clickWithTrigger

import app.download.FileResults
import app.download.downloadEncodingFiles

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import listener.ActivityDismissListener

import app.permission.PermissionFallback

import popup.PopupDialog

import share.R
import app.share.gallery.SaveImagesToGallery
import app.share.gallery.ProgressUpdater

import app.statistics.StatisticsReporter

import app.solraren.DeviceInfo
import app.solraren.getMainHandler

import java.io.File

/**
 * Reached through its route path; it reads the "share_link_desc" and "share_link_image_type"
 * string extras from the intent that started it.
 */
@Route(path = "/share/share_link")
class ShareLinkActivity : DefaultPresenterActivity() {
    /**
     * Binds the views by hand. Each lookup first stores its resource id in id, so when a lookup
     * returns null the code leaves run early and the exception below names the view that is
     * missing.
     */
    private val binding: ShareLinkBinding by lazy {
        val rootView = layoutInflater.inflate(R.layout.share_activity_share_link, null, false)
        var id = R.id.iv_close
        run {
            val ivClose = ViewBindings.findChildViewById<AppCompatImageView>(rootView, id) ?: return@run
            id = R.id.tv_facebook
            val tvFacebook = ViewBindings.findChildViewById<AppCompatTextView>(rootView, id) ?: return@run
            id = R.id.tv_fb_lite
            val tvFbLite = ViewBindings.findChildViewById<AppCompatTextView>(rootView, id) ?: return@run
            id = R.id.tv_line
            val tvLine = ViewBindings.findChildViewById<AppCompatTextView>(rootView, id) ?: return@run
            id = R.id.tv_messenger
            val tvMessenger = ViewBindings.findChildViewById<AppCompatTextView>(rootView, id) ?: return@run
            id = R.id.tv_telegram
            val tvTelegram = ViewBindings.findChildViewById<AppCompatTextView>(rootView, id) ?: return@run
            id = R.id.tv_title
            val tvTitle = ViewBindings.findChildViewById<AppCompatTextView>(rootView, id) ?: return@run
            id = R.id.tv_whatsapp
            val tvWhatsapp = ViewBindings.findChildViewById<AppCompatTextView>(rootView, id) ?: return@run
            id = R.id.tv_whatsapp_b
            val tvWhatsappB = ViewBindings.findChildViewById<AppCompatTextView>(rootView, id) ?: return@run
            id = R.id.v_out
            val vOut = ViewBindings.findChildViewById<View>(rootView, id) ?: return@run
            // Reached only when every lookup found its view; the root view is cast to
            // LinearLayout, so a layout with a different root type throws here.
            return@lazy ShareLinkBinding(
                rootView as LinearLayout,
                ivClose,
                tvFacebook,
                tvFbLite,
                tvLine,
                tvMessenger,
                tvTelegram,
                tvTitle,
                tvWhatsapp,
                tvWhatsappB,
                vOut
            )
        }
        throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
    }

    /**
     * 52 dp in pixels, computed once, used as the width and height of each target's top icon.
     */
    private val iconSize by lazy {
        DeviceInfo.dpToPx(52f)
    }

    /**
     * Created on first use by showProgressDialog and then reused, so repeated downloads share one
     * dialog.
     */
    internal var progressDialog: SaveProgressDialog? = null

    override fun createContentView(): View {
        return binding.root
    }

    override fun initViews(savedInstanceState: Bundle?) {
        sequenceOf(
            binding.tvFacebook,
            binding.tvMessenger,
            binding.tvWhatsapp,
            binding.tvWhatsappB,
            binding.tvTelegram,
            binding.tvLine,
            binding.tvFbLite,
        ).forEach {
            // compoundDrawables is ordered left, top, right, bottom, so index 1 is the icon above
            // the label. setCompoundDrawables draws using the bounds set on each drawable, which
            // is why the bounds are set before the drawables are reapplied.
            it.clickWithTrigger(listener = clickListener)
            it.compoundDrawables.let { drawable ->
                drawable[1].setBounds(0, 0, iconSize.toInt(), iconSize.toInt())
                it.setCompoundDrawables(drawable[0], drawable[1], drawable[2], drawable[3])
            }
        }
        binding.vOut.clickWithTrigger(listener = clickListener)
        binding.ivClose.clickWithTrigger(listener = clickListener)

        // Logged once per setup, when the sheet first appears.
        StatisticsReporter.logFirebaseEvent(
            "popup_show",
            Bundle().apply {
                putString("type", "share_to")
                putString("page", "invite_share")
            }
        )
    }

    /**
     * Matches the tapped view by identity against the binding. Only the outside-area and close
     * branches use this bundle; shareTo builds its own bundle with the target name.
     */
    private val clickListener = View.OnClickListener {
        val bundle = Bundle()
        bundle.putString("type", "share_to")
        bundle.putString("page", "invite_share_to_popup")
        when (it) {
            binding.tvFacebook -> {
                shareTo("facebook", "com.facebook.katana")
            }

            binding.tvMessenger -> {
                shareTo("messenger", "com.facebook.orca")
            }

            binding.tvWhatsapp -> {
                shareTo("whatsapp", "com.whatsapp")
            }

            binding.tvWhatsappB -> {
                shareTo("whatsapp_b", "com.whatsapp.w4b")
            }

            binding.tvTelegram -> {
                shareTo("telegram", "org.telegram.messenger")
            }

            binding.tvLine -> {
                shareTo("line", "jp.naver.line.android")
            }

            binding.tvFbLite -> {
                shareTo("fb_lite", "com.facebook.lite")
            }

            binding.vOut -> {
                bundle.putString("about", "other")
                StatisticsReporter.logFirebaseEvent("button_click", bundle)
                finish()
                return@OnClickListener
            }

            binding.ivClose -> {
                bundle.putString("about", "popup_close")
                StatisticsReporter.logFirebaseEvent("button_click", bundle)
                finish()
                return@OnClickListener
            }

            else -> return@OnClickListener
        }
    }

    /**
     * about is the analytics label and packageName is the target app. The install check runs
     * before any branch, so every tap logs app_is_install, and a failed package query counts as
     * not installed.
     */
    private fun shareTo(about: String, packageName: String) {
        val bundle = Bundle()
        bundle.putString("type", "share_to")
        bundle.putString("page", "invite_share_to_popup")
        bundle.putString("about", about)
        val isInstall = try {
            val installedApps = applicationContext.packageManager.getInstalledPackages(0)
            installedApps.any { it.packageName == packageName }
        } catch (e: Throwable) {
            false
        }
        bundle.putString("app_is_install", isInstall.toString())

        StatisticsReporter.logFirebaseEvent("button_click", bundle)

        // Newlines are removed before the description is put into the URI path. The intent has no
        // package set, but startShareIntent still checks packageName before launching it.
        if (packageName == "jp.naver.line.android") {
            val linkMessage =
                intent.getStringExtra("share_link_desc") ?: ""
            val params = linkMessage.replace("\n", "")
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/$params"))
            startShareIntent(intent, packageName)
            return
        }

        // These packages always get a text-only share, even when images are waiting in ShopCache.
        when (packageName) {
            "com.facebook.katana",
            "com.facebook.orca",
            "com.facebook.lite",

            -> {
                startShareIntent(buildShareIntent(packageName, emptyList()), packageName)
                return
            }
        }


        // Image sharing needs both the matching extra and a non-empty cache list; otherwise the
        // code falls through to the text-only share at the end.
        if (intent.getStringExtra("share_link_image_type") == "url" &&
            ShopCache.pendingUrls.isNotEmpty()
        ) {
            // The catch covers only the permission request call itself. The download runs later,
            // in the callback.
            try {
                requestStoragePermission { granted, _ ->
                    if (!granted) return@requestStoragePermission
                    showProgressDialog()
                    // Copies the shared cache list so the download works on a fixed snapshot.
                    val pendingUrls = ArrayList(ShopCache.pendingUrls)
                    MainScope().launch {
                        // If the download gives no value, an all-null array of the same size is
                        // passed on. For example, 3 URLs become 3 nulls, the save returns no URIs,
                        // filterNotNull leaves an empty list, and buildShareIntent falls back to a
                        // text/plain share.
                        val cacheUrls = FileResults.downloadFile(pendingUrls) {
                            updateProgress(progress = it)
                        }.value ?: arrayOfNulls<File>(pendingUrls.size)
                        val result = saveImagesToGallery(
                            cacheUrls,
                            AppContextHolder.getAppContext(),
                            ShopCache.getCachedPath()
                        ).value ?: arrayOfNulls<Uri>(cacheUrls.size)

                        // The dialog is closed before the share starts, because a successful
                        // launch calls finish().
                        dismissProgressDialog()
                        startShareIntent(
                            buildShareIntent(packageName, result.filterNotNull()),
                            packageName
                        )
                    }
                }
            } catch (e: Throwable) {
                dismissProgressDialog()
            }
            return
        }
        if (intent.getStringExtra("share_link_image_type") == "encoding" &&
            ShopCache.pendingImages.isNotEmpty()
        ) {
            try {
                requestStoragePermission { granted, _ ->
                    if (!granted) return@requestStoragePermission
                    showProgressDialog()
                    val pendingImages = ArrayList(ShopCache.pendingImages)
                    MainScope().launch {
                        val cacheFiles = downloadEncodingFiles(pendingImages) {
                            updateProgress(progress = it)
                        }.value ?: arrayOfNulls<File>(pendingImages.size)
                        val result = saveImagesToGallery(
                            cacheFiles,
                            AppContextHolder.getAppContext(),
                            ShopCache.getCachedPath()
                        ).value ?: arrayOfNulls<Uri>(cacheFiles.size)

                        dismissProgressDialog()
                        // Unlike the URL path, the saved array is passed on without removing
                        // nulls.
                        @Suppress("UNCHECKED_CAST")
                        startShareIntent(
                            buildShareIntent(packageName, result.toMutableList() as List<Uri>),
                            packageName
                        )
                    }
                }
            } catch (e: Throwable) {
                dismissProgressDialog()
            }
            return
        }
        startShareIntent(buildShareIntent(packageName, emptyList()), packageName)
    }

    /**
     * Runs the SaveImagesToGallery call on the IO dispatcher; a null path becomes an empty string.
     */
    internal suspend fun saveImagesToGallery(
        files: Array<out File?>,
        context: Context,
        path: String?
    ): FileResults.FileResult<Array<Uri?>> = withContext(Dispatchers.IO) {
        SaveImagesToGallery(files, context, path.orEmpty())()
    }

    /**
     * When the package is not found, only the popup is shown and the sheet stays open. On success
     * the activity finishes. If the launch throws, it retries once with the explicit component
     * cleared, so the system resolves the intent by package alone, and then finishes whether or
     * not the retry worked.
     */
    internal fun startShareIntent(intent: Intent, packageName: String) {
        var toast: PopupDialog? = null
        try {
            val hasApp = try {
                val installedApps = applicationContext.packageManager.getInstalledPackages(0)
                installedApps.any { it.packageName == packageName }
            } catch (e: Throwable) {
                false
            }
            if (!hasApp) {
                toast = PopupDialog.make(this, R.string.share_app_not_install, 0)
            } else {
                startActivity(intent)
            }
        } catch (e: Throwable) {
            try {
                intent.component = null
                startActivity(intent)
            } catch (ignore: Throwable) {
            }
            finish()
            return
        }
        if (toast == null) {
            finish()
            return
        }
        try {
            toast.dialog.show()
        } catch (ignore: Throwable) {
        }
    }

    internal fun buildShareIntent(packageName: String, uris: List<Uri>): Intent {
        val builder = ShareCompat.IntentBuilder(this)
        builder.setType("image/*")
        val linkMessage = intent.getStringExtra("share_link_desc") ?: ""
        if (linkMessage.isNotEmpty()) {
            builder.setText(linkMessage)
        }
        if (uris.isNotEmpty()) {
            uris.forEach {
                builder.addStream(it)
            }
        } else {
            builder.setType("text/plain")
        }
        // FLAG_GRANT_READ_URI_PERMISSION lets the target app read the gallery content URIs added
        // as streams.
        return builder.intent
            .setPackage(packageName)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).apply {
                // Sets an explicit component for this package. startShareIntent clears it again if
                // launching with it throws.
                if (packageName == "com.facebook.katana") {
                    component = ComponentName(
                        packageName,
                        "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
                    )
                }
            }
    }

    private fun showProgressDialog() {
        val dialog = progressDialog
            ?: SaveProgressDialog(this).apply {
                // Added only when the dialog is first created, so reuse does not add the listener
                // again.
                setOnDismissListener(ActivityDismissListener(this@ShareLinkActivity))
            }
        progressDialog = dialog
        if (!dialog.isShowing) {
            dialog.show()
        }
    }

    private fun updateProgress(progress: Int) {
        // Download callbacks may arrive on a worker thread, so the update is re-posted to the main
        // thread. It is applied only while the dialog is showing, so late callbacks after
        // dismissal are dropped.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            getMainHandler().post { updateProgress(progress) }
        } else {
            progressDialog?.apply {
                if (isShowing) {
                    binding.progress.progress = progress
                }
            }
        }
    }

    internal fun dismissProgressDialog() {
        // Errors from dismissing are swallowed, so the share that follows still runs.
        try {
            progressDialog?.dismiss()
        } catch (_: Throwable) {

        }
    }

    private fun requestStoragePermission(checkGranted: (Boolean, Int) -> Unit) {
        // On API 29 and above the read permission is requested; below that, the write permission.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            Manifest.permission.READ_EXTERNAL_STORAGE
        else
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        PermissionFallback.requestPermission(
            {
                val result = it[permission]
                // 0: granted or unknown result, 1: denied, 2: denied and must be enabled in settings
                val resultCode = if (result == PermissionFallback.Result.Granted) {
                    0
                } else if (result == PermissionFallback.Result.Rationale) {
                    showToast(R.string.share_allow_album_permission_first)
                    1
                } else if (result == PermissionFallback.Result.Settings) {
                    showToast(R.string.share_allow_album_permissions_settings)
                    2
                } else {
                    0
                }
                // The caller receives both a granted flag and the code. Both download paths stop
                // when the flag is false.
                checkGranted(resultCode == 0, resultCode)
            },
            this,
            permission
        )
    }

    private fun showToast(messageId: Int) {
        try {
            // Uses the application context, so the popup does not rely on this activity's window.
            PopupDialog.make(AppContextHolder.getAppContext(), messageId, 0).dialog.show()
        } catch (_: Throwable) {
        }
    }

    override fun finish() {
        super.finish()
        // Passing 0 for both animations turns off the transition when the sheet closes.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Logged after super.onBackPressed(), with type "close" rather than the "share_to" used
        // for taps.
        val bundle = Bundle()
        bundle.putString("type", "close")
        bundle.putString("page", "invite_share_to_popup")
        bundle.putString("about", "back")
        StatisticsReporter.logFirebaseEvent("button_click", bundle)
    }

    companion object {
        /** Posts the progress to the dialog from any thread. */
        internal fun updateProgress(activity: ShareLinkActivity, progress: Int) {
            // Always posts, even when called on the main thread, unlike the instance
            // updateProgress, which applies the value at once there.
            getMainHandler().post(ProgressUpdater(activity, progress))
        }
    }
}
