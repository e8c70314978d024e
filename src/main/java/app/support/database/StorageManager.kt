/*
 * Wraps a shared NIPDataStorageFacade with typed reads and writes that turn any thrown error into
 * a default: 0, false, an empty map or a false write result. The facade lives in the companion as
 * mStorage and must be assigned before use. Every instance, including the one from getInstance,
 * goes through it.
 */
package app.support.database

import com.fenreto.lib.dataStorage.api.NIPDataStorageFacade
import com.fenreto.lib.dataStorage.data.NIPStorageData
import com.fenreto.lib.dataStorage.data.StorageDataBoolean
import com.fenreto.lib.dataStorage.data.StorageDataLong
import java.util.HashMap
import kotlin.reflect.KClass

class StorageManager {
    
    fun <T : NIPStorageData> get(key: String): T? {
        // Unlike the other methods this one is not wrapped, so an unassigned mStorage or a facade
        // error reaches the caller.
        return mStorage.get(key)
    }

    fun <K : Any, V : NIPStorageData> getMap(
        key: String,
        keyKClass: KClass<K>,
        valueKClass: KClass<V>,
    ): HashMap<K, V> {
        return try {
            val map = mStorage.getMap(key, keyKClass, valueKClass)
            val hashMap = HashMap<K, V>()
            // The caller always gets a fresh HashMap of its own; a null map from the facade
            // becomes an empty one.
            hashMap.putAll(map ?: emptyMap())
            hashMap
        } catch (t: Throwable) {
            HashMap()
        }
    }

    fun getLong(key: String): Long {
        // A missing key, or one holding another type such as StorageDataBoolean, yields 0L.
        return try {
            (mStorage.get(key) as? StorageDataLong)?.data ?: 0L
        } catch (t: Throwable) {
            0L
        }
    }


    fun getBoolean(key: String): Boolean {
        return try {
            (mStorage.get(key) as? StorageDataBoolean)?.data ?: false
        } catch (t: Throwable) {
            false
        }
    }


    fun putLong(key: String, value: Long): Boolean {
        return try {
            mStorage.put(key, StorageDataLong(value))
        } catch (t: Throwable) {
            false
        }
    }

    fun putBoolean(key: String, value: Boolean): Boolean {
        return try {
            mStorage.put(key, StorageDataBoolean(value))
        } catch (t: Throwable) {
            false
        }
    }

    fun <K : Any, V : NIPStorageData> putMap(key: String, map: HashMap<K, V>): Boolean {
        return try {
            mStorage.putMap(key, map)
        } catch (t: Throwable) {
            false
        }
    }

    fun remove(key: String): Boolean {
        return try {
            mStorage.delete(key)
        } catch (t: Throwable) {
            false
        }
    }

    companion object {
        lateinit var mStorage: NIPDataStorageFacade

        @Volatile
        private var instance: StorageManager? = null

        @Synchronized
        fun getInstance(): StorageManager {
            if (instance == null) {
                instance = StorageManager()
            }
            return instance!!
        }
    }
}
