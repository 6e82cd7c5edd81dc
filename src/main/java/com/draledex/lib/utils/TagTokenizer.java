/*
 * Splits the text of a MultiAutoCompleteTextView into whitespace-separated tags. When a suggestion
 * is picked, it returns that tag followed by a space and colored with the app's primary color.
 * findTokenStart and findTokenEnd mark out the word around the cursor. terminateToken uses the
 * stored Context to look up the color.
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

public class TagTokenizer implements MultiAutoCompleteTextView.Tokenizer {

    /**
     * Used only to resolve the highlight color in terminateToken.
     */
    private Context mContext;

    public TagTokenizer(Context pContext){
        mContext = pContext;
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        // Walks back to just after the previous whitespace. For example, "foo ba" with cursor 6
        // gives 4.
        int i = cursor;

        while (i > 0 && !Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        // Skips leading whitespace but never moves past the cursor, so a cursor right after a
        // space returns the cursor itself.
        while (i < cursor && Character.isWhitespace(text.charAt(i))) {
            i++;
        }

        return i;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        // Returns the index of the first whitespace at or after the cursor, or the length if the
        // tag runs to the end.
        while (i < len) {
            if (Character.isWhitespace(text.charAt(i))) {
                return i;
            } else {
                i++;
            }
        }
        return len;
    }

    @Override
    public CharSequence terminateToken(CharSequence text) {
        //Skip all white space after word
        int i = text.length();

        while (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
            i--;
        }
        if (i > 0 && Character.isWhitespace(text.charAt(i - 1))) {
            return text;
        }
        else {
            // Existing spans are copied on top of the new color span, so both apply. The color
            // covers only the tag, not the appended space.
            if (text instanceof Spanned){
                SpannableString sp = new SpannableString(text + " ");
                sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.primaryColor)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                return sp;
            }
            else {
                SpannableString sp = new SpannableString(text + " ");
                sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.primaryColor)), 0, text.length(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return sp;
            }
        }
    }
}
