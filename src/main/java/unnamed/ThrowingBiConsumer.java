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
