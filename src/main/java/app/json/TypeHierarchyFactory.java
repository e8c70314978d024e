package app.json;

import java.io.IOException;

import db.Gson;
import db.TypeAdapter;
import db.TypeAdapterFactory;
import db.y_2;
import reflect.TypeToken;
import stream.JsonReader;
import stream.JsonWriter;

/**
 * Routes one adapter to a class and every subtype of it; create returns null for any other type,
 * so the lookup moves on to other factories.
 */
public class TypeHierarchyFactory implements TypeAdapterFactory {
    public final Class typeHierarchy;
    public final TypeAdapter adapter;

    public TypeHierarchyFactory(Class typeHierarchy, TypeAdapter adapter) {
        this.typeHierarchy = typeHierarchy;
        this.adapter = adapter;
    }

    @Override
    public <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> type) {
        final Class<? super T2> rawType = type.getRawType();
        if (!typeHierarchy.isAssignableFrom(rawType)) return null;
        return (TypeAdapter<T2>) new TypeAdapter<Object>() {
            @Override
            public Object read(JsonReader reader) throws IOException {
                Object result = adapter.read(reader);
                // Example: hierarchy Number, requested Integer, adapter reads a Double, so y_2 is
                // thrown. A null result is returned without any check.
                if (result != null && !rawType.isInstance(result)) {
                    throw new y_2("Expected a " + rawType.getName() + " but was " + result.getClass().getName());
                }
                return result;
            }

            @Override
            public void write(JsonWriter writer, Object value) throws IOException {
                adapter.write(writer, value);
            }
        };
    }

    @Override
    public String toString() {
        return "Factory[typeHierarchy=" + typeHierarchy.getName() + ",adapter=" + adapter + "]";
    }
}
