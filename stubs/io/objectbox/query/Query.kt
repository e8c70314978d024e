// Stand-in for ObjectBox queries (io.objectbox:objectbox-java): conditions are joined with AND unless or()
// stands between two; results follow the order() properties, else the ids.
package io.objectbox.query

import io.objectbox.Box
import io.objectbox.Property

class QueryBuilder<T> internal constructor(private val box: Box<T>) {
    private var condition: ((Long, Array<Any?>) -> Boolean)? = null
    private var orNext = false
    private val orders = ArrayList<Pair<Property<T>, Int>>()

    private fun add(next: (Long, Array<Any?>) -> Boolean) = apply {
        val previous = condition
        condition = when {
            previous == null -> next
            orNext -> { id, row -> previous(id, row) || next(id, row) }
            else -> { id, row -> previous(id, row) && next(id, row) }
        }
        orNext = false
    }

    fun equal(property: Property<T>, value: String) = add { id, row -> box.value(id, row, property) == value }

    /**
     * A leading or() is dropped at the next condition and a trailing one is ignored by build()
     * here, while ObjectBox's QueryBuilder throws IllegalStateException when or() does not stand
     * between two conditions.
     */
    fun or() = apply { orNext = true }

    fun order(property: Property<T>, flags: Int) = apply { orders.add(property to flags) }

    fun build(): Query<T> {
        val where = condition ?: { _, _ -> true }
        var comparator: Comparator<Pair<Long, Array<Any?>>> = compareBy { it.first }
        for ((property, flags) in orders.reversed()) {
            val byProperty = compareBy<Pair<Long, Array<Any?>>> { box.value(it.first, it.second, property) as Comparable<*>? }
            comparator = (if (flags and DESCENDING != 0) byProperty.reversed() else byProperty).then(comparator)
        }
        return Query(box, where, comparator)
    }

    companion object {
        const val DESCENDING = 1
    }
}

class Query<T> internal constructor(
    private val box: Box<T>,
    private val where: (Long, Array<Any?>) -> Boolean,
    private val comparator: Comparator<Pair<Long, Array<Any?>>>,
) {
    private fun matches() = box.rows().filter { where(it.first, it.second) }.sortedWith(comparator)

    fun find(): List<T> = matches().map { box.toEntity(it.first, it.second) }

    fun find(offset: Long, limit: Long): List<T> =
        matches().drop(offset.toInt()).let { if (limit > 0) it.take(limit.toInt()) else it }.map { box.toEntity(it.first, it.second) }

    fun findFirst(): T? = matches().firstOrNull()?.let { box.toEntity(it.first, it.second) }

    fun count(): Long = matches().size.toLong()

    fun remove(): Long = box.removeAll(matches().map { it.first })
}
