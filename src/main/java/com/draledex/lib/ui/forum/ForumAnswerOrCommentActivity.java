/*
 * Hosts the form where a user writes an answer to a forum question or a comment on a post,
 * attaches files, photos or an audio recording, and sends it. Intent extras pick the mode: answer
 * mode shows the attachment bar, and answer mode on a trainer forum adds the audio action and asks
 * whether to certify the answer. Attachments go through an UploadableControllerWithContainer whose
 * listener callbacks toggle the send button and keep mNotSentCount, the count of uploads that did
 * not finish. send() checks network, text and that count, then starts an ObservableTaskForum that
 * this activity observes. update() finishes the screen on success or shows an error.
 */
package com.draledex.lib.ui.forum;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractForumUploadableActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.forum.entities.AnswerEntity;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidity;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.helpers.AndroidFile;
import com.studilib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import belvonex.loaderManager.tasks.LoaderTask;

public class ForumAnswerOrCommentActivity extends MyAbstractForumUploadableActivity implements Observer, UploadableControllerWithContainer.Listener {
    /**
     * Used as keys of boolean intent extras: whichever extra is true selects the answer or comment
     * request in send().
     */
    public static final String ANSWER_ACTION = "answer";
    public static final String COMMENT_ACTION = "comment";

    private EditText mMessageContent;
    private String questionId;
    private ProgressDialog mProgressDialog;

    private MenuItem mSendButton;

    private UploadableControllerWithContainer mUploadableController;
    /**
     * Canceled plus failed uploads from the last upload run; nonzero makes send() ask before
     * posting.
     */
    private int mNotSentCount = 0;

    /**
     * A file whose name or path ends with this is treated as the single audio recording of the
     * answer.
     */
    private static final String AUDIO_FILE_EXTENSION = ".webm";
    /**
     * Upload of the current audio recording, or null; compared by reference in the upload
     * callbacks to detect removal of that recording.
     */
    private UploadableDocument mAudioUploadableDoc;


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate so that it is in effect when the layout is
        // inflated.
        if(getResources().getString(com.studilib.R.string.device_orientation).equals("portrait")) {
            this.setTheme(com.studilib.R.style.AppTheme_NoActionBar);
        }

        super.onCreate(savedInstanceState);
        setContentView(com.studilib.R.layout.forum_reply_comment);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Init Uploadable
        mUploadableController = new UploadableControllerWithContainer(this);
        mUploadableController.setListener(this);

        LinearLayout attachedDocumentsLayout = findViewById(com.studilib.R.id.ll_wall_new_post_attached_documents);
        mUploadableController.bindContainerView(attachedDocumentsLayout);


        Toolbar toolbar = findViewById(com.studilib.R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Attach the back button...
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(com.studilib.R.string.title_activity_respond_to_question);
        }

        mMessageContent = findViewById(com.studilib.R.id.et_reply_comment_content);

        // A missing extra yields the id "0".
        questionId = String.valueOf(getIntent().getIntExtra("id_question", 0));

        if(getIntent().getBooleanExtra(ANSWER_ACTION, false)) {
            setBottomIconForActionBar();
        } else {
            // INVISIBLE hides the bar but keeps its space in the layout, so the text field does
            // not move.
            findViewById(com.studilib.R.id.include_bottom).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if(mUploadableController != null) {
            mUploadableController.destroy();
        }
        super.onDestroy();
    }

