/*
 * Tracks how long the app and single courses or live replays are in use, and hands those durations
 * to a lazily built repository for storage and sending. Two timers run side by side: a UI timer
 * that is paused and resumed across screens, and an app-session timer whose elapsed time is saved
 * and zeroed on each pause, sleep or inactivity timeout. One course wrapper at a time holds its
 * own timer and metadata between a course resume and its pause. An inactivity callback posted on a
 * Handler fires after 90 minutes without interaction, saves the running durations and shows a
 * dialog that can restart the timers. Sync results are passed on to registered listeners.
 */
package com.draledex.lib.utils.reportConnection;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.Button;

import com.draledex.R;
import com.draledex.lib.MyApplication;
import com.draledex.module_features_base.observables.BaseObservable;
import com.draledex.module_presentation_base.extensions.LogKt;

import java.sql.Timestamp;
import java.util.Observer;

import kotlin.Lazy;
import kotlin.LazyKt;

public class ReportConnection extends BaseObservable<ReportConnection.ReportConnectionListener> {
    private static final String TAG = "ReportConnection";

    /**
     * Listeners get the success flag of each sync after the local stored state has been updated by
     * onAppSessionsSyncDone or onCourseSessionsSyncDone.
     */
    public interface ReportConnectionListener {
        void onAppSessionsSyncDone(boolean isSucceed);

        void onCoursesSessionsSyncDone(boolean isSucceed);
    }

    /**
     * Holder class idiom: INSTANCE is built only when getInstance first touches this class, and
     * JVM class initialization guarantees that happens once.
     */
    private static class BillPughSingleton {
        private static final ReportConnection INSTANCE = new ReportConnection();
    }

    public static ReportConnection getInstance() {
        return BillPughSingleton.INSTANCE;
    }


    /**
     * Corresponds to 90min
     **/
    private static final long DISCONNECT_TIMEOUT = 90 * 60 * 1000; //1000 ms, 60 s, 60 min
    /**
     * The no-argument Handler uses the looper of the thread that creates the singleton, so the
     * inactivity callback runs on that thread.
     */
    private final Handler mInactivityHandler = new Handler();
    /**
     * Kept across pauses rather than reset, and only read through getAppDuration; its time is
     * never written to the repository here.
     */
    private final ReportConnectionTimer mUiAppTimer = new ReportConnectionTimer();
    /**
     * Measures only the current foreground stretch; its duration is saved and then reset on each
     * pause, sleep or timeout.
     */
    private final ReportConnectionTimer mAppSessionTimer = new ReportConnectionTimer();
    private final Lazy<ReportConnectionRepository> mReportConnectionRepository;
    /**
     * Null until a resume supplies an activity; while null, posting and removing the inactivity
     * countdown do nothing.
     */
    private Runnable mInactivityCallbackIdle;
    /**
     * Null when no course or live replay is being tracked.
     */
    private CourseSessionWrapper mCourseSessionWrapper;

    private ReportConnection() {
        mReportConnectionRepository = LazyKt.lazy(() -> new ReportConnectionRepository(MyApplication.appContext));
        mCourseSessionWrapper = null;
        // Both timers start when the singleton is created, and the call below is also what first
        // builds the repository.
        mUiAppTimer.start();
        mAppSessionTimer.start();

        // To save newly created application session to local storage
        reportConnectionRepository().createNewAppSession();
    }

    public Long getAppDuration() {
        return mUiAppTimer.getDuration();
    }

    public Long getNotSyncedDuration() {
        // Stored but unsent time plus the live foreground stretch, which only reaches storage on
        // pause.
        return reportConnectionRepository().getNotSyncedDuration() + mAppSessionTimer.getDuration();
    }
    public Long getLastSyncDate() {
        return reportConnectionRepository().getLastSyncDate();
    }

    public int syncReportConnection() {
        return syncReportConnection(null);
    }


    public int syncReportConnection(Observer observer) {
        return reportConnectionRepository().sendReportConnection(observer);
    }

    public void resetUiAppTimer(){
        this.mUiAppTimer.restart();
    }

    public void onResumeAppSession(final Activity activity) {
        resumeAppSession(activity);
    }


    public void onPauseAppSession() {
        pauseAndSaveAppSession();
    }

    /**
     * On success the stored total is cleared and the sync time stamped before listeners run, so
     * they can read the new last sync date.
     */
    public void onAppSessionsSyncDone(boolean success){
        if(success){
            reportConnectionRepository().resetGlobalAppSessionsDuration();
            reportConnectionRepository().updateLastSyncDate(System.currentTimeMillis());
        }
        for (ReportConnectionListener listener : getListeners()) {
            listener.onAppSessionsSyncDone(success);
        }
    }


