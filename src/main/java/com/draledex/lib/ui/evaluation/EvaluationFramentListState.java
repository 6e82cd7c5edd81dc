/*
 * Shows four tiles in a two-column grid, one per evaluation state, each labelled with how many
 * evaluations fall into that state; tapping a tile opens EvaluationListActivity with the matching
 * evaluations. On view creation the counts come from a JSON cache in default shared preferences,
 * and each resume or swipe refresh starts a GET_EVALUATION_LIST task whose result, delivered to
 * update, replaces the data. Both paths parse EvaluationContainer lists with Gson, attach parent
 * information to each evaluation and call updateRecycler, which runs the four filters before
 * populateRecycler turns their counters into tile labels.
 */
package com.draledex.lib.ui.evaluation;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskEval;
import com.draledex.lib.data.evaluation.BlocEvaluation;
import com.draledex.lib.data.evaluation.Evaluation;
import com.draledex.lib.data.evaluation.EvaluationContainer;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.studilib.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class EvaluationFramentListState extends MyAbstractFragment implements Observer {

    /**
     * Tile types, in the order populateRecycler adds the tiles, so a tile's position equals its
     * type; the click handler switches on them to choose the bucket to send.
     */
    public static final int EVAL_TODO = 0;
    public static final int EVAL_ON_GOING = 1;
    public static final int EVAL_WAITING = 2;
    public static final int EVAL_CORRECTED = 3;

    public static EvaluationFramentListState newInstance() {
        Bundle args = new Bundle();
        EvaluationFramentListState fragment = new EvaluationFramentListState();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Shared by reference with mAdapter, so it is refilled in place and never reassigned.
     */
    private  final ArrayList<EvalType> mList = new ArrayList<>();
    private EvaluationTypeAdapter mAdapter;
    private SwipeRefreshLayout mRefresh;
    /**
     * Per-state counters written by the filters and read by populateRecycler; they stay 0 until
     * evaluations are loaded, giving labels such as "A faire (0)".
     */
    private int mToDo = 0;
    private int mOnGoing = 0;
    private int mWaiting = 0;
    private int mCorrected = 0;
    /**
     * Parsed containers from the cache or the latest fetch; replaced wholesale on each parse and
     * walked container by bloc by evaluation in every filter.
     */
    private ArrayList<EvaluationContainer> mAllEval = new ArrayList<>();
    /**
     * Per-state buckets rebuilt by the filters and handed to EvaluationListActivity on a tile tap;
     * the filter conditions overlap, so one evaluation can sit in several buckets.
     */
    private final ArrayList<Evaluation> mEvalCorrected = new ArrayList<>();
    private final ArrayList<Evaluation> mEvalWaiting = new ArrayList<>();
    private final ArrayList<Evaluation> mEvalonGoing = new ArrayList<>();
    private final ArrayList<Evaluation> mEvalTodo = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_lives_type, container, false);
        // The application context set here is later used for the refresh task and for the tile
        // intents.
        mContext = getActivity().getApplicationContext();
        mAdapter = new EvaluationTypeAdapter(mList);
        // Two columns, so the four tiles form a two-by-two grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.live_list_type);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(mAdapter);

        mRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh_forum);
        mRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    /**
                     * Called when a swipe gesture triggers a refresh.
                     */
                    @Override
                    public void onRefresh() {
                        // Starts a fresh list fetch; update stops the spinner when the task
                        // reports back.
                        new ObservableTaskEval(mContext, ObservableTaskEval.GET_EVALUATION_LIST, null, null).addObserver(EvaluationFramentListState.this);
                    }
                }
        );
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // The default empty string when the key is absent means no cache, and the tiles then show
        // zero counts.
        String evalInformation = settings.getString(SharedPreferenceKeys.KEY_SHARED_PREF_STORE_EVALUATIONS, "");
        if (!evalInformation.isEmpty()) {
            Gson gson = new Gson();
            Type listType = new TypeToken<ArrayList<EvaluationContainer>>(){}.getType();
            mAllEval = gson.fromJson(evalInformation, listType);
            for (EvaluationContainer evalContainer : mAllEval) {
                for (BlocEvaluation bloc : evalContainer.mEvaluationBlocsList) {
                    for (Evaluation eval : bloc.mEvaluationList) {
                        // Passes each evaluation its container label, bloc title and parcours id
                        // as text, e.g. an id of 42 becomes "42"; mParcoursId must be non-null
                        // because intValue() is called on it.
                        eval.addEssentialInformationParent(evalContainer.mLibelle, bloc.mTitle, String.valueOf(bloc.mParcoursId.intValue()));
                    }
                }
            }
            updateRecycler();
        } else {
            populateRecycler();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches on every resume, including the first, so the cached counts shown by onCreateView
        // are replaced once update receives a successful result.
        new ObservableTaskEval(mContext, ObservableTaskEval.GET_EVALUATION_LIST, null, null).addObserver(this);
    }

    private void updateRecycler() {
        // The filters must run first because populateRecycler builds the labels from the counters
        // they set.
        filterToDo();
        filterOnGoing();
        filterWaiting();
        filterCorrected();
        mList.clear();
        populateRecycler();
    }

    private void filterToDo() {
        mToDo = 0;
        mEvalTodo.clear();
        for (EvaluationContainer container : mAllEval) {
            for (BlocEvaluation bloc : container.mEvaluationBlocsList) {
                for (Evaluation eval : bloc.mEvaluationList) {
                    // To-do means no start date and a status title other than "Débutée", where a
                    // missing status or title also qualifies; an evaluation with a start date and
                    // no "Débutée" title falls in neither this bucket nor the ongoing one.
                    if (eval.mStartDate == null && (eval.mLastStatus == null || eval.mLastStatus.mTitle == null || !"Débutée".equals(eval.mLastStatus.mTitle))) {
                        mEvalTodo.add(eval);
                        mToDo++;
                    }
                }
            }
        }
    }

    private void filterOnGoing() {
        mOnGoing = 0;
        mEvalonGoing.clear();
        for (EvaluationContainer container : mAllEval) {
            for (BlocEvaluation bloc : container.mEvaluationBlocsList) {
                for (Evaluation eval : bloc.mEvaluationList) {
                    // Ongoing depends only on the title being "Débutée", whatever the start date,
                    // so it never overlaps the to-do bucket.
                    if (eval.mLastStatus != null && eval.mLastStatus.mTitle != null && "Débutée".equals(eval.mLastStatus.mTitle)) {
                        mEvalonGoing.add(eval);
                        mOnGoing++;
                    }
                }
            }
        }
    }

    private void filterWaiting() {
        mWaiting = 0;
        mEvalWaiting.clear();
        for (EvaluationContainer container : mAllEval) {
            for (BlocEvaluation bloc : container.mEvaluationBlocsList) {
                for (Evaluation eval : bloc.mEvaluationList) {
                    // Counts evaluations handed in and awaiting a mark (status ENCOURS or TRANSMIS).
                    if (eval.mLastStatus != null && ("ENCOURS".equals(eval.mLastStatus.mCode) || "TRANSMIS".equals(eval.mLastStatus.mCode))) {
                        mEvalWaiting.add(eval);
                        mWaiting++;
                    }
                }
            }
        }
    }

    private void filterCorrected() {
        mCorrected = 0;
        mEvalCorrected.clear();
        for (EvaluationContainer container : mAllEval) {
            for (BlocEvaluation bloc : container.mEvaluationBlocsList) {
                for (Evaluation eval : bloc.mEvaluationList) {
                    // Any non-null mark counts as corrected regardless of status, so a marked
                    // evaluation may also be counted in another bucket.
                    if (eval.mMark != null) {
                        mEvalCorrected.add(eval);
                        mCorrected++;
                    }
                }
            }
        }
    }


    /**
     * Rebuilds the four tiles in EVAL_ order from the counters, e.g. mWaiting = 3 gives "En
     * attente (3)", then notifies the adapter, which reads this same list.
     */
    private void populateRecycler() {
        mList.clear();
        mList.add(new EvalType("A faire (" + mToDo + ")", EVAL_TODO));
        mList.add(new EvalType("En cours (" + mOnGoing + ")", EVAL_ON_GOING));
        mList.add(new EvalType("En attente (" + mWaiting + ")", EVAL_WAITING));
        mList.add(new EvalType("Corrigé (" + mCorrected + ")", EVAL_CORRECTED));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void update(Observable o, Object arg) {
        // The observable is cast to the task type this fragment registers with; arg carries the
        // action code as text, so a non-numeric arg makes parseInt throw NumberFormatException.
        ObservableTaskEval task = (ObservableTaskEval) o;
        String result = task.getmResult();
        int actionType = Integer.parseInt(arg.toString());
        // The spinner is stopped before the result is checked, so it also stops when the task
        // reports an error.
        mRefresh.setRefreshing(false);
        // A result beginning with {"ERROR": is treated as a failure and leaves the current data
        // and tiles as they are.
        if (!result.startsWith("{\"ERROR\":")) {
            switch (actionType) {
                case ObservableTaskEval.GET_EVALUATION_LIST:
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<EvaluationContainer>>(){}.getType();
                    // Replaces the whole data set with the fetched list and repeats the parent
                    // enrichment that onCreateView applies to the cache.
                    mAllEval = gson.fromJson(result, listType);
                    for (EvaluationContainer container : mAllEval) {
                        for (BlocEvaluation bloc : container.mEvaluationBlocsList) {
                            for (Evaluation eval : bloc.mEvaluationList) {
                                eval.addEssentialInformationParent(container.mLibelle, bloc.mTitle, String.valueOf(bloc.mParcoursId.intValue()));
                            }
                        }
                    }
                    updateRecycler();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void getAllViews(View v) {

    }

    @Override
    protected String getTitle() {
        return "Liste Evaluations";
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

    /**
     * One tile: its label with the count already embedded, and its EVAL_ state type.
     */
    private static class EvalType {
        final String mTitle;
        final int mType;

        public EvalType(String title, int type) {
            mTitle = title;
            mType = type;
        }
    }

    private class EvaluationTypeAdapter extends RecyclerView.Adapter<EvaluationTypeAdapter.ViewHolder>{

        ArrayList<EvalType> mListEval;

        public EvaluationTypeAdapter(ArrayList<EvalType> list) {
            mListEval = new ArrayList<>();
            mListEval = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_eval_type, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final EvalType eval = mListEval.get(position);
            holder.mLiveType.setText(eval.mTitle);
            holder.mView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The intent carries the tile type under ARG_TYPE_EVAL and the
                            // matching bucket as a serializable extra under "test", which
                            // EvaluationListActivity passes to EvaluationListFragment; the bucket
                            // is read at tap time, so it reflects the last filter run.
                            Intent i = new Intent(mContext, EvaluationListActivity.class);
                            i.putExtra(EvaluationListActivity.ARG_TYPE_EVAL, eval.mType);
                            switch (eval.mType) {
                                case EVAL_TODO:
                                    i.putExtra("test",mEvalTodo);
                                    break;
                                case EVAL_ON_GOING:
                                    i.putExtra("test",mEvalonGoing);
                                    break;
                                case EVAL_WAITING:
                                    i.putExtra("test",mEvalWaiting);
                                    break;
                                case EVAL_CORRECTED:
                                    i.putExtra("test",mEvalCorrected);
                                    break;
                                default:
                                    break;
                            }
                            startActivity(i);
                        }
                    }
            );
            holder.mView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return mListEval.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            final View mView;
            final TextView mLiveType;

            public ViewHolder(View v) {
                super(v);
                mView = v;
                mLiveType = (TextView) v.findViewById(R.id.type_live);
            }
        }
    }
}
