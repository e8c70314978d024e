/*
 * A preference key in the Config file, defaulting to an empty string.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class OnlyOnceEventListSharePref : SharePrefKey {
    override fun file(): SharePrefFile = SharePrefFile.Config

    override fun defaultValue(): Any = ""
}
