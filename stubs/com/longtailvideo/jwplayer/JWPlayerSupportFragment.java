// Stand-in for the JW Player Android SDK 3.x (com.longtailvideo.jwplayer), which no registry serves: a support fragment that
// shows a JWPlayerView built from its PlayerConfig, forwards its lifecycle to it, and handles the player's fullscreen events.
package com.longtailvideo.jwplayer;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

public class JWPlayerSupportFragment extends Fragment implements VideoPlayerEvents.OnFullscreenListener {

    private PlayerConfig mPlayerConfig;
    private JWPlayerView mPlayerView;
    private boolean mFullscreenOnDeviceRotate = true;

    public static JWPlayerSupportFragment newInstance(PlayerConfig playerConfig) {
        JWPlayerSupportFragment fragment = new JWPlayerSupportFragment();
        fragment.mPlayerConfig = playerConfig;
        return fragment;
    }

    /** The player exists as soon as the fragment is attached, before its view is created. */
    public JWPlayerView getPlayer() {
        if (mPlayerView == null && getActivity() != null) {
            mPlayerView = new JWPlayerView(getActivity(), mPlayerConfig != null ? mPlayerConfig : new PlayerConfig.Builder().build());
            mPlayerView.addOnFullscreenListener(this);
        }
        return mPlayerView;
    }

    public void setFullscreenOnDeviceRotate(boolean fullscreenOnDeviceRotate) {
        mFullscreenOnDeviceRotate = fullscreenOnDeviceRotate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        JWPlayerView playerView = getPlayer();
        if (playerView.getParent() instanceof ViewGroup) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        return playerView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mFullscreenOnDeviceRotate && mPlayerView != null) {
            mPlayerView.setFullscreen(Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayerView != null) {
            mPlayerView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mPlayerView != null) {
            mPlayerView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mPlayerView != null) {
            mPlayerView.onDestroy();
        }
        super.onDestroy();
    }

    /** Full screen hides the host's action bar and status bar; leaving it shows them again. */
    @Override
    public void onFullscreen(FullscreenEvent fullscreenEvent) {
        FragmentActivity activity = getActivity();
        boolean fullscreen = fullscreenEvent.getFullscreen();
        if (fullscreen) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                if (fullscreen) {
                    actionBar.hide();
                } else {
                    actionBar.show();
                }
            }
        }
    }
}
