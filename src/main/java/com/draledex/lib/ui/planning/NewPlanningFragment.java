/*
 * Shows the course modules from two cursor loaders in one RecyclerView, either by date (finished,
 * in progress, upcoming) or grouped by matiere. onLoadFinished stores each cursor and, when it
 * matches the current mode, setSectionAdapter rebuilds the list. setSectionAdapter takes header
 * positions from setHeaderSection and rows from getSortedListEvalAndModules, then wraps
 * PlanningAdapter in SimpleSectionedRecyclerViewAdapter, which inserts the headers between rows.
 * Both builders read mFilterByDate and must classify and sort modules the same way, or headers
 * fall between the wrong rows. In date mode the row builder also sets mPositionPresent, which a
 * posted runnable reads to scroll the list.
 */
package com.draledex.lib.ui.planning;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.evaluation.Evaluation;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Module;
import com.draledex.lib.data.provider.Module.Modules;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Both loaders stay active whatever the mode, so switching modes reuses the cursor already held
 * instead of querying again.
 */
public class NewPlanningFragment extends MyAbstractFragment implements Observer, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Bundle key under which onSaveInstanceState stores mFilterByDate and onViewCreated reads it
     * back.
     */
    private static final java.lang.String BUNDLE_ARG_FILTER_BY_DATE_STATE = "BUNDLE_ARG_FILTER_BY_DATE_STATE";

    /**
     * True selects the date view, false the matiere view. It also picks which branch runs in both
     * getSortedListEvalAndModules and setHeaderSection, so it must not change between those two
     * calls.
     */
    private boolean mFilterByDate = true;
    private final boolean mIntegrateEvaluation = false;
    private RecyclerView mRecycler;
    /**
     * Latest cursors delivered by onLoadFinished, one per loader. They are kept so that a click on
     * a mode button can rebuild the adapter at once.
     */
    private Cursor mCursorByDate;
    private Cursor mCursorByMatiere;
    /**
     * Scroll target set by getSortedListEvalAndModules in date mode and read by the runnables
     * posted after the date adapter is installed.
     */
    private int mPositionPresent;

    public NewPlanningFragment() {

    }

    public static NewPlanningFragment newInstance() {
        NewPlanningFragment fragment = new NewPlanningFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.planning_fragment_new, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycler = view.findViewById(R.id.rv_planning_fragment);
        final RadioButton triCalendrier = view.findViewById(R.id.btn_filter_date);
        final RadioButton triMatiere = view.findViewById(R.id.btn_filter_matiere);
        // Only a restored state sets the radio buttons here. On a fresh start the layout's own
        // checked state is shown while mFilterByDate starts as true.
        if (savedInstanceState != null) {
            mFilterByDate = savedInstanceState.getBoolean(BUNDLE_ARG_FILTER_BY_DATE_STATE, true);
            triCalendrier.setChecked(mFilterByDate);
            triMatiere.setChecked(!mFilterByDate);
        }

        // A custom layout manager, so that every smoothScrollToPosition call on mRecycler goes
        // through the scroller below.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity()) {

            //This code make the scrollTo decelerate instead of having a very fast speed to scroll to it like the default behavior
            @Override
            public void smoothScrollToPosition(final RecyclerView recyclerView, final RecyclerView.State state,
                                               final int position) {
                LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {

                    private static final float SPEED = 10f;

                    @Override
                    protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                        // The value is milliseconds per pixel. At 420 dpi it gives 10 / 420 ≈
                        // 0.024 ms per pixel, so a 1000 px scroll takes about 24 ms.
                        return SPEED / displayMetrics.densityDpi;
                    }

                    // When the target row is not laid out yet, the scroller jumps straight to its
                    // position instead of scrolling through the rows between. The smooth scroll
                    // then only does the final alignment once the row exists.
                    @Override protected void updateActionForInterimTarget(final RecyclerView.SmoothScroller.Action action) {
                        action.jumpTo(position);
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };
        mRecycler.setLayoutManager(linearLayoutManager);
        mRecycler.setNestedScrollingEnabled(false);
        // Each loader delivers its cursor to onLoadFinished, which keeps it whether or not its
        // mode is showing.
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_MODULES_BEGIN_ID, null, NewPlanningFragment.this);
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_MODULES_MATIERE_ID, null, NewPlanningFragment.this);

        triCalendrier.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A click on the mode already shown does nothing, so the adapter is not rebuilt
                // and the scroll position is kept.
                if (!mFilterByDate) {
                    mFilterByDate = true;
                    setSectionAdapter(mCursorByDate);
                    // The scroll is posted so it runs after the new adapter is laid out.
                    // mPositionPresent has already been recomputed by getSortedListEvalAndModules
                    // inside setSectionAdapter.
                    mRecycler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRecycler.smoothScrollToPosition(mPositionPresent);
                        }
                    });
                }
            }
        });

        triMatiere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (mFilterByDate) {
                    mFilterByDate = false;
                    // The matiere view rebuilds without any automatic scroll.
                    setSectionAdapter(mCursorByMatiere);
                }
            }
        });
    }

    @Override
    public void onSaveInstanceState(final @NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so the chosen mode survives recreation of the fragment.
        outState.putBoolean(BUNDLE_ARG_FILTER_BY_DATE_STATE, mFilterByDate);
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        if (Provider.CURSOR_LOADER_MODULES_BEGIN_ID == id) {     //Planning By Date
            // Both loaders query the same modules and differ only in their sort order. Any other
            // id returns null.
            return Modules.getModuleCursorLoaderFromParent(getActivity(), null, null, null, null,
                                                           "module_begining_date DESC, module_ending_date DESC");
        }
        else if (Provider.CURSOR_LOADER_MODULES_MATIERE_ID == id) {    //Planning by matiere
            return Modules.getModuleCursorLoaderFromParent(getActivity(), null, null, null, null,
                                                           "module_matiere_id ASC, module_begining_date DESC,module_order ASC");
        }
        else {
            return null;
        }
    }

    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> loader, final Cursor data) {
        // The ids compared here are the literals 9 and 10. A loader with any other id leaves both
        // cursors unchanged.
        if (9 == loader.getId()) {  //Planning By Date
            mCursorByDate = data;
            // The cursor is stored even while the other mode is shown, so a later click can use it
            // without waiting for a reload.
            if (mFilterByDate) {
                setSectionAdapter(data);
                mRecycler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecycler.smoothScrollToPosition(mPositionPresent);
                    }
                });
            }
        }
        else if (10 == loader.getId()) {    //Planning By Matiere
            // In the matiere view the list is built without a scroll.
            mCursorByMatiere = data;
            if (!mFilterByDate) {
                setSectionAdapter(data);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> loader) {

    }

    /**
     * Headers come from the cursor argument, but rows come from the field cursor chosen by
     * mFilterByDate. Every caller passes that same field, so header counts and rows agree. A new
     * pair of adapters replaces the old one on each call.
     */
    public void setSectionAdapter(Cursor cursor) {
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = setHeaderSection(cursor);
        PlanningAdapter planningAdapter = new PlanningAdapter(getSortedListEvalAndModules());

        //Add your adapter to the sectionAdapter
        SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
        SimpleSectionedRecyclerViewAdapter simpleSectionedRecyclerViewAdapter = new SimpleSectionedRecyclerViewAdapter(this.getActivity(),
                                                                                                                       R.layout.cellule_adapter_evaluation_section_separator, R.id.section_title, planningAdapter);
        // setSections sorts this array and turns each section's row index into its final position
        // in the mixed list.
        simpleSectionedRecyclerViewAdapter.setSections(sections.toArray(dummy));

        //Apply this adapter to the RecyclerView
        mRecycler.setAdapter(simpleSectionedRecyclerViewAdapter);
    }

    /**
     * Builds the row list for the current mode. In date mode the result is finished rows, then
     * in-progress rows, then upcoming rows, each group sorted by its own rule. In matiere mode it
     * is all modules sorted by matiere.
     */
    public List<DataObject> getSortedListEvalAndModules() {
        List<DataObject> listEvalModule = new ArrayList<>();
        List<DataObject> progressEvalModule = new ArrayList<>();
        List<DataObject> finishedEvalModule = new ArrayList<>();

        long currentTime = System.currentTimeMillis();
        if (mFilterByDate) {  //Planning by date
            // A null, empty or closed cursor gives empty groups, and the method still sets
            // mPositionPresent and returns an empty list.
            if (null != mCursorByDate && mCursorByDate.getCount() > 0 && !mCursorByDate.isClosed()) {
                mCursorByDate.moveToFirst();
                do {
                    // Si son timeInitial est défini et que sa date initiale est après Current Time (à venir)
                    if (0 != Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_begining_date")))
                            && currentTime < Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_begining_date")))) {
                        listEvalModule.add(new ModuleDataObject(Modules.getModuleFromCursor(mCursorByDate)));
                    }
                    // Si son timeInitial est avant Current Time (déja commencé) et sa date finale est après Current Time (pas terminé) ou qu'il n'a pas de date d'Ouverture (Verrouillé)
                    else if (currentTime > Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_begining_date"))) &&
                            currentTime < Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_ending_date"))) ||
                            0 == Long.valueOf(mCursorByDate.getString(mCursorByDate.getColumnIndex("module_begining_date")))) {
                        progressEvalModule.add(new ModuleDataObject(Modules.getModuleFromCursor(mCursorByDate)));
                    }
                    //Sinon (déja terminé)
                    else {
                        finishedEvalModule.add(new ModuleDataObject(Modules.getModuleFromCursor(mCursorByDate)));
                    }
                } while (mCursorByDate.moveToNext());
            }
            // Depends only on the number of finished rows. For example, 3 finished modules give a
            // target of 8.
            mPositionPresent = finishedEvalModule.size() + 5;

            final Context context = mContext;
            // Upcoming rows are sorted by begin date, latest first. Ties go by module order,
            // smallest first. Both modules are looked up by id through Modules.getModuleFromId on
            // every comparison, even when the dates differ.
            Collections.sort(listEvalModule, new Comparator<DataObject>() {
                @Override
                public int compare(final DataObject d, final DataObject d1) {
                    // Tri A Venir par la date de début et s'ils ont la meme date on les trie par ordre.
                    Module moduleA = Modules.getModuleFromId(context, d.mId);
                    Module moduleB = Modules.getModuleFromId(context, d1.mId);
                    if (d.mDateBegin == d1.mDateBegin) {
                        return Integer.compare(moduleA.mOrder, moduleB.mOrder);
                    }
                    else {
                        return Long.compare(d1.mDateBegin, d.mDateBegin);
                    }
                }
            });
            // In-progress rows are sorted by end date, the one ending soonest first.
            Collections.sort(progressEvalModule, new Comparator<DataObject>() {
                @Override
                public int compare(final DataObject d, final DataObject d1) {
                    return Long.compare(d.mDateEnd, d1.mDateEnd);
                }
            });
            // Finished rows use the same rule as upcoming ones: latest begin first, ties by module
            // order.
            Collections.sort(finishedEvalModule, new Comparator<DataObject>() {
                @Override
                public int compare(final DataObject d, final DataObject d1) {
                    Module moduleA = Modules.getModuleFromId(context, d.mId);
                    Module moduleB = Modules.getModuleFromId(context, d1.mId);
                    if (d.mDateBegin == d1.mDateBegin) {
                        return Integer.compare(moduleA.mOrder, moduleB.mOrder);
                    }
                    else {
                        return Long.compare(d1.mDateBegin, d.mDateBegin);
                    }
                }
            });
        }
        else {  //Planning by Matiere
            // Maps each matiere id to its display rank. Modules whose matiere has no rank sort
            // before all ranked ones.
            HashMap<String, Integer> matiereOrder = Matiere.Matieres.getMapIdOrder(mContext);
            List<Module> listModuleMatiere = new ArrayList<>();
            if (null != mCursorByMatiere && mCursorByMatiere.getCount() > 0 && mCursorByMatiere.moveToFirst()) {
                do {
                    listModuleMatiere.add(Modules.getModuleFromCursor(mCursorByMatiere));
                } while (mCursorByMatiere.moveToNext());
            }

            // This comparator must stay the same as the one in setHeaderSection, because the
            // header positions there are computed from a list sorted by that copy.
            Collections.sort(listModuleMatiere, new Comparator<Module>() {
                @Override
                public int compare(final Module mod1, final Module mod2) {
                    // Within one matiere, modules go by mOrder. Between matieres they go by rank,
                    // or by id string when neither matiere has a rank.
                    if (mod1.mMatiereId.equals(mod2.mMatiereId)) {
                        return Integer.compare(mod1.mOrder, mod2.mOrder);
                    }
                    else {
                        Integer villeA = matiereOrder.get(mod1.mMatiereId);
                        Integer villeB = matiereOrder.get(mod2.mMatiereId);
                        if (villeA == null && villeB == null) {
                            return mod1.mMatiereId.compareTo(mod2.mMatiereId);
                        }
                        else if (villeA == null) {
                            return -1;
                        }
                        else if (villeB == null) {
                            return 1;
                        }
                        else {
                            return Integer.compare(villeA, villeB);
                        }
                    }
                }
            });
            for (Module module : listModuleMatiere) {
                listEvalModule.add(new ModuleDataObject(module));
            }
        }
        // The join order finished, in progress, upcoming matches the header positions set in
        // setHeaderSection: 0, nbrTermine and nbrTermine + nbrEnCours. In matiere mode the first
        // two lists are empty, so only the sorted matiere list is returned.
        finishedEvalModule.addAll(progressEvalModule);
        finishedEvalModule.addAll(listEvalModule);
        return finishedEvalModule;
    }

    /**
     * Returns headers whose firstPosition is a row index in the list from
     * getSortedListEvalAndModules, not yet shifted for the headers themselves. A null or closed
     * cursor gives no headers.
     */
    public List<SimpleSectionedRecyclerViewAdapter.Section> setHeaderSection(final Cursor cursor) {
        List<SimpleSectionedRecyclerViewAdapter.Section> headerSection = new ArrayList<>();

        if (null != cursor && !cursor.isClosed()) {
            long currentTime = System.currentTimeMillis();
            if (mFilterByDate) { //Planning by date
                // In date mode an empty cursor gives no headers at all, so the empty list shows
                // nothing.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int nbrEnCours = 0;
                    int nbrTermine = 0;
                    do {
                        // Les modules à venir (timeInitial défini et après Current Time) ne sont pas comptés
                        if (0 == Long.valueOf(cursor.getString(cursor.getColumnIndex("module_begining_date")))
                                || currentTime >= Long.valueOf(cursor.getString(cursor.getColumnIndex("module_begining_date")))) {
                            // Si son timeInitial est avant Current Time (déja commencé) et sa date finale est après Current Time (pas terminé) ou qu'il n'a pas de date d'Ouverture (Verrouillé)
                            if (currentTime > Long.valueOf(cursor.getString(cursor.getColumnIndex("module_begining_date"))) &&
                                    currentTime < Long.valueOf(cursor.getString(cursor.getColumnIndex("module_ending_date"))) ||
                                    0 == Long.valueOf(cursor.getString(cursor.getColumnIndex("module_begining_date")))) {
                                nbrEnCours += 1;
                            }
                            //Sinon (déja terminé)
                            else {
                                nbrTermine += 1;
                            }
                        }
                    } while (cursor.moveToNext());

                    String aVenir = "À venir";
                    String enCours = "En cours";
                    String termine = "Devrait être terminé";
                    // The finished header switches to the plural wording when more than one module
                    // is finished.
                    if (1 < nbrTermine) {
                        termine = "Devraient être terminés";
                    }

                    // All three headers are added even when a group is empty. For example, 0
                    // finished, 2 in progress and 4 upcoming give headers at rows 0, 0 and 2. Two
                    // headers then sit next to each other at the top.
                    headerSection.add(new SimpleSectionedRecyclerViewAdapter.Section(0, termine));
                    headerSection.add(new SimpleSectionedRecyclerViewAdapter.Section(nbrTermine, enCours));
                    headerSection.add(new SimpleSectionedRecyclerViewAdapter.Section(nbrEnCours + nbrTermine, aVenir));
                }
            }
            else {  //Planning by Matiere
                HashMap<String, Integer> matiereOrder = Matiere.Matieres.getMapIdOrder(mContext);
                List<Module> listModuleMatiere = new ArrayList<>();
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        listModuleMatiere.add(Modules.getModuleFromCursor(cursor));
                    } while (cursor.moveToNext());
                }
                // Must match the comparator in getSortedListEvalAndModules, so each header index
                // points at the first module of its matiere.
                Collections.sort(listModuleMatiere, new Comparator<Module>() {
                    @Override
                    public int compare(final Module mod1, final Module mod2) {
                        if (mod1.mMatiereId.equals(mod2.mMatiereId)) {
                            return Integer.compare(mod1.mOrder, mod2.mOrder);
                        }
                        else {
                            Integer villeA = matiereOrder.get(mod1.mMatiereId);
                            Integer villeB = matiereOrder.get(mod2.mMatiereId);
                            if (villeA == null && villeB == null) {
                                return mod1.mMatiereId.compareTo(mod2.mMatiereId);
                            }
                            else if (villeA == null) {
                                return -1;
                            }
                            else if (villeB == null) {
                                return 1;
                            }
                            else {
                                return Integer.compare(villeA, villeB);
                            }
                        }
                    }
                });
                String libelleSection = "";
                int nbrModuleSection = 0;
                // A header is added each time the matiere id changes, at the count of modules
                // already seen, and titled with that module's matiere name. For example, matieres
                // A, A, B, C, C give headers at rows 0, 2 and 3.
                for (Module module : listModuleMatiere) {
                    if (libelleSection.isEmpty() || !libelleSection.equals(module.mMatiereId)) {
                        headerSection.add(new SimpleSectionedRecyclerViewAdapter.Section(nbrModuleSection, module.mMatiereName));
                        libelleSection = module.mMatiereId;
                    }
                    nbrModuleSection += 1;
                }
            }
        }

        return headerSection;
    }

    @Override
    public void update(final Observable observable, final Object object) {

    }

    @Override
    protected String getTitle() {
        return "Planning";
    }

    @Override
    protected String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_PLANNING);
    }

    @Override
    public void getAllViews(final View view) {

    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    /**
     * Common row data for PlanningAdapter. Dates are millisecond timestamps, compared with
     * System.currentTimeMillis() when a row is bound.
     */
    private abstract static class DataObject {

        protected String mId;
        protected String mTitle;
        protected long mDateBegin;
        protected long mDateEnd;
        protected int mProgress;
    }

    /**
     * Copies a Module's display fields. mId is used for the order lookups in the sorts, and mDbId
     * is the id passed to ModuleDetailActivity.
     */
    private static class ModuleDataObject extends DataObject {

        protected String mDbId;
        public String mMatiereTitle;
        public int mNbrTheme;
        public long mLowestThemeAvailabilityDate;
        public int mResourceCount;

        public ModuleDataObject(Module module) {
            mDbId = module.mDbId;
            mId = module.mId;
            mTitle = module.mTitle;
            mDateBegin = module.mBeginingDate;
            mDateEnd = module.mEndingDate;
            mMatiereTitle = module.mMatiereName;
            mNbrTheme = module.mNumberOfThemes;
            mProgress = module.mProgress;
            mLowestThemeAvailabilityDate = module.mLowestThemeAvailabilityDate;
            mResourceCount = module.mResourceCount;
        }

    }

    /**
     * Builds a row from an Evaluation. A missing start or end date falls back to the module date,
     * the server date string is turned into a timestamp string and parsed with Long.valueOf, and a
     * missing mark gives progress 0.
     */
    private static class EvalDataObject extends DataObject {

        public EvalDataObject(final Evaluation evaluation, Context context) {
            mId = String.valueOf(evaluation.mEvaluationId);
            mTitle = evaluation.mTitle;
            mDateBegin = Long.valueOf(UtilDate
                    .getTimeStampStringFromIsoServer(null == evaluation.mStartDate ? evaluation.mModuleDate : evaluation.mStartDate, context));
            mDateEnd = Long.valueOf(UtilDate
                    .getTimeStampStringFromIsoServer(null == evaluation.mEndDate ? evaluation.mModuleDate : evaluation.mEndDate, context));
            mProgress = null == evaluation.mMark ? 0 : evaluation.mMark.intValue();
        }
    }

    /**
     * Binds DataObject rows. It uses the fragment's context, inflater and mContext, so it only
     * works while the fragment is attached.
     */
    public class PlanningAdapter extends RecyclerView.Adapter<ModuleHolder> {

        private final List<DataObject> mListItems;

        public PlanningAdapter(final List<DataObject> autoColleges) {
            mListItems = autoColleges;
        }

        @NonNull
        @Override
        public ModuleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row uses the same layout. The wrapping adapter shifts the default view type 0
            // to 1 so it never collides with its header type.
            return new ModuleHolder(getLayoutInflater().inflate(R.layout.cellule_adapter_planning, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ModuleHolder holder, int position) {
            final DataObject itemDataObject = mListItems.get(position);
            holder.mTitle.setText(itemDataObject.mTitle);

            // Evaluation rows get a fixed icon, a grey background and a status text instead of
            // dates or progress.
            if (itemDataObject instanceof EvalDataObject) {
                final EvalDataObject evalDataObject = (EvalDataObject) itemDataObject;
                holder.mCircleColor.setImageResource(R.drawable.common_google_signin_btn_icon_dark_normal);
                holder.mContainer.setBackgroundColor(ContextCompat.getColor(mContext, R.color.soft_grey));
                holder.mTitlematiere.setText("");
                holder.setStatus(requireContext().getString(R.string.evaluation));
            }
            else {
                final ModuleDataObject moduleDataObject = (ModuleDataObject) itemDataObject;
                holder.mTitlematiere.setText(moduleDataObject.mMatiereTitle);
                // The shadow is cleared first, because a recycled holder may still carry the
                // shading of an earlier row. The date branch does not set it again.
                holder.mMaskShadow.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent));
                holder.setProgression(moduleDataObject.mProgress);

                //////////////////////////////////////////////////////////////////// Calculate isModuleReadyForUser states ////////////////////////////////////////////////////////////////////
                boolean isModuleReadyForUser = false;
                // A module with no resources, or whose earliest theme is not available yet, is
                // always shown as upcoming and cannot be opened, whatever its dates or progress.
                boolean hasModuleNoResourcesOrNotSufficientAmount = moduleDataObject.mResourceCount == 0 || moduleDataObject.mLowestThemeAvailabilityDate > System.currentTimeMillis();
                if (!hasModuleNoResourcesOrNotSufficientAmount) {
                    // A module is ready when its begin date has passed or the user has some
                    // progress in it.
                    boolean isModuleStared = moduleDataObject.mDateBegin < System.currentTimeMillis();
                    boolean isModuleProgressMade = moduleDataObject.mProgress > 0;
                    // The module is open to the user once it has started or the user has made progress
                    isModuleReadyForUser = isModuleStared || isModuleProgressMade;
                    // Dates are shown only when begin and end are both positive and the earliest
                    // theme opens before the begin date. Otherwise the row shows an open or
                    // upcoming status, shaded when not ready.
                    boolean isModuleDateModeWithReadyGoodValues = moduleDataObject.mDateBegin > 0
                                                                  && moduleDataObject.mDateEnd > 0
                                                                  && moduleDataObject.mLowestThemeAvailabilityDate < moduleDataObject.mDateBegin;  // this mode works if all 3 conditions are respected
                    ////////////////////////////////////////////////////////////////////////////////////
                    if (isModuleDateModeWithReadyGoodValues) {
                        // In this branch readiness does not change the look of the row, only what
                        // a click does.
                        holder.setDate(UtilDate.getShortFormater().format(moduleDataObject.mDateBegin), UtilDate.getShortFormater().format(moduleDataObject.mDateEnd));
                    }
                    else {
                        String status;
                        int colorId;
                        if (isModuleReadyForUser) {
                            status = requireContext().getString(R.string.open);
                            colorId = R.color.transparent;
                        }
                        else {
                            status = requireContext().getString(R.string.a_venir);
                            colorId = R.color.transparent_lighter_shadow;
                        }
                        holder.setStatus(status);
                        holder.mMaskShadow.setBackgroundColor(ContextCompat.getColor(requireContext(), colorId));
                    }
                }
                else {
                    holder.setStatus(requireContext().getString(R.string.a_venir));
                    holder.mMaskShadow.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent_lighter_shadow));
                }

                // Copied into an effectively final local so the click listener can read it.
                final boolean finalIsModuleReadyForUser = isModuleReadyForUser;
                holder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (finalIsModuleReadyForUser) {
                            final String moduleId = moduleDataObject.mDbId;
                            // A ready module with no database id shows an error toast instead of
                            // starting the detail screen.
                            if (moduleId == null || moduleId.isEmpty()) {
                                Toast.makeText(mContext, getString(R.string.toast_chart_fragment_error_message_resource_not_found),
                                               Toast.LENGTH_LONG).show();
                            }
                            else {
                                final Intent intent = new Intent(getActivity(), ModuleDetailActivity.class);
                                intent.putExtra("module_id", moduleId);
                                startActivity(intent);
                            }
                        }
                        else {
                            // Modules that are not ready only show a short toast.
                            Toast.makeText(mContext, "Ce module n'est pas ouvert", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        private void setDate(ModuleHolder itemHolder) {
        }

        @Override
        public int getItemCount() {
            return mListItems.size();
        }

    }

    /**
     * Holds the views of one planning row. setDate and setStatus each clear what the other shows,
     * so a recycled row never shows both dates and a status.
     */
    private static class ModuleHolder extends RecyclerView.ViewHolder {

        private final TextView mTitle;
        private final TextView mTitlematiere;
        private final TextView mBeginDate;
        private final TextView mEndDate;
        private final TextView mCircleCompletionPercent;
        private final TextView mStatusOpen;
        private final ImageView mCircleColor;
        private final View mMaskShadow;
        private final View mContainer;

        public ModuleHolder(final View itemView) {
            super(itemView);
            mTitle = itemView.findViewById(R.id.tv_title);
            mTitlematiere = itemView.findViewById(R.id.tv_title_matiere);
            mBeginDate = itemView.findViewById(R.id.tv_begin_date);
            mEndDate = itemView.findViewById(R.id.tv_end_date);
            mCircleCompletionPercent = itemView.findViewById(R.id.tv_completion_percent);
            mStatusOpen = itemView.findViewById(R.id.status_open);
            mCircleColor = itemView.findViewById(R.id.iv_circle_color);
            mMaskShadow = itemView.findViewById(R.id.rl_mask_shadow);
            mContainer = itemView;
        }

        public void setDate(String dateBegin, String dateEnd) {
            // The from and to strings are format patterns that take the formatted date as their
            // single argument.
            this.mBeginDate.setText(String.format(itemView.getContext().getString(R.string.from_date), dateBegin));
            this.mEndDate.setText(String.format(itemView.getContext().getString(R.string.to_date), dateEnd));
            mStatusOpen.setVisibility(View.GONE);
        }

        public void setStatus(final String status) {
            this.mBeginDate.setText("");
            this.mEndDate.setText("");
            mStatusOpen.setText(status);
            mStatusOpen.setVisibility(View.VISIBLE);

        }

        /**
         * The icon comes from fixed thresholds: exactly 100 shows a check and hides the
         * percentage, 50 to 99 is green, 25 to 49 orange, and anything lower red. A value above
         * 100, such as 120, takes the green branch and shows "120%".
         */
        public void setProgression(int progression) {
            mCircleCompletionPercent.setVisibility(View.VISIBLE);
            if (100 == progression) {
                mCircleCompletionPercent.setVisibility(View.INVISIBLE);
                mCircleColor.setImageResource(R.drawable.bg_cours_circle_check);
            }
            else if (50 <= progression) {
                mCircleColor.setImageResource(R.drawable.bg_cours_circle_green);
            }
            else if (25 <= progression) {
                mCircleColor.setImageResource(R.drawable.bg_cours_circle_orange);
            }
            else {
                mCircleColor.setImageResource(R.drawable.bg_cours_circle_red);
            }
            mCircleCompletionPercent.setText(progression + "%");
        }
    }

    /**
     * Wraps a base adapter and inserts header rows at the positions given by setSections. Base
     * rows are mapped between the mixed list and the base list in both directions.
     */
    public static class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type of header rows. Base view types are shifted up by one, so a base type of 998
         * would clash with it.
         */
        private static final int SECTION_TYPE = 999;

        private final Context mContext;

        /**
         * Set from the base adapter's item count on each change it reports. While false,
         * getItemCount returns 0, which hides the headers as well.
         */
        private boolean mValid = true;
        private int mOrder;
        private final int mSectionResourceId;
        private final int mTextResourceId;
        private final RecyclerView.Adapter mBaseAdapter;
        /**
         * Keyed by a header's position in the mixed list, so a position lookup also tells whether
         * that row is a header.
         */
        private final SparseArray<Section> mSections = new SparseArray<>();

        public static class Section {

            /**
             * Row index in the base list before which this header appears.
             */
            final int firstPosition;
            /**
             * Position in the mixed list, set by setSections as firstPosition plus the number of
             * headers placed before it.
             */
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

        public SimpleSectionedRecyclerViewAdapter(final Context context, int sectionResourceId, final int textResourceId, final RecyclerView.Adapter baseAdapter) {
            mSectionResourceId = sectionResourceId;
            mTextResourceId = textResourceId;
            mBaseAdapter = baseAdapter;
            mContext = context;
            // Base adapter change events are passed on with their positions unchanged, not mapped
            // to the mixed list.
            mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(final int positionStart, final int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(final int positionStart, final int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(final int positionStart, final int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
            if (SECTION_TYPE == typeView) {
                final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
                return new SectionViewHolder(view, mTextResourceId);
            }
            else {
                // Undoes the +1 shift from getItemViewType before asking the base adapter for its
                // holder.
                return mBaseAdapter.onCreateViewHolder(parent, typeView - 1);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
            // Headers always hide their separator line and show the title of the section stored at
            // that position.
            if (isSectionHeaderPosition(position)) {
                ((SectionViewHolder) sectionViewHolder).title.setText(mSections.get(position).title);
                ((SectionViewHolder) sectionViewHolder).separator.setVisibility(View.GONE);
            }
            else {
                mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return isSectionHeaderPosition(position) ? SECTION_TYPE : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
        }

        public static class SectionViewHolder extends RecyclerView.ViewHolder {

            public final TextView title;
            public String id_2;
            public final View separator;

            public SectionViewHolder(View view, int mTextResourceid) {
                super(view);
                title = view.findViewById(mTextResourceid);
                separator = view.findViewById(R.id.separator_line);
            }

        }

        /**
         * Sorts the given array by firstPosition. The sort is stable, so headers with equal
         * positions keep the order they were passed in. Then every header gets a final position
         * and the wrapper redraws.
         */
        public void setSections(Section[] sections) {
            mSections.clear();

            Arrays.sort(sections, new Comparator<Section>() {
                @Override
                public int compare(final Section o, final Section o1) {
                    return (o.firstPosition == o1.firstPosition)
                           ? 0
                           : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
                }
            });

            // Each earlier header pushes later ones down by one. With firstPositions 0, 2 and 5,
            // the headers land at 0, 3 and 7.
            int offset = 0; // offset positions for the headers we're adding
            for (Section section : sections) {
                section.sectionedPosition = section.firstPosition + offset;
                mSections.append(section.sectionedPosition, section);
                ++offset;
            }

            notifyDataSetChanged();
        }

        /**
         * Subtracts the number of headers at or before the position. With headers at 0, 3 and 7,
         * mixed position 4 passes two headers and maps to base row 2. A header position returns
         * NO_POSITION.
         */
        public int sectionedPositionToPosition(int sectionedPosition) {
            if (isSectionHeaderPosition(sectionedPosition)) {
                return RecyclerView.NO_POSITION;
            }

            int offset = 0;
            for (int i = 0; i < mSections.size(); ++i) {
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

        @Override
        public long getItemId(int position) {
            // Header ids count down from Integer.MAX_VALUE by the header's index, so the second
            // header gets Integer.MAX_VALUE - 1.
            return isSectionHeaderPosition(position)
                    ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                    : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
        }

        @Override
        public int getItemCount() {
            // The total is base rows plus headers. For example, 9 modules and 3 headers give 12
            // rows.
            return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
        }

    }
}
