/*
 * Declares a generic two-argument function that returns a value.
 */
package function;

public interface BinaryFunction<Param1, Param2, Return> {
    Return apply(Param1 t1, Param2 t2);
}
