package app.reflect.construct;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Creates instances by invoking a static method with the class and {@code Object.class} as arguments.
 */
public class StaticMethodConstructor extends ObjectConstructor {
    
    public final Method method;
    
    public StaticMethodConstructor(final Method method) {
        this.method = method;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T newInstance(final Class<T> clazz) throws IllegalAccessException, InvocationTargetException {
        // Checked first so interfaces and abstract classes fail before the reflective call.
        checkInstantiable(clazz);
        // Receiver is null because method is static; Object.class is always the second argument.
        return (T) method.invoke(null, clazz, Object.class);
    }
    
}
