/*
 * A Boolean preference key stored in the Config file, defaulting to false.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class OpModeSharePref : SharePrefKey {
    override fun defaultValue(): Any = false

    override fun file(): SharePrefFile = SharePrefFile.Config
}
