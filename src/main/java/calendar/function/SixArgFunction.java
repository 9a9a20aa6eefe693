/*
 * Untyped callback that takes six Object arguments and returns an Object.
 */
package calendar.function;

import base.FunctionType;

public interface SixArgFunction extends FunctionType {
    Object invoke(Object arg1, Object arg2, Object arg3, Object arg4, Object arg5, Object arg6);
}