    /**
     * A null activity keeps the previous inactivity callback. A paused UI timer resumes and keeps
     * its time, a started one keeps running, and any other status restarts it; the app-session
     * timer always restarts because its last stretch was already saved.
     */
    private void resumeAppSession(final Activity activity) {
        if(activity!=null){
            setInactivityCallback(activity, false);
        }
        resetInactivityHandler();

        if (mUiAppTimer.getStatus() == ReportConnectionTimer.RCTStatus.PAUSE) {
            mUiAppTimer.resume();
        } else if (mUiAppTimer.getStatus() != ReportConnectionTimer.RCTStatus.STARTED) {
            this.mUiAppTimer.restart();
        }
        mAppSessionTimer.restart();
    }

    private void pauseAndSaveAppSession() {
        mAppSessionTimer.stop();
        // The duration must be read before reset, which would otherwise discard it.
        long duration = mAppSessionTimer.getDuration();
        mAppSessionTimer.reset();
        saveAppSessionDuration(duration);

        mUiAppTimer.pause();
        unregisterInactivityHandler();
    }

    // Couse session

    public void onResumeCourseSession(final Activity activity, final String resId, final String resObjectId, final String resVersionId) {

        // The resource object id doubles as the wrapper id; the live-replay field of the metadata
        // stays empty for courses.
        resumeCourseSession(activity, resObjectId, new CourseMetadata(resId, resObjectId, resVersionId, ""));
    }

    public void onPauseCourseSession() {
        saveAndResetCourseSession();
        // The inactivity callback itself stays set, so a later user interaction posts the
        // countdown again.
        mCourseSessionWrapper = null;
        unregisterInactivityHandler();
    }

    // Live replay

    public void onResumeLiveReplaySession(final Activity activity, final String eventId) {
        // Only the event id is filled in, and it also serves as the wrapper id.
        resumeCourseSession(activity, eventId, new CourseMetadata("", "", "", eventId));
    }

    public void onPauseLiveReplaySession() {
        onPauseCourseSession();
    }

    /**
     * Listeners hear about failures too, but stored course sessions are cleared only on success.
     */
    public void onCourseSessionsSyncDone(boolean success){
        if(success){
            reportConnectionRepository().resetCourseSessions();
        }

        for (ReportConnectionListener listener : getListeners()) {
            listener.onCoursesSessionsSyncDone(success);
        }
    }

    // Inactivity managment

    public void onUserInteraction() {
        resetInactivityHandler();
    }


    /**
     * Don't call any saveDuration, because the total duration is equal to the Ui usage of app
     **/
    public void onAppQuitByUser() {
        this.mUiAppTimer.stop(); // real ui app time
    }


    public int onAppSleep(Observer observer) {
        // Saving app session duration
        if (this.mAppSessionTimer.getStatus() == ReportConnectionTimer.RCTStatus.STARTED) {
            this.mAppSessionTimer.stop();
            long duration = mAppSessionTimer.getDuration();
            mAppSessionTimer.reset();
            saveAppSessionDuration(duration);
        } else {
            mAppSessionTimer.reset();
        }

        // save that this application session is terminated
        this.reportConnectionRepository().terminateCurrentAppSession();


        // Only a running course timer is saved; in every case it is reset and the wrapper dropped.
        if (mCourseSessionWrapper != null) {

            // Saving courses duration
            if (this.mCourseSessionWrapper.getTimer().getStatus() == ReportConnectionTimer.RCTStatus.STARTED) {
                this.mCourseSessionWrapper.getTimer().stop();
                saveCourseSessionDuration(mCourseSessionWrapper.getTimer().getStartedDate(), mCourseSessionWrapper.getTimer().getDuration(), mCourseSessionWrapper.getCourseMetadata());
            }
            this.mCourseSessionWrapper.getTimer().reset();
            this.mCourseSessionWrapper = null;
        }


        this.mUiAppTimer.pause(); // goodbye
        this.unregisterInactivityHandler(); // no more catching inactivty
        // Clearing the callback stops later interactions from posting it until a resume supplies
        // an activity again.
        mInactivityCallbackIdle = null;

        return reportConnectionRepository().sendReportConnection(observer);
    }

    public void onAppDeepSleep() {
        this.mUiAppTimer.stop();
    }

    public void onUserDisconnected() {
        // Saves the current stretch and requests a send before the stored data is cleared; the
        // course wrapper is left untouched.
        ReportConnectionRepository repo = reportConnectionRepository();
        pauseAndSaveAppSession();
        syncReportConnection();
        repo.clearSavedData();
    }

    /*
        #################
        # PRIVATE STUFF #
        #################
    */

