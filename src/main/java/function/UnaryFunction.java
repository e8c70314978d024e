/*
 * Declares a generic one-argument function that returns a value.
 */
package function;

public interface UnaryFunction<Param1, Return> {
    Return apply(Param1 t);
}
