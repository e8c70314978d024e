/*
 * A preference key in the Data file, defaulting to an empty string.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class ZendeskSupportIdSharePref : SharePrefKey {
    override fun file(): SharePrefFile = SharePrefFile.Data

    override fun defaultValue(): Any = ""
}
