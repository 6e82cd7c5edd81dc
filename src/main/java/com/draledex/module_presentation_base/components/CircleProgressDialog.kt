package com.draledex.module_presentation_base.components

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Window
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.constraintlayout.widget.ConstraintLayout
import com.draledex.component.animatedcircleloadingview.AnimatedCircleLoadingView
import com.draledex.component.animatedcircleloadingview.component.ComponentStatus
import com.draledex.module_presentation_base.R
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Animated circle loading view.
 * Custom Project Dialog Loading
 */
class CircleProgressDialog(
    context: Context,
    private val cancelable: Boolean = false
) : Dialog(context, R.style.ThemeOverlay_AppCompat_Dialog_Alert), AnimatedCircleLoadingView.AnimationListener {
    // Animation Status Listener
    private var mListener: OnStatusChangedListener? = null
    //Text Message
    private var mMessage = ""
    //Dialog Layout
    private var mDialogLayout: ConstraintLayout? = null
    //Animated Loading Component
    private var mAnimatedCircleLoadingView: AnimatedCircleLoadingView? = null

    init {
        // Window features must be requested before content is set, and setContentView runs later
        // in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelable)
        mDialogLayout = findViewById(R.id.dialog_loading_layout)
        mAnimatedCircleLoadingView = findViewById(R.id.circle_loading_view)
        // The !! throws if the layout lacks circle_loading_view.
        mAnimatedCircleLoadingView!!.setAnimationListener(this)
    }

    //START SECTION: Override Methods
    /**
     *  Method add message and start the indeterminate animation
     */
    override fun show() {
        // The guard keeps a second show() from restarting the indeterminate animation.
        if (!isShowing) {
            super.show()
            // The view exists only after super.show() has run onCreate, so a message stored
            // earlier is applied here.
            mAnimatedCircleLoadingView?.setMessage(mMessage)
            mAnimatedCircleLoadingView?.startIndeterminate()
        }
    }

    /**
     * Stop animated indeterminate and dismiss the current Dialog
     */
    override fun dismiss() {
        mAnimatedCircleLoadingView?.dismiss()
        val decorView = window?.decorView ?: return
        if (decorView.parent != null) {
            super.dismiss()
        }
    }
    //END SECTION: Override Methods


    //START SECTION: Public Methods
    /**
     * Set message for indeterminate animation
     */
    fun setMessage(msg: String) {
        // Stored so a message set before the first show is applied once the view exists.
        mMessage = msg
        mAnimatedCircleLoadingView?.setMessage(msg)
    }

    /**
     * Shown fading out animation when closing Dialog
     */
    fun closeWithAlpha() {
        closeAlphaAnimation()
    }

    /**
     *  Shown fading out animation when closing Dialog with a delay
     */
    fun closeWithDelay(delay: Long) {
        // Sleeps off the UI thread, then fades on it; a delay of 1000 gives one second of waiting
        // plus the 300 ms fade.
        doAsync {
            Thread.sleep(delay)
            uiThread { closeWithAlpha() }
        }
    }

    /**
     * Shown a success animation
     */
    fun showSuccessAnimationAsync() {
        // While showing, stops at once; otherwise the listener stops the animation when loading
        // starts.
        if (isShowing) {
            mAnimatedCircleLoadingView?.stopOk()
        } else {
            show(getAnimationOKListener())
        }
    }

    /**
     * Shown a failure animation
     */
    fun showFailedAnimationAsync() {
        if (isShowing) {
            mAnimatedCircleLoadingView?.stopFailure()
        } else {
            show(getAnimationFailedListener())
        }
    }

    /**
     * Set if the animation is determinate or not
     * @throws RuntimeException Function not implemented yet!
     */
    fun setDeterminate(determinate: Boolean) {
        throw RuntimeException("setDeterminate() - NOT implemented yet!")
    }

    /**
     * Set Animation Listener
     */
    fun setListener(listener: OnStatusChangedListener?) {
        mListener = listener
    }

    /**
     * Any status other than SUCCESS or FAILED throws.
     */
    override fun onAnimationEnd(status: ComponentStatus) {
        when (status) {
            ComponentStatus.SUCCESS -> mListener?.onAnimationSuccessDone()
            ComponentStatus.FAILED -> mListener?.onAnimationFailureDone()
            else -> throw RuntimeException("onAnimationEnd - Unknown Status -> $status")
        }
    }
    //END SECTION: Public Methods

    //START SECTION: Private Methods
    /**
     * Private method to display success or failure animation
     * @throws NullPointerException mAnimatedCircleLoadingView is still null after showing!
     */
    private fun show(loadingListener: AnimatedCircleLoadingView.LoadingListener) {
        if (mAnimatedCircleLoadingView != null) {
            // Set before show() so it is in place when startIndeterminate runs.
            mAnimatedCircleLoadingView!!.setLoadingListener(loadingListener)
            show()
        } else {
            // The first show() runs onCreate, which assigns the view; the !! below relies on that.
            show()
            mAnimatedCircleLoadingView!!.setLoadingListener(loadingListener)
        }
    }

    /**
     * Mechanisms to close Dialog with fading out animation
     */
    private fun closeAlphaAnimation() {
        // Fades from opaque to transparent over 300 ms; the dialog is dismissed only when the fade
        // ends.
        val animation = AlphaAnimation(1.0f, 0.0f)
        animation.duration = 300
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {
            }

            override fun onAnimationEnd(animation: Animation) {
                // Qualified to mean the dialog, not the anonymous animation listener.
                this@CircleProgressDialog.dismiss()
            }

            override fun onAnimationStart(animation: Animation) {
            }
        })
        mDialogLayout?.startAnimation(animation)
    }

    private fun getAnimationOKListener() : AnimatedCircleLoadingView.LoadingListener {
        return object : AnimatedCircleLoadingView.LoadingListener {
            override fun onLoadingStart() {
                mAnimatedCircleLoadingView?.stopOk()
            }

            override fun onLoadingDismiss() {
                // Cleared after dismissal so the listener fires only once.
                mAnimatedCircleLoadingView?.setLoadingListener(null)
            }
        }
    }

    private fun getAnimationFailedListener() : AnimatedCircleLoadingView.LoadingListener {
        return object : AnimatedCircleLoadingView.LoadingListener {
            override fun onLoadingStart() {
                mAnimatedCircleLoadingView?.stopFailure()
            }

            override fun onLoadingDismiss() {
                mAnimatedCircleLoadingView?.setLoadingListener(null)
            }
        }
    }
    //END SECTION: Private Methods

    /**
     * Interface to listen end of animation
     */
    interface OnStatusChangedListener {
        fun onAnimationSuccessDone()
        fun onAnimationFailureDone()
    }
}
