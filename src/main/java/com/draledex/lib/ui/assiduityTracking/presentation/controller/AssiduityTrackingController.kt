/*
 * Drives the assiduity widget by registering for network changes, observing the view model's live
 * data and requesting cached data on start, plus remote data when the device is online. Each
 * successful result is bound to the view, any saved view state is reapplied once, and the listener
 * receives the root view and the item count. Stopping removes both the observer and the network
 * receiver. The view and the lifecycle owner must be bound before onStart, because initViewModel
 * and the observer dereference them with !!.
 */
package com.draledex.lib.ui.assiduityTracking.presentation.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItem
import com.draledex.lib.ui.assiduityTracking.presentation.model.ProjectAssiduityItemDetails
import com.draledex.lib.ui.assiduityTracking.presentation.viewModel.AssiduityTrackingViewModel
import com.draledex.lib.ui.assiduityTracking.presentation.viewMvc.widget.AssiduityWidgetViewMvc
import com.draledex.module_presentation_base.controllers.ControllerMvc
import com.draledex.module_presentation_base.extensions.isConnectedToNetwork
import com.draledex.module_presentation_base.extensions.registerNetworkChangeReceiver
import com.draledex.module_presentation_base.livedata.Data
import com.draledex.module_presentation_base.livedata.DefaultDataStatus

class AssiduityTrackingController(private val mViewModel: AssiduityTrackingViewModel, private val context: Context): ControllerMvc<AssiduityWidgetViewMvc> {
	private var mViewMvc: AssiduityWidgetViewMvc? = null
	private var mNetworkChangeReceiver: BroadcastReceiver? = null
	/**
	 * Notified after each successful bind; cleared in onDestroy.
	 */
	private var mListener: Listener? = null

	private var mLifeCycleOwner: LifecycleOwner? = null
	/**
	 * Saved state held until the next successful bind, so it is applied after the items are bound;
	 * cleared after one use.
	 */
	private var mBundle: Bundle? = null

	override fun onStart() {
		registerToNetworkChange()

		initViewModel()
		initData()
	}

	override fun onStop() {
		unregisterFromNetworkChange()

		releaseViewModel()
	}

	override fun onResume() {
		// Repeats the registration from onStart; the null check in registerToNetworkChange
		// prevents a second receiver.
		registerToNetworkChange()

		initViewModel()
	}

	override fun onDestroy() {
		mViewMvc?.release()
		mListener = null
	}

	override fun bindViewMvc(viewMvc: AssiduityWidgetViewMvc) {
		mViewMvc = viewMvc
	}

	override fun bindViewLifeCycleOwner(viewLifecycleOwner: LifecycleOwner) {
		mLifeCycleOwner = viewLifecycleOwner
	}

	override fun onSaveInstanceState(bundle: Bundle) {
		mViewMvc?.onSaveInstanceState(bundle)
		// Kept so the same state can be reapplied after the next SUCCESS result.
		mBundle = bundle
	}

	override fun onRestoreInstanceState(bundle: Bundle) {
		mViewMvc?.onRestoreInstanceState(bundle)
		mBundle = bundle
	}

	override fun onBackPressed() = true

	fun setListener(listener: Listener?) {
		mListener = listener
	}

	//########################### Private methods ##################################################
	private fun initData() {
		val isConnected = context.isConnectedToNetwork()
		// When online, both the cache and the remote source are requested, and each result reaches
		// the observer; when offline, only the cache is requested.
		if (isConnected) {
			fetchDataFromCache()
			fetchDataFromRemote()
		}
		else {
			fetchDataFromCache()
		}
	}

	private fun fetchDataFromCache() {
		doFetchData(false)
	}

	private fun fetchDataFromRemote() {
		doFetchData(true)
	}

	private fun doFetchData(refresh: Boolean) {
		mViewModel.fetch(refresh)
	}

	//################################# View model private methods #################################
	private fun initViewModel() {
		// Throws if bindViewLifeCycleOwner was not called before onStart or onResume.
		mViewModel.liveData.observe(mLifeCycleOwner!!, mLiveDataObserver)
	}

	private fun releaseViewModel() {
		// Removal matches because the observer is a single property instance, the same one
		// registered in initViewModel.
		mViewModel.liveData.removeObserver(mLiveDataObserver)
	}

	private val mLiveDataObserver: Observer<Data<Map<ProjectAssiduityItem, ProjectAssiduityItemDetails>>>
			= Observer {
		when (it.responseType) {
			DefaultDataStatus.LOADING -> {
				// Do nothing
			}
			DefaultDataStatus.ERROR -> {
				// Errors are only logged, and the view keeps whatever it last showed.
				Log.e(TAG, "ERROR - FetchData() failed! Cause: ${it.error?.message}")
			}
			DefaultDataStatus.SUCCESS -> {
				mViewMvc!!.bindItems(it.data!!)
				// Inside this block, it is the saved Bundle; clearing it afterwards stops later
				// refreshes from reapplying old state.
				mBundle?.let {
					mViewMvc!!.onRestoreInstanceState(it)
					mBundle = null
				}
				mListener?.onViewDataBind(mViewMvc!!.rootView, it.data!!.size)
			}
		}
	}

	//####################################### Connectivity #########################################
	private fun registerToNetworkChange() {
		// This guard stops onStart followed by onResume from registering a second receiver.
		if (mNetworkChangeReceiver == null) {
			// Regaining a connection triggers a remote fetch only.
			mNetworkChangeReceiver = context.registerNetworkChangeReceiver(
					onNetworkConnected = {
						fetchDataFromRemote()
					},
					checkOnRegister = false)
		}
	}

	private fun unregisterFromNetworkChange() {
		// Any exception from unregistering is logged, and finally clears the field either way so
		// the next start registers a new receiver.
		try {
			if (mNetworkChangeReceiver != null) {
				context.unregisterReceiver(mNetworkChangeReceiver)
			}
		}
		catch (e: Exception) {
			Log.e(TAG, e.message ?: "")
		}
		finally {
			mNetworkChangeReceiver = null
		}
	}

	//###################################### Listener ##############################################
	interface Listener {
		fun onViewDataBind(view: View, itemsCount: Int)
	}

	companion object {
		private const val TAG = "AssiduityTrackingContro"
	}
}
