/*
 * Creates objects by calling a stored reflective Method on a stored receiver, after rejecting
 * interfaces and abstract classes.
 */
package app.reflect.construct;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class InstanceMethodConstructor extends ObjectConstructor {

    public final Method method;
    public final Object instance;

    public InstanceMethodConstructor(final Method method, final Object instance) {
        this.method = method;
        this.instance = instance;
    }

    @Override
    public <T> T newInstance(final Class<T> clazz) throws IllegalAccessException, InvocationTargetException {
        checkInstantiable(clazz);
        // The requested class is the only argument passed to the method.
        return (T) method.invoke(instance, clazz);
    }
}
