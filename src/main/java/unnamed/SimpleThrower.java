package unnamed;

public final class SimpleThrower implements Sink {
    /**
     * A singleton instance of this sink.
     */
    public static final SimpleThrower INSTANCE = new SimpleThrower();

    // Builds a single-level element chain with tag 1, then 2.
    static {
        TagChain.finish(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, new Tag(1)), 2)));
    }

    @Override
    public final void throwError(final Object element, final Object cause) {
        // The cause is ignored; the element itself becomes the thrown exception, so this never
        // returns.
        throw Exceptions.asThrowable(element);
    }
}
