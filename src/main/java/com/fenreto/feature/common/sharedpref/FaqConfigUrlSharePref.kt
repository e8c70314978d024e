/*
 * A preference key in the Config file whose default is an empty string.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class FaqConfigUrlSharePref : SharePrefKey {
    override fun file(): SharePrefFile = SharePrefFile.Config

    override fun defaultValue(): Any = ""
}
