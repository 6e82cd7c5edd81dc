package com.draledex.lib.patches

import com.longtailvideo.jwplayer.JWPlayerSupportFragment
import com.longtailvideo.jwplayer.events.FullscreenEvent

/**
 * Patched JWPlayerSupportFragment
 * - Ignores fullscreen events once the fragment is no longer attached to an activity.
 */
class PatchedJWPlayerSupportFragment : JWPlayerSupportFragment() {

    /**
     * Once the fragment is detached, activity is null and fullscreen events are dropped instead of
     * reaching the base handler.
     */
    override fun onFullscreen(fullscreenEvent: FullscreenEvent?) {
        activity ?: return
        super.onFullscreen(fullscreenEvent)
    }

}
