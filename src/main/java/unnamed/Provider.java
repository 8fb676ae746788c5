package unnamed;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface Provider {
    ProvidedValue provide();
}

// The value a Provider gives.
interface ProvidedValue {
}
