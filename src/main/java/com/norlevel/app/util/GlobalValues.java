/*
 * Holds one static flag shared by the whole process; it is false until some code sets it.
 */
package com.norlevel.app.util;

public class GlobalValues {
    public static boolean AccessMenu_Check;
}
