/*
 * Declares a string preference kept in the Config file, which reads as an empty string until it is
 * written.
 */
package com.fenreto.feature.zendesk.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefItem

class RequestDataCustomSharePre : SharePrefItem<String> {
    override fun file(): SharePrefFile {
        return SharePrefFile.Config
    }

    override fun defaultValue(): String {
        return ""
    }
}
