/*
 * Untyped callback that takes one Object argument and returns an Object.
 */
package calendar.function;

import base.FunctionType;

public interface OneArgFunction extends FunctionType {
    Object invoke(Object arg1);
}
