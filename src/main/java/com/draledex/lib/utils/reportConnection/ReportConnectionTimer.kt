package com.draledex.lib.utils.reportConnection

import com.draledex.module_presentation_base.extensions.loge
import java.sql.Timestamp

class ReportConnectionTimer {
    //region VARS
    private var startedTimeStamp: Timestamp? = null
    private var stoppedTimeStamp: Timestamp? = null
    private var pausedTimeStamp: Timestamp? = null
    private var pausedDuration: Long = 0
    private var status: RCTStatus = RCTStatus.NOT_SET
    //endregion

    //region INIT
    init {
        reset()
    }
    //endregion

    //region STOPWATCH LOGIC

    /**
     * start the timer if it is NOT already started
     * does nothing if timer is already started
     */
    fun start() {
        // From PAUSE or STOPPED this restarts from zero and discards the time measured so far.
        if (status == RCTStatus.STARTED) return
        restart()
    }

    /**
     * start or restart timer in STARTED status
     */
    fun restart(){
        status = RCTStatus.STARTED
        initTimeStamps()
        pausedDuration = 0
    }

    /**
     * pause timer when it is STARTED
     */
    fun pause(){
        if (status != RCTStatus.STARTED) return
        status = RCTStatus.PAUSE
        pausedTimeStamp = Timestamp(System.currentTimeMillis())
        stoppedTimeStamp = null
    }

    /**
     * resume timer from PAUSE
     */
    fun resume(){
        if (status != RCTStatus.PAUSE) return
        status = RCTStatus.STARTED
        // Must run before pausedTimeStamp is cleared below. Otherwise the pause length would be
        // measured from now and come out as 0.
        pausedDuration += calculatePauseDuration()
        stoppedTimeStamp = null
        pausedTimeStamp = null
    }

    /**
     * stop timer from STARTED or PAUSE
     */
    fun stop() {
        when (status) {
            RCTStatus.STARTED -> {
                status = RCTStatus.STOPPED
                stoppedTimeStamp = Timestamp(System.currentTimeMillis())
            }
            RCTStatus.PAUSE -> {
                status = RCTStatus.STOPPED
                pausedDuration += calculatePauseDuration()
                pausedTimeStamp = null
                stoppedTimeStamp = Timestamp(System.currentTimeMillis())
            }
            RCTStatus.STOPPED, RCTStatus.NOT_SET -> {}//already stopped or never started
            else -> throw RuntimeException(TAG + " - stop(): Unknown RCTStatus! -> Received status : " + status)
        }
    }
    //endregion

    //region GETTERS
    /**
     * @return the Date recorded when timer was started
     * Null if timer was never started
     */
    fun getStartedDate(): Timestamp? {
        return startedTimeStamp
    }

    /**
     * @return the Date recorded when timer was stopped
     * Null if timer was never stopped
     */
    fun getStoppedDate(): Timestamp? {
        return stoppedTimeStamp
    }

    /**
     * get duration calculated as long time
     *
     * @return a long expressing duration in milliseconds
     * 0 if timer was'nt started
     * stopwatch duration in other case
     */
    fun getDuration(): Long {
        val duration: Long = when (status) {
            RCTStatus.STARTED ->{
                // Excludes finished pauses. E.g. started at 1000, paused from 3000 to 5000, now
                // 9000: 9000 - 1000 - 2000 = 6000 ms.
                Timestamp(System.currentTimeMillis()).time - startedTimeStamp!!.time - pausedDuration
            }
            RCTStatus.PAUSE -> {
                // Frozen at the moment of pausing. The ongoing pause is not yet in pausedDuration,
                // so it is not subtracted.
                pausedTimeStamp!!.time - startedTimeStamp!!.time - pausedDuration
            }
            RCTStatus.STOPPED -> {
                stoppedTimeStamp!!.time - startedTimeStamp!!.time - pausedDuration
            }
            RCTStatus.NOT_SET -> {
                0
            }
            else -> throw RuntimeException(TAG + " - getDuration(): Unknown RCTStatus! -> Received status : " + status)
        }
        // The wall clock can move backwards between readings, so a negative result is reported as
        // 0.
        if(duration < 0) loge(this,"Duration should NOT be a negative value")
        return if (duration >= 0) duration else 0
    }

    fun getStatus(): RCTStatus {
        return status
    }
    //endregion

    //region UTILITIES
    fun reset() {
        // Pause fields are left as they are. restart() clears them before any status reads them
        // again.
        status = RCTStatus.NOT_SET
        startedTimeStamp = null
        stoppedTimeStamp = null
    }

    private fun initTimeStamps() {
        startedTimeStamp = Timestamp(System.currentTimeMillis())
        stoppedTimeStamp = null
        pausedTimeStamp = null
    }

    private fun calculatePauseDuration(): Long {
        // With no pause recorded, the start falls back to now, so the result is 0.
        val pauseStartedTS = pausedTimeStamp ?: Timestamp(System.currentTimeMillis())
        val pausedEndedTS = Timestamp(System.currentTimeMillis())
        return pausedEndedTS.time - pauseStartedTS.time
    }
    //endregion

    //region ENUM
    enum class RCTStatus {
        STARTED, PAUSE, STOPPED, NOT_SET
    }
    //endregion

    companion object {
        const val TAG = "ReportConnectionTimer"
    }
}
