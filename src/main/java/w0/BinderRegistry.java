/*
 * Holds three lookup tables for a BoxAdapter, all presized to the same capacity. Values are typed
 * Object, so callers cast them back to the binder or mapper type they stored.
 */
package w0;

import android.util.SparseArray;

import androidx.collection.ArrayMap;

/**
 * The binders a BoxAdapter knows: by item class, by view type, and the type mappers by item class.
 */
public class BinderRegistry {
    public final ArrayMap<Class<?>, Object> classBinders;
    public final SparseArray<Object> typeBinders;
    public final ArrayMap<Class<?>, Object> classMappers;

    public BinderRegistry(int capacity) {
        classBinders = new ArrayMap<>(capacity);
        typeBinders = new SparseArray<>(capacity);
        classMappers = new ArrayMap<>(capacity);
    }
}
