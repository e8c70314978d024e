package app.reflect.construct;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;

/**
 * Abstract class representing a method for creating new instances.
 */
public abstract class ObjectConstructor {
    /**
     * Method that is called to create a new instance of class represented
     * by this Constructor.
     *
     * @param clazz   The class for which an instance should be created.
     * @param <T>     The class type.
     * @return The new instance of class.
     */
    public abstract <T> T newInstance(Class<T> clazz) throws IllegalAccessException, InvocationTargetException;

    /**
     * Interfaces also carry the abstract modifier, so the interface test must come first to report
     * the right message.
     */
    public static void checkInstantiable(Class<?> clazz) {
        int modifiers = clazz.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            throw new UnsupportedOperationException(
                    "Interface can't be instantiated! Interface name: " + clazz.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new UnsupportedOperationException(
                    "Abstract class can't be instantiated! Class name: " + clazz.getName());
        }
    }
}
