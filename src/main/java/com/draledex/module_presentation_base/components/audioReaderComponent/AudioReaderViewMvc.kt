/*
 * Inflates the audio attachment layout and exposes its play/pause image, seek bar and timer text
 * through simple setters. Taps and user-made seeks are forwarded to every registered Listener. The
 * seek bar holds whatever units its max is set in; AudioReaderComponent uses milliseconds. Widget
 * listeners are attached in init and again in registerToObservables, and removed in
 * unregisterFromObservables.
 */
package com.draledex.module_presentation_base.components.audioReaderComponent

import android.os.Build
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import com.draledex.module_presentation_base.R
import com.draledex.module_presentation_base.viewMvc.BaseObservableViewMvc

class AudioReaderViewMvc(inflater: LayoutInflater, viewGroup: ViewGroup?) :
    BaseObservableViewMvc<AudioReaderViewMvc.Listener>() {

    private val playPause: ImageView
    private val seekBar: SeekBar
    private val timer: TextView


    init {
        // Inflated with no parent and not attached; the root is handed out through getRootView.
        setRootView(inflater.inflate(R.layout.attached_audio_document, null, false))
        playPause = getRootView().findViewById(R.id.controls_audio_file) as ImageView
        seekBar = getRootView().findViewById(R.id.audio_timing) as SeekBar
        timer = getRootView().findViewById(R.id.audio_duration) as TextView

        iniListeners()
    }


    private fun iniListeners() {
        playPause.setOnClickListener {
            // Each registered listener receives the tap in turn.
            for(listener in listeners) {
                listener.onControllerButtonClicked()
            }
        }

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Playback ticks also change progress through code, so only user drags are
                // forwarded; otherwise every tick would seek the player.
                if(fromUser) {
                    for (listener in listeners)
                        listener.onSeekBarChanged(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }

        })
    }


    fun showPlayButton() {
        // The tag mirrors the drawable shown, so the current button state can be read back from
        // the view.
        playPause.setImageResource(R.drawable.ic_play)
        playPause.tag = R.drawable.ic_play
    }


    fun showPauseButton() {
        playPause.setImageResource(R.drawable.ic_pause)
        playPause.tag = R.drawable.ic_pause
    }


    /**
     * Animated progress needs API level 24 (N); older versions jump to the value.
     */
    fun setSeekBarProgression(value: Int, animate: Boolean = false) {
        if(animate) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                seekBar.progress = value
            else
                seekBar.setProgress(value, true)
        } else {
            seekBar.progress = value
        }
    }


    fun setSeekBarMax(duration: Int) {
        seekBar.max = duration
    }


    fun setTimer(value: String) {
        timer.text = value
    }


    /**
     * The disabled state dims the whole root to half opacity and blocks both controls.
     */
    fun enable(enable: Boolean) {
        if(enable) {
            getRootView().alpha = 1f
            playPause.isEnabled = true
            seekBar.isEnabled = true
        } else {
            getRootView().alpha = 0.5f
            playPause.isEnabled = false
            seekBar.isEnabled = false
        }
    }


    /**
     * Re-attaches the widget listeners when observation resumes, pairing with their removal below.
     */
    override fun registerToObservables() {
        super.registerToObservables()
        iniListeners()
    }


    override fun unregisterFromObservables() {
        super.unregisterFromObservables()
        seekBar.setOnSeekBarChangeListener(null)
        playPause.setOnClickListener(null)
    }


    interface Listener {
        fun onControllerButtonClicked()

        fun onSeekBarChanged(progress: Int)
    }

}
