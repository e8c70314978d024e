/*
 * A Boolean preference key kept in the Config file, defaulting to false.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class HaveInstallEvent : SharePrefKey {
    override fun defaultValue(): Any = false

    override fun file(): SharePrefFile = SharePrefFile.Config
}
