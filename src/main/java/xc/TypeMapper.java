package xc;

/**
 * Maps an item class to a binder when no binder is registered for the class itself.
 */
public interface TypeMapper {
}
