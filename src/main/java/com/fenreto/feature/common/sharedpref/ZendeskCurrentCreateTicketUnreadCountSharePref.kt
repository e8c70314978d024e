/*
 * A preference key stored in the Data file; its default is an empty string.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class ZendeskCurrentCreateTicketUnreadCountSharePref : SharePrefKey {
    override fun file(): SharePrefFile = SharePrefFile.Data

    override fun defaultValue(): Any = ""
}
