/*
 * Untyped callback that takes three Object arguments and returns an Object.
 */
package calendar.function;

import base.FunctionType;

public interface ThreeArgFunction extends FunctionType {
    Object invoke(Object arg1, Object arg2, Object arg3);
}
