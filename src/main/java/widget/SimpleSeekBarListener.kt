package widget

import android.widget.SeekBar

/**
 * Default empty implementations for the tracking callbacks of SeekBar.OnSeekBarChangeListener.
 */
abstract class SimpleSeekBarListener : SeekBar.OnSeekBarChangeListener {
    /**
     * Tracking callbacks do nothing, so subclasses only implement onProgressChanged.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) = Unit
    override fun onStopTrackingTouch(seekBar: SeekBar) = Unit
}
