package app.support.database

import com.fenreto.feature.database.data.SupportEntityInfo

internal class RemoveSupportByLocalId(private val localId: String) {
    /**
     * Query or removal errors are printed and swallowed, never rethrown.
     */
    suspend operator fun invoke() = runCatching {
        SupportDao.box.value.query().b(SupportEntityInfo.LOCAL_ID, localId).build().e()
    }.getOrElse { it.printStackTrace() }
}
