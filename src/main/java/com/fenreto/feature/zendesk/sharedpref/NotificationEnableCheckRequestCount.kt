/*
 * Declares an integer preference kept in the Data file, which reads as 0 until it is first
 * written.
 */
package com.fenreto.feature.zendesk.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefItem

class NotificationEnableCheckRequestCount : SharePrefItem<Int> {

    override fun defaultValue(): Int {
        return 0
    }

    override fun file(): SharePrefFile {
        return SharePrefFile.Data
    }
}
