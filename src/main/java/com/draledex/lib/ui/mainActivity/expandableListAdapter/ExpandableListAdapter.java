/*
 * Backs an ExpandableListView navigation menu. Group rows are ExpandedMenuModel headers from a
 * list, and child rows are strings found in a map keyed by those headers. Callers store the last
 * selected group and child indexes through the setters, and the view methods read them to
 * highlight rows. Header rows are also greyed out while the user is not connected, except for
 * "Accueil", and only the "Évènements" header shows an expand arrow.
 */
package com.draledex.lib.ui.mainActivity.expandableListAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draledex.lib.data.profile.UserLMS;
import com.studilib.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<ExpandedMenuModel> mListDataHeader;
    private final HashMap<ExpandedMenuModel, List<String>> mListDataChild;
    public final ExpandableListView mExpandList;
    /**
     * Starts at group 0, so the first header is highlighted before any selection.
     */
    private int mLastGroupSelected = 0;
    /**
     * Starts at -1, a position no child has, so no child row is highlighted at first.
     */
    private int mLastChildSelected = -1;

    public ExpandableListAdapter(final Context mContext, final List<ExpandedMenuModel> mListDataHeader,
                                 final HashMap<ExpandedMenuModel, List<String>> mListChildData, final ExpandableListView mView) {
        this.mContext = mContext;
        this.mListDataHeader = mListDataHeader;
        this.mListDataChild = mListChildData;
        this.mExpandList = mView;
    }

    public int getmLastChildSelected() {
        return mLastChildSelected;
    }

    public void setmLastChildSelected(final int mLastChildSelected) {
        this.mLastChildSelected = mLastChildSelected;
    }

    public int getmLastGroupSelected() {
        return mLastGroupSelected;
    }

    public void setmLastGroupSelected(final int mLastGroupSelected) {
        this.mLastGroupSelected = mLastGroupSelected;
    }

    @Override
    public int getGroupCount() {
        return this.mListDataHeader.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        // A header with no entry in the map counts as having 0 children, so it cannot expand to
        // any rows.
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition)) != null ? this.mListDataChild.get(this.mListDataHeader
                .get(groupPosition)).size() : 0;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return this.mListDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(final int groupPosition, final int childPosition) {
        return this.mListDataChild.get(this.mListDataHeader.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        // Ids are simply positions, so they change when the lists change; hence hasStableIds
        // returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
                             final ViewGroup parent) {
        final ExpandedMenuModel headerTitle = (ExpandedMenuModel) getGroup(groupPosition);
        // A fresh header view is inflated each time so no state is carried over
        LayoutInflater infalInflater = (LayoutInflater) this.mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = infalInflater.inflate(R.layout.listheader, null);

        ImageView iconImage = convertView.findViewById(R.id.iconimage);
        TextView submenu = convertView.findViewById(R.id.submenu);
        submenu.setText(headerTitle.getIconName());

        // The text read back is the header name set just above. Only the "Évènements" header gets
        // the arrow, pointing up when expanded and down when collapsed.
        if ("Évènements".equals(((TextView) convertView.findViewById(R.id.submenu)).getText().toString())) {
            ImageView iconExpand = convertView.findViewById(R.id.iconimage_expand);
            iconExpand.setVisibility(View.VISIBLE);
            if (isExpanded) {
                iconExpand.setImageResource(R.drawable.ic_expand_up);
            } else {
                iconExpand.setImageResource(R.drawable.ic_expand_down);
            }
        } else {
            ImageView iconExpand = convertView.findViewById(R.id.iconimage_expand);
            iconExpand.setVisibility(View.GONE);

        }
        iconImage.setImageResource(headerTitle.getIconImg());

        // The selected header gets the highlight background and the secondary color, or grey when
        // disconnected and not "Accueil". The view is newly inflated, so the unselected branch
        // needs no background reset.
        if (this.mLastGroupSelected == groupPosition) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.backgroundColor));
            if (!UserLMS.getInstance(mContext).isConnected() && !headerTitle.getIconName().equals("Accueil")) {
                iconImage.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                submenu.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            } else {
                iconImage.setColorFilter(ContextCompat.getColor(mContext, R.color.secondaryColor));
                submenu.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
            }
        } else {
            // Unselected rows show at alpha 0.6 in black. When disconnected, every row except
            // "Accueil" shows grey at full alpha instead.
            if (!UserLMS.getInstance(mContext).isConnected() && !headerTitle.getIconName().equals("Accueil")) {
                iconImage.setAlpha(1F);
                iconImage.setColorFilter(ContextCompat.getColor(mContext, R.color.grey));
                submenu.setTextColor(ContextCompat.getColor(mContext, R.color.grey));
            } else {
                iconImage.setAlpha(0.6F);
                iconImage.setColorFilter(ContextCompat.getColor(mContext, R.color.black));
                submenu.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             final boolean isLastChild, View convertView, final ViewGroup parent) {
        final String childText = (String) getChild(groupPosition, childPosition);
        // Child rows reuse convertView, unlike headers, so each call must set every property that
        // differs between rows.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_submenu, null);
        }

        TextView submenu = convertView.findViewById(R.id.submenu);

        submenu.setText(childText);
        // Both branches set the background, so a reused row cannot keep an old highlight. The
        // match uses the child index alone: with the initial -1, no child is highlighted.
        if ((mLastChildSelected == childPosition)) {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.backgroundColor));
        } else {
            convertView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
