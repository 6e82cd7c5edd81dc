/*
 * Inflates the internal rules layout, shows a bundled HTML page in a WebView and gates the OK
 * button behind a switch. Turning the switch on enables OK. Tapping OK locks both controls, shows
 * progress on the button and notifies listeners with onClickOnAccept. The button state and the
 * WebView's scroll position, stored as a fraction of content height, go into a Bundle. When
 * restored, the scroll is applied only after the page reloads. The click and check listeners are
 * attached only between registerToObservables and unregisterFromObservables.
 */
package com.draledex.lib.ui.internalRules.presentation

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.CompoundButton
import com.github.razir.progressbutton.attachTextChangeAnimator
import com.github.razir.progressbutton.isProgressActive
import com.github.razir.progressbutton.showProgress
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc
import com.studilib.R
import kotlinx.android.synthetic.main.internal_rules_layout.view.*
import kotlin.math.roundToInt

class InternalRulesViewMvcImpl(
    inflater: LayoutInflater,
    parent: ViewGroup?
) : BaseObservableViewMvc<InternalRulesViewMvc.Listener>(), InternalRulesViewMvc,
    CompoundButton.OnCheckedChangeListener, View.OnClickListener {

    private val containerView = inflater.inflate(R.layout.internal_rules_layout, parent, false)
    /**
     * Holds the saved scroll fraction, or -1 when there is nothing to restore.
     */
    private var webViewProgress = DEFAULT_SCROLL_POSITION
    /**
     * Reapplied in registerToObservables. A restore made mid-submit sets it false.
     */
    private var isOkButtonClickable = true

    init {
        rootView = containerView
        initViews()
    }

    private fun initViews() = containerView.apply {
        // Starts disabled and unchecked; only the switch enables the button.
        ir_ok_button.isEnabled = false
        ir_switch.isChecked = false

        ir_webview.webViewClient = MyWebViewClient()
        // The page loads asynchronously, and MyWebViewClient applies any restored scroll once it
        // finishes.
        ir_webview.loadUrl("file:///android_asset/reglementInterieurV2.html")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(BUTTON_INSTANCE, getCurrentButtonState())
        outState.putFloat(WEBVIEW_INSTANCE, containerView.ir_webview.getVerticalScrollPosition())
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        // If nothing was saved, a default ButtonsState is used instead.
        val buttonState = savedInstanceState.getParcelable<ButtonsState>(BUTTON_INSTANCE)
            ?: ButtonsState()

        // Shows progress again if the state was saved mid-submit.
        if (buttonState.isLoading) startProgressionAnim()
        containerView.ir_ok_button.isEnabled = buttonState.isEnabled
        isOkButtonClickable = buttonState.isClickable
        containerView.ir_switch.apply {
            isClickable = buttonState.isClickable
            isChecked = buttonState.isEnabled
        }

        // Defaults to -1, so without a saved value the page is not scrolled.
        webViewProgress = savedInstanceState.getFloat(WEBVIEW_INSTANCE, DEFAULT_SCROLL_POSITION)
    }

    override fun registerToObservables() {
        super.registerToObservables()
        containerView.ir_switch.setOnCheckedChangeListener(this)
        containerView.ir_ok_button.setOnClickListener(this)
        // Applied here because restore only recorded the flag.
        containerView.ir_ok_button.isClickable = isOkButtonClickable
    }

    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        containerView.ir_switch.setOnCheckedChangeListener(null)
        containerView.ir_ok_button.setOnClickListener(null)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Unchecking the switch disables OK again.
        containerView.ir_ok_button.isEnabled = isChecked
    }

    override fun onClick(v: View) {
        // Both controls are locked before listeners are notified, so a second tap cannot send
        // another accept.
        containerView.ir_ok_button.isClickable = false
        containerView.ir_switch.isClickable = false
        startProgressionAnim()

        listeners.forEach { it.onClickOnAccept() }
    }

    private fun startProgressionAnim() {
        containerView.ir_ok_button.attachTextChangeAnimator()
        containerView.ir_ok_button.showProgress { }
    }

    private fun getCurrentButtonState(): Parcelable =
        ButtonsState(
            isEnabled = containerView.ir_ok_button.isEnabled,
            isClickable = !containerView.ir_ok_button.isProgressActive(),
            isLoading = containerView.ir_ok_button.isProgressActive()
        )

    private fun WebView.getVerticalScrollPosition() =
        ((scrollY - this.top).toFloat() / contentHeight.toFloat())

    inner class MyWebViewClient : WebViewClient() {
        override fun onPageFinished(view: WebView, url: String) {
            if (webViewProgress != DEFAULT_SCROLL_POSITION) {
                view.postDelayed({
                    containerView.ir_webview.apply {
                        val yOffset = contentHeight - top
                        // Inverse of getVerticalScrollPosition: top 0, contentHeight 2000 and
                        // fraction 0.25 scroll to 500.
                        val scrollY = this.top + (yOffset * webViewProgress)
                        if (!scrollY.isNaN()) scrollTo(0, scrollY.roundToInt())
                    }
                }, 50)
            }
            super.onPageFinished(view, url)
        }
    }

    companion object {
        private const val BUTTON_INSTANCE = "button_instance"
        private const val WEBVIEW_INSTANCE = "webview_instance"
        /**
         * Marker for no saved scroll position.
         */
        private const val DEFAULT_SCROLL_POSITION = -1f
    }
}
