/*
 * Shows the detail of one evaluation as a vertical list: the first row is a header with fixed
 * title, mark and date texts, and the other rows are document rows with three icons and an action
 * button. Once the view exists, the fragment wires a RecyclerView to its inner adapter, then
 * starts an evaluation-detail task with itself as observer. The adapter chooses each row's type
 * from its position, inflates the header or the shared row layout for that type, and fills only
 * document rows when binding. Tapping a row's action button opens a two-option dialog that calls
 * AndroidFile before it dismisses.
 */
package com.draledex.lib.ui.evaluation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskEval;
import com.draledex.module_presentation_base.helpers.AndroidFile;
import com.studilib.R;

import java.util.Observable;
import java.util.Observer;

public class EvaluationDetailedFragment extends MyAbstractFragment implements Observer {

    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder; the four item
     * types share one row layout, and getItemViewType returns only TYPE_HEADER or
     * TYPE_ITEM_ENONCE.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM_ENONCE = 1;
    private static final int TYPE_ITEM_CORRIGE = 2;
    private static final int TYPE_ITEM_QUIZZ = 3;
    private static final int TYPE_ITEM_SUPPLEMENT = 4;
    public static final String ARG_FILE_PATH = "arg_file_path";

    /**
     * Stores the type under the argument key "live_type"; EvaluationDetailedActivity passes its
     * intent extra here and EvaluationFragment passes 0.
     */
    public static EvaluationDetailedFragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("live_type", type);
        EvaluationDetailedFragment fragment = new EvaluationDetailedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.evaluation_detailed_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter's rows come from its fixed count and fixed texts, so the list is complete as
        // soon as it is attached.
        RecyclerView evaluationDetailedList = (RecyclerView) view.findViewById(R.id.evaluation_detailed_frament);
        evaluationDetailedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        EvaluationDetailedAdapter adapter = new EvaluationDetailedAdapter();
        evaluationDetailedList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // addObserver registers this fragment with the task, so the task's notifications reach
        // update.
        new ObservableTaskEval(mContext, ObservableTaskEval.GET_EVALUATION_DETAIL, null, null).addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    protected String getPageNameForAnalytics() {
        return null;
    }

    @Override
    public void getAllViews(View v) {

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

    /**
     * Non-static inner holder because its click handling needs the fragment's getActivity() and
     * mContext; the header holder needs neither and is static.
     */
    private class EvaluationDetailedHolder extends RecyclerView.ViewHolder {

        public final TextView mRef;
        public final TextView mTitle;
        public final ImageView mIc1;
        public final ImageView mIc2;
        public final ImageView mIc3;
        public final ImageView mA1;

        public EvaluationDetailedHolder(View v) {
            super(v);
            mRef = (TextView) v.findViewById(R.id.evaluation_detailed_fragment_ref);
            mTitle = (TextView) v.findViewById(R.id.evaluation_detailed_fragment_title);
            mIc1 = (ImageView) v.findViewById(R.id.evaluation_detailed_fragment_ic1);
            mIc2 = (ImageView) v.findViewById(R.id.evaluation_detailed_fragment_ic2);
            mIc3 = (ImageView) v.findViewById(R.id.evaluation_detailed_fragment_ic3);
            mA1 = (ImageView) v.findViewById(R.id.ic_ac1);
            // The listener is set once, when the holder is created, so it stays through recycling
            // and does not depend on the bound position.
            mA1.setOnClickListener(

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Single-choice dialog over two fixed options; a checked item of -1
                            // leaves no option preselected, and tapping an option calls the inner
                            // listener with its index, 0 or 1.
                            new MaterialAlertDialogBuilder(getActivity()).setSingleChoiceItems(
                                    new CharSequence[]{"Envoyer votre document", "Prendre en photo pour envoyer"}, -1,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int item) {
                                            // Index 1 calls
                                            // AndroidFile.laucnchDialogMediaNotMounted and then
                                            // dismisses whatever that call returns.
                                            if (1 == item) {
                                                AndroidFile.laucnchDialogMediaNotMounted(mContext);
                                                dialog.dismiss();
                                            } else if (!AndroidFile.laucnchDialogMediaNotMounted(mContext)) {
                                            dialog.dismiss();
                                        }

                                        }
                                    }
                            ).show();
                        }


                    }
            );
            }
        }

    /**
     * Header holder that writes its fixed title, mark and three dates once in the constructor, so
     * onBindViewHolder has nothing to fill at position 0.
     */
    private static class EvaluationDetailedHolderHeader extends RecyclerView.ViewHolder {

        public EvaluationDetailedHolderHeader(View v) {
            super(v);
            TextView t = (TextView) v.findViewById(R.id.tv_evaluation_detailed_title);
            t.setText("Titre du devoir");
            t = (TextView) v.findViewById(R.id.tv_evaluation_detailed_fragment_note);
            t.setText("19.5");
            t = (TextView) v.findViewById(R.id.evaluation_detailed_fragment_sended_date);
            t.setText("17/05/2017");
            t = (TextView) v.findViewById(R.id.evaluation_detailed_fragment_date);
            t.setText("18/05/2017");
            t = (TextView) v.findViewById(R.id.evaluation_detailed_fragment_date_correction);
            t.setText("23/05/2017");
        }
    }

    private class EvaluationDetailedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public EvaluationDetailedAdapter(){

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // TYPE_HEADER gets the header layout, the four item types share the quizz row layout,
            // and any other type falls through to return null.
            switch (viewType) {
                case TYPE_HEADER: {
                    return new EvaluationDetailedHolderHeader(LayoutInflater.from(parent.getContext()).inflate(R.layout.cellule_adapter_detailed_fragment_header, parent, false));
                }
                case TYPE_ITEM_ENONCE:
                case TYPE_ITEM_QUIZZ:
                case TYPE_ITEM_CORRIGE:
                case TYPE_ITEM_SUPPLEMENT:
                    return new EvaluationDetailedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cellule_adapter_evaluation_detailed_quizz, parent, false));
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder builds an EvaluationDetailedHolder for
            // TYPE_ITEM_ENONCE; header rows are skipped here.
            if (TYPE_ITEM_ENONCE == holder.getItemViewType()) {
                final EvaluationDetailedHolder holder1  = (EvaluationDetailedHolder) holder;
                holder1.mTitle.setText("Devoir : Préparer la vente");
                holder1.mRef.setText("Réf : BTS_AGORT2KEAL87");
                // Icon listeners are replaced on every bind, so a recycled holder never keeps a
                // listener from its previous position.
                holder1.mIc1.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                holder1.mIc2.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                holder1.mIc3.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }
                );
            }
        }

        @Override
        public int getItemCount() {
            // Fixed count of 12: getItemViewType makes position 0 the header and positions 1 to 11
            // document rows with identical texts.
            return 12;
        }

        @Override
        public int getItemViewType(int position) {
            // Position alone decides the type, so onBindViewHolder fills every row except the
            // first.
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_ITEM_ENONCE;
        }
    }
}
