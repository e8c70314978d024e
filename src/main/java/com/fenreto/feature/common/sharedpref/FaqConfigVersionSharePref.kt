/*
 * A Long preference key in the Config file, defaulting to -1L.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class FaqConfigVersionSharePref : SharePrefKey {
    override fun defaultValue(): Any = -1L
    override fun file(): SharePrefFile = SharePrefFile.Config
}
