// Stand-in for the JW Player Android SDK 3.x (com.longtailvideo.jwplayer), which no registry serves: the player's listener interfaces.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.events.DisplayClickEvent;
import com.longtailvideo.jwplayer.events.FullscreenEvent;
import com.longtailvideo.jwplayer.events.TimeEvent;

public interface VideoPlayerEvents {

    interface OnTimeListener {
        void onTime(TimeEvent timeEvent);
    }

    interface OnDisplayClickListener {
        void onDisplayClick(DisplayClickEvent displayClickEvent);
    }

    interface OnFullscreenListener {
        void onFullscreen(FullscreenEvent fullscreenEvent);
    }
}
