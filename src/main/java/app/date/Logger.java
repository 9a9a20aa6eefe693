/*
 * Provides the logging calls used across the package; all three methods have empty bodies, so
 * every message and exception passed in is discarded.
 */
package app.date;

// Logger
public abstract class Logger {
    public static void logError(String tag, String code, Exception e) {
    }

    public static void logInfo(String tag, String code, Object... data) {
    }

    public static void logDebug(String tag, String code, Object... data) {
    }
}
