/*
 * Turns the fetched resource schema into the domain JwpResource, stamping it with the resourceId
 * the caller passes. The single HLS source becomes a one-element stream list, and each video,
 * audio and image schema maps one to one onto its domain source.
 */
package com.draledex.belvonex.jwPlayerDataProvider.datasource.model

import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpAudioSource
import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpImagePosterSource
import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpStreamSource
import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpVideoSource

/**
 * Kind value that marks the thumbnails track; only the first track with this kind is used.
 */
private const val TRACK_KIND_THUMBNAILS = "thumbnails"

/**
 * thumbnailsUrl is the file of the "thumbnails" track, "" when there is none.
 */
fun JwpResourceSchema.mapToDomain(resourceId: String): JwpResource =
    JwpResource(
        resourceId = resourceId,
        mediaId = mediaId,
        streamSources = listOf(JwpStreamSource(hlsSource.file)),
        videoSources = videosSources.map { JwpVideoSource(it.file, it.height) },
        audioSources = audiosSources.map { JwpAudioSource(it.file) },
        imagePosters = images.map { JwpImagePosterSource(it.src, it.width) },
        thumbnailsUrl = tracks.firstOrNull { it.kind == TRACK_KIND_THUMBNAILS }?.file ?: ""
    )
