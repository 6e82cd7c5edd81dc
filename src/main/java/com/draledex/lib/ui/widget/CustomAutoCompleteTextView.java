/*
 * An AutoCompleteTextView that offers suggestions however little text is typed: enoughToFilter
 * always reports true, and each focus change first runs filtering on empty text so the list is
 * refreshed before the normal focus handling. The threshold is kept in this class's own field,
 * clamped at zero, and is only read back through getThreshold.
 */
package com.draledex.lib.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

    private int myThreshold;

    public CustomAutoCompleteTextView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
    public CustomAutoCompleteTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }
    public CustomAutoCompleteTextView(final Context context) {
        super(context);
    }

    @Override
    public void setThreshold(int threshold) {
        if (threshold < 0) {
            threshold = 0;
        }
        myThreshold = threshold;
    }

    @Override
    protected void onFocusChanged(final boolean focused, final int direction, final Rect previouslyFocusedRect) {
        // Runs before the superclass focus handling, whether focus is gained or lost.
        super.performFiltering("", KeyEvent.KEYCODE_DEL);
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    @Override
    protected void performFiltering(final CharSequence text, final int keyCode) {
        // Keeping the usual behaviour
        super.performFiltering(text, keyCode);
    }

    @Override
    public int getThreshold() {
        return myThreshold;
    }

    @Override
    public boolean enoughToFilter(){
        return true;
    }
}
