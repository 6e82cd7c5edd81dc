package com.draledex.lib.data.provider.downloadableDocument.factories;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentType;
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument;

/**
 * Gives a new, empty document of the class that matches a server type.
 */
public class DownloadableDocumentFactory {

    public DownloadableDocument get(String serverType) {
        if (DownloadableDocumentType.DOC_TYPE_JWPLAYER_VIDEO.equals(serverType)) {
            return new JwPlayerDownloadableDocument();
        }
        return new DownloadableDocument();
    }
}
