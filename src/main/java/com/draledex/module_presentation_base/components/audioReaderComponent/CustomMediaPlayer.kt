/*
 * Extends MediaPlayer with a readiness flag set by its caller and a once-per-second progress
 * report. Each start replaces any running Timer with a new one that posts currentPosition to
 * progressListener on the main thread. The task cancels itself once playback stops or a call
 * throws. release cancels the timer before freeing the player.
 */
package com.draledex.module_presentation_base.components.audioReaderComponent

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.Timer
import java.util.TimerTask

class CustomMediaPlayer : MediaPlayer() {

    companion object {
        private const val TAG = "CustomMediaPlayer"
    }

    /**
     * MediaPlayer never changes this flag; only setReady writes it.
     */
    private var isReady: Boolean = false
    private var timer: Timer? = null
    var progressListener: ProgressListener? = null


    fun isReady(): Boolean {
        return isReady
    }


    fun setReady(ready: Boolean) {
        isReady = ready
    }


    override fun start() {
        super.start()
        startTimer()
    }


    override fun release() {
        timer?.purge()
        timer?.cancel()
        super.release()
    }


    private fun startTimer() {
        timer?.purge()
        timer?.cancel()

        // The old timer is cancelled before this check, so a failed start never leaves a stale
        // timer running.
        if (!this.isPlaying) {
            Log.e(TAG, "startTimer() failed! MediaPlayer MUST be playing!")
            return
        }

        // A delay of 0 and a period of 1000 ms mean the first tick comes at once.
        timer = Timer()
        timer!!.scheduleAtFixedRate(
            createAudioTimerTask(),
            0,
            1000
        )
    }


    private fun createAudioTimerTask() = object : TimerTask() {
        override fun run() {
            try {
                if (!isPlaying) {
                    cancel()
                    return
                }

                // Timer tasks run on a background thread, so the report is posted to the main
                // looper, where the listener updates views.
                Handler(Looper.getMainLooper()).post {
                    progressListener?.onProgressChanged(currentPosition)
                }
            } catch (e: Exception) {
                Log.e(TAG, e.toString())
                cancel()
            }
        }
    }


    interface ProgressListener {
        fun onProgressChanged(newValue: Int)
    }

}
