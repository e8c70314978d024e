/*
 * Reads an upgrade prompt from a remote config JSON string and shows a non-cancelable dialog that
 * offers to open the app's store page. showIfNeeded parses and validates the config into a
 * RequestOptions. It then compares the configured version with the installed version code and
 * applies either the force flag or a day-interval check before constructing the dialog. initView
 * fills the image, HTML text and button from that RequestOptions, and a button click stores the
 * current time under UpdateDialogShowTimeSharePref, which the next showIfNeeded call reads to
 * measure the interval.
 */
package app.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.viewbinding.ViewBindings
import app.base.BaseDialog
import appcontext.AppContextHolder
import app.solraren.DeviceInfo
import app.view.setThrottledClick as setOnThrottleClickListener
import prefs.NotificationPrefs
import app.resources3.R
import app.resources3.RoundedColorDrawable
import app.statistics.StatisticsReporter
import app.theme.R as ThemeR
import app.ui.binding.RootItemBinding
import login.params.RequestOptions
import app.download.DateUtil
import com.fenreto.feature.common.data.AppUpgradeExpression
import com.fenreto.feature.common.data.AppUpgradeExpressionJsonAdapter
import com.fenreto.feature.common.sharedpref.UpdateDialogShowTimeSharePref
import com.squareup.moshi.Moshi
import faq.config.RemoteConfigHelper
import image.ImageLoader

