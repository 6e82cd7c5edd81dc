/*
 * Shows a text bubble as a popup centred on an anchor view, above or below it. The builder
 * collects the anchor, style, text, corner radius and gravity. Its show() creates the Tooltip,
 * whose constructor turns the style attributes into a rounded TextView inside a non-focusable
 * PopupWindow, and then places it. A tap on the bubble or outside it dismisses the popup.
 */
package com.draledex.lib.ui.widget.tooltip;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.StyleRes;

/**
 * Text bubble shown next to an anchor view; a touch anywhere closes it. Colours, text size and
 * padding come from the style given to the builder (android:colorBackground, android:textSize,
 * android:textColor, android:padding).
 */
public final class Tooltip {

    // Sorted by attribute id, as obtainStyledAttributes requires.
    private static final int[] STYLE_ATTRS = {
            android.R.attr.colorBackground,
            android.R.attr.textSize,
            android.R.attr.textColor,
            android.R.attr.padding
    };

    private final PopupWindow mPopupWindow;

    private Tooltip(final Builder builder) {
        final Context context = builder.mAnchor.getContext();
        // Indexes 0 to 3 below follow the order of STYLE_ATTRS, and a missing attribute falls back
        // to the given default.
        final TypedArray a = context.obtainStyledAttributes(builder.mStyle, STYLE_ATTRS);
        final int backgroundColor = a.getColor(0, Color.DKGRAY);
        // Both the style value and the 14sp default come back in pixels, which is why the size is
        // set with COMPLEX_UNIT_PX further down.
        final float textSize = a.getDimension(1, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
        final int textColor = a.getColor(2, Color.WHITE);
        final int padding = a.getDimensionPixelSize(3, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
        a.recycle();

        final GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setCornerRadius(builder.mCornerRadius);

        final TextView textView = new TextView(context);
        textView.setText(builder.mText);
        textView.setTextColor(textColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setPadding(padding, padding, padding, padding);
        textView.setBackground(background);

        mPopupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The background is transparent so that only the rounded GradientDrawable of the text view
        // shows.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A touch outside the bubble closes it, and the false focusable flag above leaves key
        // input with the window below.
        mPopupWindow.setOutsideTouchable(true);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismiss();
            }
        });
    }

    private void show(final View anchor, final int gravity) {
        final View content = mPopupWindow.getContentView();
        // The bubble is measured by hand because the popup has no size before it is shown; its
        // width is at most the root view's width and its height is unbounded.
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST);
        content.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // This centres the bubble on the anchor: a 200 px anchor and a 120 px bubble give 40, and
        // a wider bubble gives a negative offset.
        final int xOffset = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
        if (gravity == Gravity.TOP) {
            // A drop-down puts the bubble's top at the anchor's bottom, so moving up by both
            // heights puts its bottom at the anchor's top; for example, 48 + 60 gives -108.
            mPopupWindow.showAsDropDown(anchor, xOffset, -(anchor.getHeight() + content.getMeasuredHeight()));
        } else {
            mPopupWindow.showAsDropDown(anchor, xOffset, 0);
        }
    }

    private void dismiss() {
        mPopupWindow.dismiss();
    }

    public static final class Builder {
        private final View mAnchor;
        private final int mStyle;
        private float mCornerRadius = 0f;
        private int mGravity = Gravity.BOTTOM;
        private CharSequence mText = "";

        public Builder(final View anchor, @StyleRes final int style) {
            mAnchor = anchor;
            mStyle = style;
        }

        public Builder setCornerRadius(final float radius) {
            mCornerRadius = radius;
            return this;
        }

        /**
         * Gravity.TOP shows the bubble above the anchor, anything else below it.
         */
        public Builder setGravity(final int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setText(final CharSequence text) {
            mText = text;
            return this;
        }

        /**
         * The returned Tooltip has no public way to close it, so it stays until touched.
         */
        public Tooltip show() {
            final Tooltip tooltip = new Tooltip(this);
            tooltip.show(mAnchor, mGravity);
            return tooltip;
        }
    }
}
