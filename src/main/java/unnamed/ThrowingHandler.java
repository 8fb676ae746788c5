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
