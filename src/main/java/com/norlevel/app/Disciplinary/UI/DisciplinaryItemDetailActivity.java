package com.norlevel.app.Disciplinary.UI;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.norlevel.app.R;

/**
 * Shows the rows of one saved disciplinary batch (extra "item_id", its group id) in a
 * DisciplinaryItemDetailFragment.
 */
public class DisciplinaryItemDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_educationitem_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(DisciplinaryItemDetailFragment.ARG_ITEM_ID,
                    getIntent().getStringExtra(DisciplinaryItemDetailFragment.ARG_ITEM_ID));
            DisciplinaryItemDetailFragment fragment = new DisciplinaryItemDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.educationitem_detail_container, fragment)
                    .commit();
        }
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