class AppUpgradeDialog(
    activity: Activity,
    val upgradeInfo: RequestOptions
) : BaseDialog(activity, ThemeR.style.DefaultDialogTheme) {

    /**
     * Inflated on first access by AppUpgradeBindingFactory; that call throws if the layout lacks
     * any of the three required child views.
     */
    val mBinding: RootItemBinding by lazy(AppUpgradeBindingFactory(activity))

    companion object {
        // Shows nothing if the config is unparsable, has a blank description or button text, or
        // names a version no newer than the installed one.
        fun showIfNeeded(activity: Activity) {
            val config = RemoteConfigHelper.getString(RemoteConfigHelper.StringConfigKey.AppUpgrade)
            var info: RequestOptions? = null
            var expression: AppUpgradeExpression? = null
            // Any parse failure is swallowed and leaves expression null, so no dialog is shown.
            try {
                expression = AppUpgradeExpressionJsonAdapter(Moshi.Builder().build()).fromJson(config)
            } catch (e: Throwable) {
            }
            // Maps config fields onto RequestOptions: port holds new_version, path the
            // description, useSsl the force flag, maxAge the interval in days (default 1), host
            // the image URL, retries the parsed button color and token the button text.
            info = expression?.let {
                // A blank or unparsable color becomes 0, which initView treats as unset and
                // replaces with its default color.
                val backgroundColor = if (it.button_background_color.isNullOrBlank()) {
                    0
                } else {
                    try {
                        Color.parseColor(it.button_background_color)
                    } catch (e: Throwable) {
                        0
                    }
                }
                if (it.description.isNullOrBlank() || it.button_text.isNullOrBlank()) {
                    null
                } else {
                    RequestOptions(
                        port = it.new_version ?: 0,
                        path = it.description,
                        useSsl = it.is_force_update ?: false,
                        maxAge = it.ignore_interval_days ?: 1,
                        host = it.top_image ?: "",
                        retries = backgroundColor,
                        token = it.button_text,
                    )
                }
            }
            if (info != null) {
                // A missing new_version becomes 0, which never exceeds an installed version code,
                // since those are positive.
                if (info!!.port > DeviceInfo.getVersionCode(activity)) {
                    val lastUpdateTime = DateUtil.getStartOfDay(
                        (NotificationPrefs.get(UpdateDialogShowTimeSharePref::class.java) as Number).toLong()
                    )
                    val now = DateUtil.getStartOfDay(System.currentTimeMillis())

                    // Whole days between the two day-start values, taken in either direction and
                    // truncated; for example, values 3 × 86,400,000 ms apart give 3.
                    val intervalInDay: Int = if (now > lastUpdateTime) {
                        ((now - lastUpdateTime) / (86400 * 1000)).toInt()
                    } else {
                        ((lastUpdateTime - now) / (86400 * 1000)).toInt()
                    }

                    // A forced update shows on every call; otherwise at least maxAge whole days
                    // must separate the stored time from now, so with maxAge 1 an interval of 0
                    // suppresses the dialog.
                    if (info!!.useSsl || intervalInDay >= info!!.maxAge) {
                        AppUpgradeDialog(activity, info!!).show()
                    }
                }
            }
        }
    }


    override fun initView() {
        // Back presses and outside touches are ignored, so the button is the only way out, and
        // only when the update is not forced.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        ImageLoader.with(activity).apply {
            load(upgradeInfo.host)
            error(R.drawable.common_im_app_upgrade)
            placeholder(R.drawable.common_im_app_upgrade)
        }.into(mBinding.commonIvUpgradeImage)

        mBinding.commonTvUpgradeContent.text = try {
            HtmlCompat.fromHtml(upgradeInfo.path, HtmlCompat.FROM_HTML_MODE_LEGACY)
        } catch (e: Throwable) {
            upgradeInfo.path
        }
        // A color of 0 means none was configured
        mBinding.commonBtnUpgrade.background = RoundedColorDrawable(
            if (upgradeInfo.retries == 0) Color.parseColor("#FFAB59FF") else upgradeInfo.retries,
            34f
        )
        mBinding.commonBtnUpgrade.text = upgradeInfo.token
        // Opens the Play Store details page for this package; a failing startActivity, for example
        // with no handler for the URL, is ignored and the rest of the handler still runs.
        mBinding.commonBtnUpgrade.setOnThrottleClickListener({
            try {
                activity.startActivity(Intent(
                    Intent.ACTION_VIEW,
                    Uri.Builder()
                        .scheme("https")
                        .authority("play.google.com")
                        .path("/store/apps/details")
                        .appendQueryParameter("id", AppContextHolder.packageName())
                        .build()
                ))
            } catch (e: Throwable) {

            }
            // A forced update leaves the dialog showing after the click.
            if (!upgradeInfo.useSsl) {
                try {
                    dismiss()
                } catch (e: Throwable) {

                }
            }
            // This timestamp is written only on click, not when the dialog is shown; showIfNeeded
            // measures its interval from it.
            NotificationPrefs.put(UpdateDialogShowTimeSharePref::class.java, System.currentTimeMillis())
            StatisticsReporter.logFirebaseEvent(
                "button_click", Bundle().apply {
                    putString("type", "to_upgrade")
                    putString("app_version", DeviceInfo.getVersionCode(activity).toString())
                }
            )
        }, 1000L)
    }

    override fun createView(): View {
        // Logs a show event each time the view is created; the mBinding access below then inflates
        // the layout if it has not been inflated yet.
        StatisticsReporter.logFirebaseEvent(
            "button_show", Bundle().apply {
                putString("type", "to_upgrade")
                putString("app_version", DeviceInfo.getVersionCode(activity).toString())
            }
        )
        widthRatio = 0.78f
        return mBinding.root.apply {
            background = RoundedColorDrawable(
                Color.WHITE, 24f * 0.25f
            )
        }
    }

    class AppUpgradeBindingFactory(private val activity: Activity) :
        Function0<RootItemBinding> {
        override fun invoke(): RootItemBinding {
            val view = activity.layoutInflater.inflate(R.layout.common_dialog_app_upgrade, null, false)
            // id always holds the id of the last lookup, so on failure the exception names the
            // first view that was not found; for example, a missing common_iv_upgrade_image yields
            // that resource name.
            var id = R.id.common_btn_upgrade
            val commonBtnUpgrade = ViewBindings.findChildViewById<TextView>(view, id)
            if (commonBtnUpgrade != null) {
                id = R.id.common_iv_upgrade_image
                val commonIvUpgradeImage = ViewBindings.findChildViewById<ImageView>(view, id)
                if (commonIvUpgradeImage != null) {
                    id = R.id.common_tv_upgrade_content
                    val commonTvUpgradeContent = ViewBindings.findChildViewById<TextView>(view, id)
                    if (commonTvUpgradeContent != null) {
                        return RootItemBinding(
                            view as LinearLayout,
                            commonBtnUpgrade,
                            commonIvUpgradeImage,
                            commonTvUpgradeContent
                        )
                    }
                }
            }
            val resourceName = view.resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
    }
}
