/*
 * Boots the app as a launcher tap would, or from a URI given in the launch.uri system property. It
 * then follows the chain of activities, each started by the one before, and prints the final
 * screen's visible view tree. Each hop builds the resolved activity and idles the main looper. It
 * then takes the next intent that activity or the application started, until none is left or the
 * hop limit is reached.
 */
package com.zaldero

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * The README's start command: starts the app from its launcher (or from -Dlaunch.uri=zaldero://...),
 * follows each activity that the last one started, and prints the screen it ends on with its views.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val uri = System.getProperty("launch.uri")
        // A blank or absent property means the launcher intent. Otherwise a VIEW intent is
        // restricted to this package, so only the app's own filters can match it.
        var intent: Intent? = if (uri.isNullOrBlank()) app.packageManager.getLaunchIntentForPackage(app.packageName)
        else Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.packageName)
        var screen: Activity? = null
        var hops = 0
        // hops++ < 5 allows at most five activities to be built, which stops a chain of screens
        // that keep starting each other.
        while (intent != null && hops++ < 5) {
            // Implicit intents are resolved through the package manager; if nothing matches, the
            // !! throws and the run fails.
            val component = intent.component ?: app.packageManager.resolveActivity(intent, 0)!!.activityInfo
                .let { android.content.ComponentName(it.packageName, it.name) }
            println("start: ${component.className} ${intent.data ?: ""} ${intent.extras?.keySet() ?: ""}")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(component.className) as Class<out Activity>
            screen = Robolectric.buildActivity(cls, intent.setComponent(component)).setup().get()
            ShadowLooper.idleMainLooper()
            intent = shadowOf(screen).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        }
        // The screen is still null only when no intent was found to begin with, and then nothing
        // is printed.
        val shown = screen ?: return
        println("screen: ${shown.javaClass.name}")
        print(shown.window.decorView, 0)
    }

    private fun print(view: View, depth: Int) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.visibility != View.VISIBLE) return
        // An id missing from the resources makes the name lookup throw, so runCatching turns that
        // into no name.
        val id = if (view.id != View.NO_ID) runCatching { view.resources.getResourceEntryName(view.id) }.getOrNull() else null
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + view.javaClass.simpleName + (id?.let { " #$it" } ?: "") + text)
        // Children are printed one indent deeper, in child order.
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), depth + 1)
    }
}
