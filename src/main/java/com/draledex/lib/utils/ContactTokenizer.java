/*
 * Splits the text of a MultiAutoCompleteTextView into tokens separated by whitespace and, when a
 * suggestion is chosen, returns it followed by a space and colored with the app's primary color.
 * findTokenStart and findTokenEnd bound the word around the cursor, and terminateToken builds the
 * replacement that goes between them.
 */
package com.draledex.lib.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.MultiAutoCompleteTextView;

import androidx.core.content.ContextCompat;

import com.draledex.R;

class ContactTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    private Context mContext;

    public ContactTokenizer(Context c) {
        this.mContext = c;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int i = cursor;

        // Walks back to just after the nearest whitespace, then the second loop skips whitespace
        // up to the cursor: for "ann bob" with cursor 7 the result is 4.
        while (i > 0 && !Character.isWhitespace(text.charAt(i-1))) {
            i--;
        }
        while (i < cursor && Character.isWhitespace(text.charAt(i))) {
            i++;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();
        // Returns the index of the first whitespace at or after the cursor, or the text length if
        // there is none.
        while (i < len) {
            if (Character.isWhitespace(text.charAt(i))) {
                return i;
            }
            else {
                i++;
            }
        }
        return len;
    }


    /**
     *
     * @param text charSequence of the instruction
     * @return new charSequence, colored
     */
    @Override
    public CharSequence terminateToken(CharSequence text) {
        int i = text.length();
        while (i > 0 && Character.isWhitespace(text.charAt(i-1))) {
            i--;
        }

        if (i > 0 && Character.isWhitespace(text.charAt(i-1))) {
            return text;
        } else {

            if (text instanceof Spanned) {
                // The color covers only the original characters and is exclusive at both ends, so
                // the appended space and later typing stay uncolored: "bob" gives "bob " colored
                // over 0 to 3. Existing spans of any type are then copied to the same offsets.
                SpannableString sp = new SpannableString(text + " ");
                sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.primaryColor)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            } else {
                SpannableString sp = new SpannableString(text + " ");
                sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.primaryColor)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sp;
            }
        }
    }
}