    private void setBottomIconForActionBar(){
        LinearLayout bookmarkToolBar = findViewById(com.studilib.R.id.include_bottom);

        BottomBarUtils bc = new BottomBarUtils(bookmarkToolBar);

        // The audio action exists only for trainer forums; photo and file actions are added in
        // every answer mode.
        if(getIntent().getBooleanExtra("isForumFormateur", false))
            bc.putAudioFormateurAction(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recording proceeds only when this helper returns false.
                    if(!AndroidFile.laucnchDialogMediaNotMounted(ForumAnswerOrCommentActivity.this)){
                        // Only one recording is kept: with an existing one, the user chooses
                        // between cancelling and replacing it.
                        if(mAudioUploadableDoc != null){
                            AlertDialog.Builder builder = new AlertDialog.Builder(ForumAnswerOrCommentActivity.this);
                            CharSequence[] items = {getString(R.string.button_cancel), getString(R.string.erase_old_audio)};
                            builder.setSingleChoiceItems(items,
                                    -1, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(final DialogInterface dialog,
                                                            final int which) {
                                            switch (which) {
                                                // Index 1 is the erase item; the old upload is
                                                // removed before recording starts so the new file
                                                // does not sit beside it.
                                                case 1:
                                                    mUploadableController.removeUpload(mAudioUploadableDoc);
                                                    startAudioIntent();
                                                    break;
                                                default:
                                                    break;
                                            }
                                            dialog.dismiss();
                                        }
                                    });

                            builder.show();
                        }
                        else {
                            startAudioIntent();
                        }
                    }
                }
            });
        bc.putNewPhotoAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCameraIntent();
            }
        });
        bc.putFileAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDocumentIntent(false);
            }
        });
    }

    @Override
    public String getPageNameForAnalytics() {
        return getString(com.studilib.R.string.GA_SCREEN_FORUM_REPLY);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if(getIntent().getBooleanExtra(ANSWER_ACTION, false)) {
            // Both branches inflate the same menu, so answers and comments share the send and
            // attachment items.
            getMenuInflater().inflate(com.studilib.R.menu.new_comment, menu);
        } else {
            getMenuInflater().inflate(com.studilib.R.menu.new_comment, menu);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        mSendButton = menu.findItem(com.studilib.R.id.action_send);
        // Re-applies the send state each time the menu is prepared, since mSendButton is only
        // known once the menu exists.
        disableSendButton(mUploadableController.isUploading());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        // Handled items other than home fall through to return false.
        if (id == com.studilib.R.id.action_send)
            send(true);

        else if (id == com.studilib.R.id.action_attachments) {
            startDocumentIntent(false);
        }

        else if (id == com.studilib.R.id.action_new_photo) {
            startCameraIntent();
        }

        else if (android.R.id.home == item.getItemId()) {
            finish();
            return true;
        }

        else {
            return super.onOptionsItemSelected(item);
        }

        return false;
    }

    /**
     * Checks run in order: network, non-empty text, then failed uploads when doCheckUploadsStatus
     * is true; any failing check shows a dialog and nothing is sent. The "send anyway" choice
     * calls this with false so the upload dialog does not reappear.
     */
    private void send(boolean doCheckUploadsStatus) {
        // Check network
        final Context ctx = getApplicationContext();
        boolean networkConnected = ctx != null && ConnectivityHelper.isConnectedToNetwork(ctx);

        if(!networkConnected) {
            new MaterialAlertDialogBuilder(ForumAnswerOrCommentActivity.this)
                    .setTitle(getString(R.string.dialog_title_no_network))
                    .setMessage(getString(R.string.dialog_message_no_network))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        // Check content
        String content = mMessageContent.getText().toString();
        // Only an empty string is refused; text made only of spaces passes.
        if(content.isEmpty()) {
            new MaterialAlertDialogBuilder(ForumAnswerOrCommentActivity.this)
                    .setTitle(getString(R.string.dialog_title_forum_post_error_no_message_body))
                    .setMessage(getString(R.string.dialog_message_forum_post_error_no_message_body))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        // A dialog shown here offers retrying or sending anyway, so this call ends without
        // sending.
        if (doCheckUploadsStatus && checkAndNotifyNotSentUploads()) {
            return;
        }

        // Get Documents Id
        List<String> upIds = new ArrayList<>();
        // Only documents with a server id are attached; for example three documents where one has
        // an empty id give a list of two ids, and the third is only logged.
        for (UploadableDocument uploadableDocument : mUploadableController.getListUploadableDocuments()) {
            if(!uploadableDocument.getGuuid().equals("")) {
                upIds.add(uploadableDocument.getGuuid());
            } else {
                Log.e("ForumAnswerOrCommentAct", "send() - Upload guuid not found for taskId: " +
                        uploadableDocument.getTaskId() +
                        " - file: " +
                        uploadableDocument.getFilePath());
            }
        }
        final AnswerEntity a = new AnswerEntity(content, upIds, false);
        // Serialized before the certify prompt, so it lacks that choice; only the non-trainer path
        // uses it.
        final String data = new Gson().toJson(a);

        //--- Création d'une réponse à la question ---//
        if(getIntent().getBooleanExtra(ANSWER_ACTION, false)){
            if(getIntent().getBooleanExtra("isForumFormateur", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ForumAnswerOrCommentActivity.this);
                CharSequence[] items = {getString(R.string.yes), getString(R.string.no)};
                // No item is preselected and the dialog cannot be cancelled, so the user must
                // answer before the request starts.
                builder.setSingleChoiceItems(items,
                        -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                switch (which) {
                                    // Index 1 is "no" and leaves certify false; index 0, "yes",
                                    // sets it.
                                    case 1:
                                        break;
                                    default:
                                        a.setCertify(true);
                                }
                                dialog.dismiss();
                                showProgressDialogSending();
                                // update() finishes the screen only when the returned data is 108
                                // or 117, so these codes must match the cases there. The body
                                // is built here so that it carries the certify choice.
                                new ObservableTaskForum(getApplicationContext(), ObservableTaskForum.POST_FORUM_ADD_ANSWER_ON_QUESTION,
                                        new Gson().toJson(a), questionId, null)
                                        .addObserver(ForumAnswerOrCommentActivity.this);
                            }
                        });

                builder.setTitle(R.string.certify_before_send);
                builder.setCancelable(false);
                builder.show();
            }
            else {
                showProgressDialogSending();
                new ObservableTaskForum(getApplicationContext(), ObservableTaskForum.POST_FORUM_ADD_ANSWER_ON_QUESTION,
                        data, questionId, null)
                        .addObserver(this);
            }
            //--- Création d'un commentaire ---//
        }else if(getIntent().getBooleanExtra(COMMENT_ACTION, false)){

            // The comment body is sent as a JSON string
            showProgressDialogSending();
            // Gson serializes a plain String as a quoted JSON string, so the text hi is sent as
            // "hi"; the collected upload ids are not part of this request.
            new ObservableTaskForum(getApplicationContext(), ObservableTaskForum.POST_FORUM_ADD_COMMENT_ON_POST,
                    new Gson().toJson(content), questionId, null)
                    .addObserver(this);
        }
    }

    private void showProgressDialogSending() {
        // A dialog already on screen is reused so repeated sends do not stack dialogs.
        if((mProgressDialog == null) || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(this, android.R.style.Theme_Material_Light_Dialog_Alert);
            mProgressDialog.setMessage(getString(R.string.sending_in_progress));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The views are recreated, so the controller is bound to the new container before it
        // rebuilds its rows.
        mUploadableController.bindContainerView((LinearLayout) findViewById(R.id.ll_wall_new_post_attached_documents));

        if(mUploadableController != null) {
            mUploadableController.resetView();
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
            // The first restored document with the audio extension becomes the audio upload again,
            // which also writes the automatic message into the text field over the restored text.
            if(mUploadableController.getListUploadableDocuments().size() > 0){
                for(UploadableDocument document : mUploadableController.getListUploadableDocuments()) {
                    if(document.getFilePath().endsWith(AUDIO_FILE_EXTENSION)) {
                        onAudioUploadAdded(document);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mUploadableController != null) {
            // Upload state is written only when there is at least one document.
            if(!mUploadableController.getListUploadableDocuments().isEmpty()) {
                mUploadableController.saveUploadInstance(outState);
            }
        }
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // Care if activity is not in the foreground
        if (isFinishing() || isDestroyed())
            return;

        // Hide progress dialogs
        if(mProgressDialog != null)
            mProgressDialog.cancel();

        // An error response is recognised by its JSON prefix rather than by the data argument.
        String result = ((ObservableTaskForum) observable).getmResult();
        if(result.startsWith("{\"ERROR\":")) {
            // The no-connection alert is shown once per activity: the inherited flag is set after
            // the first error and never reset here.
            if (!mIsWarnedAboutConnectivityDialog) {
                // A response equal to that exact connection message shows the no-network text; any
                // other error shows the try-later text.
                new MaterialAlertDialogBuilder(ForumAnswerOrCommentActivity.this)
                        .setMessage(result.equals("{\"ERROR\":\" Connexion impossible. Veuillez vérifier l'état de votre connexion.\"}") ?
                                R.string.dialog_message_no_network :
                                com.studilib.R.string.essayez_plus_tard)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
            mIsWarnedAboutConnectivityDialog = true;
        }
        else {
            // The data value is the request type given to ObservableTaskForum; other values leave
            // the screen open.
            switch ((Integer) data) {
                case ObservableTaskForum.POST_FORUM_ADD_COMMENT_ON_POST:
                case ObservableTaskForum.POST_FORUM_ADD_ANSWER_ON_QUESTION:
                    mNotSentCount = 0;
                    // The recorded file is deleted only after a successful post, since it is no
                    // longer needed once sent.
                    clearAudioUploadableDoc();
                    finish();
                    break;
            }
        }
    }

    /**
     * Returns early when the menu is not yet prepared, since upload callbacks can arrive before
     * onPrepareOptionsMenu.
     */
    private void disableSendButton(boolean disable){
        final MenuItem menuItem = mSendButton;
        if(menuItem == null) {
            return;
        }
        if(disable) {
            menuItem.setEnabled(false);
            // An alpha of 130 out of 255 shows the icon at about half opacity as a disabled look.
            menuItem.getIcon().setAlpha(130);
        }
        else {
            menuItem.setEnabled(true);
            menuItem.getIcon().setAlpha(255);
        }
    }

    private void deleteAudioFile() {
        // The failure is logged, not thrown; a file already gone also counts as failure.
        if(mAudioUploadableDoc != null && !new File(mAudioUploadableDoc.getFilePath()).delete()) {
            Log.e("ForumAnswerOrCommentAct", "deleteAudioFile: Unable to remove audio file!");
        }
    }

    private void clearAudioUploadableDoc() {
        // The file is deleted before the reference is cleared because the path is read from that
        // reference.
        deleteAudioFile();
        mAudioUploadableDoc = null;
    }

    /**
     * Filling the text field with the automatic message lets an answer that has only a recording
     * pass the empty-text check in send().
     */
    private void onAudioUploadAdded(UploadableDocument uploadableDoc) {
        mAudioUploadableDoc = uploadableDoc;
        //auto answer valid
        String messageToFormateur = getString(R.string.auto_answer_audio_formateur);
        mMessageContent.setText(messageToFormateur);
    }

    /**
     * @return true if not sent task(s) find otherwise false
     */
    private boolean checkAndNotifyNotSentUploads() {
        // mNotSentCount comes from the last onUploadManagerDone; for example one failed and one
        // canceled upload give 2 and this shows the dialog.
        if(mNotSentCount == 0) {
            return false;
        }

        AlertDialog dialog = new MaterialAlertDialogBuilder(ForumAnswerOrCommentActivity.this)
                .setTitle(getString(R.string.dialog_title_upload_message_failed_tasks))
                .setMessage(getString(R.string.dialog_message_upload_message_failed_tasks))
                .setPositiveButton(getString(com.studilib.R.string.button_retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Retrying starts a new upload run, whose onUploadManagerDone recomputes
                        // mNotSentCount.
                        mUploadableController.retryFailedUploads();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(com.studilib.R.string.button_send_anyway), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        send(false);
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).create();

        dialog.show();

        // The colors are set after show() because the dialog buttons are only available once it is
        // shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(com.studilib.R.color.dialogNegativeButtonText));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getResources().getColor(com.studilib.R.color.dialogPositiveButtonText));

        return true;
    }

    // --- Implémentation de l'interface UploadableControllerWithContainer.Listener --- //
    @Override
    public final void onNewDocumentReadyForUpload(File file) {
        // A file already attached is refused with a toast and not uploaded a second time.
        if(mUploadableController.isAlreadyUploaded(file)) {
            Toast.makeText(this, getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
            return;
        }

        UploadableDocument uploadableDoc = mUploadableController.uploadFile(file);
        // The audio check is made on the file name, so any .webm file attached becomes the audio
        // upload.
        if(file.getName().endsWith(AUDIO_FILE_EXTENSION)) {
            onAudioUploadAdded(uploadableDoc);
        }
    }

    @Override
    public void onUploadManagerStart() {
        // Disable send button
        disableSendButton(true);
    }

    @Override
    public void onUploadManagerDone(int successfulUpload, int canceledUpload, int failedUpload, int doneUpload) {
        disableSendButton(false);

        // Overwritten each run, so a successful retry with no failures resets the count to zero.
        mNotSentCount = canceledUpload + failedUpload;
    }

    @Override
    public void onUploadFailed(String filePath, LoaderTask.TaskFailureCause failCause, UploadableDocument uploadableDoc) {
        // Do nothing
    }

    @Override
    public void onUploadRejected(String filePath, UploadFileValidity.UploadRejectionCause rejectionCause, UploadableDocument uploadableDoc) {
        // When the rejected upload is the recording, the file is deleted and the automatic message
        // cleared, since the message stands for the audio.
        if(mAudioUploadableDoc == uploadableDoc) {
            clearAudioUploadableDoc();
            mMessageContent.setText("");
        }
        String s = getString(R.string.dialog_message_forum_upload_message_failed);
        // Size limits get specific messages; any other cause keeps the generic one.
        switch (rejectionCause) {
            case MAX_SIZE_LIMIT:
                s = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;
            case MIN_SIZE_LIMIT:
                s = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
        }

        new MaterialAlertDialogBuilder(ForumAnswerOrCommentActivity.this)
                .setTitle(getString(R.string.dialog_title_forum_upload_message_failed))
                .setMessage(s)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onUploadCanceled(String filePath, UploadableDocument uploadableDoc) {
        // A canceled recording upload resets the audio state and text the same way as a rejection.
        if(mAudioUploadableDoc == uploadableDoc) {
            clearAudioUploadableDoc();
            mMessageContent.setText("");
        }
    }

    @Override
    public void onUploadRemovedByUser(final String filePath, final UploadableDocument uploadableDoc) {
        // Removing the recording from the list deletes its local file and clears the automatic
        // message.
        if(mAudioUploadableDoc == uploadableDoc) {
            clearAudioUploadableDoc();
            mMessageContent.setText("");
        }
    }
}
