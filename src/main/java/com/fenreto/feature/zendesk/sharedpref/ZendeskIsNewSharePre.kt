/*
 * Declares a boolean preference kept in the Config file, which reads as true until it is written.
 */
package com.fenreto.feature.zendesk.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefItem

class ZendeskIsNewSharePre : SharePrefItem<Boolean> {
    override fun defaultValue(): Boolean {
        return true
    }

    override fun file(): SharePrefFile {
        return SharePrefFile.Config
    }
}
