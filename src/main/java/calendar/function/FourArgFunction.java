/*
 * Untyped callback that takes four Object arguments and returns an Object.
 */
package calendar.function;

import base.FunctionType;

public interface FourArgFunction extends FunctionType {
    Object invoke(Object arg1, Object arg2, Object arg3, Object arg4);
}
