/*
 * Abstract base for Kotlin lambdas that take no arguments, passing arity zero to Lambda.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public abstract class AbstractRange extends Lambda implements Function0 {

    public static final int INITIAL = 0;

    protected AbstractRange() {
        super(0);
    }
}
