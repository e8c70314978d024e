// Stand-in for ObjectBox's generated-code hooks (io.objectbox:objectbox-java): the factory of an entity's
// Cursor and the reader of an entity's id.
package io.objectbox.internal

import io.objectbox.BoxStore
import io.objectbox.Cursor
import io.objectbox.Transaction

interface CursorFactory<T> {
    fun createCursor(tx: Transaction, cursorHandle: Long, boxStoreForEntities: BoxStore): Cursor<T>
}

interface IdGetter<T> {
    fun getId(entity: T): Long
}
