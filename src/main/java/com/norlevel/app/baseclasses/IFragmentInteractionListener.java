/*
 * Callback that receives one MessageItem from a list fragment.
 */
package com.norlevel.app.baseclasses;

import com.norlevel.app.activity.dummy.MessageItem;

public interface IFragmentInteractionListener {
        void onListFragmentInteraction(MessageItem item);
    }
