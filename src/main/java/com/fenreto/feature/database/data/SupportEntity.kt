/*
 * ObjectBox entity for a stored record; the default id of 0 lets ObjectBox assign a new id on
 * first put.
 */
package com.fenreto.feature.database.data

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
data class SupportEntity(
    @Id
    var id: Long = 0,
    val ticketId: String,
    var localId: String,
    var createTime: Long,
    var bodyJson: String,
    var netServiceId: String?=null,
    var rateValue:Int=0,
    var extraStatus:Int=0
)
