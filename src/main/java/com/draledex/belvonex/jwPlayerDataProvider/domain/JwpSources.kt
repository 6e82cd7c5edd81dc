package com.draledex.belvonex.jwPlayerDataProvider.domain

data class JwpStreamSource(val url: String)

/**
 * @param height in pixels
 */
data class JwpVideoSource(val url: String, val height: Int)

data class JwpAudioSource(val url: String)

/**
 * @param width in pixels
 */
data class JwpImagePosterSource(val url: String, val width: Int)
