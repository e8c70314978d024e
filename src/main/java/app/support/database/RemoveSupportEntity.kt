/*
 * Removes the given SupportEntity from its box, printing any error instead of throwing it.
 */
package app.support.database

import com.fenreto.feature.database.data.SupportEntity

class RemoveSupportEntity(private val entity: SupportEntity) {
    suspend operator fun invoke() = runCatching {
        ObjectBoxHolder.boxStore.boxFor(SupportEntity::class.java).remove(entity)
    }.getOrElse { it.printStackTrace() }
}
