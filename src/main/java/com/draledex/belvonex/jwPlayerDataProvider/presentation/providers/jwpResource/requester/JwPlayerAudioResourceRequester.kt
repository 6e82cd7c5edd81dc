/*
 * Fetches a resource by the request's resourceId and turns it into an audio result. The result
 * holds the first audio source's URL and a file URL for a poster image. On first use the poster is
 * written as a PNG from a drawable resource into a temp folder under the app's external files
 * directory. Later calls reuse that file if it exists.
 */
package com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.requester

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.draledex.belvonex.R
import com.draledex.belvonex.jwPlayerDataProvider.domain.JwpResource
import com.draledex.belvonex.jwPlayerDataProvider.domain.usecase.FetchJwPlayerResourceUseCase
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceRequest
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerAudioResourceResult
import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.jwpResource.entities.JwPlayerResourceResult

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class JwPlayerAudioResourceRequester(private val resourceRequest: JwPlayerAudioResourceRequest,
                                     private val fetchJwPlayerResourceUseCase: FetchJwPlayerResourceUseCase,
                                     private val context: Context) : JwPlayerResourceRequester<JwPlayerAudioResourceRequest> {

    override fun getResourceRequest() = resourceRequest

    override fun fetchResource() = fetchJwPlayerResourceUseCase.fetch(resourceId = getResourceRequest().resourceId)


    /**
     * Null when the resource has no audio file. Writing the poster file can throw IOException.
     */
    @Throws(IOException::class)
    override fun getResourceResult(jwpResource: JwpResource): JwPlayerResourceResult? {
        // Only the first audio source is used; an empty list yields null, which the provider
        // reports as not found.
        val audio = jwpResource.audioSources.firstOrNull() ?: return null
        val audioPosterUrl = AudioPosterHelper(context).getAudioPosterUrl()
        return JwPlayerAudioResourceResult(resourceId = getResourceRequest().resourceId,
                jwPlayerUrl = audio.url,
                posterUrl = audioPosterUrl
        )
    }


    private class AudioPosterHelper(private val context: Context) {
        private val audiPosterFileName = "jwplayer_audio_poster.png"
        private val audioPosterDirectory = "${context.getExternalFilesDir(null)}/temp/"
        private val audioPosterDrawableId = R.drawable.jwplayer_audio_poster


        fun getAudioPosterUrl(): String {
            val audioPosterFile = File(audioPosterDirectory, audiPosterFileName)
            // The existence check avoids decoding and writing the drawable again on every request.
            val posterFile = if (audioPosterFile.exists()) audioPosterFile else convertAudioDrawableToFile()
            return "file:///${posterFile.path}"
        }

        //Converts the audio poster drawable to a file.png
        private fun convertAudioDrawableToFile(): File {
            val directory = File(audioPosterDirectory)
            if (!directory.exists()) {
                directory.mkdirs()
            }

            val posterFile = File(audioPosterDirectory, audiPosterFileName)

            val fos = FileOutputStream(posterFile)
            try {
                fos.use {
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    BitmapFactory.decodeResource(context.resources, audioPosterDrawableId).compress(Bitmap.CompressFormat.PNG, 100, fos)
                    fos.flush()
                }
            } catch (e: Throwable) {
                // A partly written file is removed so a later existence check does not reuse it;
                // rethrowing lets the provider report a failure.
                posterFile.delete()
                throw e
            }
            return posterFile
        }

    }

}
