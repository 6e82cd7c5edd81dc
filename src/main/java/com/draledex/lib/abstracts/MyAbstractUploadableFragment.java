/*
 * Fragment counterpart of the uploadable activities: camera, document and audio requests go
 * through an AttachmentIntentHelper built for this fragment. Results and permission answers are
 * passed back to it. Fragments have no onRestoreInstanceState, so the images-only flag and pending
 * camera URI are restored in onCreate. The restore reads the same bundle keys that
 * onSaveInstanceState writes.
 */
package com.draledex.lib.abstracts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.draledex.lib.ui.audioRecorder.AudioRecorderActivity;
import com.draledex.module_presentation_base.helpers.AttachmentIntentHelper;

public abstract class MyAbstractUploadableFragment extends MyAbstractFragment implements
        AttachmentIntentHelper.Listener {
    private static final String URI_IMAGE_KEY = "uriImage";
    private static final String DOC_IMAGE_ONLY_KEY = "docImageOnly";
    private AttachmentIntentHelper mAttachmentIntentHelper;
    private boolean mDocImageOnly = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the restore below, since setImageCaptureUri needs the helper to exist.
        mAttachmentIntentHelper = new AttachmentIntentHelper(this);

        // A null bundle means a fresh start, which leaves the flag false and sets no capture URI.
        if (savedInstanceState != null) {
            mDocImageOnly = savedInstanceState.getBoolean(DOC_IMAGE_ONLY_KEY, false);
            if (savedInstanceState.getString(URI_IMAGE_KEY) != null) {
                mAttachmentIntentHelper.setImageCaptureUri(Uri.parse(savedInstanceState.getString(URI_IMAGE_KEY)));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(DOC_IMAGE_ONLY_KEY, mDocImageOnly);
        // Skipped when no camera capture is pending, so onCreate later finds no URI key and sets
        // nothing.
        if (mAttachmentIntentHelper.getImageCaptureUri() != null) {
            outState.putString(URI_IMAGE_KEY, mAttachmentIntentHelper.getImageCaptureUri().toString());
        }
    }

    protected void startCameraIntent() {
        mAttachmentIntentHelper.startCameraIntent();
    }

    protected void startDocumentIntent(boolean imageOnly) {
        // Remembered for onActivityResult and saved across recreation, because the result may
        // reach a rebuilt fragment.
        mDocImageOnly = imageOnly;
        mAttachmentIntentHelper.startDocumentIntent();
    }

    protected void startAudioIntent(){
        mAttachmentIntentHelper.startAudioIntent(AudioRecorderActivity.class);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getContext returns null once the fragment is detached; the result is then dropped
        // instead of being passed to the helper.
        final Context applicationContext = getContext();

        if (applicationContext != null) {
            mAttachmentIntentHelper.onActivityResult(applicationContext, requestCode, resultCode, data, mDocImageOnly, this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mAttachmentIntentHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
