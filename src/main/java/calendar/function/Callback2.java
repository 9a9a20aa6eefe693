/*
 * Marker interface with no methods of its own; it extends FunctionType.
 */
package calendar.function;

import base.FunctionType;

public interface Callback2 extends FunctionType {
}
