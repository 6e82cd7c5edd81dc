/*
 * Starts camera, document-picker or audio-recording activities for an Activity or Fragment host
 * and turns their results into a File handed to a Listener. Each start method first checks its own
 * permission set through a PermissionHelper. When permissions are missing, it requests them with a
 * callback that reruns the same action once they are granted. The host must forward
 * onRequestPermissionsResult and onActivityResult here, and routing relies on the distinct request
 * codes below. Between launching the camera and receiving its result, mImageCaptureUri holds the
 * location the photo is written to.
 */
package com.draledex.module_presentation_base.helpers;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.draledex.module_features_base.R;
import com.draledex.module_features_base.helpers.FileExtensionHelper;
import com.draledex.module_features_base.helpers.FileHelper;
import com.draledex.module_presentation_base.extensions.FileProviderHelper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AttachmentIntentHelper {

    /**
     * Receives only a file that passed the extension check in onActivityResult.
     */
    public interface Listener {
        void onNewDocumentReadyForUpload(File newDocument);
    }

    /**
     * Permission request codes (100–102) and activity request codes (1000–1002) do not overlap, so
     * each callback can be routed by its code alone.
     */
    private static final int DOCUMENT_PERMISSION_CODE = 100;
    private static final int CAMERA_PERMISSION_CODE = 101;
    private static final int AUDIO_PERMISSION_CODE = 102;
    private static final int DOCUMENT_INTENT_CODE = 1000;
    private static final int TAKE_PICTURE_INTENT_CODE = 1001;
    private static final int AUDIO_INTENT_CODE = 1002;
    /**
     * Each array goes to its own PermissionHelper, one per flow.
     */
    private static final String[] mDocumentPermissions =
            {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private static final String[] mCameraPermissions =
            {CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private static final String[] mAudioPermissions =
            {RECORD_AUDIO, WRITE_EXTERNAL_STORAGE};
    private final WrapperContext mWrapperContext;
    private final PermissionHelper mDocumentPermissionHelper;
    private final PermissionHelper mCameraPermissionHelper;
    private final PermissionHelper mAudioPermissionHelper;
    /**
     * Content URI the camera writes to. takePhotoAttachments sets it before launch, and
     * onActivityResult reads it for TAKE_PICTURE_INTENT_CODE, so it must still hold that URI when
     * the result arrives. The setter lets a caller supply it.
     */
    private Uri mImageCaptureUri;

    // Special constructor for using the helper in activity
    public AttachmentIntentHelper(final Activity activity) {
        // Both constructors bind all three PermissionHelpers to the same host that receives the
        // started activities.
        mWrapperContext = new WrapperActivity(activity);
        mDocumentPermissionHelper = new PermissionHelper(activity, mDocumentPermissions, DOCUMENT_PERMISSION_CODE);
        mCameraPermissionHelper = new PermissionHelper(activity, mCameraPermissions, CAMERA_PERMISSION_CODE);
        mAudioPermissionHelper = new PermissionHelper(activity, mAudioPermissions, AUDIO_PERMISSION_CODE);
    }

    // Special constructor for using the helper in fragment
    public AttachmentIntentHelper(final Fragment fragment) {
        mWrapperContext = new WrapperFragment(fragment);
        mDocumentPermissionHelper = new PermissionHelper(fragment, mDocumentPermissions, DOCUMENT_PERMISSION_CODE);
        mCameraPermissionHelper = new PermissionHelper(fragment, mCameraPermissions, CAMERA_PERMISSION_CODE);
        mAudioPermissionHelper = new PermissionHelper(fragment, mAudioPermissions, AUDIO_PERMISSION_CODE);
    }

    /**
     * If the permissions are already held, the photo flow starts immediately; otherwise it starts
     * only from the grant callback. An IOException from creating the image file is only printed.
     */
    public void startCameraIntent() {
        if (mCameraPermissionHelper.hasPermission()) {
            try {
                takePhotoAttachments();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            requestCameraPermissions();
        }
    }

    public void startDocumentIntent() {
        if (mDocumentPermissionHelper.hasPermission()) {
            try {
                addDocumentAttachments();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            requestDocumentPermissions();
        }
    }

    /**
     * audioComponentClass is the activity launched for recording. Its result must be .webm unless
     * checkImageFormatOnly is set.
     */
    public void startAudioIntent(final Class<?> audioComponentClass) {
        if (mAudioPermissionHelper.hasPermission()) {
            try {
                addAudioAttachment(audioComponentClass);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            requestAudioPermissions(audioComponentClass);
        }
    }

    public void setImageCaptureUri(Uri uriImage) {
        mImageCaptureUri = uriImage;
    }

    public Uri getImageCaptureUri() {
        return mImageCaptureUri;
    }

    /**
     * The cache directory check only gates the launch; the directory itself is not passed to the
     * recorder.
     */
    private void addAudioAttachment(final Class<?> audioComponentClass) throws IOException {
        if (getCacheDirectory() == null) {
            throw new IOException("AttachmentIntentHelper - addAudioAttachment(): Error, cache directory NOT found!");
        }

        Intent intent = new Intent(getContext(), audioComponentClass);

        mWrapperContext.startActivityForResult(intent, AUDIO_INTENT_CODE);
    }

    /**
     * Offers any openable content type; the extension filter is applied later in onActivityResult,
     * not in the picker. When no app handles the intent, a toast is shown instead.
     */
    private void addDocumentAttachments() throws IOException {
        if (getCacheDirectory() == null) {
            throw new IOException("AttachmentIntentHelper - addDocumentAttachments(): Error, cache directory NOT found!");
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            mWrapperContext.startActivityForResult(intent, DOCUMENT_INTENT_CODE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getContext(), getContext().getString(R.string.message_attachment_no_file_manager_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * When no app can handle image capture, nothing happens and no error is reported. Otherwise an
     * empty JPEG file is created, and its FileProvider URI is passed as EXTRA_OUTPUT so the camera
     * writes the image into that file.
     */
    private void takePhotoAttachments() throws IOException {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(getContext().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();

            // Continue only if the File was successfully created
            Uri photoURI = FileProvider.getUriForFile(getContext(),
                    FileProviderHelper.authority(new FileProvider()),
                    photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            mImageCaptureUri = photoURI;
            mWrapperContext.startActivityForResult(takePictureIntent, TAKE_PICTURE_INTENT_CODE);
        }
    }

    /**
     * Ignores any non-OK result and any unknown request code. Because && binds tighter than ||,
     * document and audio results need non-null data. Camera results are accepted regardless, since
     * their file comes from mImageCaptureUri. The URI is resolved to a path through UriHelper and
     * checked by extension. A valid file goes to the listener; otherwise a dialog shows the
     * image-only message when checkImageFormatOnly is set, or the format-not-allowed message when
     * it is not.
     */
    public void onActivityResult(final Context context, final int requestCode, final int resultCode, final Intent data,
                                 final boolean checkImageFormatOnly, final AttachmentIntentHelper.Listener listener) {
        if (Activity.RESULT_OK != resultCode) {
            return;
        }
        //S'il s'agit d'une image, les receptionner uniquement s'il s'agit des formats suivant (.png, .gif, .jpg, .jpeg)
        if ((DOCUMENT_INTENT_CODE == requestCode || AUDIO_INTENT_CODE == requestCode) && data != null
                || TAKE_PICTURE_INTENT_CODE == requestCode) {
            String fileForUpload = UriHelper.getPathFromUri(context,
                    requestCode == TAKE_PICTURE_INTENT_CODE ? mImageCaptureUri : data.getData());
            File file = new File(fileForUpload);

            if (!isValidFile(file, requestCode, checkImageFormatOnly)) {
                if (checkImageFormatOnly) {
                    new MaterialAlertDialogBuilder(context)
                            .setTitle(context.getString(R.string.dialog_title_attachment_image_only))
                            .setMessage(context.getString(R.string.dialog_message_attachment_image_only))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    new MaterialAlertDialogBuilder(context)
                            .setTitle(context.getString(R.string.dialog_title_attachment_format_not_allowed))
                            .setMessage(context.getString(R.string.dialog_message_attachment_format_not_allowed))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int which) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            } else {
                listener.onNewDocumentReadyForUpload(file);
            }
        }
    }

    /**
     * checkImageFormatOnly takes precedence over the request code, so an audio result checked with
     * it set must still be an image. Otherwise audio accepts only .webm, and everything else is
     * checked against the shared accepted-extension collection. Extensions include the leading dot
     * and comparisons are case-sensitive, so ".JPG" fails the image check.
     */
    private boolean isValidFileExtension(int requestCode, final String fileExtension,
                                         boolean checkImageFormatOnly) {
        if (checkImageFormatOnly) {
            return isValidPictureExtension(fileExtension);
        } else if (requestCode == AUDIO_INTENT_CODE) {
            return isValidAudioExtension(fileExtension);
        }

        return FileExtensionHelper.Companion.getACCEPTED_EXTENSION_FILE().contains(fileExtension);
    }

    private boolean isValidAudioExtension(final String fileExtension) {
        return ".webm".equals(fileExtension);
    }


    private boolean isValidPictureExtension(final String fileExtension) {
        return ".png".equals(fileExtension) || ".gif".equals(fileExtension)
                || ".jpg".equals(fileExtension) || ".jpeg".equals(fileExtension);
    }

    /**
     * MimeTypeMap extracts the extension from the path; when it yields an empty string, FileHelper
     * supplies one instead. A dot is then prefixed, e.g. "/x/song.webm" gives "webm" and then
     * ".webm".
     */
    private boolean isValidFile(File file, int requestCode, boolean checkImageFormatOnly) {
        String fileExtension = MimeTypeMap.getFileExtensionFromUrl(file.getPath());

        if (fileExtension.isEmpty()) {
            fileExtension = FileHelper.getFileExtension(file);
        }

        fileExtension = ".".concat(fileExtension);

        return isValidFileExtension(requestCode, fileExtension, checkImageFormatOnly);
    }

    /**
     * Returns null when external storage offers no cache directory or the directory cannot be
     * created. The document and audio flows treat null as a reason to throw IOException.
     */
    private File getCacheDirectory() {
        File cacheDir = getContext().getExternalCacheDir();

        // External storage may be unavailable
        if (cacheDir == null) {
            return null;
        }

        if (!cacheDir.exists()) {
            if (!cacheDir.mkdir()) {
                return null;
            }
        }

        return cacheDir;
    }

    /**
     * createTempFile appends a generated part to the prefix, so two photos taken in the same
     * second still get different files in the app's external Pictures directory.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
        );
    }

    private Context getContext() {
        return mWrapperContext.getContext();
    }

    /**
     * Granting reruns the photo flow, and a plain denial does nothing. A system-level denial calls
     * openAppDetailsActivity on the camera helper.
     */
    private void requestCameraPermissions() {
        mCameraPermissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                try {
                    takePhotoAttachments();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermission) {
                // Do nothing
            }

            @Override
            public void onPermissionDenied() {
                // Do nothing
            }

            @Override
            public void onPermissionDeniedBySystem() {
                mCameraPermissionHelper.openAppDetailsActivity();
            }
        });
    }

    /**
     * Same pattern for documents: the picker opens from the grant callback.
     */
    private void requestDocumentPermissions() {
        mDocumentPermissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                try {
                    addDocumentAttachments();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermission) {
                // Do nothing
            }

            @Override
            public void onPermissionDenied() {
                // Do nothing
            }

            @Override
            public void onPermissionDeniedBySystem() {
                mDocumentPermissionHelper.openAppDetailsActivity();
            }
        });
    }

    /**
     * The callback captures audioComponentClass so that the recorder can still be started after an
     * asynchronous grant.
     */
    private void requestAudioPermissions(final Class<?> audioComponentClass) {
        mAudioPermissionHelper.request(new PermissionHelper.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                try {
                    addAudioAttachment(audioComponentClass);
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onIndividualPermissionGranted(String[] grantedPermission) {
                // Do nothing
            }

            @Override
            public void onPermissionDenied() {
                // Do nothing
            }

            @Override
            public void onPermissionDeniedBySystem() {
                mAudioPermissionHelper.openAppDetailsActivity();
            }
        });
    }

    /**
     * Routes the system result to the helper that issued the request; codes outside 100–102 are
     * ignored.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == DOCUMENT_PERMISSION_CODE) {
            mDocumentPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == CAMERA_PERMISSION_CODE) {
            mCameraPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode == AUDIO_PERMISSION_CODE) {
            mAudioPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
