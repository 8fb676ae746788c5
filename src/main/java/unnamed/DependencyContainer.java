/*
 * Gives back an object for a requested class, typed only as Object.
 */
package unnamed;

interface DependencyContainer {
    Object get(Class type);
}
