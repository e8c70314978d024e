/*
 * An Int preference key stored in the Data file, with 0 as its default.
 */
package com.fenreto.feature.common.sharedpref

import prefs.SharePrefKey

class WhatsappLoginABTestTagSharePref : SharePrefKey {

    override fun defaultValue(): Any = 0

    override fun file(): SharePrefFile = SharePrefFile.Data
}
