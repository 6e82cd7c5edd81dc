/*
 * Binds one event participant to a row, showing their name, either an official badge or their
 * promotion names, their profile picture and an attendance label. Tapping the attendance label
 * opens a three-choice dialog. The choice is stored on the bound User, turned into a JSON body,
 * logged as an analytics event and handed to an ObservableTaskPlanningEvent whose observer is the
 * hosting activity, and then the label is redrawn. The constructor flags decide whether the
 * attendance label is made visible, and the event id goes into every request body.
 */
package com.draledex.lib.ui.planning.holder

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent
import com.draledex.lib.data.profile.UserLMS
import com.draledex.lib.data.provider.User
import com.draledex.lib.ui.planning.PlanningEventCampusDetailActivity
import com.studilib.R

class ParticipantHolder(layout: View, context: Context, private val isUserEventOwner: Boolean, private val mEventId: Int, private val mIsEventPassed: Boolean) : EventCampusDetailHolder(layout, context)
{
    // region Variables
    override var mImageField: ImageView = layout.findViewById(R.id.profile_picture)
    override var mTvUsername: TextView = layout.findViewById(R.id.user_name)
    private val mFormationText: TextView = layout.findViewById(R.id.user_formation)
    private val mTvAttendance: TextView = layout.findViewById(R.id.tv_attendance)
    /**
     * Set by bindView and then read and changed by the attendance handlers, so those handlers need
     * bindView to have run first.
     */
    private lateinit var mUser: User

    // endregion

    override fun bindView(obj: Any)
    {
        mUser = obj as User
        mTvUsername.text = mUser.mPseudo

        if (mUser.mIsInterne)
        {
            mFormationText.text = " {fa-star}  ${mContext.getString(R.string.offical)}"
            mFormationText.setTextColor(ContextCompat.getColor(mContext, R.color.officialColor))
        }
        else
        {
            var userPromotionsString = ""
            mUser.mPromotions.forEach {
                // Each promotion's parcours name is followed by a space, so two promotions give "A
                // B " with a trailing space.
                userPromotionsString += it.mParcoursName.toString() + " "
            }
            mFormationText.text = userPromotionsString
            mFormationText.setTextColor(ContextCompat.getColor(mContext, R.color.black))
        }
        val requestManager = Glide.with(mContext)
        requestManager.load(mUser.mUrlProfileImg).into(mImageField)


        // The label is made visible only for past events, and only when the viewer owns the event
        // or, not owning it, is internal according to UserLMS; this code never hides it.
        if (mIsEventPassed)
        {
            if (!isUserEventOwner && UserLMS.getInstance(mContext).mIsInterne)
            {
                mTvAttendance.visibility = View.VISIBLE
            }
            else if(isUserEventOwner)
            {
                mTvAttendance.visibility = View.VISIBLE
            }
        }
        val isUserIntern = mUser.mIsInterne
        setAttendanceForUser()
        mTvAttendance.setOnClickListener { setUserAttendance() }
    }

    /**
     * set the text background and the text by user attendance
     */
    private fun setAttendanceForUser()
    {
        // The nullable Boolean gives three states: true means present, false means absent and null
        // means not specified, and each state has its own colour and text.
        when (mUser.mEventCampusAttendance)
        {
            true  ->
            {
                mTvAttendance.setBackgroundColor(ContextCompat.getColor(mContext, R.color.darkGreen))
                mTvAttendance.setText(R.string.attendance)
            }
            false ->
            {
                mTvAttendance.setBackgroundColor(ContextCompat.getColor(mContext, R.color.blue))
                mTvAttendance.setText(R.string.absence)
            }
            null  ->
            {
                mTvAttendance.setBackgroundColor(ContextCompat.getColor(mContext, R.color.grey))
                mTvAttendance.setText(R.string.not_specified)
            }
        }
    }

    /**
     * Show and handle the alert dialog
     */
    private fun setUserAttendance()
    {
        val attendanceDialog = MaterialAlertDialogBuilder(mContext)
        val options = arrayOf<CharSequence>(mContext.getString(R.string.absence), mContext.getString(R.string.attendance), mContext.getString(R.string.not_specified_full_text))
        // Index -1 preselects no item; which follows the order of the options array (0 absence, 1
        // attendance, 2 not specified), matching the companion constants.
        attendanceDialog.setSingleChoiceItems(options, -1)
        { dialog: DialogInterface, which: Int ->
            dialog.dismiss()
            when (which)
            {
                ABSENCE       -> findUserAndSetAttendance(false)
                ATTENDANCE    -> findUserAndSetAttendance(true)
                NOT_SPECIFIED -> findUserAndSetAttendance(null)
            }
        }
        attendanceDialog.show()
    }

    /**
     * set user attendance based on the [attendance]
     */
    private fun findUserAndSetAttendance(attendance: Boolean? = null)
    {
        // The User model is updated before the body is built, so Presence in the body reads the
        // new value.
        mUser.mEventCampusAttendance = attendance
        var bodyJson = ""
        bodyJson += "{ \"EventId\": $mEventId"
        bodyJson += ", \"UserId\": ${mUser.mId}"
        // A null value renders as the literal null; for example, event 12, user 34 and not
        // specified give { "EventId": 12, "UserId": 34, "Presence": null }.
        bodyJson += ", \"Presence\": ${mUser.mEventCampusAttendance}"
        bodyJson += " }"

        Send_Ga_Timing.sendEvent(mContext,
                                 mContext.getString(R.string.GA_CATEGORY_EVENT),
                                 mContext.getString(R.string.GA_SCREEN_EVENT_DETAIL),
                                 mContext.getString(R.string.GA_TIMING_POST_EVENT_ATTENDANCE))
        val task = ObservableTaskPlanningEvent(mContext, PUT_EVENT_ATTENDANCE, mEventId, bodyJson)
        // The cast throws ClassCastException unless this holder's context is a
        // PlanningEventCampusDetailActivity.
        task.addObserver(mContext as PlanningEventCampusDetailActivity)

        // Redraws the label from the just-updated User.
        setAttendanceForUser()
    }


    companion object
    {
        private const val ABSENCE = 0
        private const val ATTENDANCE = 1
        private const val NOT_SPECIFIED = 2
        // Passed to ObservableTaskPlanningEvent along with the event id and the JSON body.
        private const val PUT_EVENT_ATTENDANCE = 316
    }

}
