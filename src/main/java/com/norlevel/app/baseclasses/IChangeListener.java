/*
 * Callback with no arguments that signals a change and nothing else.
 */
package com.norlevel.app.baseclasses;

public interface IChangeListener {
    void onChange();
}
