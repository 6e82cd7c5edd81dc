package com.draledex.module_presentation_base.components.pageViewComponent.component;

import android.os.Bundle;

import androidx.viewpager2.widget.ViewPager2;

import com.draledex.module_presentation_base.components.pageViewComponent.PageEvents;
import com.draledex.module_presentation_base.components.pageViewComponent.PageTypes;
import com.draledex.module_presentation_base.components.pageViewComponent.adapters.ViewPagerAdapter;
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc;

import java.util.List;

/**
 * A ViewPager2 of pages, one per page type, fed by a ViewPagerAdapter. The subclass inflates the
 * root view and gives the pager, the page types and the object the pages report their events to.
 * initialize() builds the pages; release() keeps them, with the current page, for a later start.
 * Declared in Java so that subclasses can override getPages(), getMPager()... as functions and
 * read them as properties.
 */
public abstract class BasePageViewComponent<DataType, PageEventsType extends PageEvents,
        PageType extends PageTypes, ListenerType extends BasePageViewComponent.Listener>
        extends BaseObservableViewMvc<ListenerType> {

    public interface Listener {
        void onTerminateClicked();
    }

    private static final String BUNDLE_ARG_CURRENT_PAGE = "PAGE_VIEW_COMPONENT_CURRENT_PAGE";

    private final ViewPagerAdapter<DataType, PageEventsType> mAdapter;
    private DataType mData;
    /**
     * Page to show once the pages are built again, after a restore; -1 when none.
     */
    private int mRestoredPage = -1;

    public BasePageViewComponent(ViewPagerAdapter<DataType, PageEventsType> adapter) {
        mAdapter = adapter;
    }

    /**
     * The page types, in the order they are shown.
     */
    public abstract List<PageType> getPages();

    protected abstract ViewPager2 getMPager();

    /**
     * Receives the events of every page.
     */
    protected abstract PageEventsType getMListenerAdapter();

    protected ViewPagerAdapter<DataType, PageEventsType> getMAdapter() {
        return mAdapter;
    }

    protected DataType getMData() {
        return mData;
    }

    public void initialize() {
        initView(getPages());
    }

    /**
     * Adds one page per type, unless the pages are still there from an earlier start, then hands
     * the adapter to the pager.
     */
    public void initView(List<PageType> pages) {
        ViewPagerAdapter<DataType, PageEventsType> adapter = getMAdapter();
        adapter.setListener(getMListenerAdapter());
        if (adapter.getItemCount() == 0) {
            for (PageType page : pages) {
                adapter.addPage(page.getId());
            }
        }
        getMPager().setAdapter(adapter);
        if (mRestoredPage >= 0 && mRestoredPage < adapter.getItemCount()) {
            getMPager().setCurrentItem(mRestoredPage, false);
        }
        mRestoredPage = -1;
    }

    public void bindData(DataType data) {
        mData = data;
        getMAdapter().setData(data);
    }

    /**
     * Keeps the current page for the next initialize(); the pages and the data stay, so a
     * controller that only resumes finds them again.
     */
    public void release() {
        mRestoredPage = getMPager().getCurrentItem();
    }

    /**
     * Releases the pages, their presenters and the data for good.
     */
    public void destroy() {
        getMPager().setAdapter(null);
        getMAdapter().destroy();
        mData = null;
    }

    /**
     * @param navigateBack when true, back goes to the previous page if there is one
     * @return true when the back press was used
     */
    public boolean onBackPressed(boolean navigateBack) {
        if (navigateBack && getMPager().getCurrentItem() > 0) {
            goToPreviousPage();
            return true;
        }
        return false;
    }

    public void goToNextPage() {
        int next = getMPager().getCurrentItem() + 1;
        if (next < getMAdapter().getItemCount()) {
            getMPager().setCurrentItem(next, true);
        }
    }

    public void goToPreviousPage() {
        int previous = getMPager().getCurrentItem() - 1;
        if (previous >= 0) {
            getMPager().setCurrentItem(previous, true);
        }
    }

    public void goToPage(int position) {
        if (position >= 0 && position < getMAdapter().getItemCount()) {
            getMPager().setCurrentItem(position, true);
        }
    }

    public void onSaveInstanceState(Bundle bundle) {
        bundle.putInt(BUNDLE_ARG_CURRENT_PAGE, getMPager().getCurrentItem());
    }

    /**
     * The page is shown again when the pages are next built (initialize()).
     */
    public void onRestoreInstanceState(Bundle bundle) {
        if (bundle.containsKey(BUNDLE_ARG_CURRENT_PAGE)) {
            mRestoredPage = bundle.getInt(BUNDLE_ARG_CURRENT_PAGE);
        }
    }
}