    /**
     * setup the couse session inactivity callback
     **/
    private void resumeCourseSession(Activity activity, String courseId, CourseMetadata courseMetadata
    ) {
        // The replacement callback also saves the course session when it fires.
        setInactivityCallback(activity, true); // inactivity was set already in  resumeAppSession() function , but we override it

        resetInactivityHandler(); // start it
        // A course timer still running means its pause was missed, so its time is saved before the
        // new wrapper replaces it.
        if (this.mCourseSessionWrapper != null && this.mCourseSessionWrapper.getTimer().getStatus() == ReportConnectionTimer.RCTStatus.STARTED) {
            LogKt.loge(this, "Course timer status is already STARTED! Should be stopped/pause/not_set or null. Course ID -> " + this.mCourseSessionWrapper.getId());
            saveAndResetCourseSession();
        }

        ReportConnectionTimer timer = new ReportConnectionTimer();
        timer.start();
        this.mCourseSessionWrapper = new CourseSessionWrapper(courseId, timer, courseMetadata);
    }

    private void saveAndResetCourseSession() {
        if (this.mCourseSessionWrapper != null) {
            // Paused before reading so the duration is fixed; the wrapper stays in place until the
            // caller nulls it.
            this.mCourseSessionWrapper.getTimer().pause();
            this.saveCourseSessionDuration(mCourseSessionWrapper.getTimer().getStartedDate(), mCourseSessionWrapper.getTimer().getDuration(), mCourseSessionWrapper.getCourseMetadata());


            // reset the timer for future uses
            this.mCourseSessionWrapper.getTimer().reset();

        } else {
            LogKt.loge(this, "paused course failed! Cause : mCourseContext is NULL");
        }
    }

    /* countdown timer for stating the user is inactive*/
    private void resetInactivityHandler() {
        if (mInactivityCallbackIdle == null) return;
        // Removing before posting keeps at most one pending callback, so each interaction pushes
        // the deadline forward instead of stacking posts.
        this.unregisterInactivityHandler();
        // DISCONNECT_TIMEOUT is 90 * 60 * 1000 = 5,400,000 ms.
        mInactivityHandler.postDelayed(mInactivityCallbackIdle, DISCONNECT_TIMEOUT);
    }

    private void unregisterInactivityHandler() {
        if (mInactivityCallbackIdle == null) return;
        mInactivityHandler.removeCallbacks(mInactivityCallbackIdle);
    }

    private void saveAppSessionDuration(long duration) {
        // Negative durations throw; zero ones return so no empty record is stored.
        if (duration < 0) {
            throw new RuntimeException("ReportConnection - saveSessionDuration() - duration Should NOT be a negative value!");
        } else if (duration == 0) {
            // no need to save , the duration is already 0
            return;
        }
        this.reportConnectionRepository().saveAppSessionDuration(duration);
    }

    private void saveCourseSessionDuration(Timestamp startDate, long newDuration, final CourseMetadata courseMetadata) {
        if (newDuration < 0) { // shouldn't be possible
            throw new RuntimeException("ReportConnection - saveCoursesDuration() - duration Should NOT be a negative value! Duration = " + newDuration);
        } else if (newDuration == 0) {
            // no need to save , the duration is already 0
            return;
        }
        // Checked after the zero test, so a zero-length session without a start date returns
        // quietly.
        if (startDate == null) {
            throw new RuntimeException("ReportConnection - saveCoursesDuration() - startDate MUST be NON null value!");
        }
        this.reportConnectionRepository().saveCourseSessionDuration(startDate.getTime(), newDuration, courseMetadata);

    }

    private void setInactivityCallback(final Activity activity, final boolean shouldSaveReportCourse) {

        this.mInactivityCallbackIdle = () -> {
            // The lambda captures the activity; if it is finishing or destroyed when the timeout
            // fires, nothing is saved or shown.
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
            final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
            dialog.setContentView(R.layout.inactivity_detected_dialog);
            // The dialog cannot be dismissed except through the continue button.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            ((Button) dialog.findViewById(R.id.cancel_disconnect)).setOnClickListener(view -> { // if user wants to continue session
                mUiAppTimer.resume();
                mAppSessionTimer.restart();
                // The course timer was reset by saveAndResetCourseSession, so restarting it begins
                // a new counted stretch.
                if (mCourseSessionWrapper != null) mCourseSessionWrapper.getTimer().restart();
                resetInactivityHandler();

                dialog.cancel();
            });

            // Durations are saved before the dialog appears, so time spent idle is never counted.
            saveAndTerminateSession();
            if (shouldSaveReportCourse) saveAndResetCourseSession();

            dialog.show();
        };
    }


    /**
     * Like pauseAndSaveAppSession, but also marks the app session terminated and leaves the
     * countdown to the caller.
     */
    private void saveAndTerminateSession() {
        mAppSessionTimer.stop();
        final long duration = mAppSessionTimer.getDuration();
        mAppSessionTimer.reset();
        this.saveAppSessionDuration(duration);

        this.mUiAppTimer.pause();
        this.reportConnectionRepository().terminateCurrentAppSession();
    }

    private ReportConnectionRepository reportConnectionRepository() {
        // The first call builds the repository with the application context.
        return mReportConnectionRepository.getValue();
    }

}
