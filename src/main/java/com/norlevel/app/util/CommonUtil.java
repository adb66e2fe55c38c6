/*
 * Null-safe emptiness test: null or zero length is empty, whitespace is not.
 */
package com.norlevel.app.util;

public class CommonUtil {
 public static boolean isEmpty(String val){

     return val == null || val.length() == 0;
 }
}
