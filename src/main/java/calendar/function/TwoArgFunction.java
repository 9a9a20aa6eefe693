/*
 * Untyped callback that takes two Object arguments and returns an Object.
 */
package calendar.function;

import base.FunctionType;

public interface TwoArgFunction extends FunctionType {
    Object invoke(Object arg1, Object arg2);
}
