package com.draledex.lib.data.provider.downloadableDocument;

import android.content.ContentValues;

import com.draledex.belvonex.jwPlayerDataProvider.presentation.providers.JwPlayerMediaType;

/**
 * A document served by JW Player. Its media type, video height, poster and JW resource id are
 * known once the resource has been asked for (see CourseOpener); until then the defaults below
 * are stored, as the provider binds every value as non-null text.
 */
public class JwPlayerDownloadableDocument extends DownloadableDocument {

    public JwPlayerMediaType mJwPlayerMediaType = JwPlayerMediaType.VIDEO;
    public int mJwPlayerVideoHeight = 0;
    public String mJwPlayerPosterUrl = "";
    public String mJwPlayerResourceId = "";

    /**
     * For example resource "abc" gives "abc_720.mp4" for a 720p video and "abc.m4a" for audio.
     */
    public static String buildFileNameFromDocument(JwPlayerDownloadableDocument document) {
        switch (document.mJwPlayerMediaType) {
            case AUDIO:
                return document.mJwPlayerResourceId + ".m4a";
            case STREAM:
                return document.mJwPlayerResourceId + ".m3u8";
            default:
                return document.mJwPlayerResourceId + "_" + document.mJwPlayerVideoHeight + ".mp4";
        }
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues values = super.getContentValues();
        putJwPlayerValues(values);
        return values;
    }

    @Override
    protected ContentValues getContentValuesForUpdate() {
        ContentValues values = super.getContentValuesForUpdate();
        putJwPlayerValues(values);
        return values;
    }

    private void putJwPlayerValues(ContentValues values) {
        values.put(DownloadableDocuments.JWP_POSTER_URL, mJwPlayerPosterUrl);
        values.put(DownloadableDocuments.JWP_RESOURCE_ID, mJwPlayerResourceId);
        values.put(DownloadableDocuments.JWP_MEDIA_TYPE_VALUE, mJwPlayerMediaType.getValue());
        values.put(DownloadableDocuments.JWP_VIDEO_HEIGHT, mJwPlayerVideoHeight);
    }
}
