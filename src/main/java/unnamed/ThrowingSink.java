package unnamed;

public final class ThrowingSink implements Sink {
    public static final ThrowingSink INSTANCE = new ThrowingSink();

    // Builds a seven-level nested descriptor of Node; the result is discarded.
    static {
        Class<Node> level1 = Node.class;
        Class<Node> level2 = Node.class;
        Class<Node> level3 = Node.class;
        Class<Node> level4 = Node.class;
        Class<Node> level5 = Node.class;
        Class<Node> level6 = Node.class;
        // The numbers run inside out: Leaf(1) is innermost, and each enclosing nest takes the next
        // number, from 2 up to 7.
        TypeNesting.finish(TypeNesting.wrap(Node.class,
                TypeNesting.nest(TypeNesting.wrap(level6,
                TypeNesting.nest(TypeNesting.wrap(level5,
                TypeNesting.nest(TypeNesting.wrap(level4, TypeNesting.nest(TypeNesting.wrap(level3, TypeNesting.nest(TypeNesting.wrap(level2, TypeNesting.nest(TypeNesting.wrap(level1, new Leaf(1)), 2)), 3)), 4)), 5)), 6)), 7)));
    }

    @Override
    public final void write(Object first, Object second) {
        // This never returns. Every call throws the exception built from first, and second is
        // never read.
        throw ErrorsStacktrace14.toException(first);
    }
}

// Builds a nested type descriptor: each level wraps a type around the inner one with a number.
final class TypeNesting {
    static Object wrap(Class type, Object inner) {
        return new Object[]{type, inner};
    }

    static Object nest(Object inner, int number) {
        return new Object[]{inner, new Leaf(number)};
    }

    static Object finish(Object nesting) {
        return nesting;
    }
}

final class Leaf {
    final int number;

    Leaf(int number) {
        this.number = number;
    }
}

final class Node {
}
