package app.support.database

import android.text.TextUtils
import com.fenreto.feature.database.data.SupportEntity
import com.fenreto.feature.database.data.SupportEntityInfo
import io.objectbox.kotlin.query
import io.objectbox.query.QueryBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * The object SupportDao provide api fetch list of @see SupportEntity
 * */
object SupportDao {

    // All database work runs on this one thread.
    private val mySingleThread by lazy {
        // With a single thread, queries and writes never overlap and run in the order they are
        // called.
        Executors.newSingleThreadExecutor()
    }

    private val scope by lazy {
        CoroutineScope(mySingleThread.asCoroutineDispatcher())
    }

    val dispatcher by lazy {
        scope.coroutineContext
    }

    private val myDao by lazy {
        ObjectBoxHolder.boxStore.boxFor(SupportEntity::class.java)
    }

    /**
     * Fetch @see SupportEntity by local id
     * @param localId is SupportEntity.LocalId and SupportEntityInfo.LOCAL_ID
     * return one instance or null
     * */
    suspend fun fetchByLocalId(localId: String): SupportEntity? = withContext(dispatcher) {
        return@withContext try {
            myDao.query {
                equal(SupportEntityInfo.LOCAL_ID, localId)
            }.findFirst()
        } catch (e: Throwable) {
            e.printStackTrace()
            // A failed query returns null, the same result as no match.
            null
        }
    }

    /**
     * Fetch @see SupportEntity by net_service id
     * @param netServiceId is SupportEntity.netServiceId and SupportEntityInfo.NET_SERVICE_ID
     * return one instance or null
     * */
    suspend fun fetchByServiceId(netServiceId: String) = withContext(dispatcher) {
        return@withContext try {
            myDao.query {
                equal(SupportEntityInfo.NET_SERVICE_ID, netServiceId)
            }.findFirst()
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Fetch @see SupportEntity by @param ticketId
     * @return List of @see SupportEntity ordered by create time, or an empty list
     * */
    suspend fun fetchByTicketId(ticketId: String) = withContext(dispatcher) {
        return@withContext try {
            myDao.query {
                equal(SupportEntityInfo.TICKET_ID, ticketId)
                // Flag 0 means ascending, so the oldest entry comes first.
                order(SupportEntityInfo.CREATE_TIME, 0)
            }.find()
        } catch (e: Throwable) {
            e.printStackTrace()
            emptyList()
        }
    }

    // Newest entry of the ticket, or null.
    suspend fun fetchLastMsg(ticketId: String) = withContext(dispatcher) {
        return@withContext try {
            myDao.query {
                equal(SupportEntityInfo.TICKET_ID, ticketId)
                order(SupportEntityInfo.CREATE_TIME, QueryBuilder.DESCENDING)
            }.findFirst()
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }


    // The offset-th newest entry of the entity's ticket, or null.
    suspend fun fetchLastMsg(supportEntity: SupportEntity, offset: Long) = withContext(dispatcher) {
        return@withContext try {
            val array = myDao.query {
                equal(SupportEntityInfo.TICKET_ID, supportEntity.ticketId)
                order(SupportEntityInfo.CREATE_TIME, QueryBuilder.DESCENDING)

            }.find(0, offset)
            if (array.isNotEmpty() && array.size >= offset) {
                array[(offset - 1).toInt()]
            } else {
                null
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Setup SupportDao support entity and return Id when saved
     * @return Long id that okay when not error
     * */
    suspend fun put(entity: SupportEntity) = withContext(dispatcher) {
        return@withContext try {
            myDao.put(entity)
        } catch (e: Throwable) {
            e.printStackTrace()
            // On failure the entity is passed to RemoveSupportEntity, and that result is returned
            // in place of the stored id.
            RemoveSupportEntity(entity)
        }
    }

    suspend fun clearByTicketId(ticketId: String) = withContext(dispatcher) {
        // This yields the number of removed entries, or Unit when removal fails.
        return@withContext try {
            myDao.query {
                equal(SupportEntityInfo.TICKET_ID, ticketId)
            }.remove()
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    suspend fun have(key: String) = withContext(dispatcher) {
        return@withContext try {
            // An empty key returns false without querying, so empty ids never count as a match.
            if (TextUtils.isEmpty(key)) {
                false
            } else {
                val query = myDao.query {
                    equal(SupportEntityInfo.NET_SERVICE_ID, key)
                    // A match on either NET_SERVICE_ID or LOCAL_ID is enough.
                    or()
                    equal(SupportEntityInfo.LOCAL_ID, key)
                }
                val count = query.count()
                count > 0
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            false
        }
    }
}
