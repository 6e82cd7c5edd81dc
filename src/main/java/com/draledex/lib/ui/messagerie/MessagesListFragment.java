/*
 * Shows one messaging conversation: a cursor loader reads its messages from the local content
 * provider, and a RecyclerView adapter shows them with sender names, photos and attachments. On
 * each start an ObservableTaskMessagerie GET_MESSAGES task is created when the device and user are
 * connected. When the loader delivers a cursor, a worker thread builds user name and photo maps,
 * and then the visible rows are asked to rebind only those fields. Replies are serialized with
 * Gson together with the guuids of uploaded attachments and posted as a POST_REPLY_MESSAGE task,
 * whose result comes back through update(). Upload callbacks disable the send button while uploads
 * run and count canceled or failed uploads, and sendMessage checks that count before posting.
 */
package com.draledex.lib.ui.messagerie;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractUploadableFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.messagerie.AttachedDocument;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Conversation;
import com.draledex.lib.data.provider.Message;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.messagerie.entities.MessageEntity;
import com.draledex.lib.ui.profile.ProfileActivity;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.UtilDate;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidity;
import com.draledex.module_features_base.helpers.FileHelper;
import com.draledex.module_presentation_base.components.audioReaderComponent.AudioReaderComponent;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.helpers.FileOpener;
import com.studilib.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import belvonex.loaderManager.tasks.LoaderTask;

/**
 * Acts as loader callback for the message cursor, as Observer of the reply task and as listener of
 * the upload controller, so the loader results, the server reply and the upload events all reach
 * this one object.
 */
public class MessagesListFragment extends MyAbstractUploadableFragment implements LoaderManager.LoaderCallbacks<Cursor>, Observer, UploadableControllerWithContainer.Listener {

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String URL_IMG = "url";
    public static final String ID_CONVERSATION = "id";
    public static final String SUBJECT = "subject";
    public static final String USER_LIST = "user_list";

    private String mSubject;
    private String mUserList;
    private RecyclerView mRecyclerViewMessage;
    private TextView mTextViewTitleOfConversation;
    private TextView mTvUserList;
    private EditText mEditTextContentMessage;
    private View mContainerResponse;
    private ImageView mSend;
    private ProgressDialog mProgressDialog;
    /**
     * Volatile because it is read on the read-marking worker thread and can be filled in later by
     * onBindViewHolder when no id was passed in.
     */
    private volatile String mStringIdConversation;

    // Handle adapter
    private MessageAdapter mMessageAdapter = null;
    /**
     * Volatile because updateUserMappers builds new maps on a worker thread and swaps in whole
     * references, which the main thread then reads during binding.
     */
    private volatile HashMap<String, String> mMapUserIdNameUser = new HashMap<>();
    private volatile HashMap<String, String> mMapUserIdPhotoUser = new HashMap<>();

    // Handle Uploads
    private UploadableControllerWithContainer mUploadableController;
    /**
     * Number of canceled plus failed uploads from the last upload run. It is set by
     * onUploadManagerDone and reset to zero after a successful send. Any non-zero value makes
     * sendMessage show the retry dialog first.
     */
    private int mNotSentCount = 0;

    /**
     * Every value goes into the arguments bundle, so it survives fragment recreation and is read
     * back in onCreate rather than held in fields here.
     */
    public static MessagesListFragment newInstance(final String urlImg, final String idConversation, final String subject, final String userList) {
        final MessagesListFragment fragment = new MessagesListFragment();
        final Bundle args = new Bundle();
        args.putString(URL_IMG, urlImg);
        args.putString(ID_CONVERSATION, idConversation);
        args.putString(SUBJECT, subject);
        args.putString(USER_LIST, userList);
        fragment.setArguments(args);
        return fragment;
    }

