/*
 * Sets the inherited Controller and Action values to "survey" and "index".
 */
package com.norlevel.app.ui;

public class SurveyFragment extends AbstractFragment {
   public SurveyFragment() {
        super();

        this.Controller="survey";
        this.Action = "index";
    }
}
