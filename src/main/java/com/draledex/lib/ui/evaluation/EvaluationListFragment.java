package com.draledex.lib.ui.evaluation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskEval;
import com.draledex.lib.data.evaluation.BlocEvaluation;
import com.draledex.lib.data.evaluation.Evaluation;
import com.draledex.lib.data.evaluation.EvaluationContainer;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A fragment representing a list of Items.
 */
public class EvaluationListFragment extends MyAbstractFragment implements Observer {

    private EvaluationListener mListener;

    private RecyclerView mRecyclerView;

    private EvaluationAdapter mAdapter;

    private ArrayList<Evaluation> mListEval = new ArrayList<>();

    private ArrayList<EvaluationContainer> mAllEvalContainer = new ArrayList<>();

    // Filter buttons
    private Button mFilterAll, mFilterToDo, mFilterOnGoing, mFilterWaiting, mFilterCorrected, mFilterByDate, mFilterByMatiere;

    // Constant to set the filters
    public static final int EVAL_TODO = 0;
    public static final int EVAL_ON_GOING = 1;
    public static final int EVAL_WAITING = 2;
    public static final int EVAL_CORRECTED = 3;

    private boolean mIsShowingSection = true;

    private int mActiveFilter = -1;

    /**
     * Mandatory constructor for instantiating the fragment.
     */
    public EvaluationListFragment() {
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // INITIALIZATIONS
    // //////////////////////////////////////////////////////////////////////////////////////////

    public static EvaluationListFragment newInstance(int type) {
        Bundle b = new Bundle();
        b.putInt("eval_type", type);
        EvaluationListFragment fragment = new EvaluationListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Static constructor
     *
     * @param iEvaluations The list of evaluations to display
     * @return A new {@link EvaluationListFragment}
     */
    public static EvaluationListFragment newInstance(ArrayList<Evaluation> iEvaluations) {
        Bundle b = new Bundle();
        // onViewCreated checks this key to decide whether to skip the network request.
        b.putSerializable("test", iEvaluations);
        EvaluationListFragment fragment = new EvaluationListFragment();
        fragment.setArguments(b);
        return fragment;
    }

    public static EvaluationListFragment newInstance() {
        return new EvaluationListFragment();
    }

    @Override
    public void onCreate(Bundle iSavedInstanceState) {
        super.onCreate(iSavedInstanceState);

        this.getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater iInflater, ViewGroup iContainer, Bundle iSavedInstanceState) {
        View layout = iInflater.inflate(R.layout.evaluation_list_fragment, iContainer, false);
        return layout;
    }

    /**
    * Set the adapters and the views when the fragment is set
    * @param iV The inflated view
    * Set :
    *       The different views
    *       The different adapters and them RecyclerViews
    *       Get the data to set into the cellules of the RecyclerViews
    * */
    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View iV, Bundle iSavedInstanceState) {
        super.onViewCreated(iV, iSavedInstanceState);

        // A list passed through newInstance(ArrayList) is shown directly; otherwise a request is
        // started and update() receives the result.
        if(this.getArguments() != null && this.getArguments().getSerializable("test") != null){
            mListEval = (ArrayList<Evaluation>) getArguments().getSerializable("test");
        }
        else{
            // The 500 here must match the case handled in update().
            ObservableTaskEval task = new ObservableTaskEval(mContext, ObservableTaskEval.GET_EVALUATION_LIST, null, null);
            task.addObserver(this);
        }

        // Initialize the views
        getAllViews(iV);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if(mAdapter == null){
            mAdapter = new EvaluationAdapter(mListEval);
        }

        // Get the data stored in the shared preferences
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());

        // Unless a list was passed, evaluations cached as JSON are shown at once, and with nothing
        // stored the list stays empty until update() runs.
        String result = sharedPrefs.getString(SharedPreferenceKeys.KEY_SHARED_PREF_STORE_EVALUATIONS, "");
        if(!result.isEmpty() && (this.getArguments() == null || this.getArguments().getSerializable("test") == null)) {

            Type collectionType = new TypeToken<ArrayList<EvaluationContainer>>() {
            }.getType();
            mAllEvalContainer = new Gson().fromJson(result, collectionType);

            // mListEval outlives the view while mAdapter exists, so it is cleared first to avoid
            // adding the stored evaluations a second time.
            if(mAdapter != null){
                mListEval.clear();
            }

            for(EvaluationContainer eval : mAllEvalContainer) {
                for(BlocEvaluation bloc : eval.mEvaluationBlocsList) {
                    for(Evaluation ev : bloc.mEvaluationList) {
                        // Copies the container label, bloc title and parcours id into each
                        // evaluation for display; a null mParcoursId throws on intValue().
                        ev.addEssentialInformationParent(eval.mLibelle, bloc.mTitle, String.valueOf(bloc.mParcoursId.intValue()));
                        mListEval.add(ev);
                    }
                }
            }

            setSectionAdapter();
        }
        else if(this.getArguments() != null && this.getArguments().getSerializable("test") != null){
            setSectionAdapter();
        }
    }

