/*
 * Callbacks a web reader host provides: drawer, page URL, question count.
 */
package com.draledex.lib.ui.courseopener;

public interface ReaderWebContentInterface {
    void openDrawer();

    void setDrawer();

    String getCurrentPageUrl();

    void setNumberQuestions(int numberQuestions);
}
