/*
 * Writes a bitmap to a randomly named JPEG in the shop image cache on the IO dispatcher. If the
 * fragment is still alive, it puts the new file at the front of the path list in place of the
 * cutout paths and navigates to the next step in multi puzzle mode. A failed save shows an error
 * message instead.
 */
package app.puzzle.ui

import android.graphics.Bitmap
import android.os.Bundle
import androidx.navigation.NavController
import app.solraren.MediaFileHelper
import app.download.FileResults
import app.ids.StringIds
import app.ids.ViewIds
import app.resources3.ShopCache
import app.util.ActivityStateUtil
import com.fenreto.feature.puzzle.fragment.PuzzleSelectorFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

suspend fun PuzzleSelectorFragment.saveCacheFile(
    cutoutPaths: ArrayList<String>,
    navController: NavController,
    bitmap: Bitmap
) {
    val timeStr = UUID.randomUUID().toString()
    // Stripping the UUID's dashes leaves 32 hex characters, followed by .jpg.
    val newPath = ShopCache.instance.getImageSaveCacheDir() + "/" + timeStr.replace("-", "") + ".jpg"
    val result = withContext(Dispatchers.IO) {
        MediaFileHelper.saveBitmapToFile(bitmap, newPath)
    }
    // Returns without navigating when the fragment died during the write.
    if (!ActivityStateUtil.isAlive(this@saveCacheFile)) return
    val newFile = result.value
    val err = result.error
    onSaveFailed()
    if (newFile != null && err == null) {
        // Works on a copy, so mFilePathList itself is left unchanged.
        val cachePaths = ArrayList(mFilePathList)
        try {
            cachePaths.removeAll(cutoutPaths)
            cachePaths.add(0, newFile.absolutePath)
        } catch (e: Throwable) {
            cachePaths.clear()
            cachePaths.add(newFile.absolutePath)
        }
        val args = arguments ?: Bundle()
        args.putString("puzzle_mode", "multi")
        args.putStringArrayList("file_paths", cachePaths)
        // Navigates only from the selector destination, so a repeated call after navigating does
        // nothing.
        navController.currentDestination?.takeIf { it.id == ViewIds.puzzle_selector }?.let {
            navController.navigate(ViewIds.selector_next_action, args)
        }
    } else {
        // Uses a generic Throwable when the result has neither a file nor an error.
        FileResults.showDownloadError(err ?: Throwable("saveBitmapToFile fail"), StringIds.puzzle_save_failed_try_again)
    }
}
