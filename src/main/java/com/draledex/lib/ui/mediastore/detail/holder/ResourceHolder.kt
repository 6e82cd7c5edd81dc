/*
 * Binds one Resource to a list card and wires up its interactions. The card shows the title, a
 * progression badge, difficulty, duration, priority, average rating, quiz score, download state
 * and favorite icon. bindView is the entry point for each bound item. It fills views that were
 * looked up once when the holder was built, creates a DialogResourceSelection for the resource and
 * then calls the private setters. Click handlers keep the Resource passed to bindView and change
 * it directly (progress, favorite flag), save the change through Resource methods and report it by
 * constructing ObservableTask objects. Holders are reused, so many branches set visibility and
 * listeners both ways to keep a card from showing the previous resource's state.
 */
package com.draledex.lib.ui.mediastore.detail.holder

import android.content.Context
import android.media.MediaPlayer
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.draledex.lib.abstracts.MyAbstractActivity
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.provider.Parcours
import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments
import com.draledex.lib.services.downloads.DocumentDownloadService
import com.draledex.lib.ui.courseopener.CourseOpener
import com.draledex.lib.ui.courseopener.DialogResourceSelection
import com.draledex.lib.ui.mediastore.rating.datasource.cache.RatingUiConfigCacheDataSourceImpl
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.RequestRatingFragment
import com.draledex.lib.ui.widget.tooltip.Tooltip
import com.draledex.module_presentation_base.extensions.ConnectivityHelper
import com.draledex.module_presentation_base.helpers.AndroidFile
import com.studilib.R
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.Observer

/**
 *
 * This ViewHolder links a card view item to a Resource object.
 * It sets listeners and a few animations on it, and makes it react to the user's interactions.
 *
 * @constructor Creates a ResourceHolder
 * @param mView the cardView that comes from the RecyclerView's onCreateViewHolder
 * @param mActivity the activity, used to display dialogs
 * @param mDownloadService the download service
 *
 * @see Resource
 */
