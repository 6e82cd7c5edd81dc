/*
 * Combines a CustomMediaPlayer and an AudioReaderViewMvc into one audio widget that its owner
 * drives. initMediaPlayer must run before play or pause. It sets the source and prepares
 * asynchronously, and the prepared callback marks the player ready and enables the view. Until
 * then, updateView keeps the view reset and disabled. Taps and user seeks arrive from the view
 * through Listener, and once-a-second positions arrive from the player through ProgressListener.
 * Both become seek bar and "mm:ss / mm:ss" timer updates. destroy detaches every listener, clears
 * readiness and releases the player.
 */
package com.draledex.module_presentation_base.components.audioReaderComponent

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Acts as listener for both its own view (registered in init) and the player's progress ticks.
 */
class AudioReaderComponent(inflater: LayoutInflater) : AudioReaderViewMvc.Listener,
    CustomMediaPlayer.ProgressListener {

    companion object {
        private const val TAG = "AudioReaderComponent"
    }

    /**
     * getView returns this view's root for the caller to attach.
     */
    internal val viewMvc = AudioReaderViewMvc(inflater, null)
    private val mediaPlayer = CustomMediaPlayer()
    private var mAudioComponentListener: AudioComponentListener? = null


    init {
        viewMvc.registerListener(this)
    }


    fun play() {
        // Readiness is set only by the prepared callback in initMediaPlayer, so a call made before
        // preparation finishes throws.
        if (!mediaPlayer.isReady())
            throw java.lang.RuntimeException(
                "AudioReaderComponent - Play(): MediaPlayer is NOT ready!!! Did you call initMediaPlayer() method before?"
            )

        viewMvc.showPauseButton()
        mediaPlayer.start()
    }


    fun pause() {
        if (!mediaPlayer.isReady())
            throw java.lang.RuntimeException(
                "AudioReaderComponent - Pause(): MediaPlayer is NOT ready!!! Did you call initMediaPlayer() method before?"
            )

        mediaPlayer.pause()
        viewMvc.showPlayButton()
    }


    fun isReady() = mediaPlayer.isReady()


    fun isPlaying() = mediaPlayer.isPlaying


    fun getView(): View {
        return viewMvc.getRootView()
    }


    fun initMediaPlayer(sourcePath: String) {

        // On completion the player rewinds to 0, but the view first shows a full bar and a "total
        // / total" timer. After a 500 ms background wait it returns to 0 on the UI thread, with
        // animation. For example, a 90000 ms track shows "01:30 / 01:30" and then "00:00 / 01:30".
        mediaPlayer.setOnCompletionListener {
            if (!mediaPlayer.isReady()) {
                Log.e(TAG, "MediaPlayer - OnCompletionListener() - Operation aborted!! MediaPlayer MUST be ready!")
                return@setOnCompletionListener
            }

            mediaPlayer.pause()
            mediaPlayer.seekTo(0)
            viewMvc.setSeekBarProgression(mediaPlayer.duration)
            viewMvc.setTimer(formatTimerToString(mediaPlayer.duration, mediaPlayer.duration))

            // Read now, so the delayed UI update uses this duration.
            val currentDuration = mediaPlayer.duration
            doAsync {
                Thread.sleep(500)
                uiThread {
                    viewMvc.showPlayButton()
                    viewMvc.setSeekBarProgression(0, true)
                    viewMvc.setTimer(formatTimerToString(0, currentDuration))
                }
            }
        }

        // prepareAsync returns at once, and this callback is where the player becomes ready and
        // the view gets the real duration.
        mediaPlayer.setOnPreparedListener {
            mediaPlayer.setReady(true)
            updateView()
        }

        // An already ready player keeps its source, so a repeated call only re-attaches listeners
        // and refreshes the view. If setting the source fails, readiness stays false and the view
        // stays disabled.
        if (!mediaPlayer.isReady()) {
            try {
                mediaPlayer.setDataSource(sourcePath)
                mediaPlayer.prepareAsync()
            } catch (e: Exception) {
                e.printStackTrace()
                mediaPlayer.setReady(false)
            }
        }

        mediaPlayer.progressListener = this

        // Usually runs before the prepared callback, so it resets and disables the view until
        // preparation completes.
        updateView()
    }


    fun setListener(listener: AudioComponentListener?) {
        mAudioComponentListener = listener
    }


    /**
     * Listeners are removed before the player is released, so no completion or progress callback
     * reaches the view afterwards.
     */
    fun destroy() {
        mAudioComponentListener = null
        viewMvc.unregisterListener(this)
        mediaPlayer.setOnCompletionListener(null)
        mediaPlayer.progressListener = null

        if(mediaPlayer.isPlaying)
            mediaPlayer.pause()
        mediaPlayer.setReady(false)
        mediaPlayer.release()
    }


    /**
     * Only the start branch notifies the owner's listener.
     */
    override fun onControllerButtonClicked() {
        if (mediaPlayer.isPlaying) {
            mediaPlayer.pause()
            viewMvc.showPlayButton()
        } else {
            mediaPlayer.start()
            viewMvc.showPauseButton()
            mAudioComponentListener?.onMediaPlayerStart(this)
        }
    }


    /**
     * Progress is in milliseconds because updateView sets the seek bar max to the duration.
     */
    override fun onSeekBarChanged(progress: Int) {
        mediaPlayer.seekTo(progress)
        viewMvc.setTimer(formatTimerToString(mediaPlayer.currentPosition, mediaPlayer.duration))
    }


    /**
     * Reached on the main thread from the player's timer, once per second while playing.
     */
    override fun onProgressChanged(newValue: Int) {
        viewMvc.setSeekBarProgression(newValue)
        viewMvc.setTimer(formatTimerToString(newValue, mediaPlayer.duration))
    }


    /**
     * A max of 0 and a dimmed, disabled view represent the not-ready state.
     */
    private fun resetViewMvc() {
        viewMvc.setSeekBarProgression(0)
        viewMvc.setSeekBarMax(0)
        viewMvc.setTimer(formatTimerToString(0, 0))
        viewMvc.showPlayButton()
        viewMvc.enable(false)
    }


    private fun updateView() {
        if(!mediaPlayer.isReady()) {
            resetViewMvc()
            Log.w(TAG, "updateView() - MediaPlayer is NOT ready yet -> Resetting and disabling mediaplayer view.")
            return
        }

        viewMvc.enable(true)
        viewMvc.setSeekBarMax(mediaPlayer.duration)
        viewMvc.setSeekBarProgression(mediaPlayer.currentPosition)
        viewMvc.setTimer(formatTimerToString(mediaPlayer.currentPosition, mediaPlayer.duration))

        if (mediaPlayer.isPlaying) {
            viewMvc.showPauseButton()
        } else {
            viewMvc.showPlayButton()
        }
    }


    /**
     * Formats milliseconds as minutes and seconds of a UTC time at the epoch, so 75000 gives
     * "01:15". Hours are not shown, so 3675000 also gives "01:15".
     */
    private fun convertIntToTime(time: Int): String {
        val date = Date(time.toLong())
        val formatter = SimpleDateFormat("mm:ss")
        // The value is a duration in milliseconds, not a local wall-clock time
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(date)
    }


    /**
     * For example, (30000, 90000) gives "00:30 / 01:30".
     */
    internal fun formatTimerToString(currentDuration: Int, totalDuration: Int): String {
        val str1 = convertIntToTime(currentDuration)
        val str2 = convertIntToTime(totalDuration)

        return "$str1 / $str2"
    }


    /**
     * Tells the owner when playback is started from the play/pause button.
     */
    interface AudioComponentListener {
        fun onMediaPlayerStart(audioReaderComponent: AudioReaderComponent)
    }

}
