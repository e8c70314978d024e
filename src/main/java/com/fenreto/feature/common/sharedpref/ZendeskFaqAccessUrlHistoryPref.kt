/*
 * A preference key stored in the Data file whose default is an empty string.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class ZendeskFaqAccessUrlHistoryPref : SharePrefKey {
    override fun defaultValue(): Any = ""

    override fun file(): SharePrefFile = SharePrefFile.Data
}
