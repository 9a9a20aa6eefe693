package app.date;

// Logger
public abstract class Logger {
    /**
     * All methods are empty, but callers still build their arguments.
     */
    public static void logError(String method, String code, Exception e) {
    }

    public static void logInfo(String method, String code, Object... data) {
    }

    public static void logDebug(String method, String code, Object... data) {
    }
}
