/*
 * Callback that receives one IEntity item from a list fragment.
 */
package com.norlevel.app.baseclasses;

public interface IBaseFragmentInteractionListener {
    void onListFragmentInteraction(IEntity item);
}
