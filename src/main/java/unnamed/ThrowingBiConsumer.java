package unnamed;

public final class ThrowingBiConsumer implements Sink {
    public static final ThrowingBiConsumer INSTANCE = new ThrowingBiConsumer();

    @Override
    public final void accept(Object first, Object second) {
        // Always throws what Exceptions.asThrowable gives for the first argument; the second is
        // ignored.
        throw Exceptions.asThrowable(first);
    }

    static {
        TagChain.finish(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, new Tag(1)), 2)));
    }
}
