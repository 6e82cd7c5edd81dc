/*
 * Lets the user write a text post for one team, attach files, and send it. The team comes from the
 * launching intent, and the text field suggests tags through a tag tokenizer. Attachments go
 * through an UploadableControllerWithContainer, whose listener callbacks lock and unlock the Send
 * menu item and record how many uploads were not sent. Sending builds a PostEntity from the text
 * and the GUIDs of the uploaded documents, serialises it with Gson and runs an ObservableTaskWall.
 * That task's update callback closes the progress dialog and then either shows an error or clears
 * the uploads and finishes the activity.
 */
package com.draledex.lib.ui.myteams.presentation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractUploadableActivity;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskWall;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.myteams.presentation.model.Team;
import com.draledex.lib.ui.wall.NewPostWorkgroupChooserActivity;
import com.draledex.lib.ui.wall.entities.PostEntity;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.TagTokenizer;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidity;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.studilib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import belvonex.loaderManager.tasks.LoaderTask;

/**
 * Observes ObservableTaskWall tasks through update, listens for view clicks, and receives upload
 * lifecycle callbacks from the controller created in onCreate.
 */
public class NewTeamPostActivity extends MyAbstractUploadableActivity implements Observer, View.OnClickListener, UploadableControllerWithContainer.Listener {
    private MultiAutoCompleteTextView mContentPost;
    private TextView mTextWorkgroups;
    private RelativeLayout rl;

    /**
     * Read from the "team" intent extra; sendNewPost reads its id, so the launching intent must
     * carry this extra before a post can be sent.
     */
    private Team team;

    private ProgressDialog mProgressDialog;
    /**
     * Kept so that onDestroy can detach this activity from the posting task.
     */
    private ObservableTaskWall mPostTask;
    private UploadableControllerWithContainer mUploadableController;
    /**
     * Stays null until onPrepareOptionsMenu runs, which is why disableSendButton returns early
     * while it is unset.
     */
    private MenuItem mSendButton;
    /**
     * Holds canceled plus failed uploads from the last finished upload run; any non-zero value
     * makes the next checked send show the retry dialog instead of posting.
     */
    private int mNotSentCount = 0;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // set theme
        if ("portrait".equals(getResources().getString(R.string.device_orientation))) {
            setTheme(R.style.AppTheme_NoActionBar);
        } else {
            setTheme(R.style.DialogTheme);
        }

        super.onCreate(savedInstanceState);

        // The controller is created before the layout is set and is bound to its container a few
        // lines later; registering this activity as listener routes upload start, end and
        // rejection events back here.
        mUploadableController = new UploadableControllerWithContainer(this);
        mUploadableController.setListener(this);

        // getSerializableExtra returns null when the extra is absent, so team can be null at this
        // point.
        team = (Team) getIntent().getSerializableExtra("team");

        setContentView(R.layout.wall_new_post_activity);
        // Forces the window to fill the screen, which overrides the size the dialog theme would
        // give it.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        setTitle(R.string.title_activity_new_post);
        mContentPost = (MultiAutoCompleteTextView) findViewById(R.id.et_activity_new_post_wall_content);

        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A threshold of 1 lets suggestions appear after a single typed character, and
        // TagTokenizer decides where each tag token starts and ends.
        mContentPost.setThreshold(1);
        mContentPost.setTokenizer(new TagTokenizer(this));

        // The suggestion drop-down is positioned under the bar layout instead of under the text
        // field.
        mContentPost.setDropDownAnchor(R.id.bar_layout);

        // Hide "send to workgroup"
        View workgroup = findViewById(R.id.send_to_workgroup_layout);
        workgroup.setClickable(false);
        // INVISIBLE hides the workgroup row but keeps its space in the layout; together with
        // setClickable(false) it cannot be tapped.
        workgroup.setVisibility(View.INVISIBLE);

        LinearLayout llWallNewPostAttachedDocuments = (LinearLayout) findViewById(R.id.ll_wall_new_post_attached_documents);
        // Rows for attached documents are added to and removed from this container by the
        // controller.
        mUploadableController.bindContainerView(llWallNewPostAttachedDocuments);

