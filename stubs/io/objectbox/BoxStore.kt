// Stand-in for ObjectBox (io.objectbox:objectbox-java, whose store is a native library the JVM host lacks):
// the store keeps each entity's rows (values by property, keyed by id) in memory and writes them to
// <directory>/data.ser after every change. The model comes from the registered EntityInfo; an entity is
// written through its generated Cursor (collect* calls) and read back through its all-arguments constructor
// taking the properties in EntityInfo order.
package io.objectbox

import io.objectbox.internal.CursorFactory
import io.objectbox.internal.IdGetter
import io.objectbox.query.QueryBuilder
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.util.TreeMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

interface EntityInfo<T> {
    fun getEntityName(): String
    fun getEntityClass(): Class<T>
    fun getAllProperties(): Array<Property<T>>
    fun getIdGetter(): IdGetter<T>
    fun getCursorFactory(): CursorFactory<T>
}

class Property<T> @JvmOverloads constructor(
    @JvmField val entity: EntityInfo<T>,
    @JvmField val ordinal: Int,
    @JvmField val id: Int,
    @JvmField val type: Class<*>,
    @JvmField val name: String,
    @JvmField val isId: Boolean = false,
    @JvmField val dbName: String? = null,
)

/** Takes the model bytes of generated code; the stand-in reads the model from the entities given. */
class BoxStoreBuilder(@Suppress("UNUSED_PARAMETER") model: ByteArray?) {
    internal val entities = ArrayList<EntityInfo<*>>()
    private var baseDirectory: File? = null
    private var name = "objectbox"
    private var directory: File? = null

    fun entity(info: EntityInfo<*>) = apply { entities.add(info) }

    /** Places the store under <files dir>/objectbox, as on Android. */
    fun androidContext(context: Any) = apply { baseDirectory = File((context as android.content.Context).filesDir, "objectbox") }

    fun baseDirectory(dir: File) = apply { baseDirectory = dir }

    fun name(name: String) = apply { this.name = name }

    fun directory(dir: File) = apply { directory = dir }

    /**
     * Without a directory this throws here, whereas the real builder falls back to a directory
     * named after the store. Two stores built on one directory each keep their own rows and
     * overwrite each other's data.ser; the real builder refuses a second open store on the same
     * directory.
     */
    fun build(): BoxStore {
        val dir = directory ?: baseDirectory?.let { File(it, name) } ?: throw IllegalStateException("Call androidContext(), baseDirectory() or directory() first")
        return BoxStore(this, dir)
    }
}

/** Generated-model builder: accepted and ignored, as the stand-in takes the model from EntityInfo. */
class ModelBuilder {
    inner class EntityBuilder {
        fun id(id: Int, uid: Long) = this
        fun lastPropertyId(id: Int, uid: Long) = this
        fun flags(flags: Int) = this
        fun property(name: String, type: Int) = PropertyBuilder()
        fun entityDone() = this@ModelBuilder
    }

    class PropertyBuilder {
        fun id(id: Int, uid: Long) = this
        fun indexId(id: Int, uid: Long) = this
        fun flags(flags: Int) = this
    }

    fun version(version: Long) = this
    fun entity(name: String) = EntityBuilder()
    fun lastEntityId(id: Int, uid: Long) = this
    fun lastIndexId(id: Int, uid: Long) = this
    fun build() = ByteArray(0)
}

class Transaction internal constructor(val store: BoxStore)

class BoxStore internal constructor(builder: BoxStoreBuilder, directory: File) {
    internal class Table(val info: EntityInfo<*>) {
        var nextId = 1L
        val rows = TreeMap<Long, Array<Any?>>()
    }

    private val file = File(directory, "data.ser")
    private val tables = LinkedHashMap<Class<*>, Table>()
    private val boxes = ConcurrentHashMap<Class<*>, Box<*>>()

