/*
 * Clears PuzzleSelectorFragment.saveDialog when that dialog is dismissed, whatever dismissed it.
 */
package dismiss

import android.content.DialogInterface
import com.fenreto.feature.puzzle.fragment.PuzzleSelectorFragment

/**
 * Drops the selector's saving dialog once it is dismissed, so the next export builds a new one.
 */
class DismissListener(private val fragment: PuzzleSelectorFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.saveDialog = null
    }
}
