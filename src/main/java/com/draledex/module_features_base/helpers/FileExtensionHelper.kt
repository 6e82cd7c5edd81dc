/*
 * Classifies file extensions into fixed groups: a flat list of dotted extensions and six enums
 * (image, document, audio, video, animated image, compression), each holding bare lowercase
 * extensions. Each enum's companion defines an operator contains, so a caller can write "ext in
 * ImageFileExtension" and get a case-sensitive match against that enum's values. The enums share
 * an empty FileExtension marker interface and hold no mutable state, so lookups need no setup or
 * call order.
 */
package com.draledex.module_features_base.helpers

class FileExtensionHelper {

    companion object {

        /**
         * Entries start with a dot, unlike the enum values, so a bare extension such as "pdf" must
         * become ".pdf" to match here. The list and the enums are separate sets: ".odt" appears
         * only here, while "mp3" and "webp" appear only in the enums.
         */
        val ACCEPTED_EXTENSION_FILE = listOf(
            ".7z",
            ".accdb",
            ".bmp",
            ".csv",
            ".doc",
            ".docx",
            ".gif",
            ".jpeg",
            ".jpg",
            ".mdb",
            ".mml",
            ".mpp",
            ".odb",
            ".odc",
            ".odf",
            ".odg",
            ".odi",
            ".odp",
            ".ods",
            ".odt",
            ".one",
            ".pdf",
            ".png",
            ".ppt",
            ".pptx",
            ".pub",
            ".rar",
            ".rtf",
            ".sxc",
            ".sxd",
            ".sxi",
            ".sxw",
            ".tif",
            ".txt",
            ".vsdx",
            ".xls",
            ".xlsx",
            ".zip"
        )

        /**
         * Still bitmap formats only; "gif" is absent here and sits in AnimatedImageFileExtension,
         * so "gif" in ImageFileExtension is false.
         */
        enum class ImageFileExtension(val extension: String) : FileExtension {
            PNG("png"),
            JPG("jpg"),
            JPEG("jpeg"),
            TIF("tif"),
            BMP("bmp");

            companion object {
                /**
                 * Backs the "in" operator: scans values() in declaration order and returns on the
                 * first exact match, so "JPG" or ".jpg" gives false and callers must lower-case
                 * and drop the dot first. An empty string matches nothing.
                 */
                operator fun contains(value: String): Boolean {
                    values().forEach {
                        if (it.extension == value) {
                            return true
                        }
                    }
                    return false
                }
            }
        }

        enum class DocFileExtension(val extension: String) : FileExtension {
            PDF("pdf"),
            XLS("xls"),
            XLSX("xlsx"),
            DOC("doc"),
            DOCX("docx"),
            PPT("ppt"),
            PPTX("pptx"),
            TXT("txt"),
            RTF("rtf"),
            PUB("pub"),
            CSV("csv");

            companion object {
                /**
                 * Same linear, case-sensitive scan as the other enums; for example "docx" hits
                 * DOCX on the fifth comparison.
                 */
                operator fun contains(value: String): Boolean {
                    values().forEach {
                        if (it.extension == value) {
                            return true
                        }
                    }
                    return false
                }
            }
        }

        enum class AudioFileExtension(val extension: String) : FileExtension {
            WAV("wav"),
            MP3("mp3"),
            WEBM("webm");

            companion object {
                operator fun contains(value: String): Boolean {
                    values().forEach {
                        if (it.extension == value) {
                            return true
                        }
                    }
                    return false
                }
            }
        }

        enum class VideoFileExtension(val extension: String) : FileExtension {
            AVI("avi"),
            MKV("mkv"),
            MPEG("mpeg"),
            MPG("mpg"),
            MP4("mp4");

            companion object {
                operator fun contains(value: String): Boolean {
                    values().forEach {
                        if (it.extension == value) {
                            return true
                        }
                    }
                    return false
                }
            }
        }

        enum class AnimatedImageFileExtension(val extension: String) : FileExtension {
            GIF("gif"),
            APNG("apng"),
            MNG("mng"),
            WEBP("webp"),
            FLIF("flif");

            companion object {
                operator fun contains(value: String): Boolean {
                    values().forEach {
                        if (it.extension == value) {
                            return true
                        }
                    }
                    return false
                }
            }
        }

        enum class CompressionFileExtension(val extension: String) : FileExtension {
            ZIP("zip"),
            RAR("rar"),
            SEVEN_Z("7z");

            companion object {
                operator fun contains(value: String): Boolean {
                    values().forEach {
                        if (it.extension == value) {
                            return true
                        }
                    }
                    return false
                }
            }
        }
    }

    /**
     * Marker with no members, implemented by all six enums so they can be handled under one type.
     */
    interface FileExtension
}
