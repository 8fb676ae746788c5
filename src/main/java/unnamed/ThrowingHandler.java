package unnamed;

public final class ThrowingHandler implements kh0 {
    public static final ThrowingHandler INSTANCE = new ThrowingHandler();

    static {
        l91.e(l91.b(i91.class, l91.d(l91.b(i91.class, l91.d(l91.b(i91.class, new s81(1)), 2)), 3)));
    }

    @Override
    public final void a(Object value, Object context) {
        // Every call throws the exception xt0.h builds from the value.
        throw xt0.h(value);
    }
}

// Encodes a value into a context.
interface kh0 {
    void a(Object value, Object context);
}

// Builds a descriptor chain: b binds a type to the inner chain, d adds a number, e finishes.
final class l91 {
    static Object b(Class type, Object inner) {
        return new Object[]{type, inner};
    }

    static Object d(Object chain, int number) {
        return new Object[]{chain, new s81(number)};
    }

    static Object e(Object chain) {
        return chain;
    }
}

final class i91 {
}

final class s81 {
    final int number;

    s81(int number) {
        this.number = number;
    }
}

final class xt0 {
    // The exception thrown for a value that cannot be encoded.
    static RuntimeException h(Object value) {
        return value instanceof RuntimeException ? (RuntimeException) value : new IllegalStateException(String.valueOf(value));
    }
}
