/*
 * Turns on pull-to-refresh and leaves Controller and Action at inherited defaults.
 */
package com.norlevel.app.ui;

public class CustomFragment extends AbstractFragment {
    public CustomFragment(){
        ActiveSwipeRefresh = true;
    }
}
