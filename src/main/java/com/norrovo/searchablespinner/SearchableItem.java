/*
 * Serializable listener told which item and position were chosen.
 */
package com.norrovo.searchablespinner;

import java.io.Serializable;

public  interface SearchableItem<T> extends Serializable {
    void onSearchableItemClicked(T item, int position);

}
