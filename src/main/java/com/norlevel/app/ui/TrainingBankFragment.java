/*
 * Sets the inherited Controller and Action values to "TrainingBank" and "index".
 */
package com.norlevel.app.ui;

public class TrainingBankFragment extends AbstractFragment {

    public TrainingBankFragment() {
        super();

        this.Controller="TrainingBank";
        this.Action = "index";

    }
}
