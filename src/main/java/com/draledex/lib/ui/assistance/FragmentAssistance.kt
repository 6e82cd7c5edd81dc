/*
 * Builds a help screen that lists contact options for the user's school from school info that
 * arrives asynchronously. onCreateView inflates the layout and starts an ObservableTask with this
 * fragment as its observer. update() parses the JSON result and hands it to handleServices, which
 * adds one row for each non-empty email plus a technical-support row. Every row and the FAQ entry
 * route their clicks through onClick by integer view tag. The support row asks for permissions,
 * extracts a log file and hands it to DoorbellOpener, whose upload progress is shown only between
 * onStart and onStop.
 */
package com.draledex.lib.ui.assistance

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.draledex.lib.abstracts.MyAbstractFragment
import com.draledex.lib.analytics.Send_Ga_Timing
import com.draledex.lib.comm.ObservableTask.ObservableTask
import com.draledex.lib.data.SchoolInfoInit
import com.draledex.lib.data.provider.User
import com.draledex.lib.ui.doorbell.DoorbellOpener
import com.draledex.lib.ui.doorbell.logsExtractor.DeviceInfoForSupport
import com.draledex.lib.ui.doorbell.logsExtractor.LogsExtractorForSupport
import com.draledex.lib.ui.messagerie.NewConversationActivity
import com.draledex.lib.utils.SharedPreferenceKeys
import com.draledex.module_presentation_base.components.CircleProgressDialog
import com.draledex.module_presentation_base.helpers.FileOpener
import com.draledex.module_presentation_base.helpers.PermissionHelper
import com.studilib.R

import java.io.File
import java.io.IOException
import java.util.Observable
import java.util.Observer

/**
 * Fragment which represents the assistance access
 */
class  FragmentAssistance : MyAbstractFragment(), Observer, View.OnClickListener {

    private lateinit var mFaqLayout: View
    private lateinit var mLayoutHelper: LinearLayout
    private lateinit var mNoAnswerPhone: TextView
    /**
     * Assigned only in handleServices, which also creates the rows tagged 1 and 2, so it is set
     * before their click handlers read it.
     */
    private lateinit var mSchoolInfo: SchoolInfoInit

    // -------------------------------------------------------
    // Send LogFiles For Support
    private lateinit var mLogsExtractorForSupport: LogsExtractorForSupport
    /**
     * Its upload listener is attached in onStart and cleared in onStop, so upload callbacks reach
     * the progress dialog only while the fragment is started.
     */
    private lateinit var mDoorbellOpener: DoorbellOpener
    private lateinit var mCircleProgressDialog: CircleProgressDialog

    companion object {
        /**
         * The arguments bundle is empty; the fragment reads no arguments and gets its data from
         * the task started in onCreateView.
         */
        fun newInstance(): FragmentAssistance {
            val args = Bundle()
            val fragment = FragmentAssistance()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_assistance, container, false)
        mLayoutHelper = view.findViewById<LinearLayout>(R.id.layout_helper)
        mNoAnswerPhone = view.findViewById<TextView>(R.id.tv_no_answer_found)
        mFaqLayout = view.findViewById<View>(R.id.faq_layout)

        view.findViewById<TextView>(R.id.app_version_label).text = getString(
            R.string.assistance_app_version_label,
            DeviceInfoForSupport(requireContext()).appVersion
        )

        // Tag identifying the FAQ entry in onClick
        mFaqLayout.tag = 4242
        mFaqLayout.setOnClickListener(this)

        // Request the school info, received in update()
        ObservableTask(mContext, ObservableTask.GET_INIT, "", "").addObserver(this)

        // Built here so onRequestPermissionsResult can forward permission results to it once the
        // view exists.
        mLogsExtractorForSupport = LogsExtractorForSupport(this)
        mDoorbellOpener = DoorbellOpener(requireActivity())
        mCircleProgressDialog = CircleProgressDialog(requireContext(), false)

        return view
    }



    override fun onStart() {
        super.onStart()

        mDoorbellOpener.uploadListener = object : DoorbellOpener.Listener{
            override fun onUploadStart() {
                mCircleProgressDialog.setMessage(getString(R.string.please_wait))
                mCircleProgressDialog.show()
            }

            // The dialog is dismissed whether or not the upload succeeded.
            override fun onUploadTerminated(isSuccessful: Boolean) {
                mCircleProgressDialog.dismiss()
            }

        }

    }

    override fun onStop() {
        super.onStop()

        // Clearing the listener keeps later upload callbacks from showing or dismissing a dialog
        // while the fragment is stopped.
        mDoorbellOpener.uploadListener = null
        mCircleProgressDialog.dismiss()
    }


