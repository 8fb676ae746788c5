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