        TextView pseudo = (TextView) findViewById(R.id.tv_pseudo_profil);
        ((TextView) findViewById(R.id.tv_pseudo_profil)).setText(UserLMS.getInstance(getApplicationContext()).mPseudo);

        UserLMS userLms = UserLMS.getInstance(getApplicationContext());

        Glide
                .with(this)
                .load(StringUtils.getSmallImageUrl(userLms.mProfilePicture))
                .into((ImageView) findViewById(R.id.iv_photo_profil));


        // Internal users get the secondary colour and a literal "{fa-star}" token followed by the
        // localized label after their pseudo; all other users get the plain pseudo in blue.
        if (userLms.mIsInterne) {
            pseudo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.secondaryColor));
            pseudo.setText(userLms.mPseudo + "  {fa-star} " + getString(R.string.offical));
        } else {
            pseudo.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.blue));
            pseudo.setText(userLms.mPseudo);
        }


        // Start the wall task with request code 400
        new ObservableTaskWall(getApplicationContext(), ObservableTaskWall.GET_ALL_TAGS, null, null, null).addObserver(this);
    }

    /**
     * Send a new post to the server
     *
     * @param doCheckUploadsStatus - it will check if not sent upload documents when set to TRUE
     */
    private void sendNewPost(boolean doCheckUploadsStatus) {
        Context context = getApplicationContext();
        // A null application context is treated the same as having no network.
        boolean connected = context != null && ConnectivityHelper.isConnectedToNetwork(context);
        // No network > show dialog and return
        if (!connected) {
            // warn the user and stop here is no connection
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.dialog_title_no_network))
                    .setMessage(getString(R.string.dialog_message_no_network))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    }

                    ).setIcon(android.R.drawable.ic_dialog_alert).show();
            // Stops before any dialog or task is created, so offline taps leave the activity state
            // unchanged.
            return;
        }

        // The raw text is checked without trimming, so only a completely empty field is rejected.
        String messageContent = mContentPost.getText().toString();

        // No message content > show dialog and return
        if (messageContent.isEmpty()) {
            // warn the user and stop here is no comment
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.dialog_title_comments_error_no_message_body))
                    .setMessage(getString(R.string.dialog_message_comments_error_no_message_body))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.cancel();
                        }
                    }

                    ).setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        // Check for not send attachements
        if (doCheckUploadsStatus && checkAndNotifyNotSentUploads()) return;

        // The progress dialog is not cancelable; it is closed in update when the posting task
        // reports back, or in onDestroy.
        mProgressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
        mProgressDialog.setMessage(getString(R.string.dialog_sending_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();

        // Get attachments GUUIDs
        List<String> listAttachmentsGuuid = new ArrayList<>();
        // Only documents with a non-empty GUID are attached; for example, three attachments where
        // one has an empty GUID produce a list of two, and the third is only logged.
        for (UploadableDocument uploadableDocument : mUploadableController.getListUploadableDocuments()) {

            // Keep only the documents that already have a GUUID
            if (!uploadableDocument.getGuuid().equals("")) {
                listAttachmentsGuuid.add(uploadableDocument.getGuuid());
            } else {
                Log.e("CommentFragment", "sendMessage() - Upload guuid not found for taskId: " + uploadableDocument.getTaskId() + " - file: " + uploadableDocument.getFilePath());
            }
        }

        // Holds the message text, an empty list, the team id as an Integer, the attachment GUIDs
        // and a true flag; team must be non-null here.
        PostEntity postEntity = new PostEntity(
                messageContent,
                new ArrayList<>(),
                Integer.valueOf(team.getId()),
                listAttachmentsGuuid,
                true
        );
        Gson gson = new Gson();
        // The JSON string is the payload given to the posting task below.
        String json = gson.toJson(postEntity);

        // Logs an analytics event in the social category for every send that gets past the checks.
        Send_Ga_Timing.sendEvent(this, getString(R.string.GA_CATEGORY_SOCIAL), getString(R.string.GA_ACTION_WG), getString(R.string.GA_TIMING_SEND_POST_WALL));

        // The result comes back through update with the POST_NEW_POSTS_ON_WALL action type, which
        // closes the progress dialog shown above.
        mPostTask = new ObservableTaskWall(getApplicationContext(), ObservableTaskWall.POST_NEW_POSTS_ON_WALL, json, "", null);
        mPostTask.addObserver(this);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_post, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the upload state in the instance for restore in onRestoreInstanceState
        if (mUploadableController != null) {
            // Upload state is written only when at least one document exists, so an empty
            // attachment list puts nothing into the bundle.
            if (!mUploadableController.getListUploadableDocuments().isEmpty())
                mUploadableController.saveUploadInstance(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The guard lets a restore that runs without a controller skip the upload state instead of
        // failing.
        if (mUploadableController != null) {
            // First reset the view for new orientation (just to be sure)
            mUploadableController.resetView();
            // Restore all upload state for current bundle
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Send runs with the upload check enabled; the other two items start the document picker
        // or the camera from the superclass.
        if (itemId == R.id.action_send) {
            sendNewPost(true);
        } else if (itemId == R.id.action_attachments) {
            startDocumentIntent(true);
        } else if (itemId == R.id.action_new_photo) {
            startCameraIntent();
        }
        // Returns false for every item, including the ones handled above.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Get reference of the action bar send button
        mSendButton = menu.findItem(R.id.action_send);
        // Set the initial status of the send button
        this.disableSendButton(mUploadableController.isUploading());
        return true; // return false if you don't want the menu to display.
    }

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_WALL_NEW_POST);
    }

    @Override
    public void onDestroy() {
        // The controller is destroyed and the observer removed so that a late task result does not
        // call update on a destroyed activity.
        if (mUploadableController != null) mUploadableController.destroy();
        if (mPostTask != null) {
            mPostTask.deleteObserver(this);
            mPostTask = null;
        }
        // A still-visible progress dialog is dismissed before the activity goes away, because a
        // dialog left showing leaks its window.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // The observable is assumed to be an ObservableTaskWall and data an Integer action type;
        // other types would throw a ClassCastException.
        final String result = ((ObservableTaskWall) observable).getmResult();
        int actionType = (Integer) data;
        // Only the two posting action types are handled; results with any other action type, such
        // as tag loading, are ignored here.
        if (actionType == ObservableTaskWall.POST_NEW_POSTS_ON_WALL || actionType == ObservableTaskWall.POST_NEW_POST_WORKGROUP) {
            // Hide the progress dialog
            if (this.mProgressDialog != null && this.mProgressDialog.isShowing()) {
                this.mProgressDialog.cancel();
            }
            // Handle errors
            if (result.startsWith("{\"ERROR\":")) {
                // The flag comes from the superclass and is set after the first error, so later
                // errors skip the dialog; this class never clears it.
                if (!mIsWarnedAboutConnectivityDialog)
                    new MaterialAlertDialogBuilder(this)
                            .setMessage(result.equals("{\"ERROR\":\" Connexion impossible. Veuillez v\u00e9rifier l'\u00e9tat de votre connexion.\"}") ? R.string.dialog_message_no_network : R.string.essayez_plus_tard)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.cancel();
                                        }
                                    }

                            ).show();
                mIsWarnedAboutConnectivityDialog = true;
            } else {
                // Reset the send not counter
                mNotSentCount = 0;
                // Close post activity after saving the new post
                mUploadableController.clear();
                // On success the not-sent count is reset and the uploads are cleared before
                // finishing, so no attachment state survives the closed screen.
                finish();
            }
        }

    }

    @Override
    public void onClick(final View view) {
        // Opens the workgroup chooser with request code 4242; this class has no handler for that
        // result.
        if (view.getId() == R.id.send_to_workgroup_layout) {
            Intent intent = new Intent(NewTeamPostActivity.this, NewPostWorkgroupChooserActivity.class);
            startActivityForResult(intent, 4242);
        }
    }

    /**
     * The icon alpha is on a 0–255 scale, so 130 shows the disabled button at roughly half opacity
     * and 255 restores it fully.
     */
    private void disableSendButton(boolean disable) {
        if (this.mSendButton == null) return; // prevent usage before onPrepareOptionsMenu()
        if (disable) {
            this.mSendButton.setEnabled(false);
            this.mSendButton.getIcon().setAlpha(130);
        } else {
            this.mSendButton.setEnabled(true);
            this.mSendButton.getIcon().setAlpha(255);
        }
    }

    /**
     * Returns true when it has shown the dialog, which makes sendNewPost stop; the dialog then
     * either retries the failed uploads or sends the post.
     */
    private boolean checkAndNotifyNotSentUploads() {
        // No pending send > return
        if (mNotSentCount == 0) return false;

        AlertDialog alertDialog = new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.dialog_title_upload_message_failed_tasks))
                .setMessage(getString(R.string.dialog_message_upload_message_failed_tasks))
                .setPositiveButton(this.getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Retrying restarts the failed uploads, so the upload start and end
                        // callbacks run again and the not-sent count is recomputed.
                        mUploadableController.retryFailedUploads();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(this.getString(R.string.button_send_anyway), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // send anyway the message (without any uploaded content)
                        sendNewPost(false);
                        // Cancel the dialog
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();
        //show alertDialog
        alertDialog.show();
        // Dialog buttons exist only after show(), which is why the colours are applied after the
        // dialog is displayed.
        Button nbutton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        nbutton.setTextColor(getResources().getColor(R.color.dialogNegativeButtonText));
        Button pbutton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        pbutton.setTextColor(getResources().getColor(R.color.dialogPositiveButtonText));
        return true;
    }

    @Override
    public final void onNewDocumentReadyForUpload(final File file) {
        // Check if the file is not already uploaded
        if (mUploadableController.isAlreadyUploaded(file)) {
            Toast.makeText(this, getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
            return;
        }
        // Start uploading the picture file
        mUploadableController.uploadFile(file);
    }

    /**
     * Call when the upload manager started working to lock the Send action button
     */
    @Override
    public void onUploadManagerStart() {
        // Locks Send while uploads run, so a post cannot be built while GUIDs are still missing.
        disableSendButton(true);
    }

    /**
     * @param sent     - the number of upload that has been successfully sent
     * @param canceled - the number of upload that has been canceled
     * @param errors   - the number of upload that cannot be sent
     * @param size     - the number of tasks
     */
    @Override
    public void onUploadManagerDone(int sent, int canceled, int errors, int size) {
        // Unlock the Post action button to let user send their message
        disableSendButton(false);
        // Keep the number of not sent upload (cancelled or failed)
        this.mNotSentCount = canceled + errors;
    }


    @Override
    public void onUploadRejected(final String file, final UploadFileValidity.UploadRejectionCause uploadRejectionCause, final UploadableDocument uploadableDocument) {
        // Display the error message
        String alertDialogErrorMessage = getString(R.string.dialog_message_wall_comment_upload_message_failed);

        // Only the size-limit causes get their own message; every other cause keeps the generic
        // upload failure text set just above.
        switch (uploadRejectionCause) {
            case MAX_SIZE_LIMIT:
                alertDialogErrorMessage = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;
            case MIN_SIZE_LIMIT:
                alertDialogErrorMessage = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
            default:
                // ignored
                break;
        }
        // warn the user
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.dialog_title_wall_comment_upload_message_failed))
                .setMessage(alertDialogErrorMessage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    /**
     * Connectivity callbacks are required by the listener interface; offline posting is already
     * handled in sendNewPost.
     */
    @Override
    public void isConnected() {
        // Nothing to do here
    }

    @Override
    public void notConnected() {
        // Nothing to do here
    }

    /**
     * Canceled uploads are counted through onUploadManagerDone, so nothing needs to happen per
     * file here.
     */
    @Override
    public void onUploadCanceled(final String file, final UploadableDocument uploadableDocument) {
        // Nothing to do for now
    }

    /**
     * Failed uploads are also counted in onUploadManagerDone and surface later through the retry
     * dialog.
     */
    @Override
    public void onUploadFailed(final String file, final LoaderTask.TaskFailureCause taskFailureCause, final UploadableDocument uploadableDocument) {
        // Nothing to do for now
    }

    /**
     * Removing a document by hand drops it from the controller's list, so its GUID is not
     * collected when the post is sent.
     */
    @Override
    public void onUploadRemovedByUser(String file, final UploadableDocument uploadableDocument) {
        // Nothing to do for now
    }

    /**
     * No user data is shown apart from what onCreate reads, so updates to it are ignored.
     */
    @Override
    public void userDataUpdated() {
        // Nothing to do for now
    }
}