    public MessagesListFragment() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is created here, before onCreateView, because getAllViews binds its
        // attachment container and onCreateView may restore saved uploads into it.
        mUploadableController = new UploadableControllerWithContainer(getActivity());
        mUploadableController.setListener(this);
        if (getArguments() != null) {
            getArguments().getString(URL_IMG);
            // Can be null or empty; onCreateLoader then falls back to the conversation of the last
            // received message.
            mStringIdConversation = getArguments().getString(ID_CONVERSATION);
            mSubject = getArguments().getString(SUBJECT);
            mUserList = getArguments().getString(USER_LIST);
        }

    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Upload state is saved only when documents are attached, while onCreateView restores
        // whenever any saved state bundle exists.
        if (mUploadableController != null && !mUploadableController.getListUploadableDocuments().isEmpty()) {
            mUploadableController.saveUploadInstance(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public String getPageNameForAnalytics() {
        return (getResources().getString(R.string.GA_SCREEN_MESSAGE));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.messagerie_messages_list_fragment, container, false);
        // Must run before the title and user list are set, because it is the step that looks up
        // those text views.
        getAllViews(rootView);

        if (mSubject != null) {
            mTextViewTitleOfConversation.setText(mSubject);
        }

        if (mUserList != null) {
            mTvUserList.setText(mUserList);
        }

        if (null != savedInstanceState) {
            // The container view is reset before restoring, so the restored uploads are not added
            // on top of views left from before.
            mUploadableController.resetView();
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init recycleview
        mRecyclerViewMessage = view.findViewById(R.id.recycler_view_message);
        final LinearLayoutManager llm = new CustomLayoutManager(getActivity());
        llm.setStackFromEnd(true);  // keep it scrolled to the bottom
        mRecyclerViewMessage.setLayoutManager(llm);
        // The adapter is a field that outlives the view, so a recreated RecyclerView gets the
        // existing adapter back instead of waiting for a new cursor.
        if (mMessageAdapter != null) {
            mRecyclerViewMessage.setAdapter(mMessageAdapter);
        }

        initAndRetrieveMessagesFromDb();
    }

    private void initAndRetrieveMessagesFromDb() {
        // Init/restart loader
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_MESSAGE_ID, null, this);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, but only when both the network and the user session are connected.
        // The task is neither kept nor observed here.
        fetchConversationMessageFromServer();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (null != mMessageAdapter) {
            // Pauses every playing audio attachment when the fragment stops.
            mMessageAdapter.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (null != mUploadableController) {
            // Tears down the upload controller, then clears the adapter, which also destroys its
            // audio components, before the superclass is destroyed.
            mUploadableController.destroy();
        }

        if (null != mMessageAdapter) {
            mMessageAdapter.clear();
        }

        super.onDestroy();
    }

    private void fetchConversationMessageFromServer() {
        if (ConnectivityHelper.isConnectedToNetwork(mContext) && UserLMS.getInstance(mContext).isConnected()) {
            new ObservableTaskMessagerie(mContext, ObservableTaskMessagerie.GET_MESSAGES, null, null, null);
        }
    }

    /**
     * Chooses the conversation to query. With no id, an empty id or loader id -1, it uses the
     * conversation of the last received message, and "-1" when there is none. For example, a null
     * id and a last message in conversation "42" load conversation "42".
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // No stringIdConversation => use conversation from last message
        if (mStringIdConversation == null || mStringIdConversation.isEmpty() || id == -1) {
            final String stringLastConversation = Message.Messages.selectConvIdFromLastMessageReceived();
            return Message.Messages.getCursorLoader(getActivity(), null, null, null,
                    stringLastConversation == null ? "-1" : stringLastConversation);
        } else {
            return Message.Messages.getCursorLoader(getActivity(), null, null, null, mStringIdConversation);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader,
                               final Cursor cursor) {

        // The users cursor is handed to updateUserMappers, which reads it on a worker thread and
        // closes it.
        final Cursor allUser = mContext.getContentResolver().query(User.Users.CONTENT_URI, null, null, null, null, null);
        updateUserMappers(allUser);

        // The title and user list come from the first row's conversation id, so they are correct
        // even when the fallback conversation was chosen.
        if (cursor.moveToFirst()) {
            mTextViewTitleOfConversation.setText(Conversation.Conversations.getSubjectFromConversationId(cursor.getString(cursor.getColumnIndex("msg_conv_id"))));
            mTvUserList.setText(Conversation.Conversations.getUsersFromConversationId(cursor.getString(cursor.getColumnIndex("msg_conv_id"))));
        }

        // The first cursor creates the adapter. Later cursors replace the adapter's cursor in
        // place.
        if (mMessageAdapter == null) {
            mMessageAdapter = new MessageAdapter(cursor);
            mRecyclerViewMessage.setAdapter(mMessageAdapter);
        } else {
            // The count is compared before the swap, because getItemCount reads the adapter's
            // current cursor. With 10 rows before and 11 now, hasNewRow is true, the list is
            // redrawn and scrolled to position 10. With equal counts the cursor is swapped without
            // a notify call.
            boolean hasNewRow = cursor.getCount() != mMessageAdapter.getItemCount();
            mMessageAdapter.swapCursor(cursor);

            if (hasNewRow) {
                mMessageAdapter.notifyDataSetChanged();
                mRecyclerViewMessage.scrollToPosition(cursor.getCount() - 1);
            }
        }

        // Marks the conversation's last message read off the main thread. It is skipped when no
        // conversation id is known yet.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                if (mStringIdConversation != null && !mStringIdConversation.isEmpty()) {
                    Conversation.Conversations.setLastMessageRead(mContext, mStringIdConversation);
                }
            }
        });
        thread.start();
    }

    /**
     * Builds the user id to name and id to photo maps only while either map is empty; later calls
     * just close the cursor. The cursor is closed on every branch, whether or not it was read.
     */
    private void updateUserMappers(final Cursor allUser) {
        if (mMapUserIdNameUser.size() <= 0 || mMapUserIdPhotoUser.size() <= 0) {
            Thread queryUsersThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null or empty users cursor leaves both maps empty, so the next loader
                    // result tries again.
                    if (null != allUser && allUser.getCount() > 0) {
                        HashMap<String, String> mapUserIdNameUser = new HashMap<>();
                        HashMap<String, String> mapUserIdPhotoUser = new HashMap<>();

                        while (allUser.moveToNext()) {
                            mapUserIdNameUser.put(allUser.getString(allUser.getColumnIndex("_id")), allUser.getString(allUser.getColumnIndex("user_pseudo")));
                            mapUserIdPhotoUser.put(allUser.getString(allUser.getColumnIndex("_id")), allUser.getString(allUser.getColumnIndex("user_url_img")));
                        }

                        // Fresh maps are filled and then assigned whole, so binding code on the
                        // main thread never reads a half-built map.
                        mMapUserIdNameUser = mapUserIdNameUser;
                        mMapUserIdPhotoUser = mapUserIdPhotoUser;
                        allUser.close();

                        // Adapter notifications must run on the main thread. The refresh starts at
                        // the first visible row and uses the payload bind path, which updates only
                        // names and photos.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMessageAdapter != null) {
                                    final LinearLayoutManager llm = (LinearLayoutManager) mRecyclerViewMessage.getLayoutManager();
                                    final int firstVisiblePosition = llm.findFirstVisibleItemPosition();
                                    mMessageAdapter.updateRecipientPhotoAndName(firstVisiblePosition);
                                }
                            }
                        });
                    } else if (null != allUser) {
                        allUser.close();
                    }
                }
            });
            queryUsersThread.start();
        } else if (null != allUser) {
            allUser.close();
        }
    }

    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }

    @Override
    public void getAllViews(final View rootView) {
        final LinearLayout attachmentsContainer = rootView.findViewById(R.id.ll_messagerie_new_message_container_attachments);
        // Attaching documents adds their views to this container, which the upload controller owns
        // from here on.
        mUploadableController.bindContainerView(attachmentsContainer);

        mTextViewTitleOfConversation = rootView.findViewById(R.id.title);
        mEditTextContentMessage = rootView.findViewById(R.id.response_msg);
        mContainerResponse = rootView.findViewById(R.id.new_reply_container);
        mSend = rootView.findViewById(R.id.sendMyCom);
        ImageView mAddAttachedDocument = rootView.findViewById(R.id.addAttachedDocument);
        ImageView mTakePhoto = rootView.findViewById(R.id.takePhoto);

        mSend.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                // A tap on send checks upload status first. Only the "send anyway" dialog button
                // skips that check.
                sendMessage(true);
            }
        });

        mTvUserList = rootView.findViewById(R.id.message_list_user_list);

        mAddAttachedDocument.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                startDocumentIntent(false);
            }
        });

        mTakePhoto.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                startCameraIntent();
            }
        });
    }

    /**
     * Checks run in a fixed order: no context or no network shows a dialog; empty text shows a
     * dialog; if checkUploadsStatus is set and failed uploads exist, the retry dialog is shown;
     * otherwise the reply is posted. Text is tested with isEmpty, so whitespace-only text is sent,
     * while attachments without text are refused.
     */
    private void sendMessage(boolean checkUploadsStatus) {
        final Context context = getContext();
        if (context == null || !ConnectivityHelper.isConnectedToNetwork(context)) {
            final AlertDialog.Builder dialogAlertBuilder = new MaterialAlertDialogBuilder(getActivity());
            dialogAlertBuilder.setTitle(getString(R.string.dialog_title_no_network));
            dialogAlertBuilder.setMessage(getString(R.string.dialog_message_no_network));
            dialogAlertBuilder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog,
                                            final int which) {
                            dialog.cancel();
                        }
                    });
            dialogAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
            dialogAlertBuilder.show();
        } else { // Connected to network so we check info and try to send message
            final String contentMessage = mEditTextContentMessage.getText().toString();
            if (contentMessage.isEmpty()) {
                final AlertDialog.Builder dialogAlertBuilder = new MaterialAlertDialogBuilder(getActivity());
                dialogAlertBuilder.setTitle(getString(R.string.dialog_title_conversation_error_no_message_body));
                dialogAlertBuilder.setMessage(getString(R.string.dialog_message_conversation_error_no_message_body));
                dialogAlertBuilder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                dialog.cancel();
                            }
                        });
                dialogAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                dialogAlertBuilder.show();
            } else {
                /*
                 * All conditions are met to potentially send a message to
                 * the server but we first need to check the upload manager
                 * for failed tasks which may exist.
                 *
                 * if such are found, we inform the user, otherwise we send away
                 *
                 */
                if (checkUploadsStatus && checkAndNotifyNotSentUploads()) {
                    // checkAndNotifyNotSentUploads has already shown its dialog, and that dialog's
                    // buttons decide what happens next.
                    return;
                }

                mProgressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                mProgressDialog.setMessage(getString(R.string.sending_in_progress));
                // The dialog cannot be dismissed by the user; update() cancels it when the task
                // result arrives.
                mProgressDialog.setCancelable(false);
                mProgressDialog.show();

                List<String> documentsToAttach = new ArrayList<>();

                // Only documents that have a guuid are attached. Those with an empty guuid are
                // logged and left out, and the message is still sent without them.
                for (UploadableDocument uploadableDocument: mUploadableController.getListUploadableDocuments()) {
                    if (!uploadableDocument.getGuuid().equals("")) {
                        documentsToAttach.add(uploadableDocument.getGuuid());
                    } else {
                        Log.e("MessagesListFragment", "sendMessage() - Upload guuid not found for taskId: " + uploadableDocument.getTaskId() + " - file: " + uploadableDocument.getFilePath());
                    }
                }


                // The body sent to the server is the Gson JSON of the message text and the list of
                // attachment guuids.
                MessageEntity mMessageEntity = new MessageEntity(contentMessage, documentsToAttach);
                Gson gson = new Gson();
                String jsonMessage = gson.toJson(mMessageEntity);

                // The task receives the application context and the current conversation id, which
                // can still be null if no row has been bound yet.
                ObservableTaskMessagerie task = new ObservableTaskMessagerie(getActivity().getApplication(), ObservableTaskMessagerie.POST_REPLY_MESSAGE, jsonMessage, mStringIdConversation, null);
                // Registering as observer is what routes the task's result into update().
                task.addObserver(this);

                // GA
                Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_SOCIAL), getString(R.string.GA_ACTION_MESSAGING), getString(R.string.GA_ACTION_RESPONSE));
            }
        }
    }

    @Override
    public void update(Observable observable, Object o) {
        // Results that arrive after the fragment is detached are ignored, since the dialogs below
        // need an attached activity.
        if (getActivity() == null || !isAdded())
            return;

        // The observer argument is the task type as an Integer. Only reply results are handled
        // here.
        if (ObservableTaskMessagerie.POST_REPLY_MESSAGE == (Integer) o) {
            ObservableTaskMessagerie observableTaskMessagerie = (ObservableTaskMessagerie) observable;
            String status = observableTaskMessagerie.getmResult();

            // A result starting with the ERROR JSON key counts as a failure, and any other result
            // counts as success. On failure the text and attachments stay in place so the user can
            // send again.
            if (status.startsWith("{\"ERROR\":")) { //Error
                final AlertDialog.Builder dialogAlertBuilder = new MaterialAlertDialogBuilder(getActivity());
                dialogAlertBuilder.setTitle(getString(R.string.dialog_title_conversation_send_message_failed));
                dialogAlertBuilder.setMessage(getString(R.string.dialog_message_conversation_send_message_failed));
                dialogAlertBuilder.setPositiveButton(android.R.string.yes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int which) {
                                dialog.cancel();
                            }
                        });
                dialogAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                dialogAlertBuilder.show();
                mProgressDialog.cancel();
            } else { // Message successfully sent, we reset the view and release the files to delete
                // On success the attachments, the failed-upload count and the text field are all
                // reset, so the next reply starts empty.
                mUploadableController.clear();
                mNotSentCount = 0;
                mEditTextContentMessage.setText("");
                mEditTextContentMessage.clearFocus();
                mProgressDialog.cancel();
                Toast.makeText(mContext, getString(R.string.toast_message_conversation_send_message_success), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Disabling also dims the icon: an alpha of 130 out of 255 is about half opacity. Full opacity
     * is restored when the button is enabled again.
     */
    private void disableSendImage(boolean disable) {
        if (null == mSend) {
            return;
        }

        if (disable) {
            mSend.setEnabled(false);
            mSend.setImageAlpha(130);
        } else {
            mSend.setEnabled(true);
            mSend.setImageAlpha(255);
        }
    }

    /**
     * Returns false when every upload went through. Otherwise it shows a dialog and returns true,
     * so the caller stops. "Retry" restarts the failed uploads, and "send anyway" calls
     * sendMessage(false), which skips this check.
     */
    private boolean checkAndNotifyNotSentUploads() {

        if (mNotSentCount == 0) {
            return false;
        }

        final AlertDialog alertDialog = new MaterialAlertDialogBuilder(getContext())
                .setTitle(getString(R.string.dialog_title_upload_message_failed_tasks))
                .setMessage(getString(R.string.dialog_message_upload_message_failed_tasks))
                .setPositiveButton(getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        mUploadableController.retryFailedUploads();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.button_send_anyway), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        sendMessage(false);
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();

        alertDialog.show();

        // Must be done after alertDialog.show()
        final Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        // Button colors are set one by one because getButton only returns them once the dialog has
        // been shown.
        negativeButton.setTextColor(getResources().getColor(R.color.dialogNegativeButtonText));

        final Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(getResources().getColor(R.color.dialogPositiveButtonText));

        return true;
    }

    /**
     * Shared Callback for UploadableController.Listener members
     */


    @Override
    public final void onNewDocumentReadyForUpload(File file) {

        // A file that is already attached is refused with a toast and not uploaded a second time.
        if (mUploadableController.isAlreadyUploaded(file)) {
            // TODO - visual feedback
            Toast.makeText(mContext, mContext.getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
            return;
        }

        mUploadableController.uploadFile(file);
    }

    @Override
    public void onUploadManagerStart() {
        // Sending is blocked while uploads are still running, so a reply cannot go out before its
        // guuids exist.
        disableSendImage(true);
    }

    @Override
    public void onUploadManagerDone(int successCount, int canceledCount, int failedCount, int totalCount) {
        disableSendImage(false);
        // For example, 3 uploads with 1 failed and 1 canceled set the count to 2, and the next
        // send shows the retry dialog.
        mNotSentCount = canceledCount + failedCount;
    }

    @Override
    public void onUploadCanceled(String fileFullPath, UploadableDocument uploadableDocument) {
        // TODO - visual feedback

    }

    @Override
    public void onUploadFailed(final String fileFullPath, LoaderTask.TaskFailureCause cause, UploadableDocument uploadableDocument) {
        // TODO - visual feedback

    }

    @Override
    public void onUploadRejected(final String fileFullPath, UploadFileValidity.UploadRejectionCause cause, UploadableDocument uploadableDocument) {
        String msg = getString(R.string.dialog_message_conversation_upload_message_failed);
        // Any cause other than the two size limits keeps the generic upload failure message.
        switch (cause) {
            case MAX_SIZE_LIMIT:
                msg = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;
            case MIN_SIZE_LIMIT:
                msg = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
        }

        final AlertDialog.Builder dialogAlertBuilder = new MaterialAlertDialogBuilder(getContext());
        dialogAlertBuilder.setTitle(getString(R.string.dialog_title_conversation_upload_message_failed));
        dialogAlertBuilder.setMessage(msg);
        dialogAlertBuilder.setPositiveButton(android.R.string.yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                });
        dialogAlertBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        dialogAlertBuilder.show();
    }

    @Override
    public void onUploadRemovedByUser(String fileFullPath, UploadableDocument uploadableDocument) {
        // TODO - visual feedback

    }

    // ============================================================================================
    // Messages Inner Adapter classes
    // ============================================================================================

    public class MessageAdapter extends RecyclerView.Adapter<MessageHolder> implements AudioReaderComponent.AudioComponentListener {

        /**
         * Caches the parsed attachments per adapter position, so the JSON column is parsed only
         * once for each row.
         */
        private final Map<Integer, ArrayList<Attachment>> mPositionToAttachmentsMap = new HashMap<>(0);
        /**
         * One audio player per audio attachment, reused whenever the same attachment is bound
         * again so that its playback state is kept.
         */
        private final Map<AudioAttachment, AudioReaderComponent> mAudioAttachmentToAudioComponent = new HashMap<>(0);
        /**
         * Shared avatar options: the default user drawable serves both as placeholder and as error
         * image.
         */
        private final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_user_default)
                .error(R.drawable.ic_user_default);
        /**
         * Column indexes are resolved once by initCursor and then reused for every row and every
         * swapped cursor.
         */
        private Cursor mCursor;
        private int mPosContent;
        private int mPosConvId;
        private int mPosPhotoUrl;
        private int mPosSenderID;
        private int mPosDate;
        private int mPosID;
        private int mPosAttachedDoc;

        /**
         * The reply area is hidden when the first cursor has no rows, for example the fallback
         * "-1" conversation. Later cursor swaps do not change this.
         */
        public MessageAdapter(final Cursor cursor) {
            initCursor(cursor);

            if (mCursor.getCount() == 0) {
                mContainerResponse.setVisibility(View.GONE);
            } else {
                mContainerResponse.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Matches column names to indexes. A column that is missing leaves its index at 0.
         */
        private void initCursor(final Cursor cursor) {
            mCursor = cursor;
            cursor.moveToFirst();

            for (int iterator = 0; iterator < cursor.getColumnCount(); iterator++) {
                switch (cursor.getColumnName(iterator)) {
                    case "msg_sender_id":
                        mPosSenderID = iterator;
                        break;
                    case "msg_date":
                        mPosDate = iterator;
                        break;
                    case "msg_conv_id":
                        mPosConvId = iterator;
                        break;
                    case "msg_id":
                        mPosID = iterator;
                        break;
                    case "msg_content":
                        mPosContent = iterator;
                        break;
                    case "msg_url_photo_sender":
                        mPosPhotoUrl = iterator;
                        break;
                    case "msg_attached_doc":
                        mPosAttachedDoc = iterator;
                        break;
                }

            }
        }

        @Override
        public MessageHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            return new MessageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cellule_adapter_messagerie_message, parent, false));
        }

        /**
         * An empty payload list means a full bind. A non-empty one comes from
         * updateRecipientPhotoAndName and refreshes only the name and photo of other senders'
         * rows, using the sender id that the last full bind stored in the holder.
         */
        @Override
        public void onBindViewHolder(@NonNull MessageHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {

                if (mCursor == null) {
                    return;
                }

                final Cursor cursor = mCursor;
                cursor.moveToPosition(position);
                if (Integer.parseInt(holder.mIdUser) != UserLMS.getInstance(mContext).mId) {
                    holder.mTextViewNameUser.setText(mMapUserIdNameUser.get(cursor.getString(mPosSenderID)));
                    String photoUrl = mMapUserIdPhotoUser.get(cursor.getString(mPosSenderID));
                    if (photoUrl == null) {
                        // With no known photo the row keeps whatever image it already shows.
                        return;
                    }

                    Glide.with(mContext).load(StringUtils.getSmallImageUrl(photoUrl)).apply(requestOptions).into(holder.mImageViewLeftPhoto);
                }
            }
        }

        @Override
        public void onBindViewHolder(final MessageHolder h, final int position) {

            if (mCursor == null) {
                return;
            }

            // The cursor is moved to the row being bound before any column is read.
            mCursor.moveToPosition(position);
            final Cursor cursor = mCursor;

            // When no conversation id was passed in, the first bound row supplies it, so
            // read-marking and replies use the conversation actually shown.
            if (mStringIdConversation == null || mStringIdConversation.isEmpty()) {
                mStringIdConversation = cursor.getString(mPosConvId);
            }

            h.mTextViewNameUser.setText(mMapUserIdNameUser.get(cursor.getString(mPosSenderID)));
            // The date column is read as text and parsed to a long before UtilDate formats it.
            h.mTextViewDate.setText(UtilDate.getFormattedDate(Long.valueOf(cursor.getString(mPosDate)), mContext));
            h.mIdUser = cursor.getString(mPosSenderID);

            final long userId = UserLMS.getInstance(mContext).mId;
            // Rows sent by the signed-in user show "me" and the user's own profile picture on the
            // right. All other rows show the sender's photo from the map on the left.
            if (Integer.parseInt(h.mIdUser) == userId) {
                h.mTextViewNameUser.setText(R.string.me);
                h.mImageViewRightPhoto.setVisibility(ImageView.VISIBLE);
                h.mRlMessage.setBackgroundResource(R.drawable.bk_message_l);
                h.mTextViewContentMessage.setText(cursor.getString(mPosContent));
                h.mImageViewLeftPhoto.setVisibility(ImageView.GONE);

                Glide.with(mContext).load(StringUtils.getSmallImageUrl(UserLMS.getInstance(mContext).mProfilePicture))
                        .apply(requestOptions).into(h.mImageViewRightPhoto);

                // When we click on the photo and go to the profile of the user we
                // show these information that can be seen on his public profile
                h.mImageViewRightPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final Intent intent = new Intent(mContext, ProfileActivity.class);
                        intent.putExtra("arg_profileId", h.mIdUser);
                        final User self = User.Users.getUserFromId(mContext, h.mIdUser);
                        // When the user is not in the users table, a User built from the cursor is
                        // passed to the profile screen instead.
                        intent.putExtra("arg_user", self != null ? self : User.Users.getUserFromCursor(cursor, mContext));
                        startActivity(intent);
                    }
                });

            } else {
                h.mImageViewLeftPhoto.setVisibility(ImageView.VISIBLE);
                h.mRlMessage.setBackgroundResource(R.drawable.bk_message_l);
                h.mTextViewContentMessage.setText(cursor.getString(mPosContent));
                h.mImageViewRightPhoto.setVisibility(ImageView.GONE);
                String photoUrl = mMapUserIdPhotoUser.get(cursor.getString(mPosSenderID));
                if (photoUrl == null) {
                    // A missing photo becomes an empty string, and requestOptions then show the
                    // default avatar if loading fails.
                    photoUrl = "";
                }

                Glide.with(mContext).load(StringUtils.getSmallImageUrl(photoUrl)).apply(requestOptions).into(h.mImageViewLeftPhoto);

                // When we click on the photo and go to the profile of the user we
                // show these information that can be seen on his public profile
                h.mImageViewLeftPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        final Intent intent = new Intent(mContext, ProfileActivity.class);
                        intent.putExtra("arg_profileId", h.mIdUser);
                        // The sender from the users table; the message row holds no user columns.
                        final User sender = User.Users.getUserFromId(mContext, h.mIdUser);
                        intent.putExtra("arg_user", sender != null ? sender : User.Users.getUserFromCursor(cursor, mContext));
                        startActivity(intent);
                    }
                });
            }

            final ArrayList<Attachment> attachmentList;
            // The first bind of a position stores an empty list, and handleAttachmentsView fills
            // it in when the row has attachments.
            if (mPositionToAttachmentsMap.containsKey(position)) {
                attachmentList = mPositionToAttachmentsMap.get(position);
            } else {
                attachmentList = new ArrayList<>(0);
                mPositionToAttachmentsMap.put(position, attachmentList);
            }
            handleAttachmentsView(cursor, h, attachmentList);
        }

        @Override
        public int getItemCount() {
            // Zero once clear() has dropped the cursor, so a cleared adapter shows no rows.
            return mCursor != null ? mCursor.getCount() : 0;
        }

        /**
         * Only the reference is replaced: the column indexes and the position-keyed attachment
         * cache stay as they were, so later cursors must keep the same column layout and row
         * order.
         */
        public void swapCursor(final Cursor cursor) {
            this.mCursor = cursor;
        }

        public void updateRecipientPhotoAndName() {
            updateRecipientPhotoAndName(0);
        }

        @MainThread
        public void updateRecipientPhotoAndName(final int startPosition) {
            // Any non-null payload makes RecyclerView call the payload bind overload, so only
            // names and photos are refreshed and attachments are not rebuilt.
            notifyItemRangeChanged(startPosition, getItemCount(), new Object());
        }

        public void onStop() {
            // Passing null excepts no player, so every playing audio is paused.
            pauseAllMediaPlayersExcept(null);
        }

        /**
         * Drops the cursor and the attachment cache, and destroys every audio component once its
         * listener has been detached.
         */
        public void clear() {
            mCursor = null;
            mPositionToAttachmentsMap.clear();

            if (!mAudioAttachmentToAudioComponent.isEmpty()) {
                clearAudioComponents(mAudioAttachmentToAudioComponent.values());
                mAudioAttachmentToAudioComponent.clear();
            }
        }

        private void clearAudioComponents(final Collection<AudioReaderComponent> audioComponents) {
            for (final AudioReaderComponent audioComponent : audioComponents) {
                // The listener is removed first, so a component being destroyed cannot call back
                // into the adapter.
                audioComponent.setListener(null);
                audioComponent.destroy();
            }
        }

        private void handleAttachmentsView(final Cursor cursor, final MessageHolder holder, final ArrayList<Attachment> attachmentList) {
            // Holders are recycled, so attachment views left from a previous row are removed
            // before new ones are added.
            holder.mLinearLayoutDocumentsContainer.removeAllViews();

            // A null or empty attachment column means the row has no attachments, and only the
            // cleared container remains.
            final boolean hasAttachments = cursor.getString(mPosAttachedDoc) != null && !cursor.getString(mPosAttachedDoc).isEmpty();
            if (hasAttachments) {
                if (attachmentList.isEmpty()) {
                    // The cached list is filled only the first time, which keeps repeated binds
                    // from parsing the JSON again or adding the same attachments twice.
                    fillAttachmentListFromCursor(cursor, attachmentList, holder.getAdapterPosition());
                }

                createAndAddAttachmentsView((ViewGroup) holder.mLinearLayoutDocumentsContainer, attachmentList);
            }
        }

        /**
         * Parses the column as a JSON array of AttachedDocument objects. Each entry becomes an
         * AudioAttachment when FileHelper classes its URL path as audio, and a plain Attachment
         * otherwise. The holder's adapter position is passed on as the parent id.
         */
        private void fillAttachmentListFromCursor(final Cursor cursor, final ArrayList<Attachment> attachmentList, final int parentId) {

            String jsonDocument = cursor.getString(mPosAttachedDoc);
            final Gson gson = (new GsonBuilder()).create();
            final JsonElement element = new JsonParser().parse(jsonDocument);
            final JsonArray jsonArray = element.getAsJsonArray();

            for (JsonElement list : jsonArray) {
                final AttachedDocument document = gson.fromJson(list, AttachedDocument.class);
                final Attachment attachment;

                if (FileHelper.isAudioFileType(new File(document.urlPath))) {
                    attachment = new AudioAttachment(document.name, document.urlPath, parentId);
                } else {
                    attachment = new Attachment(document.name, document.urlPath, parentId);
                }

                attachmentList.add(attachment);
            }
        }

        private void createAndAddAttachmentsView(final ViewGroup containerView, final ArrayList<Attachment> attachmentList) {
            // Views are added in a posted runnable, so by the time it runs the fragment may be
            // detached. The isAdded check stops getLayoutInflater from being called in that state.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        Log.e("MessageAdapter", "createAndAddAttachmentsView() - Operation aborted. Cause: onGetLayoutInflater() cannot be executed until the Fragment is attached to the FragmentManager");
                        return;
                    }

                    final LayoutInflater layoutInflater = getLayoutInflater();

                    for (final Attachment attachment : attachmentList) {
                        final View attachmentView;

                        if (attachment instanceof AudioAttachment) {
                            final AudioReaderComponent audioReaderComponent;

                            // Reusing the component keeps an audio attachment's player and its
                            // playback state across rebinds and recycling.
                            if (mAudioAttachmentToAudioComponent.containsKey(attachment)) {
                                audioReaderComponent = mAudioAttachmentToAudioComponent.get(attachment);
                            } else {
                                audioReaderComponent = new AudioReaderComponent(layoutInflater);
                                audioReaderComponent.initMediaPlayer(attachment.getSourcePath());
                                audioReaderComponent.setListener(MessageAdapter.this);
                                mAudioAttachmentToAudioComponent.put((AudioAttachment) attachment, audioReaderComponent);
                            }

                            attachmentView = audioReaderComponent.getView();

                        } else if (FileHelper.isImageFileType(new File(attachment.getSourcePath()))) {
                            attachmentView = inflatePictureContainerView(layoutInflater);
                            initPictureContainerView(attachmentView, attachment);
                        } else {
                            attachmentView = inflateGenericContainerView(layoutInflater);
                            initGenericContainerView(attachmentView, attachment);
                        }

                        // A reused audio view may still sit in another holder's container, and an
                        // Android view can have only one parent, so it is detached before addView.
                        if (attachmentView.getParent() != null) {
                            ((ViewGroup) attachmentView.getParent()).removeView(attachmentView);
                        }

                        containerView.addView(attachmentView);
                    }
                }
            });

        }

        /**
         * Shows a download icon and the file name. A tap opens the source path through FileOpener,
         * and an IOException is only printed.
         */
        private void initGenericContainerView(final View containerView, final Attachment attachment) {
            final ImageView attachedDocumentIcon = containerView.findViewById(R.id.attached_document_icon);
            final TextView attachedDocumentName = containerView.findViewById(R.id.tv_attached_document_name);

            String fileName = attachment.getName();

            attachedDocumentIcon.setImageResource(R.drawable.ic_file_download);
            attachedDocumentName.setText(fileName);
            attachedDocumentName.setTextColor(ContextCompat.getColor(mContext, R.color.blue));

            containerView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
                    try {
                        FileOpener.openURL(getContext(), attachment.getSourcePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Loads the image preview with Glide, with its own placeholder and error drawables. A tap
         * opens the full file the same way generic attachments do.
         */
        private void initPictureContainerView(final View containerView, final Attachment attachment) {

            final ImageView attachedImageView = containerView.findViewById(R.id.iv_attached_image);

            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.img_preview_image)
                    .error(R.drawable.img_no_image);

            Glide.with(mContext).load(attachment.getSourcePath()).apply(options).into(attachedImageView);

            containerView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        FileOpener.openURL(getContext(), attachment.getSourcePath());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        private View inflateGenericContainerView(final LayoutInflater layoutInflater) {
            // Inflated without a root, because the caller adds the view to the row's container
            // itself.
            return layoutInflater.inflate(R.layout.attached_document_no_preview, null);
        }

        private View inflatePictureContainerView(final LayoutInflater layoutInflater) {
            return layoutInflater.inflate(R.layout.attached_image_document, null);
        }

        /**
         * Pauses every player that is playing, except the one given. With null it pauses all of
         * them.
         */
        private void pauseAllMediaPlayersExcept(@Nullable final AudioReaderComponent currentAudioReaderComponent) {

            for (final Map.Entry<AudioAttachment, AudioReaderComponent> mapEntry : mAudioAttachmentToAudioComponent.entrySet()) {
                final AudioReaderComponent audioReaderComponent = mapEntry.getValue();
                final Attachment attachment = mapEntry.getKey();

                if (audioReaderComponent.isPlaying() && audioReaderComponent != currentAudioReaderComponent) {
                    audioReaderComponent.pause();
                }
            }
        }

        @Override
        public void onMediaPlayerStart(AudioReaderComponent audioReaderComponent) {
            // Starting one player pauses all the others, so only one audio attachment plays at a
            // time.
            pauseAllMediaPlayersExcept(audioReaderComponent);
        }

    }

    /**
     * Holds the views of one message row. mIdUser is set during the full bind and read later by
     * the payload bind and by the photo click listeners.
     */
    public static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView mTextViewNameUser;
        final TextView mTextViewDate;
        final TextView mTextViewContentMessage;
        final ImageView mImageViewLeftPhoto;
        final ImageView mImageViewRightPhoto;
        final RelativeLayout mRlMessage;
        public final LinearLayout mLinearLayoutDocumentsContainer;
        String mIdUser;

        public MessageHolder(final View itemView) {
            super(itemView);
            mTextViewNameUser = itemView.findViewById(R.id.tv_userName);

            mTextViewDate = itemView.findViewById(R.id.tv_date);
            mTextViewContentMessage = itemView.findViewById(R.id.tv_Content);
            mImageViewLeftPhoto = itemView.findViewById(R.id.im_fragment_message_item_photo_left);
            mImageViewRightPhoto = itemView.findViewById(R.id.im_fragment_message_item_photo_right);
            mRlMessage = itemView.findViewById(R.id.rl_message);
            final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mLinearLayoutDocumentsContainer = itemView.findViewById(R.id.ll_container_attached_documents_post);
        }
    }
}
