/*
 * Hosts the evaluation detail screen in a single-container activity: it installs the layout's
 * toolbar as action bar with an up arrow and a fixed title, then places an
 * EvaluationDetailedFragment built from the intent's integer type extra into the container.
 */
package com.draledex.lib.ui.evaluation;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.studilib.R;

public class EvaluationDetailedActivity extends MyAbstractActivity {

    /**
     * Intent key for the evaluation type; it is read with getIntExtra and a default of 0, so a
     * launch without it yields type 0.
     */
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

        getSupportFragmentManager().beginTransaction().replace(R.id.container_mctivity_module,
            EvaluationDetailedFragment.newInstance(this.getIntent().getIntExtra(ARG_TYPE_EVAL, 0))).commit();
    }
}
