package unnamed;

/**
 * Sink that never returns normally: the element alone becomes the thrown exception.
 */
public final class ReflectiveThrower implements Sink {
    /**
     * A singleton instance of this sink.
     */
    public static final ReflectiveThrower INSTANCE = new ReflectiveThrower();

    // Builds the nested element chain, tagged 1 to 4 from the innermost level outwards.
    static {
        Class<Element> first = Element.class;
        Class<Element> second = Element.class;
        Class<Element> third = Element.class;
        TagChain.finish(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(third, TagChain.tag(TagChain.wrap(second, TagChain.tag(TagChain.wrap(first, new Tag(1)), 2)), 3)), 4)));
    }

    @Override
    public final void throwError(final Object element, final Object cause) {
        // The cause argument is ignored; only the element is turned into the exception.
        throw Exceptions.asThrowable(element);
    }
}
