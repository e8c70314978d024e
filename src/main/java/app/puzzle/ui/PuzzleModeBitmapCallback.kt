/*
 * Receives the combined bitmap from MultiImageHelper, stores it on the fragment and its mode
 * adapter, and then applies and logs the first default mode so a preview appears at once.
 */
package app.puzzle.ui

import android.graphics.Bitmap
import app.ui.widgets.MultiImageHelper
import app.util.ActivityStateUtil
import com.fenreto.feature.puzzle.fragment.PuzzleModeFragment

class PuzzleModeBitmapCallback(
    private val fragment: PuzzleModeFragment,
) : MultiImageHelper.BitmapCallback {

    override fun onBitmapReady(bitmap: Bitmap?) {
        // Drops the result if the fragment is no longer alive, so no fields or views are touched.
        if (!ActivityStateUtil.isAlive(fragment)) return
        fragment.mBitmap = bitmap
        fragment.mModeAdapter.multiBitmap = bitmap
        fragment.mModeAdapter.notifyDataSetChanged()

        // first() throws if the default mode list is empty.
        val initialMode = fragment.getDefaultModeList().first()
        fragment.applyModeAndPreview(initialMode)
        fragment.logTemplateEvent("template_click", initialMode.mode.code)
    }
}
