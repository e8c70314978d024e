/*
 * Deletes every stored SupportEntity whose LOCAL_ID equals the given id, using a query; errors are
 * printed instead of thrown.
 */
package app.support.database

import com.fenreto.feature.database.data.SupportEntity
import com.fenreto.feature.database.data.SupportEntityInfo

internal class RemoveSupportByLocalId(private val localId: String) {
    suspend operator fun invoke() = runCatching {
        ObjectBoxHolder.boxStore.boxFor(SupportEntity::class.java).query().equal(SupportEntityInfo.LOCAL_ID, localId).build().remove()
    }.getOrElse { it.printStackTrace() }
}
