/*
 * Builds a DefaultUploaderManager with a fluent builder whose setters store a component and return
 * the builder. build fills in missing components in dependency order: remote uploader, then
 * repository, then uploader. The default remote uploader uses apiClient. Components it creates are
 * stored back, so a later build reuses them. Each build still creates a new LoggerImpl and a new
 * manager.
 */
package com.draledex.belvonex.uploaderManager.presentation

import com.draledex.belvonex.uploaderManager.datasource.remote.RemoteDataUploaderImpl
import com.draledex.belvonex.uploaderManager.datasource.remote.UploadFileApi
import com.draledex.module_network.createNetworkClient

import belvonex.uploaderManager.data.UploaderRepositoryImpl
import belvonex.uploaderManager.data.datasource.RemoteDataUploader
import belvonex.uploaderManager.domain.manager.DefaultUploaderManager
import belvonex.uploaderManager.domain.manager.UploaderManager
import belvonex.uploaderManager.domain.repository.UploaderRepository
import belvonex.uploaderManager.domain.uploader.DefaultUploader
import belvonex.uploaderManager.domain.uploader.Uploader

class UploaderManagerBuilder {

    companion object {
        /**
         * Prefixes the slotSize error message.
         */
        private const val TAG = "UploaderManagerBuilder"
        const private val DEFAULT_UPLOADER_SLOT_SIZE : Int = 10
    }

    // -- Public method -----------------------------------------------------------------------------

    fun listener(listener: UploaderManager.Listener?) : UploaderManagerBuilder {
        this.listener = listener
        return this
    }

    fun remoteDataUploader(remoteDataUploader: RemoteDataUploader) : UploaderManagerBuilder {
        this.remoteDataUploader = remoteDataUploader
        return this
    }

    fun uploader(uploader: Uploader) : UploaderManagerBuilder {
        this.uploader = uploader
        return this
    }

    fun repository(repository: UploaderRepository) : UploaderManagerBuilder {
        this.repository = repository
        return this
    }

    /**
     * Zero or a negative value throws ArithmeticException and keeps the previous value, which is
     * 10 unless set before.
     */
    fun slotSize(slotSize : Int) : UploaderManagerBuilder {
        if (slotSize > 0) {
            this.slotSize = slotSize
        } else {
            throw ArithmeticException("${TAG} - ERROR! SlotSize MUST be > 0")
        }

        return this
    }

    /** Builds the manager, creating and keeping the missing components */
    fun build() : UploaderManager {
        val logger = LoggerImpl()
        // The remote uploader and repository are created even when an uploader was supplied,
        // because these lines run unconditionally.
        val remoteDataUploader = this.remoteDataUploader
                ?: RemoteDataUploaderImpl(mUploadFileApi = apiClient).also { this.remoteDataUploader = it }
        val repository = this.repository
                ?: UploaderRepositoryImpl(mRemoteDataUploader = remoteDataUploader).also { this.repository = it }

        val uploader = this.uploader
                ?: DefaultUploader(repository, slotSize, logger).also { this.uploader = it }

        val ret = DefaultUploaderManager(mUploader = uploader, mLogger = logger)
        // The listener may be null and is passed as is.
        ret.setListener(listener)

        return ret
    }

    // -- data or mecanical -------------------------------------------------------------------------

    private var listener: UploaderManager.Listener? = null

    private var remoteDataUploader: RemoteDataUploader? = null
    private var repository: UploaderRepository? = null

    private var uploader: Uploader? = null
    private var slotSize: Int = DEFAULT_UPLOADER_SLOT_SIZE

    /**
     * Created when the builder is constructed, even if a remoteDataUploader is supplied later.
     */
    private val apiClient = createNetworkClient(baseUrl = "https://files.example", debug = false).create(UploadFileApi::class.java )
}
