/*
 * Sets the inherited Controller and Action values to "support" and "index".
 */
package com.norlevel.app.ui;

public class SupportFragment extends AbstractFragment {
    public SupportFragment() {
        super();

        this.Controller="support";
        this.Action = "index";

    }

}
