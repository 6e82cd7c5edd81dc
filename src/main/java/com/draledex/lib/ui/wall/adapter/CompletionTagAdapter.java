/*
 * Backs a tag autocomplete dropdown. The constructor keeps a full copy of the tags in mTempItem,
 * and ItemFilter matches typed text against that copy. publishResults then rewrites the displayed
 * entries through clear() and add(), and getView, getCount and getItem read those entries from
 * mItems, the list also handed to the ArrayAdapter superclass.
 */
package com.draledex.lib.ui.wall.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.studilib.R;

import java.util.ArrayList;
import java.util.List;

public class CompletionTagAdapter extends ArrayAdapter<String> implements Filterable {
    private final LayoutInflater mLayoutInflater;
    private final ArrayList<String> mItems, mTempItem, mSuggestions;
    private final ItemFilter mFilter;


    public CompletionTagAdapter(final Context context, final int resource, final ArrayList<String> items) {
        super(context, resource, items);
        mItems = items;
        mFilter = new ItemFilter();
        mLayoutInflater = LayoutInflater.from(getContext());
        // A separate copy is needed so the full tag set survives when clear() empties the
        // displayed list during filtering.
        mTempItem = new ArrayList<>(items);
        mSuggestions = new ArrayList<>();
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = mLayoutInflater.inflate(R.layout.cellule_adapter_tag, null);
            holder = new ViewHolder();
            holder.name = v.findViewById(R.id.tv_tag_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // position indexes mItems, which holds the current suggestions after a filter run, not the
        // original tag list.
        final String item = mItems.get(position);

        holder.name.setText(item);
        return v;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }


    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public String getItem(final int position) {
        return mItems.get(position);
    }

    class ItemFilter extends Filter {
        public  ItemFilter() {}

        @Override
        protected FilterResults performFiltering(final CharSequence constraint) {
            // Only text starting with "#" is matched, case-insensitively by substring, so tags
            // must hold the "#" themselves: "#ja" matches "#Java" but not "Java". A null or other
            // constraint returns empty results with count 0.
            if(constraint != null && constraint.toString().startsWith("#")) {
                // mSuggestions is reused between runs; a copy of it is published as the result values.
                mSuggestions.clear();
                for (final String tag : mTempItem) {
                    if (tag.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        mSuggestions.add(tag);
                    }
                }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = new ArrayList<>(mSuggestions);
                    filterResults.count = mSuggestions.size();
                    return filterResults;
            }
            return new FilterResults();
        }

        @Override
        protected void publishResults(final CharSequence charSequence, final FilterResults filterResults) {
            final List<String> suggestions = (ArrayList<String>) filterResults.values;
            // With zero matches the displayed list is left as it was rather than emptied, so the
            // previous suggestions stay shown.
            if (filterResults != null && filterResults.count > 0) {
                clear();
                for (final String suggestion : suggestions) {
                    add((String) suggestion);
                    notifyDataSetChanged();
                }
            }
        }
    }
    private static class ViewHolder {
        TextView name;
        int id;
    }
}
