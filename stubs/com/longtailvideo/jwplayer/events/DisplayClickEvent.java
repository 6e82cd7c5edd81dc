// Stand-in for the JW Player Android SDK 3.x (com.longtailvideo.jwplayer), which no registry serves: a tap on the player's display.
package com.longtailvideo.jwplayer.events;

public class DisplayClickEvent {
}
