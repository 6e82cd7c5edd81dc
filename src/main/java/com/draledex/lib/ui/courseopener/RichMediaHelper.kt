/*
 * Reads a Resource's document list to decide whether it is rich media and to fetch its "chapitre",
 * "diaporama" and "jwplayer" documents. The getters return the first match, so callers can check
 * isRichMedia first to know both URLs exist.
 */
package com.draledex.lib.ui.courseopener

import com.draledex.lib.data.provider.Resource
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument
import com.draledex.module_presentation_base.extensions.TAG

object RichMediaHelper {


    fun isRichMedia(res: Resource): Boolean {
        // Fewer than three documents is never rich media, even with both types present; three
        // documents typed chapitre, diaporama and jwplayer with non-empty URLs give true.
        if (res.mDocumentsList.size < 3) return false
        else {
            var diaporamaURL : String? = null
            var chapterURL : String? = null
            for (document in res.mDocumentsList) {
                // If several documents share a type, the last URL seen is the one tested.
                when (document.mType) {
                    "chapitre" -> chapterURL = document.mDownloadUrl
                    "diaporama" -> diaporamaURL = document.mDownloadUrl
                }
            }
            return if (diaporamaURL.isNullOrEmpty() ||
                chapterURL.isNullOrEmpty())
                false
            else true
        }
    }

    fun getChapterUrl(res: Resource): String {
        for (document in res.mDocumentsList) {
            when (document.mType) {
                "chapitre" -> return document.mDownloadUrl
            }
        }
        // An empty string means no document of this type was found.
        return ""
    }

    fun getDiaporamaUrl(res: Resource): String {
        for (document in res.mDocumentsList) {
            when (document.mType) {
                "diaporama" -> return document.mDownloadUrl
            }
        }
        return ""
    }

    fun getDownloadableDoc(res: Resource): DownloadableDocument {
        for (doc in res.mDocumentsList) {
            if(doc.mType == "jwplayer") return doc
        }
        // Throws rather than returning null when no jwplayer document exists.
        throw RuntimeException("${TAG(this)} - getDownloadableDoc(): Returned NULL! RICHMEDIA MUST have DownloadableDoc NON NULL")
    }

}
