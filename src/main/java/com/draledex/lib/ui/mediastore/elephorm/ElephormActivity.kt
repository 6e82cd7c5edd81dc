/*
 * Runs a three-level catalog browser of categories, subcategories and courses, with an
 * orientation-specific view manager and animator chosen once in onCreate. Selection state lives in
 * a view model obtained through ViewModelProvider, so it survives configuration changes. Listeners
 * are attached in onStart and detached in onStop. The first start fetches categories, and later
 * starts only resume the view manager. Fetch results come back through the view model callbacks,
 * which apply any saved selection and then bind the views, while the view manager reports clicks
 * and unselections that update the view model's current category and subcategory.
 */
package com.draledex.lib.ui.mediastore.elephorm

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.services.elephorm.ElephormCategory
import com.draledex.lib.ui.mediastore.elephorm.elephormView.ElephormViewProvider
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.ElephormViewManager
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.LandscapeElephormViewManager
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.PortraitElephormViewManager
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator.LandscapeViewManagerAnimator
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator.PortraitViewManagerAnimator
import com.draledex.lib.ui.mediastore.elephorm.elephormViewsManager.animator.ViewManagerAnimator
import com.draledex.lib.ui.mediastore.elephorm.viewModel.ElephormViewModel
import com.draledex.lib.ui.mediastore.elephorm.viewModel.ElephormViewModelFactory
import com.studilib.R

class ElephormActivity : MyAbstractActivity(), ElephormViewManager.Listener, ElephormViewModel.Listener {

    companion object {
        private const val BUNDLE_CATEGORY_POSITION = "BUNDLE_CATEGORY_POSITION"
        private const val BUNDLE_SUB_CATEGORY_POSITION = "BUNDLE_SUB_CATEGORY_POSITION"
    }

