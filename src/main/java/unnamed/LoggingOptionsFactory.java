/*
 * Returns a logger for the one fixed MlKitLoggingOptions value. getInstance is synchronized on the
 * class and creates the LoggerCache on first use. Because every MlKitLoggingOptions equals every
 * other, each call returns the same cached MlKitLogger.
 */
package unnamed;

public abstract class LoggingOptionsFactory {
    public static LoggerCache instance;

    public static synchronized MlKitLogger getInstance() {
        // bit 1: enableFirelog set, bit 2: firelogEventType set
        byte setFlags = 1 | 2;
        if (setFlags == 3) {
            MlKitLoggingOptions options = new MlKitLoggingOptions();
            MlKitLogger result;
            // The static synchronized method already holds this class monitor, so this block
            // re-enters the same lock.
            synchronized (LoggingOptionsFactory.class) {
                if (instance == null) {
                    instance = new LoggerCache();
                }
                result = instance.get(options);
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
final class LoggerCache {
    final java.util.HashMap<Object, MlKitLogger> instances = new java.util.HashMap<>();

    /**
     * Returns the logger already stored for an equal key, or creates and stores one, so equal
     * options always share one logger.
     */
    synchronized MlKitLogger get(Object options) {
        MlKitLogger instance = instances.get(options);
        if (instance == null) {
            instance = new MlKitLogger(options);
            instances.put(options, instance);
        }
        return instance;
    }
}

// The logger made for one options value.
final class MlKitLogger {
    final Object options;

    MlKitLogger(Object options) {
        this.options = options;
    }
}
