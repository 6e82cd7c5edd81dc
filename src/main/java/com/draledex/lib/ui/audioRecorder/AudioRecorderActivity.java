/*
 * Records an audio clip into the app's external cache directory, lets the user play it back, seek
 * in it or discard it, and returns the file's Uri as the activity result. onCreate looks up the
 * recorder and player views, then initRecorder picks a new timestamped file. The record button
 * toggles the AudioRecorder, and stopping it builds a MediaPlayer over the same file and shows the
 * player layout. Two Runnables on the main-thread mHandler repost themselves every 50 ms to
 * refresh the amplitude and chrono while recording, or the seekbar and time while playing. Each
 * start posts one of them and each stop removes it.
 */
package com.draledex.lib.ui.audioRecorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.draledex.lib.abstracts.MyAbstractForumActivity;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

import java.io.File;
import java.io.IOException;

/**
 * activity to record / play and attach audio to new post in topic
 */
public class AudioRecorderActivity extends MyAbstractForumActivity {

    /**
     * The directory and file name are joined for the recorder path, the player source and the
     * returned Uri, so they must change together; initRecorder replaces both.
     */
    private String mRecordedAudioFileDirPath = "";
    private String mRecordedAudioFileName = "";
    /**
     * Wall-clock milliseconds at the start of recording; the chrono and the total duration label
     * are both differences from this value.
     */
    private long mRecordStartTime;


    private final Handler mHandler = new Handler();
    /**
     * Seek step in milliseconds for the backward and forward buttons.
     */
    private static int FIVE_SECONDS = 5000;

    private AudioRecorder mRecorder;

    /**
     * Null whenever no playback is prepared. stopAudioPlayer releases it and sets it to null, and
     * the button handlers check for null before using it.
     */
    private MediaPlayer mPlayer;

    private ProgressBar mProgressAmplitude;
    private TextView mProgressChrono;
    private Button mRecordButton;

