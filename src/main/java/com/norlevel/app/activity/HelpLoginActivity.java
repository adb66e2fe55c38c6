/*
 * Shows a help menu screen in right-to-left layout whose public handlers each open one help
 * screen: demo, parent, employee or teacher. Each handler takes a View, the signature layout
 * onClick attributes use, and none finishes this activity, so Back returns here.
 */
package com.norlevel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.norlevel.app.R;

public class HelpLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_login);
        // Changes the direction only when the window starts out left-to-right.
        if (this.getWindow().getDecorView().getLayoutDirection() == View.LAYOUT_DIRECTION_LTR)
            this.getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    public void OnbtnHelpDemo(View view) {
        startActivity(new Intent(this, DemoActivity.class));
    }

    public void OnBtnHelpParent(View view) {
        startActivity(new Intent(this, HelpLoginParentActivity.class));
    }

    public void OnBtnHelpEmployee(View view) {
        startActivity(new Intent(this, HelpLoginEmployeeActivity.class));
    }

    public void OnBtnHelpTeacher(View view) {
        startActivity(new Intent(this, HelpLoginTeacherActivity.class));
    }
}
