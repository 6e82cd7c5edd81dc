/*
 * Drives the paged monthly form screen: it inflates a layout with a ViewPager2, a tab strip and
 * previous, next and send buttons, and pages change only through those buttons because swiping and
 * tab taps are switched off. For each page type it stores whether the next button is enabled, in a
 * SparseArray keyed by the page type id. Subclasses fill that array at start and report changes
 * through onPageChanged, and send is enabled only while every entry is enabled. The array is saved
 * to a Bundle, and a restored copy replaces the subclass defaults on the next initView.
 */
package com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent

import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.core.util.forEach
import androidx.core.util.putAll
import androidx.lifecycle.MutableLiveData
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.draledex.lib.ui.monthlyForm.presentation.entities.UserMonthlyForm
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.MonthlyFormPage.MonthlyFormPageTypes
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.adapter.MonthlyFormViewPagerAdapter
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.ConclusionPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.IntroPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPageEvents
import com.draledex.lib.ui.monthlyForm.presentation.viewMvc.pageviewComponent.pageView.MonthlyFormPagerChangeListener
import com.draledex.module_presentation_base.components.pageViewComponent.component.BasePageViewComponent
import com.draledex.module_presentation_base.livedata.Data
import com.studilib.R

abstract class BaseMonthlyFormPageViewComponent
    constructor (
        inflater : LayoutInflater,
        parent : ViewGroup?,
        adapter : MonthlyFormViewPagerAdapter
    ) : BasePageViewComponent<MutableLiveData<Data<UserMonthlyForm>>, MonthlyFormPageEvents, MonthlyFormPageTypes, BaseMonthlyFormPageViewComponent.Listener>(adapter),
        ConclusionPageEvents, IntroPageEvents {

    /**
     * Define listener for other objects
     * */
    interface Listener : BasePageViewComponent.Listener {
        /**
         * Called on each registered listener when the send button is tapped while it is enabled.
         */
        fun onSendFormClicked()
    }
    /**
     * Override zone
     */
    override fun getMListenerAdapter(): MonthlyFormPageEvents = this

    // The base setup runs first; initNavigationButtons runs last and takes the next-button states
    // either from a restored Bundle or from the subclass defaults.
    override fun initView(pages: List<MonthlyFormPageTypes>) {
        super.initView(pages)
        configureTabLayout()
        configurePagerView()
        initNavigationButtons()
    }

    /**
     * This function is called when a form is sent successfully
     * therefore go to the last page
     */
    fun onFormSentSuccessfully() {
        // Jumps to the last adapter position, e.g. index 8 when the adapter holds 9 items.
        goToPage(mAdapter.itemCount - 1)
    }

    override fun getMAdapter(): MonthlyFormViewPagerAdapter = mAdapter

    override fun getMPager(): ViewPager2 = mPager

    override fun goToPreviousPage() {
        // No going back while fake dragging, from the first question page or from the last page
        val canGoBack =  !mPager.isFakeDragging && !mAdapter.isFirstQuestionItem(mPager.currentItem) && !mAdapter.isLastItem(mPager.currentItem)
        // Only when all three conditions hold is the base class's previous-page move used;
        // otherwise the tap does nothing.
        if(canGoBack) {
            super.goToPreviousPage()
        }
    }

    override fun onSaveInstanceState(bundle: Bundle) {
        super.onSaveInstanceState(bundle)
        // ButtonsState is Parcelable, so the per-page next-button states can be stored under this
        // key.
        bundle.putSparseParcelableArray(BUNDLE_ARG_BUTTONS_STATE, mNextButtonStateList) // save state
    }

    override fun onRestoreInstanceState(bundle: Bundle) {
        super.onRestoreInstanceState(bundle)
        // The restored copy is kept aside rather than applied here; only initNavigationButtons
        // reads it, so it takes effect on the next initView. The !! throws if the key is present
        // with a null value.
        if (bundle.containsKey(BUNDLE_ARG_BUTTONS_STATE)) { // restore state
            mRestoreNextButtonStatus.clear()
            mRestoreNextButtonStatus.putAll(
                bundle.getSparseParcelableArray(
                    BUNDLE_ARG_BUTTONS_STATE
                )!!)
        }
    }

    override fun registerToObservables() {
        super.registerToObservables()
        // Button listeners
        mSendButton.setOnClickListener {
            // The enabled check is repeated inside the handler, so a tap does nothing unless the
            // button is enabled at that moment.
            if (it.isEnabled) {
                for (listener in listeners)
                    listener.onSendFormClicked()
            }
        }
        mNextButton.setOnClickListener {
            if (it.isEnabled) {
                goToNextPage()
            }
        }
        mPreviousButton.setOnClickListener {
            goToPreviousPage()
        }
        // Add some listeners to manage pager scroll
        mPager.registerOnPageChangeCallback(mPagerListenerForVisibility)
        mPager.registerOnPageChangeCallback(mPagerListenerForColors)
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        // Remove listeners
        mSendButton.setOnClickListener {}
        // Empty lambdas replace the handlers, so taps still reach the buttons but do nothing until
        // registerToObservables runs again.
        mNextButton.setOnClickListener {}
        mPreviousButton.setOnClickListener {}
        mPager.unregisterOnPageChangeCallback(mPagerListenerForVisibility)
        mPager.unregisterOnPageChangeCallback(mPagerListenerForColors)
    }
    /**
     * Override zone
     */
    override fun onStartClicked() {
        // The intro page's start action advances one page, the same path the next button takes.
        goToNextPage()
    }


    override fun onDataProtectionClicked() {
        // Shows a cancelable dialog with a fixed French data-protection text, and its close button
        // cancels the dialog.
        val dialogBuilder = MaterialAlertDialogBuilder(context)
            .setTitle("Traitement et protection de vos données")
            .setMessage("""
                
                Les informations recueillies sur ce formulaire sont enregistrées de manière sécurisée par Exemplo et Groupe Horizon Formation (GHF), coresponsables de traitement pour renouvellement des titres RNCP et pour la gestion des apprenants.

                La base légale des traitements réalisés est :
                - Réponse à des obligations légales de suivi des apprenants
                - Consentement à des fins statistiques et analytiques sur la satisfaction des aprenants.

                Les données collectées ne seront communiquées à aucun destinataire autre que Exemplo.
                Les données nécessaires à l'enquête de satisfaction en elle-même sont conservées pendant 10 ans, en accord avec le BO n°24 du 16 juin 2005.
                Vous pouvez formuler une demande de droit d'accès aux données vous concernant, de rectification, d'effacement, de limitation de traitement, de retrait de consentement au traitement de vos données, d'opposition au traitement et de portabilité de vos données.
                Pour exercer ces droits ou pour toute question sur le traitement de vos données dans ce dispositif, vous pouvez contacter dpo@exemplo.example.

                Vous pouvez consulter le site cnil.fr pour plus d’informations sur vos droits.""".trimIndent()
            ).apply {
                setCancelable(true)
                setPositiveButton(R.string.close) { dialog, _ ->
                    dialog.cancel()
                }
            }
        dialogBuilder.show()
    }

    override fun onCloseClicked() {
        // The close action is forwarded as onTerminateClicked to every registered listener.
        for (listener in listeners) {
            listener.onTerminateClicked()
        }
    }

    override fun onFAQClicked() {
        TODO("Not yet implemented")
    }

    /**
     * Protected class zone
     */
    // Fills the initial next button state of each page
    protected abstract fun onInitNextButtonsStateList(pages : List<MonthlyFormPageTypes>, stateList : SparseArray<ButtonsState>)

    // Subclasses call this when a page's completion changes. The flag is looked up by
    // pageType.getId(), so an id the subclass never put into the array gives a null entry and a
    // NullPointerException. The next button takes the given value directly, and send is recomputed
    // over all pages: for example, setting id 2 to true while every other entry is true enables
    // send.
    protected fun onPageChanged(pageType : MonthlyFormPageTypes, isButtonEnabled : Boolean) {
        mNextButtonStateList[pageType.getId()].isEnabled = isButtonEnabled
        mNextButton.isEnabled = isButtonEnabled
        mSendButton.isEnabled = isSendButtonEnabled()
    }

    protected abstract fun onConfigureTabLayout(tabLayout: TabLayout)

    /**
     * Private class zone
     */
    private fun isSendButtonEnabled() : Boolean  {
        // Returns false at the first disabled entry, because the inline forEach lets the return
        // leave the whole function. An empty array yields true, and states {0: true, 2: false}
        // give false.
        mNextButtonStateList.forEach { _, value ->
            if (!value.isEnabled) {
                return false
            }
        }
        return true
    }

    private fun configurePagerView() {
        // Swiping is turned off, so pages change only through the buttons or through calls such as
        // goToPage.
        mPager.isUserInputEnabled = false
    }

    private fun initNavigationButtons() {
        // An empty restore copy means no saved state was read, so the subclass defaults are used
        // and next starts disabled. Otherwise the saved states are applied and next follows the
        // entry for the current page, looked up by the adapter's view type at that position.
        if (mRestoreNextButtonStatus.size() == 0) {
            initNextButtonsStateList()
            mNextButton.isEnabled = false
        } else {
            restoreNextButtonsStateList()
            // Restore enabled button state for current page
            mNextButton.isEnabled = mNextButtonStateList[mAdapter.getItemViewType(mPager.currentItem)].isEnabled
        }
        mSendButton.isEnabled = isSendButtonEnabled()  // Enabled only when every page is completed
    }

    private fun restoreNextButtonsStateList() {
        mNextButtonStateList.clear()
        mNextButtonStateList.putAll(mRestoreNextButtonStatus)
        // Clearing the copy makes a later initView without a fresh restore fall back to the
        // subclass defaults.
        mRestoreNextButtonStatus.clear()
    }

    private fun initNextButtonsStateList() {
        mNextButtonStateList.clear()
        // The subclass receives an empty array and has to add one ButtonsState for every page id
        // that is looked up later.
        this.onInitNextButtonsStateList(getPages(), mNextButtonStateList)
    }

    private fun configureTabLayout() {
        // The mediator links tabs to pager positions with auto-refresh on, and the empty configure
        // lambda leaves the tabs without text.
        TabLayoutMediator(mTabLayout, mPager, true
        ) { _, _ ->
        }.attach()
        // Tab views are made non-clickable so that tapping a tab cannot skip pages.
        for (i in 0 until mTabLayout.tabCount) {
            mTabLayout.getTabAt(i)?.view?.isClickable = false
        }
        mTabLayout.visibility = View.VISIBLE
        // The subclass hook runs after the tabs exist, so it can style them.
        this.onConfigureTabLayout(mTabLayout)
    }
    // --- MEMBERS ---

    private val mAdapter: MonthlyFormViewPagerAdapter = adapter

    // Next button enabled state for each page type
    private val mNextButtonStateList = SparseArray<ButtonsState>()

    // Serialization members
    companion object {
        // Bundle key under which the next-button state array is saved and read back.
        private const val BUNDLE_ARG_BUTTONS_STATE = "MF_BOTTOM_NAVIGATION_BUTTONS_STATE"
    }
    // Store member for serialization
    private val mRestoreNextButtonStatus = SparseArray<ButtonsState>()

    // Inflate root view
    init {
        // Kotlin runs property initializers and init blocks in textual order, so rootView has to
        // be set here, before the findViewById members below.
        rootView = inflater.inflate(R.layout.monthlyform_pageview_component, parent, false)
    }

    // Buttons members
    private val mPreviousButton : Button = findViewById(R.id.monthlyform_pageview_component_previous_button)
    private val mNextButton : Button = findViewById(R.id.monthlyform_pageview_component_next_button)
    private val mSendButton : Button = findViewById(R.id.monthlyform_pageview_component_send_button)
    private val mTabLayout: TabLayout = findViewById(R.id.monthlyform_pageview_component_tabLayout)
    private val mPager : ViewPager2 = findViewById(R.id.monthlyform_pageview_component_viewpager2)
    private val mNavigatorLayout : ViewGroup = findViewById((R.id.monthlyform_pageview_component_navigator))

    // Pager listener that blocks the buttons while dragging and refreshes their state when idle
    private val mPagerListenerForColors = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // Save current index
            mCurrentPosition = position
        }
        // Starts at 0 and is updated in onPageSelected, so before any page is selected the idle
        // handler uses position 0.
        private var mCurrentPosition = 0
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }
        // At idle, taps are allowed again, and next takes the stored state of the page last
        // selected, keyed by the adapter's view type at that position. While dragging, all three
        // buttons ignore taps. The settling state is not handled, so the buttons keep their
        // dragging state until the pager is idle.
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            when(state) {
                // Idle State
                ViewPager2.SCROLL_STATE_IDLE -> {
                    mNextButton.isClickable = true
                    mPreviousButton.isClickable = true
                    mSendButton.isClickable = true
                    mNextButton.isEnabled = mNextButtonStateList[mAdapter.getItemViewType(mCurrentPosition)].isEnabled
                    mSendButton.isEnabled = isSendButtonEnabled()
                }
                // Dragging but the user still tap/move it's finger on the view
                ViewPager2.SCROLL_STATE_DRAGGING -> {
                    mNextButton.isClickable = false
                    mPreviousButton.isClickable = false
                    mSendButton.isClickable = false
                }
            }
        }
    }
    // Declared after the adapter and the buttons it receives, because property initializers run in
    // order and any member declared later would still be null here.
    private val mPagerListenerForVisibility = MonthlyFormPagerChangeListener(mAdapter, mPreviousButton, mNextButton, mSendButton, mTabLayout)

}
