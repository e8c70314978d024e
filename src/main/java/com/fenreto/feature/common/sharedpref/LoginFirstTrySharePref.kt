/*
 * A Boolean preference key kept in the Config file, defaulting to true.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class LoginFirstTrySharePref : SharePrefKey {

    override fun defaultValue(): Any = true

    override fun file(): SharePrefFile = SharePrefFile.Config
}
