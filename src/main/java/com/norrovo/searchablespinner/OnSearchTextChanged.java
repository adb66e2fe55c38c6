/*
 * Callback that receives the current search text each time it changes.
 */
package com.norrovo.searchablespinner;

public interface OnSearchTextChanged {
    void onSearchTextChanged(String strText);
}
