/*
 * Declares a long preference kept in the Data file, which reads as 0 until it is written.
 */
package com.fenreto.feature.zendesk.sharedpref

import com.fenreto.feature.common.sharedpref.SharePrefFile
import prefs.SharePrefItem

class NotificationEnableCheckTime : SharePrefItem<Long> {

    override fun defaultValue(): Long {
        return 0
    }

    override fun file(): SharePrefFile {
        return SharePrefFile.Data
    }
}
