/*
 * Hosts EvaluationListFragment in a single-container activity with the toolbar as action bar, an
 * up arrow and a fixed title, and passes the fragment the evaluation list that
 * EvaluationFramentListState puts in the "test" extra.
 */
package com.draledex.lib.ui.evaluation;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

import java.util.ArrayList;

public class EvaluationListActivity extends MyAbstractActivity {

    public static final String ARG_TYPE_EVAL = "arg_eval_type";

    @Override
    protected String getPageNameForAnalytics() {
        return null;
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @Override
    protected void userDataUpdated() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View v = getLayoutInflater().inflate(R.layout.activity_container, null);
        setContentView(v);

        Toolbar toolbar = (Toolbar) v.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Evaluation");

        // getSerializableExtra returns null when the extra is missing, and the fragment then
        // receives null; the raw ArrayList cast does not check element types.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_mctivity_module,
                EvaluationListFragment.newInstance((ArrayList)this.getIntent().getSerializableExtra("test"))).commit();
    }
}
