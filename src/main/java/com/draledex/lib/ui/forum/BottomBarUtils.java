/*
 * Wires click listeners onto icons inside a bottom bar LinearLayout and sizes the bar to the icons
 * shown. Each put method finds one icon by id, sets its listener and makes it visible.
 * takeFullWidth reads those visibilities, so it should run after the put calls; icons shown later
 * leave the weight sum stale.
 */
package com.draledex.lib.ui.forum;

import android.view.View;
import android.widget.LinearLayout;

import com.studilib.R;

public class BottomBarUtils {


    private LinearLayout mContainer;

    public BottomBarUtils(LinearLayout container) {
        mContainer = container;
    }

    /**
     * The icon must exist in the container, since findViewById returns null for a missing id and
     * the call then throws.
     */
    public void putSendAction(View.OnClickListener listener) {
        mContainer.findViewById(R.id.iv_send)
                .setOnClickListener(listener);
        mContainer.findViewById(R.id.iv_send).setVisibility(View.VISIBLE);
    }

    public void putNewPhotoAction(View.OnClickListener listener) {
        mContainer.findViewById(R.id.iv_add_photo)
                .setOnClickListener(listener);
        mContainer.findViewById(R.id.iv_add_photo).setVisibility(View.VISIBLE);
    }

    public void putFileAction(View.OnClickListener listener) {
        mContainer.findViewById(R.id.iv_add_file).setOnClickListener(
                listener);
        mContainer.findViewById(R.id.iv_add_file).setVisibility(View.VISIBLE);
    }

    public void putAudioFormateurAction(View.OnClickListener listener) {
        mContainer.findViewById(R.id.iv_add_audio).setOnClickListener(
                listener);
        mContainer.findViewById(R.id.iv_add_audio).setVisibility(View.VISIBLE);
    }

    public void putAutoTextAudioFormateurAction(View.OnClickListener listener) {
        mContainer.findViewById(R.id.iv_add_text).setOnClickListener(
                listener);
        mContainer.findViewById(R.id.iv_add_text).setVisibility(View.VISIBLE);
    }

    // Sets the container's weight sum to the number of visible children.
    public void takeFullWidth() {
        int childCount = mContainer.getChildCount();
        int size = 0;
        for (int i = 0; i < childCount; i++) {
            View child = mContainer.getChildAt(i);
            // Only VISIBLE counts; INVISIBLE and GONE children are both left out.
            if (child.getVisibility() == View.VISIBLE) size++;
        }

        for (int i = 0; i < childCount; i++) {
            View child = mContainer.getChildAt(i);
            int vis = child.getVisibility();
        }
        // For example, with send and photo shown, the sum is 2, so two children of weight 1 each
        // take half the width.
        mContainer.setWeightSum(size);
    }
}
