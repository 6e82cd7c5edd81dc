/*
 * Media kinds with fixed integer codes: video 0, audio 1, stream 2.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers

enum class JwPlayerMediaType(val value: Int) {
    VIDEO(0),
    AUDIO(1),
    STREAM(2)
}