    /**
     * Saved rows are matched to entities by entity name, so an entity whose name changes starts
     * empty here; the real store keeps data across renames by matching on uid.
     */
    init {
        directory.mkdirs()
        for (info in builder.entities) tables[info.getEntityClass()] = Table(info)
        if (file.exists()) ObjectInputStream(file.inputStream()).use { input ->
            @Suppress("UNCHECKED_CAST")
            val saved = input.readObject() as Map<String, Pair<Long, TreeMap<Long, Array<Any?>>>>
            for (table in tables.values) saved[table.info.getEntityName()]?.let { (next, rows) ->
                table.nextId = next
                table.rows.putAll(rows)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> boxFor(entityClass: Class<T>): Box<T> = boxes.getOrPut(entityClass) {
        Box(this, (tables[entityClass] ?: throw IllegalArgumentException("$entityClass is not a known entity")).info as EntityInfo<T>)
    } as Box<T>

    /**
     * Does nothing here, and the store stays usable afterwards; after the real close, further use
     * of the store throws.
     */
    fun close() {}

    internal fun table(info: EntityInfo<*>) = tables.getValue(info.getEntityClass())

    internal fun save() {
        val snapshot = HashMap<String, Pair<Long, TreeMap<Long, Array<Any?>>>>()
        for (table in tables.values) snapshot[table.info.getEntityName()] = table.nextId to table.rows
        val tmp = File(file.path + ".tmp")
        ObjectOutputStream(tmp.outputStream()).use { it.writeObject(snapshot) }
        tmp.renameTo(file)
    }
}

/**
 * Only put, query and remove are offered here; the real Box also has get, getAll, count and more.
 */
class Box<T> internal constructor(internal val store: BoxStore, internal val info: EntityInfo<T>) {
    private val properties = info.getAllProperties()
    private val constructor = info.getEntityClass().declaredConstructors.firstOrNull { !it.isSynthetic && it.parameterCount == properties.size }
        ?.apply { isAccessible = true }

    /** Writes the entity through its Cursor and returns its id, new when the entity's id was 0. */
    fun put(entity: T): Long = synchronized(store) {
        val cursor = info.getCursorFactory().createCursor(Transaction(store), Cursor.nextHandle(), store)
        try {
            cursor.put(entity).also { store.save() }
        } finally {
            cursor.close()
        }
    }

    fun query(): QueryBuilder<T> = QueryBuilder(this)

    /** Removes the entity's row; true when there was one. */
    fun remove(entity: T): Boolean = removeAll(listOf(info.getIdGetter().getId(entity))) > 0

    internal fun rows(): List<Pair<Long, Array<Any?>>> = synchronized(store) { store.table(info).rows.map { it.key to it.value } }

    internal fun removeAll(ids: Collection<Long>): Long = synchronized(store) {
        val rows = store.table(info).rows
        ids.count { rows.remove(it) != null }.toLong().also { if (it > 0) store.save() }
    }

    internal fun value(id: Long, row: Array<Any?>, property: Property<T>): Any? = if (property.isId) id else row[property.ordinal]

    internal fun toEntity(id: Long, row: Array<Any?>): T {
        val ctor = constructor ?: throw IllegalStateException("${info.getEntityName()} needs a constructor taking all ${properties.size} properties")
        val args = properties.map { p ->
            val v = value(id, row, p)
            when (p.type) {
                java.lang.Long.TYPE -> (v as Long?) ?: 0L
                Integer.TYPE -> ((v as Long?) ?: 0L).toInt()
                java.lang.Boolean.TYPE -> ((v as Long?) ?: 0L) != 0L
                else -> v
            }
        }
        @Suppress("UNCHECKED_CAST")
        return ctor.newInstance(*args.toTypedArray()) as T
    }
}

abstract class Cursor<T> protected constructor(
    @JvmField protected val tx: Transaction,
    @JvmField protected val cursor: Long,
    @JvmField protected val entityInfo: EntityInfo<T>,
    @JvmField protected val boxStoreForEntities: BoxStore,
) {
    private val pending = HashMap<Int, Any?>()

    init {
        open[cursor] = this
    }

    abstract fun getId(entity: T): Long

    abstract fun put(entity: T): Long

    fun close() {
        open.remove(cursor)
    }

    /** Ends a put: the row takes the given id, or the next free one when it is 0. */
    private fun complete(key: Long): Long {
        val table = tx.store.table(entityInfo)
        // A nonzero key is taken as it is and pushes nextId past it: with nextId 3 and key 7, row
        // 7 is written and nextId becomes 8. The real store rejects a new id at or above its
        // sequence unless ids are assignable.
        val id = if (key == 0L) table.nextId++ else key.also { table.nextId = maxOf(table.nextId, it + 1) }
        table.rows[id] = entityInfo.getAllProperties().map { if (it.isId) null else pending[it.id] }.toTypedArray()
        pending.clear()
        return id
    }

    private fun collect(flags: Int, key: Long, vararg values: Pair<Int, Any?>): Long {
        for ((propertyId, value) in values) if (propertyId != 0) pending[propertyId] = value
        return if (flags and PUT_FLAG_COMPLETE != 0) complete(key) else 0L
    }

    companion object {
        const val PUT_FLAG_FIRST = 1
        const val PUT_FLAG_COMPLETE = 2
        private val handles = AtomicLong()
        private val open = ConcurrentHashMap<Long, Cursor<*>>()

        internal fun nextHandle() = handles.incrementAndGet()

        /**
         * Only these two of the real Cursor's many collect variants exist here.
         */
        @JvmStatic
        protected fun collect400000(
            cursor: Long, keyIfComplete: Long, flags: Int,
            idStr1: Int, valueStr1: String?, idStr2: Int, valueStr2: String?,
            idStr3: Int, valueStr3: String?, idStr4: Int, valueStr4: String?,
        ): Long = open.getValue(cursor).collect(flags, keyIfComplete, idStr1 to valueStr1, idStr2 to valueStr2, idStr3 to valueStr3, idStr4 to valueStr4)

        @JvmStatic
        protected fun collect004000(
            cursor: Long, keyIfComplete: Long, flags: Int,
            idLong1: Int, valueLong1: Long, idLong2: Int, valueLong2: Long,
            idLong3: Int, valueLong3: Long, idLong4: Int, valueLong4: Long,
        ): Long = open.getValue(cursor).collect(flags, keyIfComplete, idLong1 to valueLong1, idLong2 to valueLong2, idLong3 to valueLong3, idLong4 to valueLong4)
    }
}
