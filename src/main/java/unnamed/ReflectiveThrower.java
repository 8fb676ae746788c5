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
        TagChain.finish(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, TagChain.tag(TagChain.wrap(Element.class, new Tag(1)), 2)), 3)), 4)));
    }

    @Override
    public final void throwError(final Object element, final Object cause) {
        // The cause argument is ignored; only the element is turned into the exception.
        throw Exceptions.asThrowable(element);
    }
}

// Writes a value; each sink implements the one form it serves.
interface Sink {
    default void throwError(Object element, Object cause) {
        throw new UnsupportedOperationException();
    }

    default void accept(Object first, Object second) {
        throw new UnsupportedOperationException();
    }

    default void write(Object first, Object second) {
        throw new UnsupportedOperationException();
    }
}

// An encoded element type.
final class Element {
}

// A field tag.
final class Tag {
    final int number;

    Tag(int number) {
        this.number = number;
    }
}

// Builds a descriptor chain: each level pairs a type with the inner chain and a tag.
final class TagChain {
    static Object wrap(Class type, Object inner) {
        return new Object[]{type, inner};
    }

    static Object tag(Object chain, int number) {
        return new Object[]{chain, new Tag(number)};
    }

    static Object finish(Object chain) {
        return chain;
    }
}

final class Exceptions {
    static String message(int value, String text) {
        return text + value;
    }

    // The element itself when it is an unchecked exception, otherwise one describing it.
    static RuntimeException asThrowable(Object element) {
        return element instanceof RuntimeException ? (RuntimeException) element : new IllegalStateException(String.valueOf(element));
    }
}
