package com.draledex.lib.ui.assiduityTracking.presentation.adapter;

import android.os.Bundle;

import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem;
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails;

import java.util.Map;

/**
 * The list of the assiduity widget: every project, or only the first ones while collapsed.
 */
public interface AssiduityExpandableAdapter {

    int getItemCount();

    boolean isListExpanded();

    void bindData(Map<ProjectAssiduityItem, ProjectAssiduityItemDetails> data);

    void resetData();

    void expandList();

    /**
     * Keeps only the first count projects.
     */
    void collapseList(int count);

    void release();

    void onSaveInstanceState(Bundle savedInstanceState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
