/*
 * Adds attachments to forum screens by handing camera, document and audio requests to an
 * AttachmentIntentHelper and routing activity and permission results back to it. The helper is
 * built in onCreate, and every later call relies on it. Two values survive recreation through the
 * saved state: the document images-only flag and the camera output URI. A result that arrives
 * after the activity was recreated is therefore still handled with the settings chosen at launch.
 */
package com.draledex.lib.abstracts;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draledex.lib.ui.audioRecorder.AudioRecorderActivity;
import com.draledex.module_presentation_base.helpers.AttachmentIntentHelper;

public abstract class MyAbstractForumUploadableActivity extends MyAbstractForumActivity implements
        AttachmentIntentHelper.Listener {
    private static final String URI_IMAGE_KEY = "uriImage";
    private static final String DOC_IMAGE_ONLY_KEY = "docImageOnly";
    private AttachmentIntentHelper mAttachmentHelper;
    private boolean mDocImageOnly = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAttachmentHelper = new AttachmentIntentHelper(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DOC_IMAGE_ONLY_KEY, mDocImageOnly);
        // Saved only when a capture is pending; on restore a missing key leaves the helper's URI
        // untouched.
        if (mAttachmentHelper.getImageCaptureUri() != null) {
            outState.putString(URI_IMAGE_KEY, mAttachmentHelper.getImageCaptureUri().toString());
        }
    }
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onStart and before onActivityResult, so the helper gets the URI and flag back
        // before the camera or picker result reaches it.
        if (savedInstanceState != null) {
            mDocImageOnly = savedInstanceState.getBoolean(DOC_IMAGE_ONLY_KEY, false);
            if (savedInstanceState.getString(URI_IMAGE_KEY) != null) {
                mAttachmentHelper.setImageCaptureUri(Uri.parse(savedInstanceState.getString(URI_IMAGE_KEY)));
            }
        }
    }

    protected void startCameraIntent() {
        mAttachmentHelper.startCameraIntent();
    }

    protected void startDocumentIntent(boolean imageDocOnly) {
        // Stored before launching so onActivityResult passes the same value that was chosen when
        // the picker opened.
        mDocImageOnly = imageDocOnly;
        mAttachmentHelper.startDocumentIntent();
    }

    protected void startAudioIntent(){
        mAttachmentHelper.startAudioIntent(AudioRecorderActivity.class);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity is passed both as the context and as the Listener that receives the result.
        mAttachmentHelper.onActivityResult(this, requestCode, resultCode, data, mDocImageOnly, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAttachmentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
