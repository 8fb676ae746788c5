package unnamed;

public final class ThrowingHandler implements Sink {
    public static final ThrowingHandler INSTANCE = new ThrowingHandler();

    static {
        TagChain.finish(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, new Tag(1)), 2)), 3)));
    }

    @Override
    public final void throwError(Object value, Object context) {
        // Every call throws the exception Exceptions.asThrowable builds from the value.
        throw Exceptions.asThrowable(value);
    }
}
