/*
 * A Long preference key stored in the Data file, with 0L as its default.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class UpdateDialogShowTimeSharePref : SharePrefKey {

    override fun defaultValue(): Any = 0L

    override fun file(): SharePrefFile = SharePrefFile.Data
}
