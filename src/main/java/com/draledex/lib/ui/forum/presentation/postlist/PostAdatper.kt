/*
 * Binds a list of forum questions to RecyclerView rows in one of two layouts, chosen by isDrawer.
 * The full layout adds tags, a body preview, a view count and a handled toggle, while the drawer
 * layout shows only the common fields. The adapter keeps the caller's ArrayList by reference and
 * never notifies RecyclerView itself, so callers that change it through clearQuestionList,
 * setQuestionList or addQuestion must trigger the refresh. User actions leave the adapter only
 * through registered Listener objects, which are called in registration order: row clicks, the
 * handled toggle when isForumFormateur is set, and a load-more request raised while binding near
 * the end of the list.
 */
package com.draledex.lib.ui.forum.presentation.postlist

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.draledex.lib.data.forum.QuestionDetailed
import com.draledex.lib.utils.UtilDate
import com.studilib.R

class PostAdatper(
        val context: Context,
        var mListOfQuestion: ArrayList<QuestionDetailed>,
        val isDrawer: Boolean,
        val isForumFormateur: Boolean): RecyclerView.Adapter<PostAdatper.PostHolder>() {

    private val mLayoutInflater = LayoutInflater.from(context)

    /**
     * Plain ArrayList, so the same listener can be registered twice and then gets every event
     * twice.
     */
    private val listeners = ArrayList<Listener>()

    /**
     * Requires a non-empty list; returns the UpdateDate of the last question, which is the cursor
     * for the next page.
     */
    val currentOldestPost: String
        get() = mListOfQuestion[mListOfQuestion.size - 1].UpdateDate

    interface Listener {
        fun onThreadClicked(id:Int)
        fun loadMorePosts()
        fun onCheckedChange(isChecked: Boolean, id: String, question: QuestionDetailed, isShown: Boolean)
    }

    /**
     * Inner class so init can read the adapter's isDrawer; drawer cells leave the five optional
     * views null, and every use of them goes through a null check or safe call.
     */
    inner class PostHolder(v: View):RecyclerView.ViewHolder(v) {
        val mClicableThread = v
        var mTags: TextView? = null
        val mTitleThread = v.findViewById<TextView>(R.id.tv_cell_adapter_forum_question_title)
        var mContentPost: TextView? = null
        val mDateCreation = v.findViewById<TextView>(R.id.tv_cell_adapter_forum_question_date)
        val mNameAuthor = v.findViewById<TextView>(R.id.tv_cell_adapter_forum_question_author)
        val mCounterVotes = v.findViewById<TextView>(R.id.tv_cell_adapter_forum_question_score)
        var mCounterView: TextView? = null
        val mCounterAnswer = v.findViewById<TextView>(R.id.tv_cell_adapter_forum_question_counter_answer)
        val mCategory = v.findViewById<TextView>(R.id.tv_cell_adapter_forum_category)
        val mFavIcon = v.findViewById<ImageView>(R.id.iv_forum_fav)
        val mValidated = v.findViewById<ImageView>(R.id.iv_forum_validated)
        val mCertified = v.findViewById<ImageView>(R.id.iv_forum_cetified)

        /**
         * Set on each bind, so a recycled holder always carries the id of the question it
         * currently shows.
         */
        var mId: Int = 0
        var mHandled: Switch? = null
        var mContainer: View? = null

        init {
            if (!isDrawer) {
                mTags          = v.findViewById(R.id.tv_activity_forum_tag)
                mCounterView   = v.findViewById(R.id.tv_cell_adapter_forum_question_view_counter)
                mContentPost   = v.findViewById(R.id.tv_cell_adapter_forum_question_content)
                mContainer     = v.findViewById(R.id.container)
                mHandled       = v.findViewById(R.id.toggle_handled)
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return mListOfQuestion[position].Id.toLong()
    }

    override fun getItemCount(): Int {
        return mListOfQuestion.size
    }

    /**
     * The layout depends only on isDrawer, so viewType is ignored and every row in one adapter
     * uses the same layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType : Int): PostHolder {
        return if (!isDrawer) {
            PostHolder(mLayoutInflater.inflate(R.layout.cellule_adapter_forum_post, parent, false))
        } else {
            PostHolder(mLayoutInflater.inflate(R.layout.cellule_adapter_reader_forum_post, parent, false))
        }
    }

    override fun onBindViewHolder(holder: PostHolder, position: Int) {
        if (mListOfQuestion.isEmpty()) {
            return
        }
        val questionDetailed = mListOfQuestion[position]
        holder.mId = questionDetailed.Id

        if (!isDrawer)
        {
            /**** TAG LIST ******/
            holder.mTags?.text = ""
            // Example: Tags "Math;Algebra" builds "Math > Algebra > "; cutting the last two
            // characters and lowercasing gives "math > algebra " (the trailing space stays).
            if (mListOfQuestion[position].Tags != null && mListOfQuestion[position].Tags.isNotEmpty()) {
                val listTag = mListOfQuestion[position].Tags.split(";").toTypedArray()
                //Code pour avoir exactement le même affichage
                var finalTagList = ""
                for (tag in listTag) {
                    finalTagList += "$tag > "
                }
                if (holder.mTags != null) {
                    holder.mTags!!.text = finalTagList
                        .substring(0, finalTagList.length-2)
                        .lowercase()
                }
            }

            /***** DESCRIPTION *****/
            val pattern = "\\r?\\n|\\r"
            // Every line break (\r\n, \n or \r) becomes ". ", so "Hi\r\nthere" shows as "Hi.
            // there" in the preview.
            holder.mContentPost?.text = questionDetailed.Body.replace(pattern.toRegex(), ". ")

            /****** Nombre de vu *******/
            holder.mCounterView?.text = "${questionDetailed.ViewCount}"
        }
        

        /****** Nombre de vote ********/
        holder.mCounterVotes.text = "${questionDetailed.Score}"

        holder.mTitleThread.text = questionDetailed.Title

        // The server's ISO date is first turned into a timestamp string; toLong throws
        // NumberFormatException if that string is not numeric.
        val dateCreation = UtilDate.getTimeStampStringFromIsoServer(questionDetailed.CreationDate, context)
        holder.mDateCreation.text = UtilDate.getFormattedDate(dateCreation.toLong(), context)

        holder.mCounterAnswer.text = "${questionDetailed.AnswersCount}"


        /****** TextView Category********/
        holder.mCategory.text = (questionDetailed.category.libelle)

        val contextRessource = holder.mClicableThread.resources

        /*******Récupartion de la couleur******/
        val arrayColors = contextRessource.getStringArray(R.array.array_forum_category)
        val listOfColors = arrayColors.toList()
        val mListOfColors = ArrayList(listOfColors)

        setCategoryColor(holder, questionDetailed)

        //Set author colors & icon
        holder.mNameAuthor.text = questionDetailed.OwnerUser.pseudo
        
        // Both branches set colour and text, so a recycled row never keeps the other author type's
        // styling; internal authors get the literal " {fa-star} " token appended.
        if (questionDetailed.OwnerUser.isInterne) {//@TODO trouver un moyen de tester les roles
            holder.mNameAuthor.setTextColor(ContextCompat.getColor(context, R.color.secondaryColor))
            holder.mNameAuthor.text = questionDetailed.OwnerUser.pseudo + "  {fa-star} "
        } else {
            holder.mNameAuthor.setTextColor(ContextCompat.getColor(context, R.color.blue))
            holder.mNameAuthor.text = questionDetailed.OwnerUser.pseudo
        }

        //Perform action when thread is clicked
        holder.mClicableThread.setOnClickListener {
            for (listener in listeners) {
                listener.onThreadClicked(holder.mId)
            }
        }

        // Only the full layout has the toggle, so a drawer adapter skips the handled state even
        // when isForumFormateur is set.
        if (isForumFormateur && holder.mHandled != null) {setHandledAction(holder, questionDetailed.mIsHandled, "${questionDetailed.Id}", questionDetailed) }
        // Null and false are treated the same: the icon is hidden unless the flag is true.
        holder.mCertified.visibility = if (questionDetailed.IsCertified != null && questionDetailed.IsCertified!!) View.VISIBLE else View.GONE
        holder.mFavIcon.visibility = if (questionDetailed.IsFavorited != null && questionDetailed.IsFavorited!!) View.VISIBLE else View.GONE

        holder.mValidated.visibility = if (questionDetailed.AcceptedAnswerId != null) View.VISIBLE else View.GONE
        //App pagination
        if (itemCount - position - 4 == 0 && (itemCount) >= 20) {
            retreiveMorePost()
        }
    }

    private fun retreiveMorePost() {
            for (listener in listeners) {
                listener.loadMorePosts()
            }
    }

    /**
     * Forwards a toggle change to every listener; it is called from the switch callback whether or
     * not the switch was visible.
     */
    fun onCheckedChange(isChecked: Boolean, id: String, question: QuestionDetailed, isShown: Boolean) {
        for (listener in listeners) {
            listener.onCheckedChange(isChecked, id, question, isShown)
        }
    }

    private fun setHandledAction(holder: PostHolder, isHandled: Boolean, id: String, question: QuestionDetailed) {
        //Show toggle view if by default toggle view is gone
        if (holder.mHandled != null) {
            holder.mHandled!!.visibility = View.VISIBLE
        }

        // Background colour and mIsHandled change only while the switch is actually shown, but
        // listeners are notified in both cases, with isShown passed along.
        val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (holder.mHandled == null && holder.mHandled == null) return@OnCheckedChangeListener
            if (holder.mHandled!!.isShown) {
                if (isChecked) {
                    if (holder.mContainer != null)
                        holder.mContainer!!.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                    question.mIsHandled =  true
                }
                else {
                    question.mIsHandled =  false
                    if (holder.mContainer != null)
                        holder.mContainer!!.setBackgroundColor(ContextCompat.getColor(context, R.color.unhandled_post_forum_formateur))
                }
            }
            onCheckedChange(isChecked, id, question, holder.mHandled!!.isShown)
        }

        // The old listener is removed before isChecked is set, so restoring the state of a
        // recycled row does not fire the previous question's callback or report a change the user
        // never made; the new listener is attached last.
        if (!isHandled) {
            if (holder.mHandled != null)
                holder.mHandled!!.setOnCheckedChangeListener(null)

            if (holder.mHandled != null)
                holder.mHandled!!.isChecked = false

            if (holder.mContainer != null)
                holder.mContainer!!.setBackgroundColor(ContextCompat.getColor(context, R.color.unhandled_post_forum_formateur))

            if (holder.mHandled != null)
                holder.mHandled!!.setOnCheckedChangeListener(onCheckedChangeListener)
        }
        else {

            if (holder.mHandled != null)
                holder.mHandled!!.setOnCheckedChangeListener(null)

            if (holder.mHandled != null)
                holder.mHandled!!.isChecked = true

            if (holder.mContainer != null)
                holder.mContainer!!.setBackgroundColor(ContextCompat.getColor(context, R.color.white))

            if (holder.mHandled != null)
                holder.mHandled!!.setOnCheckedChangeListener(onCheckedChangeListener)
        }
    }

    /**
     * Prefixes "#" to the category's colour, so "FF0000" becomes "#FF0000"; Color.parseColor
     * throws IllegalArgumentException for a value it cannot parse.
     */
    private fun setCategoryColor(holder: PostHolder, question: QuestionDetailed) {
        var color = "#" + question.category.color

        holder.mCategory.setBackgroundColor(Color.parseColor(color))
    }

    /**
     * Linear scan that returns the first index whose Id equals the parsed id, or null if none
     * matches; a non-numeric id throws NumberFormatException.
     */
    fun getPosition(id: String): Int? {
        for (i in 0 until mListOfQuestion.size) {
            if (mListOfQuestion[i].Id == Integer.valueOf(id)) {
                return i
            }
        }
        return null
    }

    fun clearQuestionList() {
        // Clears the shared list in place, so a list passed to setQuestionList by a caller is
        // emptied as well.
        mListOfQuestion.clear()
    }

    fun setQuestionList(questionList: ArrayList<QuestionDetailed>) {
        // Replaces the reference without copying, so later changes the caller makes to
        // questionList show up here.
        mListOfQuestion = questionList
    }

    fun getQuestionList(): ArrayList<QuestionDetailed> {
        return mListOfQuestion
    }

    fun addQuestion(questionDetailed: QuestionDetailed) {
        mListOfQuestion.add(questionDetailed)
    }

    fun registerListener(listener:Listener) {
        listeners.add(listener)
    }

    fun unregisteListener(listener:Listener) {
        listeners.remove(listener)
    }
}