    private View mLayoutAudioPlayer;
    private SeekBar mSkBarAudioPlayer;
    private TextView mAudioPlayerCurrentTime;
    private TextView mAudioPlayerTotalDuration;
    private ImageView mBtPlayPause;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_recorder_activity);

        // Order matters: initRecorder writes to mProgressAmplitude, mRecordButton and
        // mProgressChrono, which are only found in initAudioRecorderItems.
        initAudioRecorderItems();
        initAudioPlayerItems();
        initRecorder();
    }

    /**
     * method to init the recorder
     */
    private void initRecorder() {

        // The millisecond timestamp gives each recording, including one started after cancel, its
        // own file name.
        mRecordedAudioFileName = "audio_" + System.currentTimeMillis() + ".webm";
        mRecordedAudioFileDirPath = getExternalCacheDir().getAbsolutePath();

        // A previous recorder is cleared before a new one replaces it.
        if (mRecorder != null) {
            mRecorder.clear();
        }
        mRecorder = new AudioRecorder(mRecordedAudioFileDirPath + "/" + mRecordedAudioFileName);

        // The amplitude bar, the button label and the chrono are reset to their idle state for the
        // new file.
        mProgressAmplitude.setProgress(15000);
        mRecordButton.setText(R.string.start_recording);
        mProgressChrono.setText("00:00");
    }

    /* INTERFACE */

    /**
     * initialized record items
     * <p>
     * records button :
     * if audio is not already recording, we start the recording.
     * We start the process that update the chrono and amplitude
     * And we update the text view of the button to write : "Stop"
     * <p>
     * Once the record is launch, the textview is launched and update the length of the record (by seconds mProgressChrono)
     * We can stop recording by pressing the stop button, which remove the callback for the text view, and stop the recorder
     */
    private void initAudioRecorderItems() {
        mProgressAmplitude = findViewById(R.id.amplitude);
        // Rotated because the update task writes max minus amplitude: louder input yields a
        // smaller progress value.
        mProgressAmplitude.setRotation(180f);

        mProgressChrono = findViewById(R.id.tv_chrono);
        mProgressChrono.setText("00:00");
        Drawable drawableTop = AppCompatResources.getDrawable(this, R.drawable.record_button);
        mRecordButton = findViewById(R.id.start_recording);
        mRecordButton.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null);

        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no recorder yet: initialize everything
                if (mRecorder == null) {
                    initAudioRecorderItems();
                    initAudioPlayerItems();
                    initRecorder();
                }
                // start the record if not already started
                else if (!mRecorder.isRecording) {
                    // Starts the recorder, then begins the 50 ms amplitude and chrono loop and
                    // turns the button into a stop button. If start throws IOException, the label
                    // and loop stay unchanged only when the throw comes from start itself.
                    try {
                        mRecordStartTime = System.currentTimeMillis();
                        mRecorder.start();
                        mHandler.postDelayed(recorderFeedbackUpdateTask, 50);
                        mRecordButton.setText(R.string.stop_recording);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // else stop recording
                else {
                    try {
                        mRecorder.stop();
                        mRecordButton.setText(R.string.start_recording);
                        mHandler.removeCallbacks(recorderFeedbackUpdateTask);
                        // The total duration label comes from elapsed wall-clock time since
                        // mRecordStartTime, not from the player's duration.
                        mAudioPlayerTotalDuration.setText(UtilDate.getFormatedTimerString(System.currentTimeMillis() - mRecordStartTime, getApplicationContext()));
                        // A player is prepared over the just-stopped file, its feedback is zeroed,
                        // and only then is the player layout shown.
                        initAudioPlayer();
                        resetAudioPlayerFeedback();
                        showMediaPlayer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * initialized audio player items
     */
    private void initAudioPlayerItems() {

        mLayoutAudioPlayer = findViewById(R.id.tv_attached_audio_comment_layout);
        mAudioPlayerCurrentTime = findViewById(R.id.tv_currentTime);
        mAudioPlayerTotalDuration = findViewById(R.id.tv_duration);

        findViewById(R.id.go_backward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                // Moves 5000 ms back from the current position. The label is then read back from
                // the player rather than computed.
                mPlayer.seekTo(mPlayer.getCurrentPosition() - FIVE_SECONDS);
                mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(mPlayer.getCurrentPosition(), getApplicationContext()));
            }
        });

        findViewById(R.id.go_forward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayer == null) {
                    return;
                }
                mPlayer.seekTo(mPlayer.getCurrentPosition() + FIVE_SECONDS);
                mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(mPlayer.getCurrentPosition(), getApplicationContext()));
            }
        });

        mSkBarAudioPlayer = (SeekBar) findViewById(R.id.audio_timing);
        mSkBarAudioPlayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser) {

                if (mPlayer != null) {
                    // Only user drags seek the player. Progress set by playerFeedbackUpdateTask
                    // also triggers this callback, with fromUser false, and only refreshes the
                    // time label.
                    if (fromUser) {
                        mPlayer.seekTo(position);
                    }
                    mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(mPlayer.getCurrentPosition(), getApplicationContext()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mBtPlayPause = findViewById(R.id.controls_audio_file);
        mBtPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no audioPlayer init ==> we play
                if (mPlayer == null) {
                    // After playback completes mPlayer is null, so pressing play rebuilds the
                    // player from the file before starting it.
                    initAudioPlayer();
                    resumeAudioPlayer();
                }
                // no playing ==> we play
                else if (!mPlayer.isPlaying()) {
                    resumeAudioPlayer();
                }
                // playing : we pause
                else {
                    pauseAudioPlayer();
                }
            }
        });

        findViewById(R.id.cancel_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first removes the feedback loop; stopAudioPlayer then releases the
                // player, and it needs a non-null player.
                if (mPlayer != null) {
                    if (mPlayer.isPlaying()) {
                        pauseAudioPlayer();
                    }

                    stopAudioPlayer();
                }
                hideMediaPlayer();
                // initRecorder picks a fresh file name, so the next recording goes to a new file.
                initRecorder();
            }
        });

        findViewById(R.id.send_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The returned Uri points to the current file name, which initRecorder replaces
                // after a cancel.
                intent.setData(Uri.fromFile( new File(mRecordedAudioFileDirPath, mRecordedAudioFileName) ) );
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    /**
     * show audio player
     */
    private void showMediaPlayer() {
        mLayoutAudioPlayer.setVisibility(View.VISIBLE);
        mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(0, getApplicationContext()));
    }

    /**
     * hide audio player
     */
    private void hideMediaPlayer() {
        mLayoutAudioPlayer.setVisibility(View.INVISIBLE);
    }

    /* PLAYER */

    /**
     * Audio player initialization (setup, preparation, and add a on completion listener to stop the audio)
     */
    private void initAudioPlayer() {
        // An existing player is stopped and released before a new one replaces it.
        if (mPlayer != null) {
            stopAudioPlayer();
        }
        mPlayer = new MediaPlayer();

        try {
            mPlayer.setDataSource(mRecordedAudioFileDirPath + File.separator + mRecordedAudioFileName);
            mPlayer.prepare();

            // The seekbar maximum is the duration in milliseconds, so its progress values are
            // player positions.
            mSkBarAudioPlayer.setMax(mPlayer.getDuration());
            // On completion the player is released and set to null, so the next play press goes
            // through initAudioPlayer again.
            mPlayer.setOnCompletionListener((mp) -> {
                stopAudioPlayer();
                resetAudioPlayerFeedback();
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Launch player from current position
     */
    private void resumeAudioPlayer() {
        mBtPlayPause.setImageResource(R.drawable.ic_pause_circle_outline);
        // The feedback loop is posted before playback starts; pauseAudioPlayer and stopAudioPlayer
        // remove it.
        mHandler.postDelayed(playerFeedbackUpdateTask, 50);
        mPlayer.start();
    }

    /**
     * pause audio
     */
    private void pauseAudioPlayer() {
        mBtPlayPause.setImageResource(R.drawable.ic_play_circle_outline);
        mHandler.removeCallbacks(playerFeedbackUpdateTask);
        mPlayer.pause();
    }

    /**
     * stop audio
     */
    private void stopAudioPlayer() {
        mHandler.removeCallbacks(playerFeedbackUpdateTask);
        // Rewinds, stops and releases the player, then sets the field to null; the player must be
        // rebuilt by initAudioPlayer before it can be used again.
        mPlayer.seekTo(0);
        mPlayer.stop();
        mPlayer.release();
        mPlayer = null;
        mBtPlayPause.setImageResource(R.drawable.ic_play_circle_outline);
    }

    /**
     * set seekbar and chrono back to 0
     */
    private void resetAudioPlayerFeedback() {
        mSkBarAudioPlayer.setProgress(0);
        mAudioPlayerCurrentTime.setText("00:00");
    }

    /**
     * notify record / player to update progression
     */
    private final Runnable recorderFeedbackUpdateTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends, without reposting, once the recorder or its inner recorder is null.
            if (mRecorder != null && mRecorder.recorder != null) {

                try {
                    // Progress is bar max minus the latest peak amplitude. Values within 2000 of
                    // the max, meaning quiet input, drop by 2000 more. For example, with a max of
                    // 20000 and an amplitude of 500, 19500 exceeds 18000 and becomes 17500.
                    int amplitudeProgress = mProgressAmplitude.getMax() - mRecorder.recorder.getMaxAmplitude();
                    if (amplitudeProgress > mProgressAmplitude.getMax() - 2000) {
                        amplitudeProgress -= 2000;
                    }
                    mProgressAmplitude.setProgress(amplitudeProgress);
                    mProgressChrono.setText(UtilDate.getFormatedTimerString(System.currentTimeMillis() - mRecordStartTime, AudioRecorderActivity.this));
                } catch (IllegalStateException e) {
                    MyLogs.e("recorder has been stopped before the call of recorder.getMaxAmplitude()");
                    MyLogs.e(e.toString());
                }

                mHandler.postDelayed(this, 50);
            }
        }
    };

    /**
     * seekbar update and chrono (running)
     */
    private final Runnable playerFeedbackUpdateTask = new Runnable() {
        @Override
        public void run() {
            // Reads the player position each tick and reposts every 50 ms until pause or stop
            // removes this callback.
            mSkBarAudioPlayer.setProgress(mPlayer.getCurrentPosition());
            mAudioPlayerCurrentTime.setText(UtilDate.getFormatedTimerString(mPlayer.getCurrentPosition(), getApplicationContext()));

            mHandler.postDelayed(this, 50);
        }
    };


    @Override
    public void onBackPressed() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);

        // -1 leaves no item preselected; choosing an item dismisses the dialog at once.
        builder.setSingleChoiceItems(new CharSequence[] {getString(R.string.exit), getString(R.string.resume)}, -1,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0: {
                                // exit without a recording
                                mHandler.removeCallbacks(recorderFeedbackUpdateTask);
                                if (mRecorder != null && mRecorder.isRecording) {
                                    try {
                                        mRecorder.stop();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                setResult(RESULT_CANCELED, null);
                                finish();
                                break;
                            }
                            case 1: {
                                // NOTHING

                                break;
                            }
                        }
                    }
                });
        builder.show();
    }

    @Override
    protected String getPageNameForAnalytics() {
        // No page name is supplied for analytics.
        return null;
    }

}