    override fun getTitle(): String {
        return resources.getString(R.string.GA_SCREEN_ASSISTANCE)
    }

    override fun getAllViews(v: View) {}

    override fun isConnected() {

    }

    override fun notConnected() {

    }

    override fun getPageNameForAnalytics(): String {
        return resources.getString(R.string.GA_SCREEN_ASSISTANCE)
    }

    private fun handleServices(schoolInfo: SchoolInfoInit) {
        val inflater = LayoutInflater.from(mContext)
        mSchoolInfo = schoolInfo
        val outValue = TypedValue()
        // Resolves the theme's selectableItemBackground so createNewService can give each row the
        // standard pressed feedback through outValue.resourceId.
        mContext.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)

        // No answer found case
        mNoAnswerPhone.setOnClickListener { callStudiNumber(schoolInfo.telephone) }
        // The phone number is shown grouped in pairs by formatNumber, but callStudiNumber gets the
        // raw number.
        mNoAnswerPhone.text =
                String.format(mContext.getString(R.string.no_answer_description), formatNumber(schoolInfo.telephone))

        // Then show email contacts
        var viewToShow: View
        // A row appears only when its email is non-null and non-empty. Each call appends rows to
        // mLayoutHelper, and the tags 0 to 2 must match the branches in onClick.
        if (schoolInfo.emailPedagogie != null && schoolInfo.emailPedagogie.isNotEmpty()) {
            viewToShow = createNewService(inflater, outValue, R.drawable.menu_icon_email, R.string.education_service,
                    R.string.education_desc, 0)
            mLayoutHelper.addView(viewToShow)
        }
        if (schoolInfo.emailAdv != null && schoolInfo.emailAdv.isNotEmpty()) {
            viewToShow = createNewService(inflater, outValue, R.drawable.menu_icon_email, R.string.funding,
                    R.string.desc_contact_formation_prise_en_charge, 1)
            mLayoutHelper.addView(viewToShow)
        }
        if (schoolInfo.emailCompta != null && schoolInfo.emailCompta.isNotEmpty()) {
            viewToShow = createNewService(inflater, outValue, R.drawable.menu_icon_email, R.string.question_payment,
                    R.string.question_payment_desc, 2)
            mLayoutHelper.addView(viewToShow)
        }