    /**
     * Sets the {@link SimpleSectionedRecyclerViewAdapter} and setSections its sections by the result of the {@link #setHeaderSection()} method
     * All evaluations are set into a {@link SimpleSectionedRecyclerViewAdapter}
     * A header is set when a new subject (a new matiere) is display
     */
    public void setSectionAdapter(){
        // Headers are computed from mListEval, so it must hold what the adapter shows, or headers
        // land on the wrong rows.
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = setHeaderSection();

        // The base adapter is made once and keeps a reference to mListEval; only the sectioned
        // wrapper is rebuilt on each call, so its headers match the current list.
        if(mAdapter == null){
            mAdapter = new EvaluationAdapter(mListEval); // Create an EvaluationAdapter to fill the cellules with the data
        }

        //Add your adapter to the sectionAdapter
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
        SimpleSectionedRecyclerViewAdapter mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getActivity(), R.layout.cellule_adapter_evaluation_section_separator, R.id.section_title, mAdapter);

        //Apply this adapter to the RecyclerView
        mSectionedAdapter.setSections(sections.toArray(dummy));
        mRecyclerView.setAdapter(mSectionedAdapter);
    }

    /**
     * Sets change the header of the evaluations sections present in the data returned by the server
     *
     * @return A list of {@link SimpleSectionedRecyclerViewAdapter.Section} which contain the header and their positions
     */
    private List<SimpleSectionedRecyclerViewAdapter.Section> setHeaderSection(){
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>(); //Sections
        // actualPos counts the evaluations already placed, so each header's firstPosition is the
        // base index of its bloc's first evaluation. This holds only while mListEval keeps the
        // container and bloc order of mAllEvalContainer. Two blocs showing 3 and 2 evaluations
        // give sections at 0 and 3.
        int actualPos = 0;
        for(EvaluationContainer eval : mAllEvalContainer) {
            for (BlocEvaluation bloc : eval.mEvaluationBlocsList) {
                int nbEval = 0;
                for(Evaluation ev : mListEval){
                    // Counting by contains lets the current filter decide how many of the bloc's
                    // evaluations are shown; contains relies on Evaluation equality.
                    if(bloc.mEvaluationList.contains(ev)){
                        ++nbEval;
                    }
                }

                // A bloc with no shown evaluation gets no header, and the position does not
                // advance.
                if(nbEval > 0) {
                    sections.add(new SimpleSectionedRecyclerViewAdapter.Section(actualPos, eval.mLibelle + " " + bloc.mTitle));
                    actualPos += nbEval;
                }
            }
        }
        return sections;
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ASYNC
    // ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Called by the async, get the servers data and fill the adapter with the new data
     * @param o The finished task
     * @param arg The request code
     */
    @Override
    public void update(Observable o, Object arg) {

        String result = ((ObservableTaskEval) o).getmResult();
        // arg is the request code; a non-numeric value throws NumberFormatException.
        int actionType = Integer.parseInt(arg.toString());

        // A server error comes back as a JSON object starting with an ERROR key and leaves the
        // current list untouched; other request codes are ignored.
        if(!result.startsWith("{\"ERROR\":")){
            switch (actionType) {
                case ObservableTaskEval.GET_EVALUATION_LIST:
                    Type collectionType = new TypeToken<ArrayList<EvaluationContainer>>() {
                    }.getType();
                    mAllEvalContainer = new Gson().fromJson(result, collectionType);

                    if(mAdapter == null){
                        mAdapter = new EvaluationAdapter(mListEval);
                    }

                    // mEvalList is pointed back at mListEval, so this clear empties both before
                    // refilling from the new response.
                    mAdapter.mEvalList = mListEval;
                    mAdapter.mEvalList.clear();

                    for(EvaluationContainer eval : mAllEvalContainer) {
                        for(BlocEvaluation bloc : eval.mEvaluationBlocsList) {
                            for(Evaluation ev : bloc.mEvaluationList) {
                                ev.addEssentialInformationParent(eval.mLibelle, bloc.mTitle, String.valueOf(bloc.mParcoursId.intValue()));
                                mAdapter.mEvalList.add(ev);
                            }
                        }
                    }
                    switch (mActiveFilter) {
                        case EVAL_TODO:
                            filterHideNotToDo();
                            break;
                        case EVAL_ON_GOING:
                            filterHideNotOngoing();
                            break;
                        case EVAL_WAITING:
                            filterHideNotWaiting();
                            break;
                        case EVAL_CORRECTED:
                            filterHideNotCorrected();
                            break;
                        default:
                            if(mIsShowingSection)
                                setSectionAdapter();
                            else
                                sortByDate();
                            break;
                    }

                    break;
            }
        }
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // FILTERS AND SORTS
    // ///////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Gets all evaluations contained in {@link #mAllEvalContainer} and transfer them into a new list
     *
     * @return A list of {@link Evaluation} representing evaluations found in {@link #mAllEvalContainer}
     */
    public ArrayList<Evaluation> getAllEvaluationWithoutFilter(){
        // Builds a fresh list from mAllEvalContainer on every call, so each filter starts from the
        // full data and filters never stack.
        ArrayList<Evaluation> allEval = new ArrayList<>();
        for(EvaluationContainer eval : mAllEvalContainer) {
            for(BlocEvaluation bloc : eval.mEvaluationBlocsList) {
                for(Evaluation ev : bloc.mEvaluationList) {
                    ev.addEssentialInformationParent(eval.mLibelle, bloc.mTitle, String.valueOf(bloc.mParcoursId.intValue()));
                    allEval.add(ev);
                }
            }
        }
        return allEval;
    }

    public void sortByDate(){

        // Remembered so later filters reapply date order instead of sections.
        mIsShowingSection = false;

        // Sorts the adapter's list in place, earliest first; evaluations without a module date go
        // last.
        Collections.sort(mAdapter.mEvalList, new Comparator<Evaluation>() {
            @Override
            public int compare(Evaluation o1, Evaluation o2) {
                if (o1.mModuleDate == null && o2.mModuleDate == null)
                    return 0;

                if (o2.mModuleDate == null)
                    return -1;

                if (o1.mModuleDate == null)
                    return 1;

                Long first = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(o1.mModuleDate, mContext));
                Long second = Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(o2.mModuleDate, mContext));
                return first.compareTo(second);
            }
        });

        // Shows the base adapter directly, so date order has no section headers.
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    public void sortByMatiere(){
        // Puts the shown evaluations back in bloc order, then rebuilds the sectioned wrapper.
        mIsShowingSection = true;
        final ArrayList<Evaluation> blocOrder = getAllEvaluationWithoutFilter();
        Collections.sort(mAdapter.mEvalList, new Comparator<Evaluation>() {
            @Override
            public int compare(Evaluation o1, Evaluation o2) {
                return Integer.compare(blocOrder.indexOf(o1), blocOrder.indexOf(o2));
            }
        });
        setSectionAdapter();
    }

    /**
     * Hide all the evaluation which have a {@link Evaluation#mLastStatus}
     * Gets all the evaluations from {@link #getAllEvaluationWithoutFilter()}
     * Add in {@link #mListEval} all the evaluations without last status
     */
    public void filterHideNotToDo(){
        mActiveFilter = EVAL_TODO;

        // mAdapter must exist; it is created when the view is set up. Both lists are
        // cleared because they may be one list or two.
        mAdapter.mEvalList.clear();
        mListEval.clear();

        ArrayList<Evaluation> allEval= getAllEvaluationWithoutFilter();
        for(Evaluation ev : allEval){
            if(ev.mLastStatus == null){
                mListEval.add(ev);
            }
        }

        // Points the adapter back at mListEval so headers computed from mListEval match the rows.
        mAdapter.mEvalList= mListEval;

        // Reapplies the current display mode, sections or date order.
        if(mIsShowingSection)
            setSectionAdapter();
        else
            sortByDate();

    }

    /**
     * Hide all the evaluation with other {@link Evaluation#mLastStatus} than "ON GOING"
     * Call {@link #getAllEvaluationWithoutFilter()} to access all evaluations
     * Add in {@link #mListEval} all the evaluations if their last status is not 'ENCOURS', 'TRANSMIS' and 'CORRIGE'
     */
    public void filterHideNotOngoing(){
        mActiveFilter = EVAL_ON_GOING;

        mAdapter.mEvalList.clear();
        mListEval.clear();

        ArrayList<Evaluation> allEval = getAllEvaluationWithoutFilter();
        for(Evaluation ev : allEval){
            // Keeps evaluations with a status other than ENCOURS, TRANSMIS or CORRIGE. Together
            // with to-do (no status), waiting (ENCOURS or TRANSMIS) and corrected (CORRIGE), every
            // evaluation falls in exactly one filter. A status with a null mCode throws here.
            if(ev.mLastStatus != null &&
                    !ev.mLastStatus.mCode.equals("ENCOURS") &&
                    !ev.mLastStatus.mCode.equals("TRANSMIS") &&
                    !ev.mLastStatus.mCode.equals("CORRIGE")) {
                mListEval.add(ev);
            }
        }

        mAdapter.mEvalList= mListEval;

        if(mIsShowingSection)
            setSectionAdapter();
        else
            sortByDate();

    }

    /**
     * Hide all the evaluation with other {@link Evaluation#mLastStatus} than "CORRECTED"
     * Call {@link #getAllEvaluationWithoutFilter()} to access all evaluations
     * Add in {@link #mListEval} all the evaluations if their last status is  'CORRIGE'
     */
    public void filterHideNotCorrected(){
        mActiveFilter = EVAL_CORRECTED;

        mAdapter.mEvalList.clear();
        mListEval.clear();

        ArrayList<Evaluation> allEval = getAllEvaluationWithoutFilter();
        for(Evaluation ev : allEval){
            if(ev.mLastStatus != null &&
                ev.mLastStatus.mCode.equals("CORRIGE")){
                mListEval.add(ev);
            }
        }

        mAdapter.mEvalList= mListEval;

        if(mIsShowingSection)
            setSectionAdapter();
        else
            sortByDate();

    }

    /**
     * Hide all the evaluation with other {@link Evaluation#mLastStatus} than "WAITING"
     * Call {@link #getAllEvaluationWithoutFilter()} to access all evaluations
     * Add in {@link #mListEval} all the evaluations if their last status is 'ENCOURS' or 'TRANSMIS'
     */
    public void filterHideNotWaiting(){
        mActiveFilter = EVAL_WAITING;

        mAdapter.mEvalList.clear();
        mListEval.clear();

        ArrayList<Evaluation> allEval = getAllEvaluationWithoutFilter();
        for(Evaluation ev : allEval){
            if(ev.mLastStatus != null &&
                        (ev.mLastStatus.mCode.equals("ENCOURS") ||
                        ev.mLastStatus.mCode.equals("TRANSMIS"))){
                mListEval.add(ev);
            }
        }

        mAdapter.mEvalList= mListEval;

        if(mIsShowingSection)
            setSectionAdapter();
        else
            sortByDate();
    }

    public void filterHideNothing(){
        mActiveFilter = -1;
        // Two separate lists with the same evaluations; headers still match because
        // setHeaderSection only counts members.
        mAdapter.mEvalList= getAllEvaluationWithoutFilter();
        mListEval = getAllEvaluationWithoutFilter();
        if(mIsShowingSection)
            setSectionAdapter();
        else
            sortByDate();
    }

    /**
     * Gets all the views by their IDs
     * Add a {@link android.view.View.OnClickListener} to each button to filter the evaluations displayed
     *
     * @param iV The inflated view
     */
    @Override
    public void getAllViews(View iV) {

        mFilterAll = (Button) iV.findViewById(R.id.btn_eval_all);
        mFilterToDo = (Button) iV.findViewById(R.id.btn_eval_to_do);
        mFilterOnGoing = (Button) iV.findViewById(R.id.btn_eval_on_going);
        mFilterWaiting = (Button) iV.findViewById(R.id.btn_eval_waiting);
        mFilterCorrected = (Button) iV.findViewById(R.id.btn_eval_corrected);

        mFilterByDate = (Button) iV.findViewById(R.id.btn_eval_filter_date);
        mFilterByMatiere = (Button) iV.findViewById(R.id.btn_eval_filter_matiere);

        mRecyclerView = (RecyclerView) iV.findViewById(R.id.rv_evaluation_list_fragment);

        // Each sort and filter button highlights itself in secondaryColor and greys out the others
        // in its group.
        mFilterByDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByDate();
                mFilterByDate.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                mFilterByMatiere.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            }
        });

        mFilterByMatiere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortByMatiere();
                mFilterByMatiere.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                mFilterByDate.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            }
        });

        mFilterToDo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterHideNotToDo();
                mFilterAll.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterToDo.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                mFilterOnGoing.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterWaiting.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterCorrected.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            }
        });

        mFilterOnGoing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterHideNotOngoing();
                mFilterAll.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterToDo.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterOnGoing.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                mFilterWaiting.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterCorrected.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            }
        });

        mFilterWaiting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterHideNotWaiting();
                mFilterAll.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterToDo.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterOnGoing.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterWaiting.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                mFilterCorrected.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            }
        });

        mFilterCorrected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterHideNotCorrected();
                mFilterAll.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterToDo.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterOnGoing.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterWaiting.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterCorrected.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
            }
        });

        mFilterAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterHideNothing();
                mFilterAll.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                mFilterToDo.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterOnGoing.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterWaiting.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
                mFilterCorrected.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            }
        });

    }

    @Override
    protected String getTitle() {
        return "Évaluations";
    }

    @Override
    protected String getPageNameForAnalytics() {return null;}

    @Override
    protected void notConnected() {

    }

    @Override
    protected void isConnected() {

    }

    /**
     * Parent {@link RecyclerView.Adapter} class.
     * Gets the evaluation detail and put it in an {@link Evaluation} before to put it to a {@link RecyclerView.ViewHolder} containing the views (TextViews for instance) which will display the data
     */
    private class EvaluationAdapter extends RecyclerView.Adapter<EvaluationHolder>{

        ArrayList<Evaluation> mEvalList = new ArrayList<>();
        ArrayList<EvaluationContainer> mAllContainer ;
        int mFilterBy = 0;

        /**
         * Keeps the given list itself, not a copy, so changes to mListEval show up in the adapter.
         */
        public EvaluationAdapter(ArrayList<Evaluation> evaluations1Semester) {
            mEvalList = evaluations1Semester;
        }

        @Override
        public EvaluationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new EvaluationHolder((layoutInflater.inflate(R.layout.cellule_adapter_evaluation, parent, false)));
        }

        @Override
        public void onBindViewHolder(EvaluationHolder holder, int position) {
            if (position < this.getItemCount()) {
                Evaluation tmp = mEvalList.get(position) ;

                // Title
                holder.mTitle.setText(tmp.mTitleBloc + " " + tmp.mTitle);

                // CORRIGE shows the status title with the mark, other statuses show the title
                // only, and without a status the module date is shown in short format.
                if (tmp.mLastStatus != null) {

                    // If the status is "CORRECTED" the mark is display
                    // If not,the name evaluation status is display
                    if (tmp.mLastStatus.mCode.equals("CORRIGE")){
                        holder.mDateAccess.setText(tmp.mLastStatus.mTitle + " : " + tmp.mMark);
                    }
                    else {
                        holder.mDateAccess.setText(tmp.mLastStatus.mTitle);
                        switch (tmp.mLastStatus.mCode) {
                            case "REALISATION":

                                break;
                            case "COMMENCE":

                                break;
                            case "ENCOURS":

                                break;
                            case "REFUSCORRECTION":

                                break;
                            case "REJETEE":

                                break;
                            case "COMPLEMENTS":

                                break;
                            case "TRANSMIS":

                                break;
                        }
                    }
                }
                else{
                    // Holders are recycled, so the text is always set, to an empty string when
                    // there is no date, to clear an earlier row's value.
                    if (tmp.mModuleDate != null && !tmp.mModuleDate.isEmpty()) {
                        holder.mDateAccess.setText(UtilDate.getShortFormater().format((Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(tmp.mModuleDate, mContext)))));
                    }
                    else
                        holder.mDateAccess.setText("");
                }
            }
        }

        @Override
        public int getItemCount() {
            return mEvalList.size();
        }
    }

    private class EvaluationHolder extends RecyclerView.ViewHolder{

        public final ImageView mStatus;

        public final TextView mTitle;

        public final TextView mScore;

        public final TextView mDateAccess;

        /**
         * Initialize the views displaying an {@link Evaluation} and open its detail on click
         *
         * @param iView The inflated cell view
         */
        public EvaluationHolder(View iView) {
            super(iView);

            iView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container exists only in a layout that shows the detail beside the
                    // list; there the detail goes into a child fragment, otherwise a separate
                    // activity opens.
                    if (getActivity().findViewById(R.id.recycler_evaluation) != null) {
                        getChildFragmentManager()
                                .beginTransaction()
                                .replace(R.id.recycler_evaluation, EvaluationDetailedFragment.newInstance(0))
                                .commit();
                    } else {
                        Intent intent = new Intent(getActivity(), EvaluationDetailedActivity.class);
                        startActivity(intent);
                    }
                }
            });

            mStatus = (ImageView) iView.findViewById(R.id.iv_cellule_adapter_evaluation_status);

            mScore = (TextView) iView.findViewById(R.id.iv_cellule_adapter_evaluation_score);

            mTitle = (TextView) iView.findViewById(R.id.tv_cellule_adapter_evaluation_title);

            mDateAccess = (TextView) iView.findViewById(R.id.tv_cellule_adapter_evaluation_date_access);

        }
    }

    /**
     * A subclass of {@link RecyclerView.Adapter} which contains specific sections
     */
    public static class SimpleSectionedRecyclerViewAdapter
            extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Must differ from every base view type plus one; a base type of 998 would collide with
         * it.
         */
        private static final int SECTION_TYPE = 999;

        private boolean mValid = true;
        private final int mSectionResourceId;
        private final int mTextResourceId;
        private final RecyclerView.Adapter mBaseAdapter;
        private final SparseArray<Section> mSections = new SparseArray<Section>();
        private final Context mContext;
        private final RecyclerView.AdapterDataObserver mBaseObserver;

        /**
         * Initialize a new Adapter to separate the mBaseAdapter
         * Set the adapter into the new SectionAdapter, and sort them into headers
         *
         * @param context The application context
         * @param sectionResourceId The layout id called when a new section is created
         * @param textResourceId  The view id of the section title TextView
         * @param baseAdapter The {@link EvaluationAdapter} linked the new section
         */
        public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
            mSectionResourceId = sectionResourceId;
            mTextResourceId = textResourceId;
            mBaseAdapter = baseAdapter;
            mContext = context;
            // Mirrors base changes onto this wrapper and recomputes mValid each time, so emptying
            // the base list also hides the headers. Range events are forwarded with the positions
            // the base adapter reported.
            mBaseObserver = new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            };

        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mBaseAdapter.registerAdapterDataObserver(mBaseObserver);
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mBaseAdapter.unregisterAdapterDataObserver(mBaseObserver);
        }

        public static class SectionViewHolder extends RecyclerView.ViewHolder {

            public String id;

            public final TextView title;

            public SectionViewHolder(View view, int mTextResourceid) {
                super(view);
                title = (TextView) view.findViewById(mTextResourceid);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            int viewTypeConverted;
            if (SECTION_TYPE == viewType) {
                View view = LayoutInflater.from(mContext)
                        .inflate(mSectionResourceId, viewGroup, false);
                return new SectionViewHolder(view, mTextResourceId);
            } else {
                // Base view types arrive shifted up by one from getItemViewType, so one is taken
                // off before delegating.
                viewTypeConverted = viewType - 1;
                return mBaseAdapter.onCreateViewHolder(viewGroup, viewTypeConverted);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {

            // The cast holds because getItemViewType returned SECTION_TYPE for header positions,
            // so they were given a SectionViewHolder.
            if (isSectionHeaderPosition(position)) {
                ((SectionViewHolder) sectionViewHolder).title.setText(mSections.get(position).title);
            } else {
                mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
            }
        }

        @Override
        public int getItemViewType(int position) {

            // Base adapter view types are shifted by one to stay apart from the section type
            return this.isSectionHeaderPosition(position)
                    ? SECTION_TYPE
                    : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
        }

        public static class Section {

            /**
             * firstPosition is the base index the header goes before; sectionedPosition is filled
             * in by setSections.
             */
            final int firstPosition;
            int sectionedPosition;
            final CharSequence title;

            public Section(int firstPosition, CharSequence title) {
                this.firstPosition = firstPosition;
                this.title = title;
            }

            public CharSequence getTitle() {
                return title;
            }
        }

        /**
         * Sets each sections
         * Add them into a certain section group
         *
         * @param sections An array of new section
         */
        public void setSections(Section[] sections) {
            mSections.clear();

            // Sections must be in ascending base order so that each offset counts only the headers
            // placed before it.
            Arrays.sort(sections, new Comparator<Section>() {
                @Override
                public int compare(Section o, Section o1) {
                    return (o.firstPosition == o1.firstPosition)
                            ? 0
                            : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
                }
            });

            // Each header pushes the later ones down by one row. Base starts 0 and 3 become
            // sectioned positions 0 and 4, so the rows read header, three items, header, two
            // items.
            int offset = 0;
            for (Section section : sections) {
                section.sectionedPosition = section.firstPosition + offset;
                mSections.append(section.sectionedPosition, section);
                ++offset;
            }

            notifyDataSetChanged();
        }

        /**
         * Maps a list position back to a base-adapter index by subtracting every header at or
         * before it. With headers at 0 and 4, position 5 gives 5 - 2 = 3 and position 1 gives 0. A
         * header position returns NO_POSITION.
         */
        public int sectionedPositionToPosition(int sectionedPosition) {
            if (isSectionHeaderPosition(sectionedPosition)) {
                return RecyclerView.NO_POSITION;
            }

            int offset = 0;
            for (int i = 0; i < mSections.size(); ++i) {
                // SparseArray keeps its keys in ascending order, so the loop can stop at the first
                // header past the position.
                if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                    break;
                }
                --offset;
            }

            return sectionedPosition + offset;
        }

        public boolean isSectionHeaderPosition(int position) {
            return mSections.get(position) != null;
        }

        /**
         * Headers get ids counting down from Integer.MAX_VALUE by their index, so two headers
         * never share an id; items keep the base adapter's ids, looked up by unshifted index.
         */
        @Override
        public long getItemId(int position) {
            return isSectionHeaderPosition(position)
                    ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                    : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
        }

        @Override
        public int getItemCount() {
            // When the base adapter is empty, mValid is false and the list shows nothing, not even
            // the headers.
            return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
        }

    }

    /**
     * Listener used to communicate a selected evaluation.
     */
    public interface EvaluationListener {
        void getAnEvaluation(String title, String date, String mark, String status);
    }

}