    private lateinit var mProgressBar: ProgressBar
    private lateinit var mContainerView: ViewGroup
    private lateinit var mDefaultTitle: String
    private lateinit var mViewManager: ElephormViewManager
    private lateinit var mViewManagerAnimator: ViewManagerAnimator
    private lateinit var mViewModel: ElephormViewModel
    /**
     * Set to false only while a state restored from a bundle waits to be bound; bindDataToView
     * turns it back on after binding without animations.
     */
    private var mUseAnimation = true
    /**
     * Set by onRestoreInstance when the bundle held a category position and the view model had no
     * category, and cleared by restoreInstance once categories have been fetched.
     */
    private var mInstanceHasToBeRestored = false
    /**
     * -1 means no saved position, which is also the value indexOf writes when the current category
     * is missing from the list.
     */
    private var mRestoredCategoryPosition = -1
    private var mRestoredSubCategoryPosition = -1
    /**
     * Separates the first onStart of this instance from later ones, such as returning from a
     * course screen. It is a plain field, so a recreated activity starts at false and fetches
     * again.
     */
    private var mIsActivityStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elephorm)

        mProgressBar = findViewById(R.id.elephorm_progressBar)
        mContainerView = findViewById(R.id.elephorm_main_layout)
        mDefaultTitle = getString(R.string.GA_SCREEN_SERVICES_ELEPHORM)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.title = mDefaultTitle

        // Orientation is read once here, so the manager and animator pair stays fixed for the life
        // of this instance.
        val config = resources.configuration
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewManagerAnimator = LandscapeViewManagerAnimator()
            mViewManager = LandscapeElephormViewManager(
                applicationContext,
                mContainerView,
                ElephormViewProvider(supportFragmentManager)
            )
        } else {
            mViewManagerAnimator = PortraitViewManagerAnimator()
            mViewManager = PortraitElephormViewManager(
                applicationContext,
                mContainerView,
                ElephormViewProvider(supportFragmentManager)
            )
        }
        // The manager takes its view-removal delay from whichever animator was chosen, keeping
        // both tied to the same orientation.
        mViewManager.setRemovingViewDelay(mViewManagerAnimator.REMOVING_VIEW_DELAY)
        mViewModel = getViewModel()

        // Runs after mViewModel is assigned, because onRestoreInstance reads the view model's
        // current category.
        savedInstanceState?.let { onRestoreInstance(it) }
    }

    override fun onStart() {
        super.onStart()
        // These three listeners are cleared again in onStop, so they are attached only between
        // start and stop.
        mViewModel.setListener(this)
        mViewManager.setListener(this)
        mViewManager.setEventsListener(mViewManagerAnimator)

        // On the first start, bindDataToView draws whatever the view model already holds, for
        // example a list kept across rotation. The fetch callback binds again when the fetch
        // finishes.
        if (mIsActivityStarted) {
            mViewManager.onResume()
        } else {
            mViewModel.fetchCategories(this)
            mViewManager.onStart()
            bindDataToView()
            mIsActivityStarted = true
        }
    }

    override fun onStop() {
        mViewModel.setListener(null)
        mViewManager.setListener(null)
        mViewManager.setEventsListener(null)
        mViewManager.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved unless categories are loaded and one is selected. The subcategory key
        // is written only when a subcategory is also selected.
        if (mViewModel.mCategoryList.isNotEmpty() && mViewModel.mCurrentCategory != null) {
            val currentCategory = mViewModel.mCurrentCategory
            outState.putInt(BUNDLE_CATEGORY_POSITION, mViewModel.mCategoryList.indexOf(currentCategory))
            if (mViewModel.mCurrentSubCategory != null) {
                outState.putInt(
                    BUNDLE_SUB_CATEGORY_POSITION,
                    currentCategory!!.mSubCategories.indexOf(mViewModel.mCurrentSubCategory)
                )
            }
        }
    }

    override fun onBackPressed() {
        // The view manager gets the first chance to consume back, and the activity handles it only
        // when the manager returns false.
        if (mViewManager.onBackClicked()) {
            return
        }
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The toolbar up arrow follows the same path as the back button, including the view
            // manager's chance to consume it.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun isConnected() {}
    override fun notConnected() {}
    override fun userDataUpdated() {}

    override fun getPageNameForAnalytics(): String {
        return getString(R.string.GA_SCREEN_SERVICES_ELEPHORM)
    }

    /******************************
     ElephormViewModel.Listener
     */
    override fun onFetchCategoriesSuccess() {
        showProgressBar(false)
        // Restoring before binding makes the first bind include the saved category and
        // subcategory.
        if (mInstanceHasToBeRestored) {
            restoreInstance()
        }
        bindDataToView()
    }

    override fun onFetchCategoriesFailed() {
        showProgressBar(false)
        showErrorMessageDialog()
    }

    override fun onFetchCategoriesInProgress() {
        showProgressBar(true)
    }

    /******************************
     ElephormViewManager.Listener
     */
    override fun onCategoryClicked(position: Int) {
        // The subcategory is cleared first, so a subcategory from the previously chosen category
        // is never kept under the new one.
        mViewModel.mCurrentSubCategory = null
        mViewModel.mCurrentCategory = mViewModel.mCategoryList[position]
        bindSubCategoryView(mViewModel.mCurrentCategory!!)
    }

    override fun onSubCategoryClicked(position: Int) {
        // Requires a current category, so the !! throws if a subcategory click arrives with no
        // category selected.
        val subCategory = mViewModel.mCurrentCategory!!.mSubCategories[position]
        mViewModel.mCurrentSubCategory = subCategory
        bindCoursesView(mViewModel.mCurrentSubCategory!!)
    }

    override fun onCourseClicked(id: String) {
        val intentToCourse = Intent(this, ElephormCourseContentActivity::class.java)
        val bundle = Bundle()
        bundle.putString("id_course", id)
        intentToCourse.putExtras(bundle)
        startActivity(intentToCourse)
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
    }

    override fun onCategoryUnselected() {
        mViewModel.mCurrentCategory = null
    }

    override fun onSubCategoryUnselected() {
        mViewModel.mCurrentSubCategory = null
    }

    override fun onSwipedBack() {
        onBackPressed()
    }

    /**
     * An empty subtitle shows the default screen title instead.
     */
    override fun onViewTitleChanged(title: String, subtitle: String) {
        supportActionBar?.title = title
        supportActionBar?.let { supportActionBar ->
            if (subtitle.isNotEmpty()) {
                supportActionBar.subtitle = subtitle
            } else {
                supportActionBar.subtitle = mDefaultTitle
            }
        }
    }

    /******************************
     Bind view
     */
    private fun bindCategoryView(categoryList: List<ElephormCategory>) {
        val title = getString(R.string.elephorm_topbar_title_catalog)
        // toList hands the manager a new list rather than the view model's own list object.
        mViewManager.bindCategoryView(title, categoryList.toList())
    }

    private fun bindCoursesView(subcategory: ElephormCategory) {
        mViewManager.bindCoursesView(
            subcategoryName = subcategory.mTitle,
            subcategoryId = subcategory.mId)
    }

    private fun bindSubCategoryView(category: ElephormCategory) {
        mViewManager.bindSubCategoryView(
            categoryName = category.mTitle,
            categoryId = category.mId,
            subCategoryList = category.mSubCategories.toList()
        )
    }

    /**
     * Binds levels top-down: categories, then subcategories only if a category is selected, then
     * courses only if a subcategory is also selected. With an empty list, nothing is bound.
     */
    private fun bindDataToView() {
        if (mViewModel.mCategoryList.isNotEmpty()) {
            // A restored state is bound without animations, which are re-enabled afterwards
            if (!mUseAnimation) {
                mViewManager.setEventsListener(null)
            }
            bindCategoryView(mViewModel.mCategoryList)
            if (mViewModel.mCurrentCategory != null) {
                bindSubCategoryView(mViewModel.mCurrentCategory!!)
                if (mViewModel.mCurrentSubCategory != null) {
                    bindCoursesView(mViewModel.mCurrentSubCategory!!)
                }
            }
            if (!mUseAnimation) {
                mUseAnimation = true
                mViewManager.setEventsListener(mViewManagerAnimator)
            }
        }
    }

    /*************************
     Restore Instance
     */
    private fun onRestoreInstance(savedInstanceState: Bundle) {
        // A missing category key means no category was selected when the state was saved, so
        // animations stay enabled.
        if (!savedInstanceState.containsKey(BUNDLE_CATEGORY_POSITION)) return

        mUseAnimation = false

        // If the view model still holds a category, for example after a rotation, its live state
        // wins over the bundle.
        if (mViewModel.mCurrentCategory == null) {
            mRestoredCategoryPosition = savedInstanceState.getInt(BUNDLE_CATEGORY_POSITION)

            if (savedInstanceState.containsKey(BUNDLE_SUB_CATEGORY_POSITION)) {
                mRestoredSubCategoryPosition = savedInstanceState.getInt(BUNDLE_SUB_CATEGORY_POSITION)
            }
            // A saved position of -1, written when indexOf found no match, leaves the flag false,
            // so nothing is restored.
            mInstanceHasToBeRestored = mRestoredCategoryPosition != -1
        }
    }

    private fun restoreInstance() {
        if (mRestoredCategoryPosition != -1) {
            // getOrNull covers a fetched list that is now shorter than before. A saved position of
            // 5 on a three-item list gives null, so no category is selected.
            mViewModel.mCurrentCategory = mViewModel.mCategoryList.getOrNull(mRestoredCategoryPosition)

            if (mRestoredSubCategoryPosition != -1) {
                val subCategory = mViewModel.mCurrentCategory?.mSubCategories?.getOrNull(
                    mRestoredSubCategoryPosition
                )
                // Assigned even when null, so an out-of-range saved subcategory position clears
                // any subcategory.
                mViewModel.mCurrentSubCategory = subCategory
            }
            // Cleared only inside this branch. The saved positions themselves are left unchanged.
            mInstanceHasToBeRestored = false
        }
    }

    /********************************
     Private methods
     */
    private fun getViewModel(): ElephormViewModel {
        val viewModelFactory = ElephormViewModelFactory(this.application)
        // The provider is scoped to this activity, so a recreated instance receives the same view
        // model while the activity's scope lives.
        val viewModelProvider = ViewModelProvider(this, viewModelFactory)
        return viewModelProvider.get(ElephormViewModel::class.java)
    }

    private fun showProgressBar(doShow: Boolean) {
        if (doShow) {
            mProgressBar.visibility = View.VISIBLE
            // Enabled state is toggled together with visibility, so a hidden bar is also disabled.
            mProgressBar.isEnabled = true
        } else {
            mProgressBar.visibility = View.GONE
            mProgressBar.isEnabled = false
        }
    }

    private fun showErrorMessageDialog() {
        // The dialog cannot be cancelled, so the user must either retry or quit. Retry calls
        // fetchCategories again, which reports its progress and result through the same callbacks.
        MaterialAlertDialogBuilder(this).setCancelable(false)
            .setMessage(getString(R.string.elephorm_error_message_catalog))
            .setPositiveButton(getString(R.string.button_retry)) { _, _ ->
                mViewModel.fetchCategories(this)
            }
            .setNegativeButton(getString(R.string.button_quit)) { _, _ ->
                finish()
            }
            .show()
    }
}
