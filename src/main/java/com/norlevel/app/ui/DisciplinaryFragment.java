/*
 * Configures the inherited Controller and Action fields as "disciplinary" and "index".
 */
package com.norlevel.app.ui;

public class DisciplinaryFragment extends AbstractFragment {
    public DisciplinaryFragment() {
        Controller = "disciplinary";
        Action = "index";
    }
}