        // Always show contact the support
        viewToShow = createNewService(
            inflater,
            outValue,
            R.drawable.ic_menu_alert,
            R.string.description_contact_pb_technique,
            R.string.fa_question_contacter_le_support_technique, 3
        )
        mLayoutHelper.addView(viewToShow)
    }

    private fun createNewService(inf: LayoutInflater, outValue: TypedValue, idDrawable: Int, idTitle: Int,
                                 idDesc: Int, tag: Int): View {
        // Inflated against mLayoutHelper so it gets that parent's layout params, but not attached;
        // handleServices adds it.
        val v = inf.inflate(R.layout.item_assistance, mLayoutHelper, false)
        v.tag = tag
        v.setBackgroundResource(outValue.resourceId)
        v.setOnClickListener(this)
        val iv = v.findViewById<ImageView>(R.id.ic_type_assistance)
        val tvTitle = v.findViewById<TextView>(R.id.tv_name)
        val tvDesc = v.findViewById<TextView>(R.id.tv_desc)

        iv.setImageDrawable(ContextCompat.getDrawable(requireContext(), idDrawable))
        tvTitle.setText(idTitle)
        tvDesc.setText(idDesc)
        return v
    }

    /**
     * The tag is compared as a boxed Int, so only rows from createNewService (0 to 3) and the FAQ
     * entry (4242) do anything. A null view or any other tag is ignored.
     */
    override fun onClick(cView: View?) {
        val tag = cView?.tag
        when {
            tag == 0 ->
                // Peda
                sendMessageToPeda()
            tag == 1 ->
                // Advance
                sendEmailTo(mSchoolInfo.emailAdv)
            tag == 2 ->
                // Payment
                sendEmailTo(mSchoolInfo.emailCompta)
            tag == 3 ->
                // Support technique
                ExtractLogAndOpenDoorbell()
            tag == 4242 ->
                openFaqBrowser()
        }

    }

    private fun ExtractLogAndOpenDoorbell() {

        // While the progress dialog is showing an upload is in progress, so a second tap does not
        // start another permission request.
        if (mCircleProgressDialog.isShowing)
            return

        mLogsExtractorForSupport.requestUserPermission(
            object: PermissionHelper.PermissionCallback {

                override fun onPermissionGranted() {
                    // Runs only when all requested permissions are granted. The extracted file may
                    // be null and is passed to the dialog as-is.
                    val mFileLog: File? = mLogsExtractorForSupport.extractFileLog()
                    mDoorbellOpener.showDialog(mFileLog)
                }

                override fun onIndividualPermissionGranted(grantedPermission: Array<String>) {
                    // Not all permissions are granted. Re-request for permissions.
                    Log.e(
                        "FragmentAssistance", "Doorbell - onIndividualPermissionGranted: Some permission(s) still missing." +
                                " Log extraction FAILED"
                    )

                    // Passing this re-requests with the same callback object, so the same four
                    // branches handle the next result.
                    mLogsExtractorForSupport.requestUserPermission(this)
                }

                override fun onPermissionDenied() {
                    // Permission denied, but not permanently. We can request them again.
                    Log.e("FragmentAssistance", "Doorbell - onPermissionDenied: Log extraction FAILED")
                    mLogsExtractorForSupport.requestUserPermission(this)
                }

                override fun onPermissionDeniedBySystem() {
                    // Permission has been denied forever. Open the dialog without log file.
                    Log.e("FragmentAssistance", "Doorbell - onPermissionDeniedBySystem: Log extraction FAILED")
                    // After a permanent denial no file is extracted, and the support dialog opens
                    // without a log.
                    mDoorbellOpener.showDialog(null)
                }
            }
        )

    }

    private fun sendEmailTo(email: String) {
        Send_Ga_Timing.sendEvent(
            mContext,
            mContext.getString(R.string.GA_CATEGORY_SOCIAL),
            mContext.getString(R.string.GA_ACTION_MESSAGING),
            mContext.getString(R.string.GA_ACTION_MAIL_ASSISTANCE)
        )
        // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mail addresses.
        val emailIntent = Intent(
            Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null)
        )
        startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_with)))
    }

    private fun sendMessageToPeda() {
        Send_Ga_Timing.sendEvent(
            mContext,
            mContext.getString(R.string.GA_CATEGORY_SOCIAL),
            mContext.getString(R.string.GA_ACTION_MESSAGING),
            mContext.getString(R.string.GA_EVENT_OPEN_ASSISTANCE)
        )
        val `in` = Intent(activity, NewConversationActivity::class.java)
        // The stored value is the pedagogic contact as JSON. If it is missing, empty or the
        // literal text "null", no conversation opens, though the analytics event has already been
        // sent.
        val pedoData = PreferenceManager.getDefaultSharedPreferences(mContext)
            .getString(SharedPreferenceKeys.KEY_SHARED_PREF_SAVE_USER_PEDAGO, "")
        if (pedoData != null && pedoData.isNotEmpty() && pedoData != "null") {
            val user = Gson().fromJson(pedoData, User::class.java)
            `in`.putExtra("ProfileId", user.mId)
            startActivity(`in`)

        }
    }

    private fun callStudiNumber(phone: String) {
        // DIAL opens the dialer with the number filled in; it does not place the call.
        startActivity(Intent("android.intent.action.DIAL", Uri.fromParts("tel", phone, null)))
    }

    /**
     * Inserts a space after each odd index except the last two characters. For "0123456789" the
     * count is 0 to 9, and (count - 1) % 2 is 0 at counts 1, 3, 5 and 7. At count 9 the check
     * count < 9 fails, so the result is "01 23 45 67 89" with no trailing space. At count 0 Kotlin
     * gives -1 % 2 = -1, so no space is added.
     */
    private fun formatNumber(phone: String): String {
        var count = 0
        val phoneBuffer = StringBuffer()
        for (i in 0 until phone.length) {
            phoneBuffer.append(phone[i])
            if ((count - 1) % 2 == 0 && count < phone.length - 1) {
                phoneBuffer.append(" ")
            }
            count++
        }
        return phoneBuffer.toString()
    }

    private fun openFaqBrowser() {
        try {
            // Failures to open the URL are only printed; the user gets no message.
            FileOpener.openURL(requireActivity(), getString(R.string.URL_FAQ))
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }

    override fun update(observable: Observable, o: Any) {
        // Ignores results that arrive after the fragment has been removed, since handleServices
        // needs mContext and the view fields.
        if (!isAdded)
            return
        val schoolInfoTask = observable as ObservableTask
        // Results starting with the error JSON prefix are skipped, so only the always-present
        // support row is missing and no email rows are added.
        if (!schoolInfoTask.getmResult().startsWith("{\"ERROR\":\"")) {
            val schoolInfo = Gson().fromJson<SchoolInfoInit>(schoolInfoTask.getmResult(), SchoolInfoInit::class.java)
            handleServices(schoolInfo)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding is required for the PermissionHelper callbacks in ExtractLogAndOpenDoorbell
        // to fire.
        mLogsExtractorForSupport.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }


}
