/*
 * A settings screen with two switches whose states are stored in NotificationPrefs: the first
 * switch stores OpModeSharePref and also enables or disables the second, which stores
 * ShareWithLink. Views are bound by hand in a lazy binding that fails at once, naming the first
 * required view it could not find. initViews loads the saved values into the switches and only
 * then, after the first global layout, attaches the shared listener, so checked states set before
 * that point are never written back to the preferences. onStart and onStop bracket the visible
 * time, which is reported as a page_duration event.
 */
package com.fenreto.feature.op_mode

import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import android.widget.CompoundButton
import android.widget.LinearLayout
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import app.statistics.StatisticsReporter
import com.alibaba.android.arouter.facade.annotation.Route
import com.fenreto.feature.common.sharedpref.OpModeSharePref
import com.fenreto.feature.common.sharedpref.ShareWithLink
import id.R
import jd.OpModeBinding
import prefs.NotificationPrefs
import app.mvp.DefaultPresenterActivity
import androidx.viewbinding.ViewBindings

@Route(path = "/op/mode")
class OpModeActivity : DefaultPresenterActivity() {
    /**
     * Inflates the layout with no parent, then looks up the three required child views in order;
     * only when all three are found are they wrapped in OpModeBinding, whose root must be a
     * LinearLayout.
     */
    private val binding by lazy {
        val view = layoutInflater.inflate(R.layout.op_mode_activity_mode, null, false)
        // Holds the id of the view looked up last, reported if that view is missing
        var missingId = R.id.op_mode_toolbar
        val toolbar = ViewBindings.findChildViewById<Toolbar>(view, missingId)
        if (toolbar != null) {
            missingId = R.id.switch_mode
            val switchMode = ViewBindings.findChildViewById<SwitchCompat>(view, missingId)
            if (switchMode != null) {
                missingId = R.id.switch_share
                val switchShare = ViewBindings.findChildViewById<SwitchCompat>(view, missingId)
                if (switchShare != null) {
                    return@lazy OpModeBinding(view as LinearLayout, toolbar, switchMode, switchShare)
                }
            }
        }
        // Reached when a lookup returned null, so missingId is the first view not found; for
        // example, if the toolbar and switch_mode exist but switch_share does not, the
        // switch_share resource name is reported.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
    /**
     * One listener serves both switches and tells them apart by identity against the binding's
     * views.
     */
    private val checkedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        when (buttonView) {
            binding.switchMode -> {
                NotificationPrefs[OpModeSharePref::class.java] = isChecked
                // Turning the mode off only disables the share switch and keeps its checked state
                // and stored value, so turning the mode back on restores the earlier share choice.
                binding.switchShare.isEnabled = isChecked
            }
            binding.switchShare -> {
                NotificationPrefs[ShareWithLink::class.java] = isChecked
            }
        }
    }
    /**
     * Set in onStart from elapsedRealtime, which is monotonic and unaffected by wall-clock
     * changes, and read in onStop.
     */
    private var startTime = 0L

    override fun createContentView(): View {
        return binding.root
    }

    override fun initViews(savedInstanceState: Bundle?) {
        binding.toolbar.setNavigationOnClickListener { finish() }
        val opMode: Boolean = NotificationPrefs[OpModeSharePref::class.java]
        binding.switchMode.isChecked = opMode
        binding.switchShare.isChecked = NotificationPrefs[ShareWithLink::class.java]
        // The share switch is usable only while op mode is on, matching what the listener does on
        // later toggles.
        arrayOf<CompoundButton>(binding.switchShare).forEach { it.isEnabled = opMode }

        binding.root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Global layout fires on every layout pass, so the listener removes itself first
                // and the switch listeners are attached just once.
                binding.root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                arrayOf<CompoundButton>(binding.switchMode,binding.switchShare).forEach {
                    it.setOnCheckedChangeListener(checkedChangeListener)
                }
            }
        })

    }

    override fun onStart() {
        super.onStart()
        startTime = SystemClock.elapsedRealtime()
    }

    override fun onStop() {
        super.onStop()
        // Time since the last onStart in milliseconds; for example, a start at 10000 and a stop at
        // 25500 report 15500, one event per start/stop pair.
        val duration = SystemClock.elapsedRealtime() - startTime
        StatisticsReporter.logFirebaseEvent("page_duration", Bundle().apply {
            putString("type", "OpModeActivity")
            putLong("time", duration)
        })
    }
}
