/*
 * Downloads the files in list while reporting progress to shareLinkActivity, saves them to the
 * gallery under the cached path, then starts a share intent aimed at packageName. A missing result
 * at either step becomes an array of nulls of the input's size, and nulls are dropped before
 * sharing. Any throw only dismisses the dialog.
 */
package com.fenreto.feature.share

import android.net.Uri
import appcontext.AppContextHolder
import app.resources3.ShopCache
import java.io.File
import app.download.FileResults as FileLoader

suspend fun SendShareIntentCoroutine2(
    list: ArrayList<String>,
    shareLinkActivity: ShareLinkActivity,
    packageName: String,
) {
    try {
        val files = FileLoader.downloadFile(list) { progress ->
            ShareLinkActivity.updateProgress(shareLinkActivity, progress)
        }.value
        val loadedFiles = files ?: arrayOfNulls<File>(list.size)
        val savedUris = shareLinkActivity.saveImagesToGallery(
            loadedFiles,
            AppContextHolder.getContext(),
            ShopCache.getCachedPath(),
        ).value
        val uris = savedUris ?: arrayOfNulls<Uri>(loadedFiles.size)
        shareLinkActivity.dismissProgressDialog()
        val intent = shareLinkActivity.buildShareIntent(packageName, ArrayList(uris.filterNotNull()))
        shareLinkActivity.startShareIntent(intent, packageName)
    } catch (e: Throwable) {
        // Any failure while loading or saving only closes the progress dialog.
        shareLinkActivity.dismissProgressDialog()
    }
}
