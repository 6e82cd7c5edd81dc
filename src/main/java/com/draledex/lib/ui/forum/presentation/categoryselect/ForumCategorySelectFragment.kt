/*
 * Lists forum categories grouped by parcours and opens the matching post list when one is picked.
 * onStart loads the locally stored parcours and observes a forum task that fetches categories.
 * update parses the task's JSON result, pairs the parcours and categories through
 * mapResponseToData, and binds the resulting map to the view. Choosing a category or the general
 * forum replaces this fragment inside the container whose id arrived through the newInstance
 * arguments. parcours must be loaded before update runs, because mapResponseToData reads it.
 */
package com.draledex.lib.ui.forum.presentation.categoryselect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum
import com.draledex.lib.data.forum.Category
import com.draledex.lib.data.provider.Parcours
import com.draledex.lib.ui.forum.domain.ForumCategorySelectUseCase
import com.draledex.lib.ui.forum.presentation.model.ParcoursCategoryItem
import com.draledex.lib.ui.forum.presentation.model.ParcoursItem
import com.draledex.lib.ui.forum.presentation.postlist.ForumPostsListFragment

import java.util.Observable
import java.util.Observer

class ForumCategorySelectFragment : MyAbstractFragment(),
        ForumCategorySelectViewMvc.Listener, Observer {
    private lateinit var viewMvc: ForumCategorySelectViewMvc
    private lateinit var parcours:ArrayList<Parcours>
    private lateinit var categories:List<Category>

    /**
     * Id of the layout container that navigation replaces; -1 means none was supplied, and both
     * click handlers then throw.
     */
    private var containerId = -1

    companion object {
        private const val CONTAINER_ID_ARG = "container_id_arg"
        const val FORUM_CATEGORY_FRAGMENT_TAG = "ForumCategoryFragment"

        /**
         * The container id travels in the arguments so it survives fragment re-creation; onCreate
         * reads it back.
         */
        fun newInstance(containerId: Int): ForumCategorySelectFragment {
            val bundle = Bundle()
            bundle.putInt(CONTAINER_ID_ARG, containerId)
            val fragment = ForumCategorySelectFragment()
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            containerId = it.getInt(CONTAINER_ID_ARG)
        }

        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Built with the fragment's own layoutInflater and no parent, so the container passed in
        // goes unused.
        viewMvc = ForumCategorySelectViewMvcImpl(layoutInflater, null)
        return viewMvc.rootView
    }

    override fun getPageNameForAnalytics(): String = "ForumCategorySelect"

    override fun getTitle(): String = "Forum"

    override fun isConnected() { }

    override fun notConnected() { }

    override fun getAllViews(v: View?) { }

    override fun onStart() {
        super.onStart()
        // Loaded here, ahead of the task result reaching update, because mapResponseToData reads
        // this list.
        parcours = Parcours.ParcoursM.getAllParcours(context)
        val task = ObservableTaskForum(mContext,ObservableTaskForum.GET_PARCOURS_CATEGORY,"", null,null)
        task.addObserver(this)

    }

    override fun update(observable: Observable?, data: Any?) {
        val observableTaskForum = observable as ObservableTaskForum
        val result: String = observableTaskForum.getmResult()
        // Error payloads are recognised by their JSON prefix and ignored, which leaves the view
        // without categories.
        if (result.startsWith("{\"ERROR\":")) return
        // data carries the request code, and only the category request is handled.
        if (ObservableTaskForum.GET_PARCOURS_CATEGORY == data as Int) {
            // Parsing takes two steps: the raw string becomes a JsonArray, then each element
            // becomes a Category.
            categories = Gson().fromJson(result,JsonArray::class.java).map {
                Gson().fromJson(it,Category::class.java)
            }
            viewMvc.registerListener(this)
            viewMvc.bindCategories(mapResponseToData(parcours,categories))
        }

    }

    override fun onCategorySelected(category: ParcoursCategoryItem) {
        if (containerId == -1) throw RuntimeException("onCategorySelected - Missing container id")

        // Passes the chosen category code and its parcours id, together with this fragment's tag
        // and a parcours forum type.
        val fragment = ForumPostsListFragment.newInstance(false,"",false,FORUM_CATEGORY_FRAGMENT_TAG,category.code,category.parcoursId,"FORUM_PARCOURS")

        // commitAllowingStateLoss lets the swap go ahead even after state has been saved, at the
        // cost of the transaction possibly being lost on restore.
        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(containerId, fragment)
            ?.commitAllowingStateLoss()
    }

    override fun onGeneralForumClicked() {
        if (containerId == -1) throw RuntimeException("onCategorySelected - Missing container id")

        // The general forum passes empty category, parcours and type values instead of a
        // selection.
        val fragment = ForumPostsListFragment.newInstance(false,"",false,FORUM_CATEGORY_FRAGMENT_TAG,"","","")

        activity?.supportFragmentManager
            ?.beginTransaction()
            ?.replace(containerId, fragment)
            ?.commitAllowingStateLoss()
    }

    private fun getForumCategorySelectUseCase(): ForumCategorySelectUseCase {
        return ForumCategorySelectUseCase()
    }

    /**
     * Every kept parcours gets its own copy of all categories; for example, 3 parcours with one
     * excluded and 4 categories give 2 keys with 4 items each.
     */
    fun mapResponseToData(
            parcours: List<Parcours>,
            categories: List<Category>
    ): Map<ParcoursItem, List<ParcoursCategoryItem>> {
        val data = HashMap<ParcoursItem, List<ParcoursCategoryItem>>()
        for (parcoursItem in parcours) {
            // This parcours is left out of the category list
            if (parcoursItem.mDbId != "2286CHARVET"){
                val items = ArrayList<ParcoursCategoryItem>()
                for (item in categories) {
                    // Each item records the parcours mId, so a later click can name its parcours
                    // in onCategorySelected.
                    items.add(ParcoursCategoryItem(item.id,item.libelle,item.code,item.color,parcoursItem.mId))
                }

                val key = ParcoursItem(
                        id = parcoursItem.mId,
                        code = parcoursItem.mCode,
                        title = parcoursItem.mTitle
                )

                data[key] = items
            }
        }

        // Copies the HashMap into a new map, so the group order the adapter sees is not fixed.
        return data.toMap()
    }

}
