/*
 * Preference key kept in the Data preference file, read as false when unset.
 */
package com.fenreto.feature.webview.sharedpref

import prefs.SharePrefKey
import com.fenreto.feature.common.sharedpref.SharePrefFile

class WebLoadJS : SharePrefKey {

  override fun defaultValue(): Any = false

  override fun file(): SharePrefFile = SharePrefFile.Data
}
