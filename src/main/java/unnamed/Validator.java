/*
 * Checks a value through a method that returns nothing, so a failed check can only show itself by
 * throwing.
 */
package unnamed;

interface Validator {
    void validate(Object value);
}
