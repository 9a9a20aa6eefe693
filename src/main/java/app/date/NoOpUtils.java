package app.date;

/**
 * Has no state, and its one method has no side effects.
 */
public abstract class NoOpUtils {
    public static void noOp() {
        // 아무 동작도 하지 않는다
    }
}
