package com.draledex.lib.ui.messagerie;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports scroll extent, range and offset in fixed units of SMOOTH_VALUE per item instead of
 * pixels. This makes the scrollbar thumb independent of row heights.
 */
public class CustomLayoutManager extends LinearLayoutManager {
    private static final int SMOOTH_VALUE = 100;

    CustomLayoutManager(Context context) {
        super(context);
        setSmoothScrollbarEnabled(false);
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getChildCount() > 0 ? 3 * SMOOTH_VALUE : 0;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        // For example, 11 items give a range of 1000, and an empty list gives 0.
        return Math.max((getItemCount() - 1) * SMOOTH_VALUE, 0);
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        if (getChildCount() <= 0) {
            return 0;
        }

        // fix value when last item completely visible
        final int visiblePosition = findLastCompletelyVisibleItemPosition();
        // Once the last item is fully visible, the offset equals the range, so the thumb reaches
        // the end.
        if (visiblePosition == (getItemCount() - 1)) {
            return Math.max((getItemCount() - 1) * SMOOTH_VALUE, 0);
        }

        final int position = findFirstVisibleItemPosition();
        // an invisible item, most likely to happen when scroll to a mis position
        // this case is abnormal, so return 0 directly
        if (position == RecyclerView.NO_POSITION) {
            return 0;
        }
        //first visible view in adapter
        final View firstVisibleItem = findViewByPosition(position);
        //visible item is removed or animation
        if (firstVisibleItem == null) {
            return 0;
        }
        //decorated Top is always negative
        final int top = getDecoratedTop(firstVisibleItem);
        final int measuredHeight = getDecoratedMeasuredHeight(firstVisibleItem);
        //measured Height must be > 0
        int offset = measuredHeight > 0 ? Math.abs(top * SMOOTH_VALUE / measuredHeight) : 0;
        // just in case row's height < 100, we should return a differential value instead of 0.
        if (offset == 0 && position > 0) {
            return position * SMOOTH_VALUE - 1;
        }

        return position * SMOOTH_VALUE + offset;
    }
}
