package com.draledex.module_presentation_base.components.pageViewComponent;

/**
 * A page type; its id is also the page's view type in the pager adapter.
 * Declared in Java so that Kotlin callers can use both id and getId().
 */
public interface PageTypes {
    int getId();
}
