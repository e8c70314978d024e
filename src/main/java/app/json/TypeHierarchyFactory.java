/*
 * Gson factory that serves one adapter for a class and all of its subtypes. For any requested type
 * assignable to typeHierarchy, it wraps adapter. Writes pass straight through, and each non-null
 * value read is checked to be an instance of the requested raw type.
 */
package app.json;

import java.io.IOException;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

public class TypeHierarchyFactory implements TypeAdapterFactory {
    public final Class typeHierarchy;
    public final TypeAdapter adapter;

    public TypeHierarchyFactory(Class typeHierarchy, TypeAdapter adapter) {
        this.typeHierarchy = typeHierarchy;
        this.adapter = adapter;
    }

    @Override
    public <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> type) {
        // rawType is captured by the returned adapter, so read checks against the requested type
        // rather than the hierarchy root.
        final Class<? super T2> rawType = type.getRawType();
        // Returning null tells Gson that this factory does not handle the type, so Gson moves on
        // to its next factory.
        if (!typeHierarchy.isAssignableFrom(rawType)) return null;
        return (TypeAdapter<T2>) new TypeAdapter<Object>() {
            @Override
            public Object read(JsonReader reader) throws IOException {
                Object result = adapter.read(reader);
                // Example: hierarchy Number, requested Integer, adapter reads a Double, so JsonSyntaxException is
                // thrown. A null result is returned without any check.
                if (result != null && !rawType.isInstance(result)) {
                    throw new JsonSyntaxException("Expected a " + rawType.getName() + " but was " + result.getClass().getName());
                }
                return result;
            }

            @Override
            public void write(JsonWriter writer, Object value) throws IOException {
                // Writes go to the wrapped adapter with no type check.
                adapter.write(writer, value);
            }
        };
    }

    @Override
    public String toString() {
        return "Factory[typeHierarchy=" + typeHierarchy.getName() + ",adapter=" + adapter + "]";
    }
}
