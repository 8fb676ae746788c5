package unnamed;

public final class ThrowingSink implements Sink {
    public static final ThrowingSink INSTANCE = new ThrowingSink();

    // Builds a seven-level nested descriptor of Element; the result is discarded.
    static {
        // The numbers run inside out: Tag(1) is innermost, and each enclosing tag takes the next
        // number, from 2 up to 7.
        TagChain.finish(TagChain.wrap(Element.class,
                TagChain.tag(TagChain.wrap(Element.class,
                TagChain.tag(TagChain.wrap(Element.class,
                TagChain.tag(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, new Tag(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void write(Object first, Object second) {
        // This never returns. Every call throws the exception built from first, and second is
        // never read.
        throw Exceptions.asThrowable(first);
    }
}
