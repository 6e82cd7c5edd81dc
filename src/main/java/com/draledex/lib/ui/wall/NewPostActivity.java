/*
 * Composes and sends a new wall post: the user types text with tag autocompletion, optionally
 * attaches files through an upload controller, and picks target workgroups through a chooser
 * activity. sendNewPost checks recipients, connectivity, text and upload state, then serializes a
 * PostEntity to JSON and creates an ObservableTaskWall with code 414. The activity observes that
 * task and a tag-loading task with code 400, and update either closes the screen on success or
 * shows an error. Upload callbacks toggle the send button and count failed or canceled uploads,
 * and sendNewPost checks that count before posting.
 */
package com.draledex.lib.ui.wall;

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
import android.view.WindowManager;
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
import com.draledex.lib.data.profile.Workgroup;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.wall.adapter.CompletionTagAdapter;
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

public class NewPostActivity extends MyAbstractUploadableActivity implements
                                                                     Observer, View.OnClickListener, UploadableControllerWithContainer.Listener
{
    /**
     * Source list for the completion adapter; update copies its content into the adapter when the
     * code-400 task returns a result without an error prefix.
     */
    private final ArrayList<String> mTagList = new ArrayList<>();
    private MultiAutoCompleteTextView mContentPost;
    private CompletionTagAdapter mCompletionTagAdapter;

    private RelativeLayout relativeLayout;
    private ProgressDialog mProgressDialog;
    private ObservableTaskWall mPostTask;
    private TextView mTextWorkgroups;
    private UploadableControllerWithContainer mUploadableController;
    private MenuItem mSendButton;

    /**
     * Taken from the intent's workgroup_id extra and kept across recreation under the idWorkgroup
     * state key; null or empty means attachments are picked with a global scope.
     */
    private String mIdWorkGroup;
    /**
     * Recipients of the post; replaced wholesale by the chooser result in onActivityResult, and
     * forced to the only workgroup when the user has exactly one.
     */
    private ArrayList<Workgroup> mSelectedWorkgroups;
    /**
     * Canceled plus failed uploads from the last upload batch; a nonzero value makes sendNewPost
     * stop and ask the user to retry or send anyway.
     */
    private int mNotSentCount = 0;


    /**
     * Passing false skips the failed-upload prompt, which is how the send-anyway button posts
     * without reopening the same dialog. When a check fails, the method shows a dialog or starts
     * the chooser and returns before anything is sent.
     */
    private void sendNewPost(boolean doCheckUploadsStatus)
    {
        // Non-prospect users with several workgroups and no selection are sent to the chooser; its
        // result returns through onActivityResult with request code 4242, and the user has to tap
        // send again.
        if( ( UserLMS.getInstance(getApplicationContext()).mUserType == null
                || ! UserLMS.getInstance(getApplicationContext()).mUserType.mCode.equals("PROSPECT"))
            && mSelectedWorkgroups.size() == 0 && 1 < UserLMS.getInstance(this).mWorkgroups.size() )
        {
            // L'utilisateur n'a pas sélectionné de destinataire, on l'invite à le faire.
            Intent intent = new Intent(this, NewPostWorkgroupChooserActivity.class);
            startActivityForResult(intent, 4242);
            return;
        }

        // Si l'utilisateur n'a qu'un seul groupe, on envoie le message dedans directement.
        if(  UserLMS.getInstance(this).mWorkgroups.size() == 1 )
        {
            // Clearing first replaces any earlier chooser selection, so the post goes only to that
            // one group.
            mSelectedWorkgroups.clear();
            mSelectedWorkgroups.add(UserLMS.getInstance(this).mWorkgroups.get(0));
        }

        Context context = getApplicationContext();
        boolean result = false;
        // If the application context is null, result stays false and the no-network dialog is
        // shown.
        if (context != null)
        {
            result = ConnectivityHelper.isConnectedToNetwork(context);
        }
        if (!result)
        {
            new MaterialAlertDialogBuilder(this)
                    .setTitle(getString(R.string.dialog_title_no_network))
                    .setMessage(getString(R.string.dialog_message_no_network))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(final DialogInterface dialog, final int which)
                        {
                            dialog.cancel();
                        }
                    }).setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        String message = mContentPost.getText().toString();

        // Only zero-length text is rejected; text made only of whitespace passes this check.
        if (message.isEmpty())
        {
            new MaterialAlertDialogBuilder(this).setTitle(getString(R.string.dialog_title_comments_error_no_message_body))
                                                .setMessage(
                                                        getString(R.string.dialog_message_comments_error_no_message_body))
                                                .setPositiveButton(android.R.string.yes,
                                                                   new DialogInterface.OnClickListener()
                                                                   {
                                                                       public void onClick(
                                                                               final DialogInterface dialog,
                                                                               final int which)
                                                                       {
                                                                           dialog.cancel();
                                                                       }
                                                                   }).setIcon(android.R.drawable.ic_dialog_alert).show();
            return;
        }

        if (doCheckUploadsStatus && checkAndNotifyNotSentUploads())
        {
            return;
        }

        // Non-cancelable, so the user cannot leave while the request runs; update cancels it when
        // a 401 or 414 response arrives, and onDestroy dismisses it if still showing.
        mProgressDialog = new ProgressDialog(this,
                                             android.R.style.Theme_Material_Light_Dialog_Alert);
        mProgressDialog.setMessage(getString(R.string.dialog_sending_message));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();


        List<Integer> workGroupsId = new ArrayList<>();

        for(Workgroup workgroup : mSelectedWorkgroups)
        {
            workGroupsId.add(workgroup.workgroupId);
        }

        List<String> guuids = new ArrayList<>();
        // Only attachments with a non-empty guuid are referenced in the post; the others are
        // logged and left out, and the post is still sent without them.
        for (UploadableDocument uploadableDocument : mUploadableController.getListUploadableDocuments())
        {
            if (!uploadableDocument.getGuuid().equals(""))
            {
                guuids.add(uploadableDocument.getGuuid());
            }
            else
            {
                Log.e(
                        "CommentFragment",
                        "sendMessage() - Upload guuid not found for taskId: " + uploadableDocument.getTaskId() + " - file: " + uploadableDocument.getFilePath()
                     );
            }
        }

        // Example: text "Hello", workgroups 3 and 7 and one uploaded document give a PostEntity
        // with the message, [3, 7], null, one guuid and true, which Gson turns into the request
        // body.
        PostEntity postEntity = new PostEntity(message, workGroupsId, null, guuids,true);
        Gson gson = new Gson();
        String jsonInString = gson.toJson(postEntity);

        Send_Ga_Timing.sendEvent(
                this,
                getString(R.string.GA_CATEGORY_SOCIAL),
                getString(R.string.GA_ACTION_WG),
                getString(R.string.GA_TIMING_SEND_POST_WALL)
                                );

        // Envoi du nouveau message
        mPostTask = new ObservableTaskWall(
                getApplicationContext(),
                414,
                jsonInString,
                "", // Pas de page à charger
                null
        );
        mPostTask.addObserver(this);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // The theme comes from a configuration-dependent resource and has to be set before
        // super.onCreate so it applies to the views built afterwards: no action bar in portrait,
        // dialog theme otherwise.
        if ("portrait".equals(getResources().getString(R.string.device_orientation)))
        {
            setTheme(R.style.AppTheme_NoActionBar);
        }
        else
        {
            setTheme(R.style.DialogTheme);
        }

        super.onCreate(savedInstanceState);

        mUploadableController = new UploadableControllerWithContainer(this);
        mUploadableController.setListener(this);

        mSelectedWorkgroups = new ArrayList<>();

        mIdWorkGroup = getIntent().getStringExtra("workgroup_id");

        setContentView(R.layout.wall_new_post_activity);

        // Makes the window fill the screen, which also applies when the dialog theme is in use.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                              WindowManager.LayoutParams.MATCH_PARENT);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        setTitle(R.string.title_activity_new_post);

        // Corps du post
        mContentPost = (MultiAutoCompleteTextView) findViewById(R.id.et_activity_new_post_wall_content);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        mCompletionTagAdapter = new CompletionTagAdapter(getApplicationContext(),
                                                         R.layout.cellule_adapter_messagerie_completion_contact,
                                                         mTagList);
        mCompletionTagAdapter.setNotifyOnChange(true);

        // Threshold 1 opens suggestions after one typed character of a token; TagTokenizer decides
        // where tokens start and end in the text.
        mContentPost.setThreshold(1);
        mContentPost.setTokenizer(new TagTokenizer(this));
        mContentPost.setAdapter(mCompletionTagAdapter);
        mContentPost.setDropDownAnchor(R.id.bar_layout);

        mTextWorkgroups = findViewById(R.id.text_send_to_workgroup);
        View layoutSendToWorkgroup = findViewById(R.id.send_to_workgroup_layout);
        LinearLayout attachedDocumentsLayout = findViewById(R.id.ll_wall_new_post_attached_documents);
        mUploadableController.bindContainerView(attachedDocumentsLayout);

        // Récupération des infos de l'utilisateur
        final TextView pseudoProfil = (TextView) findViewById(R.id.tv_pseudo_profil);
        final TextView pseudo = (TextView) findViewById(R.id.tv_pseudo_profil);
        pseudo.setText(UserLMS.getInstance(getApplicationContext()).mPseudo);

        UserLMS user = UserLMS.getInstance(getApplicationContext());
        Glide.with(this)
             .load(StringUtils.getSmallImageUrl(user.mProfilePicture))
             .into((ImageView) findViewById(R.id.iv_photo_profil));

        // The author label depends on the profile: internal users get the secondary color with a
        // star and the official text. Prospects get blue with the invite text. Users with no type,
        // or code FORMATEUR or FORMATEUR-BLENDED, get the secondary color with the formateur text.
        // Everyone else gets the plain pseudo in blue.
        if( user.mIsInterne )
        {
            pseudoProfil.setTextColor(ContextCompat.getColor(getApplicationContext() ,R.color.secondaryColor));
            pseudoProfil.setText(user.mPseudo + "  {fa-star} " + getString(R.string.offical));
        }
        else
        {
            pseudoProfil.setTextColor(ContextCompat.getColor(getApplicationContext() ,R.color.blue));

            if( user.mUserType != null && "PROSPECT".equals(user.mUserType.mCode) )
            {
                pseudoProfil.setText(
                        String.format("%s %s", user.mPseudo, getString(R.string.invite))
                                    );
            }
            else if ( user.mUserType == null || "FORMATEUR".equals(user.mUserType.mCode)
                    || "FORMATEUR-BLENDED".equals(user.mUserType.mCode) )
            {
                pseudoProfil.setTextColor(ContextCompat.getColor(getApplicationContext() ,R.color.secondaryColor));
                pseudoProfil.setText(
                        String.format("%s %s", user.mPseudo, getString(R.string.formateur))
                                    );
            }
            else
            {
                pseudoProfil.setText(user.mPseudo);
            }
        }


        // The recipient picker appears only when there is more than one workgroup to choose from;
        // INVISIBLE rather than GONE keeps its space in the layout.
        if( 1 < UserLMS.getInstance(this).mWorkgroups.size()
                && ( user.mUserType == null
                || ! UserLMS.getInstance(getApplicationContext()).mUserType.mCode.equals("PROSPECT") ) )
        {
            layoutSendToWorkgroup.setVisibility(View.VISIBLE);
            layoutSendToWorkgroup.setOnClickListener(this);
        }
        else
        {
            layoutSendToWorkgroup.setVisibility(View.INVISIBLE);
        }

        // Tag-loading task with code 400; update refreshes the completion adapter when its result
        // is not an error.
        ObservableTaskWall observableTask = new ObservableTaskWall(
                getApplicationContext(),
                400,
                null, null, null
        );
        observableTask.addObserver(this);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_post, menu);

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Upload state is saved only when documents exist, so an empty list writes nothing for the
        // controller into the bundle.
        if (mUploadableController != null && !mUploadableController.getListUploadableDocuments()
                                                                   .isEmpty())
        {
            mUploadableController.saveUploadInstance(outState);
        }

        if (mIdWorkGroup != null)
        {
            outState.putString("idWorkgroup", mIdWorkGroup);
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if (mUploadableController != null)
        {
            // The controller view is reset before the saved uploads are restored into it.
            mUploadableController.resetView();
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }

        // A missing idWorkgroup key leaves the value read from the intent in onCreate unchanged.
        if (savedInstanceState.getString("idWorkgroup") != null)
        {
            mIdWorkGroup = savedInstanceState.getString("idWorkgroup");
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        int id = item.getItemId();

        if (id == R.id.action_send)
        {
            sendNewPost(true);
        }
        else if (id == R.id.action_attachments)
        {
            // Example: workgroup_id absent or "" gives global scope true; "12" gives false.
            boolean isGlobalScope = (null == mIdWorkGroup || mIdWorkGroup.isEmpty());
            startDocumentIntent(isGlobalScope);
        }
        else if (id == R.id.action_new_photo)
        {
            startCameraIntent();
        }


        // Returning false for every item lets normal menu processing continue, as the Android menu
        // contract allows.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // send button
        mSendButton = menu.findItem(R.id.action_send);
        disableSendButton(mUploadableController.isUploading());

        return true;
    }

    @Override
    public String getPageNameForAnalytics()
    {
        return getResources().getString(R.string.GA_SCREEN_WALL_NEW_POST);
    }

    @Override
    public void onDestroy()
    {
        // Detaching the observer stops the send task from calling update on a destroyed activity,
        // and dismissing a showing dialog avoids leaking its window.
        if (mUploadableController != null)
        {
            mUploadableController.destroy();
        }
        if (mPostTask != null)
        {
            mPostTask.deleteObserver(this);
            mPostTask = null;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
        this.mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void update(final Observable observable, final Object data)
    {
        // Both tasks report through the task's result string and pass their code as data; an error
        // result is a JSON object whose first key is ERROR.
        String resultat = ((ObservableTaskWall) observable).getmResult();
        Integer code = (Integer) data;

        // chargement des tags
        if (400 == code)
        {
            if (!resultat.startsWith("{\"ERROR\":"))
            {
                mCompletionTagAdapter.clear();
                mCompletionTagAdapter.addAll(mTagList);
                mCompletionTagAdapter.notifyDataSetChanged();
            }
        }
        // réponse de l'envoi du nouveau post
        else if (401 == code || 414 == code)
        {
            if (mProgressDialog != null && mProgressDialog.isShowing())
            {
                mProgressDialog.cancel();
            }

            if (resultat.startsWith("{\"ERROR\":"))
            {
                // The dialog appears at most once, because the flag stays true after the first
                // error. The exact connectivity error string gets the no-network text, and any
                // other error gets the try-later text.
                if( ! mIsWarnedAboutConnectivityDialog )
                {
                    MaterialAlertDialogBuilder errorDialog =
                            new MaterialAlertDialogBuilder(this).setMessage((resultat.equals("{\"ERROR\":\" Connexion impossible. Veuillez vérifier l'état de votre connexion.\"}")) ? R.string.dialog_message_no_network : R.string.essayez_plus_tard)
                                                                .setPositiveButton(
                                                                        android.R.string.yes,
                                                                        new DialogInterface.OnClickListener()
                                                                        {
                                                                            public void onClick(
                                                                                    final DialogInterface dialog,
                                                                                    final int which)
                                                                            {
                                                                                dialog.cancel();
                                                                            }
                                                                        }
                                                                                  );
                    errorDialog.show();
                }
                mIsWarnedAboutConnectivityDialog = true;
            }
            else
            {
                // On success the failed-upload count and the attachments are reset before the
                // activity closes.
                mNotSentCount = 0;
                mUploadableController.clear();
                finish();
            }
        }
    }

    @Override
    public void onClick(final View v)
    {
        if (v.getId() == R.id.send_to_workgroup_layout)
        {
            Intent intent = new Intent(this, NewPostWorkgroupChooserActivity.class);
            startActivityForResult(intent, 4242);
        }

    }

    /**
     * The label is the workgroup name when exactly one is selected and the literal Multiple
     * otherwise, including for an empty list. Example: [Math] shows Math and [Math, Art] shows
     * Multiple.
     */
    public void setSelectedWorkgroups(final ArrayList<Workgroup> selectedWorkgroups)
    {
        String workgroupsTitle="Multiple";
        if (1 == selectedWorkgroups.size())
        {
            workgroupsTitle = selectedWorkgroups.get(0).name;
        }

        mTextWorkgroups.setText(workgroupsTitle);
    }

    private void disableSendButton(boolean disable)
    {
        if (this.mSendButton == null)
        {
            return;
        }

        // Alpha 130 out of 255 dims the icon to about half opacity while uploads run; 255 restores
        // it fully.
        if (disable)
        {
            this.mSendButton.setEnabled(false);
            this.mSendButton.getIcon().setAlpha(130);
        }
        else
        {
            this.mSendButton.setEnabled(true);
            this.mSendButton.getIcon().setAlpha(255);
        }
    }

    /**
     * @return :
     *             - true if uploads are failed or canceled
     *             - false otherwise
     */
    private boolean checkAndNotifyNotSentUploads()
    {
        // Example: a batch with 1 failed and 2 canceled uploads leaves mNotSentCount at 3, so the
        // dialog is shown and true stops the send.
        if (mNotSentCount == 0)
        {
            return false;
        }

        AlertDialog dialog = new MaterialAlertDialogBuilder(this).setTitle(getString(R.string.dialog_title_upload_message_failed_tasks))
                                                                 .setMessage(
                                                                         getString(R.string.dialog_message_upload_message_failed_tasks))
                                                                 .setPositiveButton(
                                                                         getString(R.string.button_retry),
                                                                         new DialogInterface.OnClickListener()
                                                                         {
                                                                             public void onClick(
                                                                                     final DialogInterface dialog,
                                                                                     final int which)
                                                                             {
                                                                                 // Retry only restarts uploads; the user has to tap
                                                                                 // send again after the batch finishes.
                                                                                 mUploadableController.retryFailedUploads();
                                                                                 dialog.cancel();
                                                                             }
                                                                         }
                                                                                  )
                                                                 .setNegativeButton(
                                                                         getString(R.string.button_send_anyway),
                                                                         new DialogInterface.OnClickListener()
                                                                         {
                                                                             public void onClick(
                                                                                     final DialogInterface dialog,
                                                                                     final int which)
                                                                             {
                                                                                 // Re-enters sendNewPost without the upload check;
                                                                                 // only attachments that already have a guuid are
                                                                                 // referenced.
                                                                                 sendNewPost(false);
                                                                                 dialog.cancel();
                                                                             }
                                                                         }
                                                                                  )
                                                                 .setIcon(android.R.drawable.ic_dialog_alert)
                                                                 .create();
        // Button colors are set after show because the dialog creates its buttons when it is
        // shown.
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
              .setTextColor(getResources().getColor(R.color.dialogNegativeButtonText));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
              .setTextColor(getResources().getColor(R.color.dialogPositiveButtonText));

        return true;
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is RESULT_OK; a canceled chooser leaves the previous selection unchanged.
        if (4242 == requestCode && -1 == resultCode)
        {

            mSelectedWorkgroups = (ArrayList<Workgroup>) data.getSerializableExtra(
                    "SELECTED_WORKGROUPS");

            setSelectedWorkgroups(mSelectedWorkgroups);
        }

    }

    @Override
    public final void onNewDocumentReadyForUpload(final File file)
    {
        // A file already held by the controller is refused with a toast instead of being uploaded
        // twice.
        if( mUploadableController.isAlreadyUploaded(file) )
        {
            Toast.makeText(this, getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
            return;
        }
        mUploadableController.uploadFile(file);
    }

    @Override
    public void onUploadManagerStart()
    {
        // Send stays disabled while a batch runs and is re-enabled in onUploadManagerDone.
        disableSendButton(true);
    }

    @Override
    public void onUploadRejected(final String fileName, final UploadFileValidity.UploadRejectionCause rejectionCause, final UploadableDocument uploadableDocument)
    {
        String errorMessage;

        // The generic message is the fallback; only the two size-limit causes replace it with a
        // specific text.
        errorMessage = getString(R.string.dialog_message_wall_comment_upload_message_failed);
        switch( rejectionCause )
        {
            case MAX_SIZE_LIMIT :
                errorMessage = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;
            case MIN_SIZE_LIMIT :
                errorMessage = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
            default :
                break;
        }


        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.dialog_title_wall_comment_upload_message_failed))
                .setMessage(errorMessage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(final DialogInterface dialog, final int which)
                    {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onUploadRemovedByUser(final String fileName, final UploadableDocument uploadableDocument)
    {

    }

    @Override
    public void onUploadFailed(
            final String fileName,
            final LoaderTask.TaskFailureCause failureCause,
            final UploadableDocument uploadableDocument
                              )
    {

    }

    @Override
    public void onUploadCanceled(final String fileName, final UploadableDocument uploadableDocument)
    {

    }

    @Override
    public void onUploadManagerDone(final int successCount, final int canceledCount, final int failedCount, final int totalCount)
    {
        disableSendButton(false);
        // The count is replaced for each batch, not added to it. Example: successCount 2,
        // canceledCount 1 and failedCount 1 give 2, which makes the next send show the
        // failed-upload dialog.
        mNotSentCount = canceledCount + failedCount;
    }

    @Override
    public void isConnected()
    {
    }

    @Override
    public void notConnected()
    {
    }

    @Override
    public void userDataUpdated()
    {
    }
}
