/*
 * Streams a byte array or a file into an OkHttp request body in 1024-byte chunks and reports
 * upload progress to an UploadCallbacks listener as it goes. One of the two public constructors
 * picks the source and fixes the length reported by contentLength. writeTo opens a new input
 * stream on each call, copies it chunk by chunk into the sink, and recomputes the whole-number
 * percentage after each chunk. The listener is called only when that percentage changes and is a
 * multiple of progressionStep. The stream is closed in a finally block, even when writing fails.
 */
package com.draledex.belvonex.uploaderManager.datasource.remote

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

import okhttp3.MediaType
import okhttp3.RequestBody

import okio.BufferedSink

/**
 * décoration du body de la requête par une classe qui permet de relever la progression de
 * chargement du contenu
 */
internal class ProgressRequestBody private constructor(
        private val mBytes: ByteArray?,
        private val mFile: File?,
        private val mLength: Long,
        private val mId: Long,
        private val mMediaType: MediaType?,
        private val mListener: UploadCallbacks
) : RequestBody() {

    /** Constructeur spécifique à un tableau d'octets */
    constructor(id: Long, bytes: ByteArray, mediaType: MediaType?, listener: UploadCallbacks)
            : this(mBytes = bytes, mFile = null, mLength = bytes.size.toLong(), mId = id, mMediaType = mediaType, mListener = listener)

    /** Constructeur spécifique à un File */
    constructor(fileId: Long, file: File, mediaType: MediaType?, listener: UploadCallbacks)
            : this(mBytes = null, mFile = file, mLength = file.length(), mId = fileId, mMediaType = mediaType, mListener = listener)

    companion object {
        // Size in bytes of each read, sink write and progress check in writeTo.
        private const val DEFAULT_BUFFER_SIZE = 1024
    }

    /**
     * Read on every chunk inside writeTo, so it must be set before the body is written; the
     * default ONE reports every new whole percentage.
     */
    var progressionStep : ProgressionStep = ProgressionStep.ONE

    /** MediaType stuff */
    override fun contentType(): MediaType? {
        return mMediaType
    }

    /** Length of the content */
    override fun contentLength(): Long {
        return mLength
    }

    /** Overrides base class writer to report the upload progression */
    @Synchronized
    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // The stream is opened before the try, so if opening fails there is nothing to close and
        // the exception goes straight to the caller.
        val inputStream = createInputStream()
        try {
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var read: Int
            var uploaded: Long = 0
            var percentage = 0

            read = inputStream.read(buffer)

            while (read != -1) {
                sink.write(buffer, 0, read)
                uploaded += read.toLong()

                // Example with mLength 2500: the chunks bring uploaded to 1024, 2048 and 2500,
                // giving 40, 81 and 100; with step TWO only 40 and 100 are reported. A multiple
                // that a large chunk jumps over is never reported.
                val currentPercentage = (uploaded * 100f / mLength).toInt()
                if (percentage != currentPercentage) {
                    percentage = currentPercentage
                    if (percentage % progressionStep.percent == 0) {
                        mListener.onProgressUpdate(mId, uploaded, mLength, percentage)
                    }
                }
                read = inputStream.read(buffer)
            }
        } finally {
            closeInputStream(inputStream)
        }
    }

    /**
     * Errors while closing are printed rather than thrown, so they cannot hide an exception from
     * writeTo.
     */
    private fun closeInputStream(inputStream: InputStream) {
        try {
            inputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Bytes are checked before the file; each public constructor sets exactly one of them.
     */
    @Throws(IllegalArgumentException::class, FileNotFoundException::class)
    private fun createInputStream(): InputStream =
        when {
            mBytes != null -> ByteArrayInputStream(mBytes)
            mFile != null -> FileInputStream(mFile)
            else -> throw IllegalArgumentException("File and bytes are null")
        }

    enum class ProgressionStep(val percent: Int) {
        ONE(1) ,
        TWO(2) ,
        FIVE(5),
        TEN(10),
        TWENTY(20),
        TWENTY_FIVE(25)
    }

    /** l'unique méthode utilisée pour traitrer l' avancement de la progression */
    interface UploadCallbacks {
        fun onProgressUpdate(id: Long, uploaded: Long, length: Long, percentage: Int)
    }
}
