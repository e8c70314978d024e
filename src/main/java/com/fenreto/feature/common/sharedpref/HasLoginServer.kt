/*
 * A Boolean preference key stored in the Data file, defaulting to false.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class HasLoginServer : SharePrefKey {
    override fun defaultValue(): Any = false

    override fun file(): SharePrefFile = SharePrefFile.Data
}
