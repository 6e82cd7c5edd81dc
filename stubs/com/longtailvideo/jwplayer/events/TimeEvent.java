// Stand-in for the JW Player Android SDK 3.x (com.longtailvideo.jwplayer), which no registry serves: the playback position, in seconds.
package com.longtailvideo.jwplayer.events;

public class TimeEvent {

    private final double mPosition;

    public TimeEvent(double position) {
        mPosition = position;
    }

    public double getPosition() {
        return mPosition;
    }
}
