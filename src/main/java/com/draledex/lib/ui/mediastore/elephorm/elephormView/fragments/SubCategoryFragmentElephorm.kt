/*
 * Shows the sub-categories of one Elephorm category as a list of titles and reports taps and right
 * swipes to a listener. newInstance packs the category name, id and sub-category list into the
 * fragment arguments, and onCreate unpacks them into the fields. bindData can later replace that
 * state, and bindDataToViewMvc turns the list into titles on a background thread before handing
 * them to the view on the UI thread. Clicked positions index into the same list that
 * getItemPositionById searches.
 */
package com.draledex.lib.ui.mediastore.elephorm.elephormView.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.draledex.lib.data.services.elephorm.ElephormCategory
import com.draledex.lib.ui.mediastore.elephorm.elephormView.SubCategoryElephormView
import com.draledex.lib.ui.mediastore.elephorm.viewMvc.elephormViewMvc.SubCategoryElephormViewMvc

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class SubCategoryFragmentElephorm : BaseElephormFragment<SubCategoryElephormViewMvc, SubCategoryElephormView.Listener, SubCategoryElephormViewMvc.Listener>(), SubCategoryElephormView {

    private val mSubCategoryList: MutableList<ElephormCategory> = mutableListOf()
    private var mCategoryId: String = ""
    private var mCategoryName: String = ""


    companion object {
        private const val ID_CATEGORY = "id_category"
        private const val NAME_CATEGORY = "name_category"
        private const val LIST_SUB_CATEGORY = "list_sub_category"
        /**
         * The literal keys must stay equal to the constants read in onCreate, or the values are
         * not found there.
         */
        fun newInstance(name: String, id: String, subCategoryList: List<ElephormCategory>): SubCategoryFragmentElephorm {
            val args = Bundle().apply {
                putString("name_category", name)
                putString("id_category", id)
                putParcelableArrayList("list_sub_category", ArrayList(subCategoryList))
            }
            val fragment = SubCategoryFragmentElephorm()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            mCategoryId = it.getString(ID_CATEGORY, "")
            mCategoryName = it.getString(NAME_CATEGORY, "")
            // The arguments must hold the sub-category list, as newInstance ensures; without it
            // this line throws.
            mSubCategoryList.addAll(it.getParcelableArrayList<ElephormCategory>(LIST_SUB_CATEGORY)!!
                .toList())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewMvc = SubCategoryElephormViewMvc(inflater, container)
        return mViewMvc?.rootView
    }

    override var mViewMvcListener: SubCategoryElephormViewMvc.Listener = object : SubCategoryElephormViewMvc.Listener {
        override fun onItemClicked(position: Int) {
            // The position matches the index in mSubCategoryList, since the titles are built in
            // list order.
            mListener?.onSubCategoryClicked(position)
        }

        override fun onUserSwipeRight() {
            mListener?.onUserSwipedBack()
        }

    }

    override fun bindData(title: String, id: String, list: List<ElephormCategory>) {
        mCategoryName = title
        mCategoryId = id
        mSubCategoryList.clear()
        mSubCategoryList.addAll(list)
        bindDataToViewMvc()
    }

    override fun bindDataToViewMvc() {
        // A copy is taken so the background loop does not read the list while bindData or reset
        // changes it on the main thread.
        val items = mSubCategoryList.toList()
        doAsync {
            val list = mutableListOf<String>()
            items.forEach {
                list.add(it.mTitle)
            }
            uiThread {
                // An empty list skips binding, so the view keeps whatever titles it showed before.
                if (list.isNotEmpty()) {
                    mViewMvc?.bindData(list)
                }
            }
        }
    }

    override fun reset() {
        super.reset()
        mSubCategoryList.clear()
        mCategoryId = ""
        mCategoryName = ""
        mListener = null
    }

    override fun getItemPositionById(itemId: String): Int {
        mSubCategoryList.forEachIndexed { index, nDMediaBox ->
            if (nDMediaBox.mId == itemId) {
                return index
            }
        }
        // Returns -1 when no sub-category has the id; with duplicate ids the first match wins.
        return -1
    }
}
