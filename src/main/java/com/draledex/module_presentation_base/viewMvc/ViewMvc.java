package com.draledex.module_presentation_base.viewMvc;

import android.view.View;

/**
 * A view holder of the MVC pattern: it owns one root view.
 * Declared in Java so that Kotlin callers can use both rootView and getRootView().
 */
public interface ViewMvc {
    View getRootView();
}
