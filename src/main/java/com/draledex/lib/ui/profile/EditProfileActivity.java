/*
 * Lets the user edit their pseudo and about-me text and replace their avatar image. Tapping the
 * avatar clears pending uploads and offers camera or picker; a file arriving in
 * onNewDocumentReadyForUpload goes to the UploadableController. When uploads finish, the first
 * document's guuid is posted as JSON in an ObservableTask. The send menu action posts the two text
 * fields in another ObservableTask. Both tasks report to update(), which tells them apart by
 * request id and treats any result starting with {"ERROR": as a failure.
 */
package com.draledex.lib.ui.profile;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.draledex.lib.abstracts.MyAbstractUploadableActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.ui.common.uploadableController.UploadableController;
import com.draledex.lib.utils.StringUtils;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidity;
import com.studilib.R;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import belvonex.loaderManager.tasks.LoaderTask;

/**
 * The edit profile screen.
 */
public class EditProfileActivity extends MyAbstractUploadableActivity implements UploadableController.Listener, Observer {
    /**
     * The avatar view is loaded with the current picture in onCreate and reloaded after a
     * successful avatar post.
     */
    private ImageView mIvAvatar;
    private UploadableController mUploadableController;
    private RequestOptions mRequestOptions;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edition_profile_activity);

        // These options are shared by both avatar loads, so a missing or failed image falls back
        // to the default user icon.
        mRequestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_user_default)
                .error(R.drawable.ic_user_default);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setTitle(R.string.title_activity_edit_profile);

        // Keeps the keyboard closed on opening even though the screen holds two EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        mIvAvatar = (ImageView) findViewById(R.id.iv_profile_info_photo);

        EditText pseudoEdit = (EditText) findViewById(R.id.ed_profile_info_pseudo_edition);
        EditText moreInfoEdit = (EditText) findViewById(R.id.ed_profile_info_more_info_edition);
        // Both fields start from the current user's stored values, so saving without edits resends
        // them unchanged.
        pseudoEdit.setText(mUserLMS.mPseudo);
        moreInfoEdit.setText(mUserLMS.mAboutMe);

        // The controller is only created here, so the null checks in the state and destroy
        // callbacks guard calls made before onCreate finished.
        mUploadableController = new UploadableController(this);
        mUploadableController.setListener(this);

        mIvAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Clearing first leaves only the newly chosen picture in the list, since update()
                // and onUploadManagerDone read index 0.
                mUploadableController.clear();
                buildAndShowChoiceDialog();
            }
        });

        Glide.with(this)
                .load(StringUtils.getBigImageUrl(mUserLMS.mProfilePicture))
                .apply(mRequestOptions).into(mIvAvatar);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Upload state is written only when documents are pending, while restore below passes the
        // bundle through either way.
        if (mUploadableController != null && !mUploadableController.getListUploadableDocuments().isEmpty()) {
            mUploadableController.saveUploadInstance(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mUploadableController != null) {
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        // The controller is torn down before super so it is released while the activity is still
        // intact.
        if (mUploadableController != null) {
            mUploadableController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The notify argument must be the Integer request id; anything else makes this cast throw.
        int IDRequest = (int) data;

        if (IDRequest == ObservableTask.POST_PROFILE_AVATAR) {
            String result = ((ObservableTask) observable).getmResult();
            // Only the prefix is checked: a result such as {"ERROR":"x"} shows the toast, and any
            // other text counts as success.
            if (result.startsWith("{\"ERROR\":")) {
                Toast.makeText(EditProfileActivity.this, getString(R.string.toast_message_profile_error_take_picture), Toast.LENGTH_LONG).show();
            } else {
                // Glide refuses to start a load for a destroyed activity, so the reload is skipped
                // once the screen is closing.
                if (!isFinishing() && !isDestroyed()) {
                    UploadableDocument t = mUploadableController.getListUploadableDocuments().isEmpty() ? null : mUploadableController.getListUploadableDocuments().get(0);
                    if (t != null) {
                        Glide.with(this)
                                .load(StringUtils.getBigImageUrl(t.getFileUrl()))
                                .apply(mRequestOptions).into(mIvAvatar);
                    }
                }

                // Cleared on every success, even when the reload was skipped, so the next avatar
                // tap starts from an empty list.
                mUploadableController.clear();
            }
        } else if (IDRequest == ObservableTask.POST_MY_PROFILE) {
            if (((ObservableTask) observable).getmResult().startsWith("{\"ERROR\":")) {
                Toast.makeText(EditProfileActivity.this, getString(R.string.essayez_plus_tard), Toast.LENGTH_LONG).show();
            } else {
                // The screen closes only on success; on error the edited fields stay for another
                // try.
                finish();
            }
        }
    }

    private void buildAndShowChoiceDialog() {
        MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(this);
        // Checked item -1 preselects nothing; index 0 is the camera entry and index 1 the picker.
        materialAlertDialogBuilder.setSingleChoiceItems(new CharSequence[]{
                getString(R.string.dialog_choicer_profile_take_picture),
                getString(R.string.dialog_choicer_profile_choose_picture)}, -1, new DialogInterface.OnClickListener() {
            /**
             * {@inheritDoc}
             */
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Any index other than 1 opens the camera.
                if (1 == which) {
                    startDocumentIntent(true);
                } else {
                    startCameraIntent();
                }
                // The dialog is dismissed after the chosen intent is started.
                dialog.dismiss();
            }
        });
        materialAlertDialogBuilder.show();
    }

    @Override
    public void userDataUpdated() {
    }

    private void sendImageToServer(final String guuid) {
        try {
            final Gson gson = new Gson();
            // Gson turns the guuid into a JSON string literal, so abc becomes "abc" with the
            // quotes, and that is the request body.
            String json = gson.toJson(guuid);

            // This activity observes the task, so its answer reaches update() under
            // POST_PROFILE_AVATAR.
            new ObservableTask(getApplicationContext(), ObservableTask.POST_PROFILE_AVATAR, json, null).addObserver(this);
        } catch (Exception e) {
            // If building the request throws, pending uploads are dropped so a later upload is not
            // mixed with this one.
            mUploadableController.clear();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Returning true keeps the inflated menu shown every time it is prepared.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Only the send action is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_send) {
            saveProfile();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the edited pseudo and about-me text under the profile's own names; update() closes the
     * screen once the server has answered the updated profile.
     */
    private void saveProfile() {
        final JsonObject profile = new JsonObject();
        profile.addProperty("pseudo", ((EditText) findViewById(R.id.ed_profile_info_pseudo_edition)).getText().toString());
        profile.addProperty("mAboutMe", ((EditText) findViewById(R.id.ed_profile_info_more_info_edition)).getText().toString());
        // The answer reaches update() under POST_MY_PROFILE.
        new ObservableTask(getApplicationContext(), ObservableTask.POST_MY_PROFILE, profile.toString(), null).addObserver(this);
    }

    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_EDIT_PROFIL);
    }

    @Override
    public void isConnected() {
    }

    @Override
    public void notConnected() {
    }

    @Override
    public final void onNewDocumentReadyForUpload(final File file) {
        // Upload progress and results come back through the listener methods below, ending in
        // onUploadManagerDone.
        mUploadableController.uploadFile(file);
    }

    @Override
    public void onUploadRejected(final String fileName, final UploadFileValidity.UploadRejectionCause cause, final UploadableDocument uploadableDocument) {
        String content = getString(R.string.dialog_message_profil_upload_message_failed);
        // Size limits get their own message; every other cause keeps the generic upload-failed
        // text.
        switch (cause) {
            case MIN_SIZE_LIMIT:
                content = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
            case MAX_SIZE_LIMIT:
                content = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;
            default:
                break;
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.dialog_title_profil_upload_message_failed))
                .setMessage(content)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

    }

    @Override
    public void onUploadFailed(final String filePath, final LoaderTask.TaskFailureCause cause, final UploadableDocument uploadableDocument) {
        // The failed document is removed so it is no longer at index 0 when onUploadManagerDone
        // reads the list.
        mUploadableController.removeUpload(uploadableDocument);
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.dialog_title_profil_upload_message_failed))
                .setMessage(getString(R.string.dialog_message_profil_upload_message_failed))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onUploadManagerStart() {
    }

    @Override
    public void onUploadManagerDone(final int successCount, final int canceledCount, final int failedCount, final int totalCount) {
        // Posting needs at least one document with a non-empty guuid. For example, a list of one
        // document with an empty guuid shows the error toast instead. The count arguments are not
        // used.
        if (mUploadableController.getListUploadableDocuments().size() > 0 && !mUploadableController.getListUploadableDocuments().get(0).getGuuid().isEmpty()) {
            sendImageToServer(mUploadableController.getListUploadableDocuments().get(0).getGuuid());
        } else {
            Toast.makeText(EditProfileActivity.this, getString(R.string.toast_message_profile_error_take_picture), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onUploadCanceled(final String filePath, final UploadableDocument uploadableDocument) {
        // nothing
    }
}
