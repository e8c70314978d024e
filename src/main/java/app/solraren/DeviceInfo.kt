/*
 * Reads screen and package facts and changes the status bar of an activity. Display values come
 * from the system-wide Resources and are computed once, on first access, then reused for the life
 * of the process. Package lookups catch every failure and fall back to an empty name or a zero
 * version, and the status bar helpers choose a call path by SDK level.
 */
package app.solraren

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.view.WindowInsetsController
import android.view.WindowManager

object DeviceInfo {
    /**
     * System-level resources need no Context, so the display members work before any Activity
     * exists.
     */
    private val mResources by lazy {
        Resources.getSystem()
    }

    private val mDisplayMetrics by lazy {
        mResources.displayMetrics
    }

    private val screenWidth by lazy {
        mDisplayMetrics.widthPixels
    }

    /**
     * This is the Lazy itself rather than a delegate, so callers read screenHeight.value.
     */
    val screenHeight = lazy {
        mDisplayMetrics.heightPixels
    }

    private val statusBarHeight by lazy {
        // getIdentifier yields 0 when the dimen is missing; the lookup that then fails is caught
        // and reported as 0.
        val identifier = mResources.getIdentifier("status_bar_height", "dimen", "android")
        try { mResources.getDimensionPixelSize(identifier) } catch (e: Throwable) { 0 }
    }

    @JvmName("screenWidthPx")
    fun getScreenWidth(): Int = screenWidth

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: density 2.75 and 10 dp give 27.5 +
     * 0.5 = 28.
     */
    fun dpToPx(dp: Float): Int = (mDisplayMetrics.density * dp + 0.5f).toInt()

    fun getPackageName(appContext: Context): String {
        return try {
            appContext.applicationContext.packageName
        } catch (e: Throwable) {
            ""
        }
    }

    fun getVersionCode(appContext: Context): Long {
        return try {
            val pm = appContext.applicationContext.packageManager
            // longVersionCode exists from API 28; older releases only offer the int versionCode,
            // which is widened here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                pm.getPackageInfo(appContext.packageName, 0).longVersionCode
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(appContext.packageName, 0).versionCode.toLong()
            }
        } catch (e: Throwable) {
            // Any failure, including a missing package, reports version 0.
            0L
        }
    }

    fun setStatusBarColor(activity: Activity, color: Int) {
        val window = activity.window ?: return
        // statusBarColor only shows when the window draws the system bar backgrounds itself, so
        // the flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }

    fun setLightStatusBar(activity: Activity, light: Boolean) {
        // Light status bar icons need API 23; below that the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = activity.window ?: return
            val decorView = window.decorView
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // The mask limits the change to the light-status bit and leaves other appearance
                // flags as they are.
                decorView.windowInsetsController?.setSystemBarsAppearance(
                    if (light) WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS else 0,
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                )
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = if (light) {
                    // Only the light-status flag is set or cleared; the other visibility bits are
                    // kept.
                    window.decorView.systemUiVisibility or
                            android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                } else {
                    window.decorView.systemUiVisibility and
                            android.view.View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
                }
            }
        }
    }
}
