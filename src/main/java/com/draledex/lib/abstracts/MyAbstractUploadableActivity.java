/*
 * Gives activities built on MyAbstractActivity the ability to attach photos, documents and audio
 * recordings. Launch requests and their results go through one AttachmentIntentHelper created in
 * onCreate. The document images-only flag and any pending camera URI are written to the saved
 * state and read back on recreation. A result that arrives after the activity was rebuilt is then
 * processed with the settings chosen at launch.
 */
package com.draledex.lib.abstracts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draledex.lib.ui.audioRecorder.AudioRecorderActivity;
import com.draledex.module_presentation_base.helpers.AttachmentIntentHelper;

public abstract class MyAbstractUploadableActivity extends MyAbstractActivity implements
        AttachmentIntentHelper.Listener {
    private static final String URI_IMAGE_KEY = "uriImage";
    private static final String DOC_IMAGE_ONLY_KEY = "docImageOnly";
    private AttachmentIntentHelper mAttachmentIntentHelper;
    private boolean mDocImageOnly = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAttachmentIntentHelper = new AttachmentIntentHelper(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Example: after startDocumentIntent(true) the bundle holds true under docImageOnly; with
        // no camera URI, the uriImage key is left out.
        outState.putBoolean(DOC_IMAGE_ONLY_KEY, mDocImageOnly);
        if (mAttachmentIntentHelper.getImageCaptureUri() != null) {
            outState.putString(URI_IMAGE_KEY, mAttachmentIntentHelper.getImageCaptureUri().toString());
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        // Called between onStart and onActivityResult, so the restored URI and flag are in place
        // when a returning result is handled.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mDocImageOnly = savedInstanceState.getBoolean(DOC_IMAGE_ONLY_KEY, false);
            // A missing key leaves the helper's URI as it was created; the stored string is turned
            // back into a Uri with Uri.parse.
            if (savedInstanceState.getString(URI_IMAGE_KEY) != null) {
                mAttachmentIntentHelper.setImageCaptureUri(Uri.parse(savedInstanceState.getString(URI_IMAGE_KEY)));
            }
        }
    }

    protected void startCameraIntent() {
        mAttachmentIntentHelper.startCameraIntent();
    }

    protected void startDocumentIntent(boolean imageDocOnly) {
        // Kept in a field because the choice is needed again only when the result comes back in
        // onActivityResult.
        mDocImageOnly = imageDocOnly;
        mAttachmentIntentHelper.startDocumentIntent();
    }

    protected void startAudioIntent(){
        // AudioRecorderActivity is the screen the helper launches for recording.
        mAttachmentIntentHelper.startAudioIntent(AudioRecorderActivity.class);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This activity serves both as the context and as the Listener for the finished
        // attachment.
        mAttachmentIntentHelper.onActivityResult(this, requestCode, resultCode, data, mDocImageOnly, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are forwarded to the helper after the superclass has seen them.
        mAttachmentIntentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
