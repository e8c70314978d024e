/*
 * Maps three preference files to the names that keys pick through file().
 */
package com.fenreto.feature.common.sharedpref

enum class SharePrefFile(val fileName: String) {

    Global("zaldero_global"),

    Data("zaldero_data"),

    Config("zaldero_config");
}
