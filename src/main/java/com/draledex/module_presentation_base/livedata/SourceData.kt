package com.draledex.module_presentation_base.livedata

/**
 * SourceData represents source of data.
 *
 * Use SD_UNKNOWN by default.
 */
enum class SourceData {
    /**
     * SD_UNKNOWN is also the default source of Data.
     */
    SD_UNKNOWN, SD_REMOTE, SD_DATABASE, SD_CACHE, SD_SYSTEM, SD_USER
}
