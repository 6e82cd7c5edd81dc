/*
 * Hosts the assiduity tracking widget as a fragment that builds its own data chain and hands its
 * lifecycle work to a controller. The ViewModel factory wires a remote source and an in-memory
 * cache into a repository and a use case. The controller is created in onCreate with that
 * ViewModel and gets the inflated view in onCreateView. It is then driven by the start, stop, save
 * and destroy callbacks. When the controller reports bound data, the event is passed to whichever
 * Listener was last set.
 */
package com.draledex.lib.ui.assiduityTracking.presentation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.draledex.R
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.ui.assiduityTracking.data.AssiduityTrackingRepositoryImpl
import com.draledex.lib.ui.assiduityTracking.datasource.cache.AssiduityTrackingCacheDataSourceImpl
import com.draledex.lib.ui.assiduityTracking.datasource.remote.AssiduityTrackingApi
import com.draledex.lib.ui.assiduityTracking.datasource.remote.AssiduityTrackingRemoteDataSourceImpl
import com.draledex.lib.ui.assiduityTracking.domain.AssiduityTrackingUseCase
import com.draledex.lib.ui.assiduityTracking.domain.model.ProjectAssiduity
import com.draledex.lib.ui.assiduityTracking.domain.rules.ProjectRulesImpl
import com.draledex.lib.ui.assiduityTracking.presentation.controller.AssiduityTrackingController
import com.draledex.lib.ui.assiduityTracking.presentation.rules.DefaultDurationGenerator
import com.draledex.lib.ui.assiduityTracking.presentation.viewModel.AssiduityTrackingViewModel
import com.draledex.lib.ui.assiduityTracking.presentation.viewModel.AssiduityTrackingViewModelFactory
import com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.widget.AssiduityWidgetViewMvcImpl
import com.draledex.module_cache.ReactiveCache

class AssiduityTrackingFragment : Fragment() {

    /**
     * The factory runs only when no ViewModel already exists for this fragment, so the data chain
     * and its cache are built once per ViewModel.
     */
    private val mViewModel : AssiduityTrackingViewModel by viewModels {
        AssiduityTrackingViewModelFactory(
            getTrackingProjectUseCase(), ProjectRulesImpl(),
            DefaultDurationGenerator()
        )
    }
    private lateinit var mController : AssiduityTrackingController
    private var mListener : Listener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Not kept across configuration changes, so the controller is rebuilt with the current
        // activity and restores its state from the saved bundle.
        retainInstance = false
        // Reading mViewModel here runs the factory, so the host activity must already be a
        // MyAbstractActivity, or the cast in getTrackingProjectUseCase fails.
        mController = AssiduityTrackingController(mViewModel,requireActivity())
        mController.setListener(controllerListener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val viewMvc = AssiduityWidgetViewMvcImpl(inflater,container)
        mController.bindViewMvc(viewMvc)
        mController.bindViewLifeCycleOwner(viewLifecycleOwner)
        // Restore runs only after the view and the lifecycle owner are bound, and only when the
        // system passed back a saved bundle.
        savedInstanceState?.let {
            mController.onRestoreInstanceState(it)
        }
        return viewMvc.rootView
    }

    /**
     * This is a per-instance flag. Since the instance is not retained, a recreated fragment starts
     * at false and calls onStart on the controller again.
     */
    private var mIsAlreadyStarted = false
    override fun onStart() {
        super.onStart()
        // Only the first onStart goes to controller.onStart; every later one goes to
        // controller.onResume.
        if (mIsAlreadyStarted){
            //The app resume from background
            mController.onResume()
        }else{
            mController.onStart()
            mIsAlreadyStarted = true
        }
    }

    override fun onStop() {
        super.onStop()
        mController.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        mController.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mController.onSaveInstanceState(outState)
    }

    fun setListener(listener: Listener?){
        mListener = listener
    }

    interface Listener{
        fun onAssiduityWidgetReady(view: View,itemsCount : Int)
    }

    companion object{
        const val FRAGMENT_TAG = "AssiduityTrackingFragment"
        @JvmStatic
        fun newInstance() : AssiduityTrackingFragment{
            return AssiduityTrackingFragment()
        }
    }

    /**
     * Each call makes a new cache. The bearer token is read from UserLMS once, here, so a token
     * that changes later is not picked up by this data source.
     */
    private fun getTrackingProjectUseCase() : AssiduityTrackingUseCase{
        val myAbstractActivity = activity as MyAbstractActivity
        val api  = myAbstractActivity.retrofit.create(AssiduityTrackingApi::class.java)
        val assiduityTrackingRemoteDataSource = AssiduityTrackingRemoteDataSourceImpl(
            api = api,
            baseUrl = getString(R.string.PREFIX_LMS_URL),
            endPoint = getString(R.string.LMS_ACTIVITY_TRACKING),
            token = "Bearer ${UserLMS.getInstance(context).mToken}"
        )

        val cache = ReactiveCache<List<ProjectAssiduity>>()
        val assiduityTrackingCacheDataSource = AssiduityTrackingCacheDataSourceImpl(cache)

        val assiduityTrackingRepository = AssiduityTrackingRepositoryImpl(
            assiduityTrackingRemoteDataSource,assiduityTrackingCacheDataSource
        )

        return AssiduityTrackingUseCase(assiduityTrackingRepository)
    }

    /**
     * Being a getter, this builds a new object on each read, and it is read once, in onCreate. It
     * looks up mListener on each event, so setListener may be called before or after onCreate.
     */
    private val controllerListener
        get() = object : AssiduityTrackingController.Listener{
            override fun onViewDataBind(view: View, itemsCount: Int) {
                mListener?.onAssiduityWidgetReady(view,itemsCount)
            }
        }
}
