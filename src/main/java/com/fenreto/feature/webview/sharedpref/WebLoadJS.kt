package com.fenreto.feature.webview.sharedpref

import app.prefs.PrefItem
import com.fenreto.feature.common.sharedpref.SharePrefFile

class WebLoadJS : PrefItem {

  override val defaultValue: Any
    get() = false

  override val storageType: SharePrefFile
    get() = SharePrefFile.Data
}
