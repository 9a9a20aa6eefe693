/*
 * Untyped callback that takes no arguments and returns an Object.
 */
package calendar.function;

import base.FunctionType;

public interface ZeroArgFunction extends FunctionType {
    Object invoke();
}
