/*
 * Configures the inherited Controller and Action fields as "message" and "index".
 */
package com.norlevel.app.ui;

public class ChildFragment extends AbstractFragment {

    public ChildFragment() {
        Controller = "message";
        Action = "index";
    }

}
