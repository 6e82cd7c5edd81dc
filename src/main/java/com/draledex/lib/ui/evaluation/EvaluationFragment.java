/*
 * Hosts the evaluation list as a child fragment and shows a detail pane beside it when the layout
 * provides one. onViewCreated checks for the R.id.recycler_evaluation container to choose between
 * a two-pane transaction and a list-only one. As the EvaluationListFragment listener,
 * getAnEvaluation opens an EvaluationDetailedFragment either in that side pane or in place of the
 * list.
 */
package com.draledex.lib.ui.evaluation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.studilib.R;

import java.util.ArrayList;

public class EvaluationFragment extends MyAbstractFragment implements EvaluationListFragment.EvaluationListener {

    public static EvaluationFragment newInstance() {
        return new EvaluationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.evaluation_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A layout with recycler_evaluation has room for both panes, so a single transaction fills
        // the list container and the detail container; otherwise only the list is added.
        if (view.findViewById(R.id.recycler_evaluation) != null) {
            // The list is rebuilt from the "test" serializable kept in the saved state, when there is one.
            getChildFragmentManager().beginTransaction().replace(R.id.container_evaluation_list, EvaluationListFragment
                .newInstance(savedInstanceState != null ? (ArrayList)savedInstanceState.getSerializable("test") : null)).replace(R.id.recycler_evaluation,
                    EvaluationDetailedFragment.newInstance(0)).commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.container_evaluation_list, EvaluationListFragment
                .newInstance(savedInstanceState != null ? (ArrayList)savedInstanceState.getSerializable("test") : null)).commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    }

    @Override
    public void getAllViews(View v) {

    }

    @Override
    public void getAnEvaluation(String urlPhoto, String id, String subject, String userList) {
        // Looks the pane up in the activity's view hierarchy; in single-pane mode the detail
        // replaces the list inside container_evaluation_list, so the list is no longer shown.
        if (getActivity().findViewById(R.id.recycler_evaluation) != null) {
            getChildFragmentManager().beginTransaction().replace(R.id.recycler_evaluation, EvaluationDetailedFragment.newInstance(0)).commit();
        } else {
            getChildFragmentManager().beginTransaction().replace(R.id.container_evaluation_list, EvaluationDetailedFragment.newInstance(0)).commit();
        }
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @Override
    protected String getPageNameForAnalytics() {
        return null;
    }


}
