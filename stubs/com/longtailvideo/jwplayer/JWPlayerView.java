// Stand-in for the JW Player Android SDK 3.x (com.longtailvideo.jwplayer), which no registry serves: a plain view that holds
// its PlayerConfig and playlist, shows the current item and position, and fires the time, display-click and fullscreen events
// the app listens to. It renders no media: while "playing", the position advances with the clock.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class JWPlayerView extends FrameLayout {

    private static final long TICK_MS = 100;

    private final PlayerConfig mConfig;
    private final List<PlaylistItem> mPlaylist = new ArrayList<>();
    private final List<VideoPlayerEvents.OnTimeListener> mTimeListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnDisplayClickListener> mDisplayClickListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnFullscreenListener> mFullscreenListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView mDisplay;

    private double mPosition;
    private boolean mPlaying;
    private boolean mPausedByHost;
    private boolean mFullscreen;
    private long mLastTick;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.elapsedRealtime();
            mPosition += (now - mLastTick) / 1000.0;
            mLastTick = now;
            fireTime();
            refreshDisplay();
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public JWPlayerView(Context context, PlayerConfig playerConfig) {
        super(context);
        mConfig = playerConfig;
        if (playerConfig.getPlaylist() != null) {
            mPlaylist.addAll(playerConfig.getPlaylist());
        }
        setBackgroundColor(Color.BLACK);
        mDisplay = new TextView(context);
        mDisplay.setTextColor(Color.WHITE);
        mDisplay.setGravity(Gravity.CENTER);
        addView(mDisplay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DisplayClickEvent event = new DisplayClickEvent();
                for (VideoPlayerEvents.OnDisplayClickListener listener : new ArrayList<>(mDisplayClickListeners)) {
                    listener.onDisplayClick(event);
                }
                if (mPlaying) {
                    pause();
                } else {
                    play();
                }
            }
        });
        refreshDisplay();
    }

    public void addOnTimeListener(VideoPlayerEvents.OnTimeListener listener) {
        mTimeListeners.add(listener);
    }

    public void addOnDisplayClickListener(VideoPlayerEvents.OnDisplayClickListener listener) {
        mDisplayClickListeners.add(listener);
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        mFullscreenListeners.add(listener);
    }

    public void load(PlaylistItem item) {
        stopTicking();
        mPlaying = false;
        mPlaylist.clear();
        mPlaylist.add(item);
        mPosition = 0;
        refreshDisplay();
    }

    /**
     * Only starts the tick that adds elapsed clock time to mPosition and redraws the text, where
     * the SDK's player loads and renders the media, which this view never does.
     */
    public void play() {
        if (mPlaylist.isEmpty() || mPlaying) {
            return;
        }
        mPlaying = true;
        startTicking();
        refreshDisplay();
    }

    public void pause() {
        mPlaying = false;
        stopTicking();
        refreshDisplay();
    }

    public void seek(double position) {
        mPosition = Math.max(0, position);
        mLastTick = SystemClock.elapsedRealtime();
        fireTime();
        refreshDisplay();
    }

    public void setFullscreen(boolean state, boolean allowRotation) {
        if (mFullscreen == state) {
            return;
        }
        mFullscreen = state;
        FullscreenEvent event = new FullscreenEvent(state);
        for (VideoPlayerEvents.OnFullscreenListener listener : new ArrayList<>(mFullscreenListeners)) {
            listener.onFullscreen(event);
        }
    }

    /** Host lifecycle, forwarded by JWPlayerSupportFragment. */
    public void onResume() {
        if (mPausedByHost && mPlaying) {
            startTicking();
        }
        mPausedByHost = false;
    }

    public void onPause() {
        mPausedByHost = true;
        stopTicking();
    }

    public void onDestroy() {
        mPlaying = false;
        stopTicking();
    }

    private void startTicking() {
        mHandler.removeCallbacks(mTick);
        mLastTick = SystemClock.elapsedRealtime();
        mHandler.postDelayed(mTick, TICK_MS);
    }

    private void stopTicking() {
        mHandler.removeCallbacks(mTick);
    }

    private void fireTime() {
        TimeEvent event = new TimeEvent(mPosition);
        for (VideoPlayerEvents.OnTimeListener listener : new ArrayList<>(mTimeListeners)) {
            listener.onTime(event);
        }
    }

    /**
     * Draws a text label (play or pause sign, file name, minutes and seconds) where the SDK's view
     * would show the video frame.
     */
    private void refreshDisplay() {
        if (mPlaylist.isEmpty()) {
            mDisplay.setText("");
            return;
        }
        PlaylistItem item = mPlaylist.get(0);
        long seconds = (long) mPosition;
        String file = item.getFile() == null ? "" : item.getFile();
        String name = file.substring(file.lastIndexOf('/') + 1);
        mDisplay.setText(String.format(Locale.FRANCE, "%s %s\n%02d:%02d",
                mPlaying ? "\u275A\u275A" : "\u25B6", name, seconds / 60, seconds % 60));
    }
}