class ResourceHolder(
    private val mView: View,
    private val mActivity: AppCompatActivity,
    private val mDownloadService: DocumentDownloadService?
    ) : RecyclerView.ViewHolder(mView) {

    /**
     * The activity doubles as the Context for resources and dialogs. Click handlers also cast it
     * to MyAbstractActivity (multi-document click) and to java.util.Observer (favorite toggle), so
     * the hosting activity must be both for those paths to work.
     */
    private val mContext: Context = mActivity
    private val mResourceTitle: TextView = mView.findViewById(R.id.tv_resource_title)
    /**
     * mProgressSelection, mProgression and mProgressTv all look up tv_progression_selection, so
     * they resolve to the same TextView inside this card.
     */
    private val mProgressSelection: TextView = mView.findViewById(R.id.tv_progression_selection)
    private val mContainerRating: View = mView.findViewById(R.id.container_rating)
    private val mRecommended: TextView = mView.findViewById(R.id.tv_recomended)
    private val mDuration: TextView = mView.findViewById(R.id.tv_duration)
    private val mDifficulty: TextView = mView.findViewById(R.id.tv_difficulty)
    private val mImageDifficulty: ImageView = mView.findViewById(R.id.ic_difficulty)
    private val mSatisfaction: TextView = mView.findViewById(R.id.tv_satisfaction)
    private val mDownloadStatus: TextView = mView.findViewById(R.id.tv_resource_download_status)
    private val mDescriptionLayout: View = mView.findViewById(R.id.rl_description)
    private val mDescriptionImage: ImageView = mView.findViewById(R.id.iv_description)
    private val mMenuView: View = mView.findViewById(R.id.iv_actions_menu)
    private val mIvFav: ImageView = mView.findViewById(R.id.iv_favorited)
    private val mRlFav: RelativeLayout = mView.findViewById(R.id.rl_favorited)
    /**
     * Calling performClick on this view runs the progression chooser that
     * setProgressionForResource installs on the same TextView.
     */
    private val mProgression: View = mView.findViewById(R.id.tv_progression_selection)
    private val mProgressTv: TextView = mView.findViewById(R.id.tv_progression_selection)
    private val mContainerScore: View = mView.findViewById(R.id.container_score)
    private val mProgressDownload: TextView = mView.findViewById(R.id.tv_progress)
    private val mProgressBar: View = mView.findViewById(R.id.progressBar)
    private val mIvDelete: View = mView.findViewById(R.id.iv_resource_delete)
    private val mScore: TextView = mView.findViewById(R.id.tv_score)

    /**
     * Reassigned on every bindView. It is read only inside the card click listener, which is
     * installed after the assignment, so it is initialized whenever it is read.
     */
    private lateinit var mDialogSelection: DialogResourceSelection


    /**
     * Log tag shared by the error messages in showRatingDialog.
     */
    companion object {
        private const val TAG = "ResourceHolder"
    }


    /**
     * Setups the views to display information to in the list item.
     *
     * @param res A Resource object as the model for the item
     *
     * `Cette fonction setup l'interface d'un RessourceHolder d'une liste`
     */
    fun bindView(res: Resource) {
        mResourceTitle.text = res.mTitle
        // A new dialog is created for each bind, so a reused holder opens the selection for the
        // current resource id and not for one bound earlier.
        mDialogSelection = DialogResourceSelection.newInstance(res.mId)
        setProgressionForResource(mProgressSelection, res)
        setMetaDataForRessource(mRecommended, mDuration, mDifficulty, mImageDifficulty, mSatisfaction, res)
        getInfoStatusResource(res)

        mView.setOnClickListener {


            // A resource with no documents ignores the click entirely.
            if (res.mDocumentsList.isEmpty()) {

                return@setOnClickListener
            }

            // A single document opens directly through CourseOpener, unless its type is one that
            // isIncompatibleDocType rejects. In that case a "not available" dialog appears and
            // nothing is opened.
            if (res.mDocumentsList.size == 1) {
                val type = res.mDocumentsList[0].mType
                if (isIncompatibleDocType(type)) {

                    showDialogNotHandledType(mContext)
                    return@setOnClickListener
                }

                CourseOpener(mActivity, mDownloadService).openDownloadableDocument(
                        res.mId,
                        ""
                )

            } else { // mDocumentsList.size > 1
                // The isAdded check keeps a fast double tap from calling showNow on a fragment
                // instance that is already added. The FragmentManager throws IllegalStateException
                // for that.
                if (!mDialogSelection.isAdded)
                    mDialogSelection.showNow(
                            (mContext as MyAbstractActivity).supportFragmentManager,
                            "FRAG_DIALOG_RES_SELECTION"
                    )
            }
        }

        // Description and favorite binding do not depend on the click listener above, so their
        // order relative to it does not matter.
        bindDescription(res)
        bindFav(res)
    }


    /**
     * Setups the views to display the progression of the user on the parcours.
     *
     * @param tv the TextView showing the progression
     * @param resource A Resource object as the model for the item
     *
     * @ `Cette fonction setup l'interface de l'indication progression`
     */
    private fun setProgressionForResource(tv: TextView, resource: Resource) {
        // The badge only recognises 0, 50 and 100. Any other value leaves the TextView's
        // background and text exactly as they were before this call.
        val progressStatus: Int = resource.mProgress

        when (progressStatus) {
            0 -> {
                tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey))
                tv.setText(R.string.to_do)
            }

            50 -> {
                tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue))
                tv.setText(R.string.doing)
            }

            100 -> {
                tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkGreen))
                tv.setText(R.string.done)
            }
        }

        tv.setOnClickListener {
            val builder = MaterialAlertDialogBuilder(mContext)

            // The choices depend on the progress at click time. From 0, only "to do" and "doing"
            // are offered. From any other value, "done" is offered as well. The list index is what
            // arrives later as which (0, 1 or 2).
            val items: Array<CharSequence>
            if (resource.mProgress == 0) {
                items = arrayOf(mContext.getString(R.string.to_do), mContext.getString(R.string.doing))
            } else {
                items = arrayOf(mContext.getString(R.string.to_do), mContext.getString(R.string.doing), mContext.getString(R.string.done))
            }


            // Passing -1 as the checked item means no entry starts selected. Tapping an entry
            // dismisses the dialog at once and runs the branch for that index.
            builder.setSingleChoiceItems(items, -1) { dialog, which ->

                dialog.dismiss()

                // 0 = To Do
                if (resource.mProgress == 0) {
                    // Indices 0 and 1 do the same thing in both outer branches. The outer split
                    // only matters because index 2 exists only in the longer list.
                    when (which) {
                        0 -> { // NEW to TO DO
                            tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey))
                            tv.setText(R.string.to_do)
                            // The task gets the resource id wrapped in square brackets. The same
                            // form is used for the codes 14, 15 and 16 in this listener. No
                            // reference to the task is kept and no observer is attached.
                            ObservableTask(
                                    mContext,
                                    14,
                                    "[" + resource.mId + "]",
                                    ""
                            )
                            resource.updateProgress(mContext, 0)
                        }

                        1 -> { // NEW to IN PROGRESS
                            tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue))
                            tv.setText(R.string.doing)
                            ObservableTask(
                                    mContext,
                                    15,
                                    "[" + resource.mId + "]",
                                    ""
                            )
                            resource.updateProgress(mContext, 1)
                        }
                    }

                } else { // IN PROGRESS or DONE
                    when (which) {
                        0 -> { // * to TO DO
                            tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey))
                            tv.setText(R.string.to_do)
                            ObservableTask(
                                    mContext,
                                    14,
                                    "[" + resource.mId + "]",
                                    ""
                            )
                            resource.updateProgress(mContext, 0)
                        }

                        1 -> {
                            tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue))
                            tv.setText(R.string.doing)
                            ObservableTask(
                                    mContext,
                                    15,
                                    "[" + resource.mId + "]",
                                    ""
                            )
                            resource.updateProgress(mContext, 1)
                        }

                        2 -> {
                            tv.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkGreen))
                            tv.setText(R.string.done)

                            // The rating prompt is requested before the task is built and the
                            // progress is saved. showRatingDialog runs its own checks and may
                            // return without showing anything.
                            showRatingDialog(resource)

                            ObservableTask(
                                    mContext,
                                    16,
                                    "[" + resource.mId + "]",
                                    ""
                            )

                            resource.updateProgress(mContext, 2)
                        }
                    }
                }
            }

            builder.show()
        }
    }

    private fun showRatingDialog(resource: Resource) {
        // Each guard in turn returns or logs without showing the dialog: no network, no parcours
        // found for the id prefix, a cached config that disables ratings, or a dialog that is
        // already visible.
        if (!ConnectivityHelper.isConnectedToNetwork(mContext)) {
            Log.e(TAG, "ERROR - showRatingDialog failed! Cause: No internet connection.")
            return
        }

        val resourceDBId = resource.mDbId
        // The parcours id is the part of mDbId before the first underscore. For example, "12_34"
        // splits into ["12", "34"] and "12" is looked up.
        val parsedResourceId = resourceDBId.split('_')
        if (parsedResourceId.count() > 0) {
            val parcoursDbId = parsedResourceId[0]
            val parcours = Parcours.ParcoursM.getParcoursFromDBId(mContext, parcoursDbId)
            if (parcours != null) {
                // The cached UI config can disable rating requests
                val config = RatingUiConfigCacheDataSourceImpl(mContext).get()
                // A missing config does not block the prompt. Only a cached config whose enabled
                // flag is false does.
                if (config != null) {
                    if (!config.enabled) return
                }

                // An existing fragment with this tag is reused as it is. Its arguments are not
                // rebuilt, so it keeps the resource it was created for. A new one is built only
                // when the tag is free.
                var fragment = mActivity.supportFragmentManager.findFragmentByTag("FRAG_RATING_REQUEST_BOTTOM_DIALOG")
                if (fragment == null)
                    fragment = RequestRatingFragment.newInstance(
                            resource.mDbId,
                            resource.mVersionId,
                            parcours.mPromoId,
                            resource.mAverageRating
                    )
                // A visible instance means the bottom dialog is already on screen, so it is not
                // shown a second time.
                if (fragment.isVisible) {
                    Log.e(TAG, "showRatingDialog(): Show rating dialog cannot be performed! Cause: dialog is already shown.")
                    return
                }

                (fragment as RequestRatingFragment).show(mActivity.supportFragmentManager, "FRAG_RATING_REQUEST_BOTTOM_DIALOG")
            } else {
                Log.e(TAG, "ERROR - UNABLE to show rating dialog. Cause : getParcoursFromDBId() returned NULL Parcours object!")
            }
        } else {
            Log.e(TAG, "ERROR - UNABLE to show rating dialog. Cause : Failed to get parcoursDbId (Parsing resourceDbId failed : parsedResourceId.count = 0)")
        }
    }

    /**
     *  Setups the views for the metadatas of the ressources.
     *
     * @param tvReco the priority TextView
     * @param tvDuration the duration TextView
     * @param tvdifficulty the difficulty TextView
     * @param ivDifficulty the difficulty ImageView
     * @param resource the resource model associated with the view
     *
     *
     * `Cette fonction setup les metadatas des ressources`
     */
    private fun setMetaDataForRessource(
        tvReco: TextView,
        tvDuration: TextView,
        tvdifficulty: TextView,
        ivDifficulty: ImageView,
        tvRating: TextView,
        resource: Resource
    ) {
        // Difficulty
        if (-1 != resource.mDifficulty) {

            // Difficulty 1 or 2 maps to easy, 3 or 4 to medium and 5 to hard. -1 takes the dash
            // branch below. Any other value, such as 0 or 6, leaves the text and tint from the
            // previous binding.
            when (resource.mDifficulty) {
                1, 2 -> {
                    tvdifficulty.text = mContext.getString(R.string.difficulty_easy)
                    tvdifficulty.setTextColor(ContextCompat.getColor(mContext, R.color.difficulty_easy))
                    ivDifficulty.setColorFilter(ContextCompat.getColor(mContext, R.color.difficulty_easy))
                }

                3, 4 -> {
                    tvdifficulty.text = mContext.getString(R.string.difficulty_medium)
                    tvdifficulty.setTextColor(ContextCompat.getColor(mContext, R.color.difficulty_medium))
                    ivDifficulty.setColorFilter(ContextCompat.getColor(mContext, R.color.difficulty_medium))
                }

                5 -> {
                    tvdifficulty.text = mContext.getString(R.string.difficulty_hard)
                    tvdifficulty.setTextColor(ContextCompat.getColor(mContext, R.color.difficulty_hard))
                    ivDifficulty.setColorFilter(ContextCompat.getColor(mContext, R.color.difficulty_hard))
                }
            }
        } else { // No difficulty
            tvdifficulty.text = " - "
            tvdifficulty.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor))
            ivDifficulty.setColorFilter(ContextCompat.getColor(mContext, R.color.secondaryColor))
        }

        // Duration
        if (-1 != resource.mDuration) {
            // abrev_minutes is used as a format string. For example, a duration of 15 is
            // substituted into its placeholder. A duration of -1 shows the none_minute text
            // instead.
            val minuteDeDureeCourt = mContext.getString(R.string.abrev_minutes)
            tvDuration.text = String.format(minuteDeDureeCourt, resource.mDuration)
        } else { // No duration
            tvDuration.setText(R.string.none_minute)
        }

        // Priority
        if (resource.mPriority != null && resource.mPriority.isNotEmpty() && resource.mPriority != "N/A")
            // The priority text is shown verbatim unless it is null, empty or the literal "N/A",
            // which all display a dash.
            tvReco.text = resource.mPriority
        else {
            tvReco.text = " - "
        }

        // Rating / average rating
        tvRating.text = "-/4"
        val ratingString = resource.mAverageRating
        if (ratingString != null) {
            if (ratingString.isNotEmpty()) {
                // DecimalFormat rounds to one decimal and uses the default locale. For example,
                // "3.46" becomes "3.5/4", and a locale with a comma separator gives "3,5/4".
                val decimale = DecimalFormat("0.0")
                tvRating.text = decimale.format(ratingString.toDouble()) + "/4"
            } else {
                tvRating.text = "-/4"
            }
        } else {
            tvRating.text = "-/4"
        }

        // Rating / score
        val mDocumentsList = resource.mDocumentsList
        // A score appears only when the first document has type "quiz" and a non-empty mLastScore,
        // which is shown with "%" appended. INVISIBLE keeps the score's layout space so the card
        // does not shift.
        if (mDocumentsList.isNotEmpty() && mDocumentsList[0].mType == "quiz") {
            val score = mDocumentsList[0].mLastScore
            if (score.isNotEmpty()) {
                mScore.text = mDocumentsList[0].mLastScore + "%"
                mContainerScore.visibility = View.VISIBLE
            } else {
                mContainerScore.visibility = View.INVISIBLE
            }
        } else {
            mContainerScore.visibility = View.INVISIBLE
        }
    }

    /**
     *  Setups the download status of the resource's documents.
     *
     * @param resource the resource model associated with the view
     *
     * `Cette fonction setup le status des ressources`
     */
    private fun getInfoStatusResource(resource: Resource) {
        // Exactly one document gives the detailed per-document status. Zero or several documents
        // give a summary built from two plural strings joined by " - ". For example, calls
        // returning 3 and 1 give the plural text for 3 followed by the plural text for 1.
        if (resource.mDocumentsList.size == 1) {
            setDownloadStatusTextViewContent(resource.mDocumentsList[0])

        } else {
            val status = (mContext.resources.getQuantityString(
                    R.plurals.document,
                    resource.getNumberOfDoc(false),
                    resource.getNumberOfDoc(false)
            )
                    + " - "
                    + mContext.resources.getQuantityString(
                    R.plurals.downloaded,
                    resource.getNumberOfDoc(true),
                    resource.getNumberOfDoc(true)
            ))

            // The aggregate view never shows download progress or the delete icon. Deletion is
            // offered only for a single document.
            hideProgressIndication()

            mIvDelete.visibility = View.GONE
            setDownloadStatus(status, View.VISIBLE, R.color.black)
        }
    }

    /**
     *  Setups the description of the resource
     *
     * @param resource the resource model associated with the view
     *
     * `Cette fonction setup la description des ressources`
     */
    private fun bindDescription(resource: Resource) {
        // Only a non-empty description shows the info icon. Tapping its area builds a Tooltip
        // anchored to the tapped view, with rounded corners, placed below it and showing the
        // description.
        if (resource.mDescription != null && resource.mDescription.isNotEmpty()) {
            mDescriptionImage.visibility = View.VISIBLE
            mDescriptionLayout.setOnClickListener { v ->
                val tooltip = Tooltip.Builder(v, R.style.Tooltip)

                tooltip.setCornerRadius(10f)
                tooltip.setGravity(Gravity.BOTTOM)
                tooltip.setText(resource.mDescription)

                tooltip.show()
            }

        } else {
            mDescriptionImage.visibility = View.INVISIBLE
            // Clearing the listener stops a reused card from still showing the tooltip of the
            // resource bound before.
            mDescriptionLayout.setOnClickListener(null)
        }
    }

    /**
     * Setups the favicon in relation to the favorite status of the resource
     *
     * @param resource the resource model associated with the view
     *
     * `Cette fonction gere le favicon de chaque ressource`
     */
    private fun bindFav(resource: Resource) {
        // The icon first reflects the stored flag. The click handler then flips the flag and picks
        // the icon and the undo parameter from the new value.
        if (resource.mIsFavorited) {
            mIvFav.setImageResource(R.drawable.btn_fav_on)

        } else {
            mIvFav.setImageResource(R.drawable.btn_forum_fav_off)
        }
        mRlFav.setOnClickListener {
            playFavSound()

            // The flag is flipped before it is read. For example, a favorited resource becomes
            // false, gets the off icon and sends undo=true.
            resource.mIsFavorited = !resource.mIsFavorited

            var param = ""

            if (resource.mIsFavorited) {
                mIvFav.setImageResource(R.drawable.btn_fav_on)
                param = "?resourceId=" + resource.mId + "&undo=false"

            } else {
                mIvFav.setImageResource(R.drawable.btn_forum_fav_off)
                param = "?resourceId=" + resource.mId + "&undo=true"
            }

            // The query string and the resource id go to the task with code 26. The activity is
            // registered as its observer, which requires the activity to implement
            // java.util.Observer, or the cast throws ClassCastException.
            ObservableTask(
                    mContext, 26,
                    param,
                    resource.mId
            )
                    .addObserver(mActivity as Observer)

            // The new flag is saved after the icon and the task have been updated.
            resource.updateFav(mContext)
        }
    }

    /**
     * Plays a sound when a resource is favorited/unfavorited
     *
     * `Cette fonction joue un son lors d'un favicon de ressource`
     */
    private fun playFavSound() {
        // Each tap creates its own player, and the completion listener releases it after the clip
        // ends, so repeated taps do not share or reuse a player.
        val mp = MediaPlayer.create(mContext, R.raw.like_sound)
        mp.start()
        mp.setOnCompletionListener { mp -> mp.release() }
    }

    /**
     * Créé le menu
     */
    private fun bindMenu(resource: Resource) {
        // The popup is built on each call. Which items are hidden depends on the favorite flag and
        // on the document count and downloaded state.
        val popup = PopupMenu(mContext, mMenuView)
        popup.inflate(R.menu.menu_contextual_actions_ressources)

        //Manage visibily menu items
        if (resource.mIsFavorited) {
            popup.menu.findItem(R.id.put_in_favorit).isVisible = false
        } else {
            popup.menu.findItem(R.id.remove_favorit).isVisible = false
        }


        // Several documents hide open, download and delete. One document that is not downloaded
        // hides delete and detail. One downloaded document hides detail and download. Zero
        // documents match no branch, so none of these three groups is hidden.
        if (resource.mDocumentsList.size > 1) {
            popup.menu.findItem(R.id.open_document).isVisible = false
            popup.menu.findItem(R.id.download).isVisible = false
            popup.menu.findItem(R.id.deleted).isVisible = false
        } else if (resource.mDocumentsList.size == 1 && !resource.mDocumentsList[0].mDownloaded) {
            popup.menu.findItem(R.id.deleted).isVisible = false
            popup.menu.findItem(R.id.detail).isVisible = false
        } else if (resource.mDocumentsList.size == 1 && resource.mDocumentsList[0].mDownloaded) {
            popup.menu.findItem(R.id.detail).isVisible = false
            popup.menu.findItem(R.id.download).isVisible = false
        }

        //Handle the menu actions
        popup.setOnMenuItemClickListener label@ { item ->

            if (R.id.download == item.itemId) {
                // When laucnchDialogMediaNotMounted returns true, the download action stops at
                // this point.
                if (AndroidFile.laucnchDialogMediaNotMounted(mContext)) {
                    return@label false
                }
                //Reset the download attempt counter
                resource.mDocumentsList[0].mAttemptCpt = 0
                val document = resource.mDocumentsList[0]
                DownloadableDocuments.updateDocument(mContext.contentResolver, document)
                val listDocDbId = ArrayList<String>()
                listDocDbId.add(resource.mDocumentsList[0].mDbId)
            }
            if (R.id.put_in_favorit == item.itemId) {
                // Both favorite items reuse the mRlFav click, so the toggle, icon, sound, task and
                // saving all go through the single handler in bindFav.
                mRlFav.performClick()
            }

            if (R.id.remove_favorit == item.itemId) {
                mRlFav.performClick()
            }

            if (R.id.rating == item.itemId) {

            }

            if (R.id.deleted == item.itemId) {
                // Deletion targets the first document. The item is visible only when there is
                // exactly one document and it is downloaded.
                val document = resource.mDocumentsList[0]
                DownloadableDocuments.deleteDownloadedContent(mContext.contentResolver, document)
            }

            if (R.id.detail == item.itemId) {
                // Detail and open both replay the card click, which either opens the single
                // document or shows the selection dialog for several.
                mView.performClick()
            }

            if (R.id.open_document == item.itemId) {
                mView.performClick()
            }

            if (R.id.progression == item.itemId) {
                // mProgression is the same TextView as the progression badge, so this opens the
                // progress chooser.
                mProgression.performClick()
            }
            return@label false
        }
        // The popup is anchored to the menu icon and only appears when that icon is tapped.
        mMenuView.setOnClickListener { v -> popup.show() }
    }

    /**
     * Each mDownloadStatus value from 0 to 6 chooses a status string, a colour and which of the
     * progress bar, progress text and delete icon are shown. Any other value hides the status
     * text.
     */
    private fun setDownloadStatusTextViewContent(document: DownloadableDocument) {

        val type = document.mType


        // An incompatible type overrides any download status. It shows "not available" in red with
        // no progress and no delete icon.
        if (isIncompatibleDocType(type)) {
            val status = mContext.getString(R.string.not_available)
            setDownloadStatus(status, View.VISIBLE, R.color.red)
            hideProgressIndication()
            mIvDelete.visibility = View.GONE
            return
        }

        when (document.mDownloadStatus) {
            0 -> {
                val status = mContext.getString(R.string.downloaded)
                setDownloadStatus(status, View.VISIBLE, R.color.download_state_downloaded)
                hideProgressIndication()

                mIvDelete.visibility = View.VISIBLE

                // Only statuses 0 and 3 install a delete listener. The other branches set the icon
                // to GONE, so a listener left from an earlier bind cannot be reached.
                mIvDelete.setOnClickListener {
                    DownloadableDocuments.deleteDownloadedContent(
                            mContext.contentResolver,
                            document
                    )
                }
            }

            1 ->{
                // The choice between the two "not downloaded" texts depends on
                // CourseOpener.isDocumentDownloadable. A document that cannot be downloaded is
                // labelled as available online only.
                if(!CourseOpener.isDocumentDownloadable(document)){
                    val status = mContext.getString(R.string.available_online)
                    setDownloadStatus(status, View.VISIBLE, R.color.black)

                }else {
                    val status =
                            mContext.getString(R.string.non_telecharge_consultable_en_ligne)
                    setDownloadStatus(status, View.VISIBLE, R.color.black)
                }
                hideProgressIndication()
                mIvDelete.visibility = View.GONE
            }

            2 -> {
                val status = mContext.getString(R.string.download_on_going)
                setDownloadStatus(status, View.VISIBLE, R.color.download_state_downloading)
                // Status 2 shows both the bar and the plain percentage. For example, a progress of
                // 42 shows "42%".
                mProgressBar.visibility = View.VISIBLE
                setProgress(document)
                mIvDelete.visibility = View.GONE
            }
            3 -> {
                val status = mContext.getString(R.string.update_available)
                setDownloadStatus(status, View.VISIBLE, R.color.download_state_update_available)
                mIvDelete.visibility = View.VISIBLE
                mIvDelete.setOnClickListener {
                    DownloadableDocuments.deleteDownloadedContent(
                            mContext.contentResolver,
                            document
                    )
                }
                hideProgressIndication()

            }
            4 -> {
                val status = mContext.getString(R.string.waiting)
                setDownloadStatus(status, View.VISIBLE, R.color.download_state_downloading)
                mProgressBar.visibility = View.INVISIBLE
                // Statuses 4 and 5 hide the bar but keep the percentage in parentheses. For
                // example, a progress of 42 shows "(42%)".
                setProgress(document, "(", ")")
                mIvDelete.visibility = View.GONE
            }
            5 -> {
                val status = mContext.getString(R.string.in_pause)
                setDownloadStatus(status, View.VISIBLE, R.color.download_state_downloading)
                mProgressBar.visibility = View.INVISIBLE
                setProgress(document, "(", ")")
                mIvDelete.visibility = View.GONE
            }
            6 -> {
                val status = mContext.getString(R.string.error_try_later)
                setDownloadStatus(status, View.VISIBLE, R.color.download_state_error)

                hideProgressIndication()
                mIvDelete.visibility = View.GONE
            }
            else -> {
                // Unrecognised statuses hide the status text while still setting its text and
                // colour, and hide the progress views and the delete icon.
                setDownloadStatus("", View.INVISIBLE, R.color.download_state_not_downloaded)
                hideProgressIndication()
                mIvDelete.visibility = View.GONE
            }
        }
    }

    /**
     * color is a colour resource id, resolved through ContextCompat against the activity context.
     */
    private fun setDownloadStatus(text: String, visibility: Int, color: Int) {
        mDownloadStatus.visibility = visibility
        mDownloadStatus.text = text
        mDownloadStatus.setTextColor(ContextCompat.getColor(mContext, color))
    }

    /**
     * The default empty prefix and suffix give the bare form, such as "42%". The percentage text
     * is always made visible. Callers decide whether the bar is shown.
     */
    private fun setProgress(document: DownloadableDocument, prefix: String = "", suffix: String = "") {
        mProgressDownload.text = prefix + document.mDownloadProgress + "%" + suffix
        mProgressDownload.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE, not GONE, keeps the space of the progress views so the card layout stays the same
     * across statuses.
     */
    private fun hideProgressIndication() {
        mProgressDownload.visibility = View.INVISIBLE
        mProgressBar.visibility = View.INVISIBLE
    }

    /**
     * Exact, case-sensitive match against four type strings. It drives both the click behaviour in
     * bindView and the status text in setDownloadStatusTextViewContent.
     */
    private fun isIncompatibleDocType(type: String): Boolean {
        when (type) {
            "wearelearning", "onlineformapro", "msoffice", "zip" -> return true
        }
        return false
    }

    /**
     * The dialog can be dismissed by back or by tapping outside it, and the OK button cancels it.
     * It has no other effect.
     */
    private fun showDialogNotHandledType(context: Context) {
        MaterialAlertDialogBuilder(context)
                .setMessage(R.string.not_available)
                .setCancelable(true)
                .setPositiveButton(R.string.ok) { dialog, which -> dialog.cancel() }
                .show()
    }
}
