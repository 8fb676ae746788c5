package unnamed;

public abstract class LoggingOptionsFactory {
    public static dx1 instance;

    public static synchronized xx1 getInstance() {
        // bit 1: enableFirelog set, bit 2: firelogEventType set
        byte setFlags = (byte) ((byte) 1 | 2);
        if (setFlags == 3) {
            ux1 options = new ux1();
            xx1 result;
            // This locks the same class monitor that the static synchronized method already holds.
            // Re-entry is allowed, so it cannot deadlock.
            synchronized (LoggingOptionsFactory.class) {
                if (instance == null) {
                    // Created on first call and reused afterwards.
                    instance = new dx1(1);
                }
                result = (xx1) instance.f(options);
            }
            return result;
        }
        StringBuilder builder = new StringBuilder();
        if ((setFlags & 1) == 0) {
            builder.append(" enableFirelog");
        }
        if ((setFlags & 2) == 0) {
            builder.append(" firelogEventType");
        }
        throw new IllegalStateException("Missing required properties:".concat(builder.toString()));
    }
}

// One logger per options value, made on first use.
final class dx1 {
    final int kind;
    final java.util.HashMap<Object, Object> instances = new java.util.HashMap<>();

    dx1(int kind) {
        this.kind = kind;
    }

    synchronized Object f(Object options) {
        Object instance = instances.get(options);
        if (instance == null) {
            instance = new xx1(options);
            instances.put(options, instance);
        }
        return instance;
    }
}

// The logger made for one options value.
final class xx1 {
    final Object options;

    xx1(Object options) {
        this.options = options;
    }
}

// The logging options: library "common", firelog enabled, event type 1; all equal.
final class ux1 {
    @Override
    public boolean equals(Object o) {
        return o instanceof ux1;
    }

    @Override
    public int hashCode() {
        return 1;
    }
}
