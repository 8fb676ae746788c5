/*
 * Maps one Object to another through a single untyped method, so callers must cast both the input
 * and the result.
 */
package unnamed;

interface Transform {
    Object apply(Object input);
}
