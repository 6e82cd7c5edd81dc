/*
 * Lets the user tick workgroups for a new post and hands the chosen list back to the screen that
 * started it. onCreate builds one checkbox row per workgroup in a linear layout. Each row's
 * listener keeps mSelectedWorkgroups in step with its box by finding the workgroup in mList by
 * name. An all box, when present, unticks the individual boxes and fills the selection with every
 * workgroup; ticking a single box afterwards unticks it again. The OK button returns the gathered
 * list as the SELECTED_WORKGROUPS extra with RESULT_OK, and a nested RecyclerView adapter
 * expresses the same choice with the all option as its first row.
 */
package com.draledex.lib.ui.wall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.profile.Workgroup;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;

public class NewPostWorkgroupChooserActivity extends MyAbstractActivity
{

    /**
     * True while the all box is ticked; an individual listener reads it to know it must untick
     * that box before adding its own workgroup.
     */
    private boolean isAllChecked = false;

    private RecyclerView mRecycler;
    /**
     * The list handed back to the caller, filled by name lookups against mList or wholesale from
     * mList; the nested adapter writes to it as well.
     */
    private ArrayList<Workgroup> mSelectedWorkgroups;
    /**
     * Individual boxes in row order, without the all box, so uncheckAllWorkgroup can untick each
     * one.
     */
    private ArrayList<CheckBox> mWorkgroupChecks;
    /**
     * Assigned only when a row is built with isButtonAll set to true.
     */
    private CheckBox mAllCheckBox;
    /**
     * Source list for the name lookups and for select-all, taken from the UserLMS singleton.
     */
    private List<Workgroup> mList;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workgroup_chooser);
        // Both lists must exist before any row is built, since setWorkgroupItem appends to
        // mWorkgroupChecks and the row listeners write to mSelectedWorkgroups.
        mSelectedWorkgroups = new ArrayList<>();
        mWorkgroupChecks = new ArrayList<>();

        mList = UserLMS.getInstance(this).mWorkgroups;

        final Button goToReplies = findViewById(R.id.ok_workgroups);
        final LinearLayout listContent = findViewById(R.id.list_workgroups);
        // Every row starts unticked, with the workgroup name as both label and tag, so the
        // selection starts empty.
        for (final Workgroup workgroup : this.mUserLMS.mWorkgroups) {
            setWorkgroupItem(listContent, workgroup.name, false);
        }

        goToReplies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The selection is sent as it stands, so if nothing was ticked the caller receives
                // an empty list rather than no extra.
                final Intent returnIntent = new Intent();
                returnIntent.putExtra("SELECTED_WORKGROUPS", mSelectedWorkgroups);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
    }

    /**
     * Inflates one checkbox row and records its box either as an individual choice or as the all
     * box. It then wires both the box and the whole row to the selection logic.
     */
    private void setWorkgroupItem(final LinearLayout parent, final String name, final boolean isButtonAll) {
        final View view = LayoutInflater.from(this).inflate(R.layout.item_checkbox_workgroup_chooser, null);
        final CheckBox check = view.findViewById(R.id.checkBox_workgroup);
        // Every row reuses the same checkbox id, so saved state would restore one value into all
        // of them; turning saving off keeps restored boxes from disagreeing with the selection
        // list.
        check.setSaveEnabled(false);
        if (!isButtonAll) {
            mWorkgroupChecks.add(check);
        }
        else {
            mAllCheckBox = check;
        }
        final TextView title = view.findViewById(R.id.title_promotion);
        title.setText(name);
        // The tag is the only link from a box back to its workgroup; if two workgroups share a
        // name, both boxes resolve to the first match in mList.
        check.setTag(name);
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (!isButtonAll) {
                    if (isChecked) {
                        // Example: with the all box ticked and 3 workgroups selected, ticking one
                        // box unticks the all box, whose listener empties the selection. Only then
                        // is that workgroup added, so the selection ends with one entry; adding
                        // first would lose it in the clear.
                        if (isAllChecked) {
                            isAllChecked = false;
                            mAllCheckBox.setChecked(false);
                        }
                        final String workgroupName = (String) buttonView.getTag();
                        addWorkgroupByName(workgroupName);
                    }
                    else {
                        final String workgroupName = (String) buttonView.getTag();
                        deleteWorkgroupByName(workgroupName);
                    }
                }
                else {
                    if (isChecked) {
                        // The setChecked(false) calls inside uncheckAllWorkgroup fire each
                        // individual listener's delete branch; this does no harm, because the
                        // selection is cleared and refilled right after.
                        uncheckAllWorkgroup();
                    }
                    else {
                        // Unticking all leaves nothing selected, since the individual boxes were
                        // already unticked when all was ticked.
                        isAllChecked = false;
                        mSelectedWorkgroups.clear();
                    }
                }
            }
        });
        // Tapping anywhere on the row toggles the box, which then runs the same change listener as
        // a direct tap.
        view.findViewById(R.id.content_chooser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (check.isChecked()) {
                    check.setChecked(false);
                }
                else {
                    check.setChecked(true);
                }
            }
        });
        parent.addView(view);
    }


    // "All" unchecks the individual boxes and selects every workgroup
    private void uncheckAllWorkgroup() {
        isAllChecked = true;
        for (final CheckBox check : mWorkgroupChecks) {
            check.setChecked(false);
        }
        mSelectedWorkgroups.clear();
        // Clearing before addAll keeps any workgroup from being listed twice.
        mSelectedWorkgroups.addAll(mList);
    }

    /**
     * Adds only the first workgroup in mList whose name matches; a name with no match adds
     * nothing.
     */
    private void addWorkgroupByName(final String workgroupName) {
        for (final Workgroup workgroup : mList) {
            if (workgroup.name.equals(workgroupName)) {
                mSelectedWorkgroups.add(workgroup);
                break;
            }
        }
    }

    private void deleteWorkgroupByName(final String workgroupName) {
        // Removing inside the for-each works only because break leaves the loop at once; taking
        // another step would make the iterator throw ConcurrentModificationException.
        for (final Workgroup workgroup : mSelectedWorkgroups) {
            if (workgroup.name.equals(workgroupName)) {
                mSelectedWorkgroups.remove(workgroup);
                break;
            }
        }
    }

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

    /**
     * A list form of the same chooser in which position 0 is the all row and position n shows
     * mList item n-1. Each change calls notifyDataSetChanged so that every row is bound again
     * against isAllSelected.
     */
    private class WorkgroupAdapter extends RecyclerView.Adapter<WorkgroupAdapter.WorkgroupHolder>
    {

        /**
         * Shadows the activity's mList; inside the adapter, this field is the one read.
         */
        private final List<Workgroup> mList;
        private boolean isAllSelected;

        WorkgroupAdapter(final List<Workgroup> list) {
            this.mList = list;
            this.isAllSelected = false;
        }

        @Override
        public WorkgroupHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_checkbox_workgroup_chooser, parent, false);
            return new WorkgroupHolder(view);
        }

        @Override
        public void onBindViewHolder(final WorkgroupHolder holder, final int position) {
            if (position == 0) {
                if (this.isAllSelected) {
                    holder.mCheckBox.setChecked(true);
                }
                else {
                    holder.mCheckBox.setChecked(false);
                }
                holder.mTitlePromo.setText(getString(R.string.all));

                holder.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (holder.mCheckBox.isChecked()) {
                            holder.mCheckBox.setChecked(false);
                        }
                        else {
                            holder.mCheckBox.setChecked(true);
                        }
                    }
                });

                holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        setCheckedAll(isChecked);
                        WorkgroupAdapter.this.notifyDataSetChanged();
                    }
                });
            }
            else {
                // Subtracting one skips the all row; for example, position 3 shows mList item 2.
                final Workgroup wg = this.mList.get(position - 1);
                holder.mTitlePromo.setText(wg.name);

                holder.mContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (holder.mCheckBox.isChecked()) {
                            holder.mCheckBox.setChecked(false);
                        }
                        else {
                            holder.mCheckBox.setChecked(true);
                        }
                    }
                });
                holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        setCheckedItem(isChecked, wg, holder);
                        WorkgroupAdapter.this.notifyDataSetChanged();
                    }
                });
                if (this.isAllSelected) {
                    holder.mCheckBox.setChecked(false);
                }
            }
        }

        /**
         * Ticking all replaces the shared selection with the whole adapter list; unticking empties
         * it.
         */
        private void setCheckedAll(final boolean isChecked) {
            if (isChecked) {
                this.isAllSelected = true;
                mSelectedWorkgroups.clear();
                mSelectedWorkgroups.addAll(mList);
            }
            else {
                this.isAllSelected = false;
                mSelectedWorkgroups.clear();
            }
        }

        private void setCheckedItem(final boolean isChecked, final Workgroup wg, final WorkgroupHolder holder) {
            this.isAllSelected = false;
            if (isChecked) {
                mSelectedWorkgroups.remove(wg);
            }
            else {
                mSelectedWorkgroups.add(wg);
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the all option, so an empty list still shows that row.
            return this.mList.size() + 1;
        }

        /**
         * Looks up the three row views by id once, so binding does not search the row again.
         */
        class WorkgroupHolder extends RecyclerView.ViewHolder
        {

            private final CheckBox mCheckBox;
            private final View     mContent;
            private final TextView mTitlePromo;

            public WorkgroupHolder(final View itemView) {
                super(itemView);
                this.mContent = itemView.findViewById(R.id.content_chooser);
                this.mTitlePromo = itemView.findViewById(R.id.title_promotion);
                this.mCheckBox = itemView.findViewById(R.id.checkBox_workgroup);
            }
        }
    }
}
