/*
 * Single-method callback that hands the listener one string value.
 */
package com.norlevel.app.baseclasses;

public interface IActionListener {
    void onChange(String value);
}
