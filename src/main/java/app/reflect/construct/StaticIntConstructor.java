/*
 * Creates objects by calling a static Method, with a null receiver, passing the requested class
 * and a stored int, after rejecting interfaces and abstract classes.
 */
package app.reflect.construct;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StaticIntConstructor extends ObjectConstructor {
    
    public final Method method;
    public final int argument;
    
    public StaticIntConstructor(final Method method, final int argument) {
        this.method = method;
        this.argument = argument;
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public <T> T newInstance(final Class<T> clazz) throws IllegalAccessException, InvocationTargetException {
        checkInstantiable(clazz);
        return (T) method.invoke(null, clazz, argument);
    }
    
}
