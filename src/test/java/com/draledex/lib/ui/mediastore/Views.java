package com.draledex.lib.ui.mediastore;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Looks up what the user sees on a screen of the media store, by text. */
public final class Views {

    private Views() {
    }

    /** The visible TextViews under root (VISIBLE up to root), whose text is exactly the given one. */
    public static List<TextView> withText(View root, String text) {
        List<TextView> found = new ArrayList<>();
        collect(root, text, found);
        return found;
    }

    /** The one shown TextView with that text; fails when there is none. */
    public static TextView text(View root, String text) {
        List<TextView> found = withText(root, text);
        if (found.isEmpty()) throw new AssertionError("no \"" + text + "\" among: " + all(root));
        return found.get(0);
    }

    /** The texts shown under root, joined with "|". */
    public static String all(View root) {
        StringBuilder b = new StringBuilder();
        append(root, b);
        return b.toString();
    }

    /** The item of the list that shows this text in its view of that id. */
    public static View item(View list, int id, String text) {
        for (TextView t : withText(list, text)) {
            if (t.getId() == id) return itemOf(t);
        }
        throw new AssertionError("no \"" + text + "\" among: " + all(list));
    }

    /** The item of a list (a direct child of the RecyclerView) that holds the view. */
    public static View itemOf(View view) {
        View v = view;
        while (!(v.getParent() instanceof androidx.recyclerview.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    private static void collect(View v, String text, List<TextView> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) found.add((TextView) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, found);
        }
    }

    private static void append(View v, StringBuilder b) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) append(((ViewGroup) v).getChildAt(i), b);
        }
    }
}
