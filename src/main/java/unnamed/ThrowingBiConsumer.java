package unnamed;

public final class ThrowingBiConsumer implements Sink {
    public static final ThrowingBiConsumer INSTANCE = new ThrowingBiConsumer();

    @Override
    public final void accept(Object obj, Object obj2) {
        // Always throws what Exceptions.error gives for the first argument; the second is ignored.
        throw Exceptions.error(obj);
    }

    static {
        Chain.register(Chain.bind(Element.class, Chain.withIndex(Chain.bind(Element.class, new Step(1)), 2)));
    }
}

// Builds a descriptor chain: types bound to inner steps, each step with an index.
final class Chain {
    static Object bind(Class type, Object inner) {
        return new Object[]{type, inner};
    }

    static Object withIndex(Object chain, int index) {
        return new Object[]{chain, new Step(index)};
    }

    static Object register(Object chain) {
        return chain;
    }
}

final class Step {
    final int index;

    Step(int index) {
        this.index = index;
    }
}
