package base;

/**
 * Marker for the function interfaces in calendar.function. Declares no members.
 */
public interface FunctionType {
}
