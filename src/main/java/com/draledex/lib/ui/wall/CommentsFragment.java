/*
 * Shows one wall post with its comments in a list and lets the user write a comment with at most
 * one attachment, like or unlike the post and its comments, and see live changes pushed by the
 * host activity. onAttach takes the post from the host activity, onCreate reads the user map and
 * scroll flag from the arguments, and onViewCreated builds the CommentAdapter over that shared
 * post and user map; when the post is missing or no scroll is asked for, it fetches the post from
 * the server instead. Every server call is an ObservableTaskWall observed by this fragment, and
 * update() routes each result by the task-type integer passed as its argument. The upload
 * controller callbacks keep two fields, mUploadInProgress and mNotSentCount, which decide whether
 * the send button is enabled and whether sending first asks the user about failed uploads.
 */
package com.draledex.lib.ui.wall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.abstracts.MyAbstractUploadableFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskWall;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Comment;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.ui.common.uploadableController.UploadableControllerWithContainer;
import com.draledex.lib.ui.wall.adapter.CommentAdapter;
import com.draledex.lib.ui.wall.entities.CommentEntity;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidity;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.helpers.AttachmentIntentHelper;
import com.studilib.R;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import belvonex.loaderManager.tasks.LoaderTask;

/**
 * Acts as observer for its own network tasks, as callback target for the adapter's like buttons,
 * as the activity's push-event listener, and as listener of the attachment upload controller and
 * the attachment picker, so all state changes for the screen pass through this one object.
 */
public class CommentsFragment extends MyAbstractUploadableFragment implements Observer, CommentAdapter.CommentAdapterInterface, MyAbstractActivity.SignalRCommentListener, UploadableControllerWithContainer.Listener, AttachmentIntentHelper.Listener {
    private RecyclerView mRecyclerView;
    /**
     * Placeholder card shown instead of the list whenever the adapter reports zero items; the same
     * toggle is kept in onViewCreated, updateAdapter and handleCommentWithSuccess.
     */
    private View mEmptyViewVisibility;
    private InterfaceWall mListener;
    /**
     * Post whose comments are shown: set from the activity in onAttach, replaced by a fresh copy
     * in handleGetPostWithSuccess, and changed in place by like, unlike, publish and delete
     * events.
     */
    private Post mPost;
    /**
     * Non-cancelable dialog shown while a comment is being posted; it is closed when the task
     * result comes back to update, and dismissed in onDestroy if it is still showing.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Maps user id to User for drawing authors; replaced by the map from the arguments in onCreate
     * and extended when another user's comment arrives in onCommentPublished.
     */
    private HashMap<Integer, User> mUserMap = new HashMap<>();
    private ImageView mButtonSendAComment;
    private EditText mEditTextCommentBody;
    private View mAddAttachment;
    /**
     * Analytics action label sent with every like, unlike and comment event.
     */
    private String mTypeWall;
    private UploadableControllerWithContainer mUploadableController;
    /**
     * When true and the post is already known, onViewCreated only scrolls the list down; when
     * false, it fetches the post from the server.
     */
    private boolean mDoScrollToBottom = true;
    /**
     * Number of cancelled plus failed files from the last upload batch; any non-zero value makes a
     * button-triggered send ask the user first, and a successful post resets it to zero.
     */
    private int mNotSentCount = 0;
    /**
     * True between onUploadManagerStart and onUploadManagerDone; the text watcher keeps the send
     * button disabled while it holds, even when text has been typed.
     */
    private boolean mUploadInProgress = false;

    /**
     * Interface de communication entre le fragment et son activité.
     */
    public interface InterfaceWall {

        /**
         * Méthode permettant de récupérer la liste de commentaire liée au post.
         *
         * @return La liste de commentaires.
         */
        Post getCommentsList();

        /**
         * Méthode permettant de récupérer l'id du post.
         *
         * @return L'id du post lié aux commentaires.
         */
        String getPostId();
    }

    /**
     * Méthode permettant de créer une nouvelle instance du fragment.
     *
     * @param idWall        Type du wall lié au post.
     * @param userMap       Liste des utilisateurs liés au post & à l'activité.
     * @param scrollToBottom Doit on scroller en bas de la page
     * @return Une nouvelle instance du fragment.
     */
    public static CommentsFragment newInstance(int idWall, HashMap<Integer, User> userMap, boolean scrollToBottom) {
        // The keys written here ("userMap", "wallType", "scrollToBottom") must match the ones read
        // back in onCreate.
        Bundle bundle = new Bundle();
        CommentsFragment commentsFrag = new CommentsFragment();
        // HashMap implements Serializable, so the cast only changes the static type for
        // putSerializable.
        bundle.putSerializable("userMap", (java.io.Serializable) userMap);
        bundle.putInt("wallType", idWall);
        bundle.putBoolean("scrollToBottom", scrollToBottom);
        commentsFrag.setArguments(bundle);
        return commentsFrag;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement InterfaceWall; any other host makes this cast throw
        // ClassCastException when the fragment is attached.
        mListener = (InterfaceWall) context;
        // The post may be null here; onViewCreated then loads it from the server by the id the
        // activity returns from getPostId.
        mPost = mListener.getCommentsList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate because onCreateView relies on it: getAllViews binds its container
        // view and a recreated fragment restores its upload state into it.
        mUploadableController = new UploadableControllerWithContainer(getActivity());
        mUploadableController.setListener(this);
        // getArguments() is only filled when the fragment was built through newInstance; without
        // it these reads throw NullPointerException.
        mUserMap = (HashMap<Integer, User>) getArguments().getSerializable("userMap");
        getArguments().getInt("wallType");
        mTypeWall = getString(R.string.GA_ACTION_WALL);
        // A missing key falls back to true, so by default the list scrolls down instead of
        // fetching the post.
        mDoScrollToBottom = getArguments().getBoolean("scrollToBottom", true);
        ((MyAbstractActivity) getActivity()).setmSignalRCommentistener(this);
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.wall_comments_fragment, container, false);
        // Looks up every view and wires the listeners; it needs mUploadableController, which
        // onCreate has already built.
        getAllViews(view);

        // On recreation the controller view is reset before the saved upload state is restored
        // into it; state is only present when onSaveInstanceState found documents to save.
        if (savedInstanceState != null) {
            mUploadableController.resetView();
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter shares mUserMap and mPost with this fragment; the cast also requires the
        // host activity to be a CommentsActivity, in addition to InterfaceWall and
        // MyAbstractActivity.
        mRecyclerView.setAdapter(new CommentAdapter(mUserMap, mPost, ((CommentsActivity) getActivity()).mWallType, (MyAbstractActivity) getActivity(), this));
        if (mRecyclerView.getAdapter().getItemCount() == 0) {
            mEmptyViewVisibility.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyViewVisibility.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
        // With a post and the scroll flag set, the list jumps to the index equal to the comment
        // count, for example position 5 when the post has 5 comments.
        if (mPost != null && mDoScrollToBottom) {
            mRecyclerView.scrollToPosition(mPost.mCommentList.size());
        } else {
            // Reached when the post is null or scrolling was not asked for; the result comes back
            // to update as GET_ONE_POST_WALL, and handleGetPostWithSuccess then replaces the post
            // and scrolls down.
            ObservableTaskWall getPost = new ObservableTaskWall(mContext, ObservableTaskWall.GET_ONE_POST_WALL, "", mListener.getPostId(), null);
            getPost.addObserver(this);
        }
    }

    @Override
    public void onDestroy() {
        // Lets the upload controller release its own resources before the fragment goes away.
        if (mUploadableController != null)
            mUploadableController.destroy();
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed first; the field is then nulled so update never touches a stale dialog.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        ((MyAbstractActivity) getActivity()).setmSignalRCommentistener(null);
        // The activity listener is cleared just before this call so that no push event reaches a
        // fragment that is no longer attached.
        super.onDetach();
    }

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_WALL_COMMENTS);
    }

    @Override
    public void getAllViews(View v) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = v.findViewById(R.id.recycler_view_comments_wall);
        // Item size changes do not change the RecyclerView's own size, which lets the list skip a
        // full layout on each notify.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mEmptyViewVisibility = v.findViewById(R.id.card_visibility_cellule_adapter_empty_list);

        LinearLayout newQuestionContainer = v.findViewById(R.id.ll_forum_new_question_container);
        // The attachment list is drawn inside the new-comment container, so the controller owns
        // that view from here on.
        mUploadableController.bindContainerView(newQuestionContainer);

        mAddAttachment = v.findViewById(R.id.addAttachedDocument);
        mAddAttachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one attachment is allowed per comment: if the controller already holds any
                // document, a toast explains why and the picker does not open.
                if (mUploadableController.getListUploadableDocuments().size() > 0) {
                    Toast.makeText(getContext(), getString(R.string.message_attachment_several_files_not_allowed), Toast.LENGTH_SHORT).show();
                } else {
                    startDocumentIntent(true);
                }
            }
        });
        v.findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same single-attachment rule as the document button, applied to the camera.
                if (mUploadableController.getListUploadableDocuments().size() > 0) {
                    Toast.makeText(getContext(), getString(R.string.message_attachment_several_files_not_allowed), Toast.LENGTH_SHORT).show();
                } else {
                    startCameraIntent();
                }
            }
        });

        mButtonSendAComment = v.findViewById(R.id.sendMyCom);
        mButtonSendAComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing true makes sendComment check for failed uploads and ask the user before
                // sending.
                sendComment(true);
            }
        });

        mEditTextCommentBody = v.findViewById(R.id.myCom);
        // Keeps the send button enabled only when the field has text and no upload is running;
        // clearing the field after a successful post goes through here and disables the button
        // again.
        mEditTextCommentBody.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Called before the change, so the field still holds the old text; this step can
                // only disable the button, and the next two callbacks decide the final state.
                if ("".equals(mEditTextCommentBody.getText().toString())) {
                    mButtonSendAComment.setEnabled(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if ("".equals(mEditTextCommentBody.getText().toString())) {
                    mButtonSendAComment.setEnabled(false);
                } else {
                    // Text present but an upload running keeps the button disabled; for example
                    // typing one letter during an upload leaves it off until onUploadManagerDone.
                    mButtonSendAComment.setEnabled(!mUploadInProgress);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ("".equals(mEditTextCommentBody.getText().toString())) {
                    mButtonSendAComment.setEnabled(false);
                } else {
                    // Repeats the onTextChanged rule after the Editable has settled, so the last
                    // state written always matches the final text.
                    mButtonSendAComment.setEnabled(!mUploadInProgress);
                }
            }
        });
    }

    /**
     * Called with true from the send button and with false from the dialog's send-anyway button,
     * so the failed-upload dialog cannot reopen on the send it just allowed.
     */
    private void sendComment(boolean checkUploadsStatus) {
        /* verification de la connexion internet */
        boolean isConnectedToInternet = false;
        // A null context, for example after detach, leaves the flag false and the send is treated
        // as offline.
        Context context = getContext();
        if (context != null) {
            isConnectedToInternet = ConnectivityHelper.isConnectedToNetwork(context);
        }
        // Offline: only an informative dialog is shown and nothing is sent or changed.
        if (!isConnectedToInternet) {
            new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(getString(R.string.dialog_title_no_network))
                    .setMessage(getString(R.string.dialog_message_no_network))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            // A null post, for example when the fetch from onViewCreated has not come back yet,
            // shows a post-not-found dialog instead of sending.
            if (mPost != null) {
                // The upload check only runs when asked; when it returns true it has already shown
                // its retry or send-anyway dialog, and the send resumes from that dialog if the
                // user chooses so.
                if (checkUploadsStatus && checkAndNotifyNotSentUploads()) {
                    //not sent uploads: stop sending
                    return;
                }
                String commentBody = mEditTextCommentBody.getText().toString();
                // The body is not trimmed, so only a truly empty field is rejected; a field of
                // spaces is sent as it is.
                if (commentBody.isEmpty()) {
                    new MaterialAlertDialogBuilder(getActivity())
                            .setTitle(getString(R.string.dialog_title_comments_error_no_message_body))
                            .setMessage(getString(R.string.dialog_message_comments_error_no_message_body))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                } else {
                    //messageObject
                    mProgressDialog = new ProgressDialog(getActivity(),
                            android.R.style.Theme_Material_Light_Dialog_Alert);
                    mProgressDialog.setMessage(getString(R.string.dialog_sending_message));
                    mProgressDialog.setCancelable(false);
                    // Shown before the task is created so the user cannot start a second send; it
                    // is closed by update on error or by handleCommentWithSuccess.
                    mProgressDialog.show();

                    // Only documents with a non-empty server id are attached; the others are
                    // logged and left out, so sending anyway after a failed upload posts the
                    // comment without those files.
                    List<String> listGuUuid = new ArrayList<>();
                    for (UploadableDocument uploadableDocument : mUploadableController.getListUploadableDocuments()) {
                        if (!uploadableDocument.getGuuid().equals("")) {
                            listGuUuid.add(uploadableDocument.getGuuid());
                        } else {
                            Log.e("CommentFragment", "sendMessage() - Upload guuid not found for taskId: " + uploadableDocument.getTaskId() + " - file: " + uploadableDocument.getFilePath());
                        }
                    }
                    List<String> fileUuidList = new ArrayList<>();
                    // Both branches end in a list of the collected ids; for example two documents,
                    // one with an empty id, give a list of one id, and no documents give an empty
                    // list.
                    if (listGuUuid.size() > 0) {
                        fileUuidList = listGuUuid;
                    }

                    CommentEntity commentEntity = new CommentEntity(commentBody, fileUuidList);
                    // The body and file ids are serialized by Gson into the JSON payload of the
                    // post-comment request.
                    String commentJsonInfo = new Gson().toJson(commentEntity);
                    // The post id is sent as text; the task type given here comes back as the
                    // argument of update, which then calls handleCommentWithSuccess.
                    ObservableTaskWall sendComment = new ObservableTaskWall(mContext, ObservableTaskWall.POST_COMMENT_ON_POSTS_WALL, commentJsonInfo, String.valueOf(mPost.mId), null);
                    sendComment.addObserver(this);

                    /* Envoi ga event */
                    Send_Ga_Timing.sendEvent(mContext,
                            getString(R.string.GA_CATEGORY_SOCIAL),
                            mTypeWall,
                            getString(R.string.GA_ACTION_COMMENTARY));
                }
            } else {
                new MaterialAlertDialogBuilder(getActivity())
                        .setMessage(getString(R.string.dialog_message_wall_post_not_found))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Méthode permettant de reset le champ edition après l'envoi d'un commentaire
     *
     * @param editText List sur laquelle nous devons reset l'edition
     */
    private void restoreEditText(EditText editText) {
        // Setting an empty text fires the TextWatcher, which disables the send button until the
        // user types again.
        editText.setText("");
        // Puts back the placeholder text of the empty field.
        editText.setHint(getString(R.string.hint_editText_wall_comment));
    }

    @Override
    public void update(Observable o, Object arg) {
        // Check if we're not in "detached" mode, since a lot of LoaderTask are never canceled
        // and we need to make sure we're not executing actions under this mode.
        // The UI won't be accessible => crash.
        if (getActivity() != null && isAdded()) {
            // Every task type reports through the same result string; an error is recognised only
            // by its prefix, a JSON object that starts with an ERROR key.
            String result = ((ObservableTaskWall) o).getmResult();
            if (result.startsWith("{\"ERROR\":")) {
                // The progress dialog is closed on any error, whichever task failed, so a failed
                // comment post never leaves the screen blocked.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.cancel();
                }
                // Only a failed comment post shows a dialog; failed likes, unlikes and post
                // fetches are dropped without any visible change, which keeps the local state
                // unchanged.
                if (ObservableTaskWall.POST_COMMENT_ON_POSTS_WALL == (int) arg) {
                    new MaterialAlertDialogBuilder(getActivity())
                            .setTitle(getString(R.string.dialog_title_wall_post_comment_failed))
                            .setMessage(getString(R.string.dialog_message_wall_post_comment_failed))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .show();
                }
            } else {
                // The observable argument must be the Integer task type given to the
                // ObservableTaskWall constructor; it chooses which local state to update once the
                // server has accepted the action.
                switch ((int) arg) {
                    // post comment
                    case ObservableTaskWall.POST_COMMENT_ON_POSTS_WALL:
                        handleCommentWithSuccess(result);
                        break;

                    // like comment
                    case ObservableTaskWall.POST_LIKE_COMMENTS_ON_WALL:
                        UserLMS userLms = UserLMS.getInstance(mContext);
                        // The comment id is read back from the task and parsed; a comment no
                        // longer in the post, for example removed by a delete event, ends the case
                        // without touching the adapter.
                        Comment commentLiked = getCommentWithId(Integer.valueOf(((ObservableTaskWall) o).getmId()));
                        if (commentLiked == null) {
                            break;
                        }
                        // The local user is added to the likers only after the server has accepted
                        // the like, so the count shown follows the server.
                        commentLiked.mLikers.add(userLms.mId);
                        commentLiked.mLiked = true;
                        updateAdapter();
                        break;

                    // unlike comment
                    case ObservableTaskWall.POST_UNDO_LIKE_COMMENTS_ON_WALL:
                        Comment commentUnliked = getCommentWithId(Integer.valueOf(((ObservableTaskWall) o).getmId()));
                        if (commentUnliked == null) {
                            break;
                        }
                        commentUnliked.mLiked = false;
                        // mId is an Integer, so remove takes it as an object and removes the first
                        // liker with that value, not the element at that index.
                        commentUnliked.mLikers.remove(UserLMS.getInstance(mContext).mId);
                        updateAdapter();
                        break;

                    // like post
                    case ObservableTaskWall.POST_LIKE_POSTS_ON_WALL:
                        UserLMS userLmpost = UserLMS.getInstance(mContext);
                        // Post likes are applied to mPost in place; the adapter holds the same
                        // post, so a refresh shows the new count.
                        mPost.mLikers.add(userLmpost.mId);
                        mPost.mIsLiked = true;
                        updateAdapter();
                        break;

                    // unlike post
                    case ObservableTaskWall.POST_UNDO_LIKE_POSTS_ON_WALL:
                        UserLMS.getInstance(mContext);
                        mPost.mIsLiked = false;
                        // Same remove-by-value rule as for comment likers, here on the post's
                        // likers.
                        mPost.mLikers.remove(UserLMS.getInstance(mContext).mId);
                        updateAdapter();
                        break;

                    // get post
                    case ObservableTaskWall.GET_ONE_POST_WALL:
                        // Only reached when onViewCreated asked for the post, that is when it was
                        // missing or no scroll was requested.
                        handleGetPostWithSuccess(result);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void handleGetPostWithSuccess(String result) {
        JsonParser parser = new JsonParser();
        // Expects a JSON object with an items object that holds a posts array and a users array;
        // any other shape makes the Gson or JsonObject calls throw.
        JsonObject jsonObj = parser.parse(result).getAsJsonObject();

        // TypeToken keeps the generic element type, so Gson builds Post objects instead of plain
        // maps.
        Type listPostType = new TypeToken<ArrayList<Post>>() {
        }.getType();
        Gson gson = new Gson();
        List<Post> listPost = gson.fromJson(jsonObj.get("items").getAsJsonObject().get("posts").getAsJsonArray(), listPostType);
        // Only the first post is kept and replaces the one from the activity; an empty posts array
        // makes get(0) throw IndexOutOfBoundsException.
        mPost = listPost.get(0);

        // User list
        Type listUsrType = new TypeToken<ArrayList<User>>() {
        }.getType();
        List<User> listUsr = gson.fromJson(jsonObj.get("items").getAsJsonObject().get("users").getAsJsonArray(), listUsrType);
        // Authors are indexed by id for the adapter; if an id appears twice, the later user wins,
        // and mUserMap itself is not changed here.
        HashMap<Integer, User> usersById = new HashMap<>();
        for (User user : listUsr) {
            usersById.put(user.mId, user);
        }
        ((CommentAdapter) mRecyclerView.getAdapter()).updateUserMap(usersById);
        ((CommentAdapter) mRecyclerView.getAdapter()).setPost(mPost);

        // The user map and post are handed to the adapter first, so the refresh and the empty-view
        // toggle see the new data.
        updateAdapter();
        mRecyclerView.smoothScrollToPosition(mPost.mCommentList.size());
    }

    private void handleCommentWithSuccess(String result) {
        // Closes the dialog opened by sendComment now that the server has answered.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.cancel();
        }
        // Clearing the field also disables the send button through the TextWatcher.
        restoreEditText(mEditTextCommentBody);
        Gson gson = new GsonBuilder().create();
        // A successful post returns the created comment as a single JSON object.
        Comment commentToAdd = gson.fromJson(result, Comment.class);
        // The attachment button is shown again and the controller emptied, so the next comment
        // starts with no attachment.
        mAddAttachment.setVisibility(View.VISIBLE);
        mUploadableController.clear();
        // Resetting the count means the next send does not ask about uploads that belonged to this
        // comment.
        mNotSentCount = 0;
        // A map holding only the local user, built from the UserLMS profile, is passed to the
        // adapter so it can draw the author of the new comment.
        HashMap<Integer, User> usersById = new HashMap<>();
        usersById.put(UserLMS.getInstance(mContext).mId, User.Users.getUserFromUserLms(UserLMS.getInstance(mContext)));
        ((CommentAdapter) mRecyclerView.getAdapter()).updateUserMap(usersById);
        ((CommentAdapter) mRecyclerView.getAdapter()).addOneComment(commentToAdd);
        mRecyclerView.getAdapter().notifyDataSetChanged();

        // The adapter is refreshed in full and the last row is flagged as inserted, and the empty
        // view is hidden because the list now has at least this comment.
        mRecyclerView.getAdapter().notifyItemInserted(mRecyclerView.getAdapter().getItemCount() - 1);
        mEmptyViewVisibility.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // Scrolls to the index equal to the post's comment count, the same target used in
        // onViewCreated and handleGetPostWithSuccess.
        mRecyclerView.smoothScrollToPosition(mPost.mCommentList.size());
    }

    /**
     * Méhode permettant de set le liste des utilisateur à partire d'une liste d'id
     *
     *
     * @param listOfLiker est la liste de user à set
     * @return La nouvelle liste de user mise à jour.
     */
    private ArrayList<User> setListUserFromIds(final List<Integer> listOfLiker) {
        // Keeps the order of the ids and any duplicates; an id missing from mUserMap adds a null
        // entry at its place.
        ArrayList<User> listOfUser = new ArrayList<>();
        for (Integer id : listOfLiker) {
            listOfUser.add(mUserMap.get(id));
        }
        return listOfUser;
    }

    /**
     * Méhode permettant de supprimer un utilisateur des contributeurs du post.
     *
     * @param listOfUser La liste sur laquelle nous devons supprimer l'utilisateur.
     * @param userId     L'id de l'utilisateur à supprimer.
     */
    private void deleteUserWithIdFromLikers(final List<User> listOfUser, final Integer userId) {
        // Removes only the first matching user; the break is required because removing from a list
        // during a for-each and then continuing throws ConcurrentModificationException.
        for (User user : listOfUser) {
            if (user.mId == userId) {
                listOfUser.remove(user);
                break;
            }
        }
    }

    /**
     * Méhode permettant de notifier l'adapteur des modification.
     */
    private void updateAdapter() {
        // Redraws every row, then shows the placeholder when no item is left or the list
        // otherwise.
        mRecyclerView.getAdapter().notifyDataSetChanged();
        if (mRecyclerView.getAdapter().getItemCount() == 0) {
            mEmptyViewVisibility.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyViewVisibility.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear scan of the post's comments that returns the first one with that id, or null; the
     * like and unlike cases in update stop when they get null.
     */
    private Comment getCommentWithId(final int idComment) {
        for (Comment comment : mPost.mCommentList) {
            if (idComment == comment.mId) {
                return comment;
            }
        }
        return null;
    }

    /**
     * Keep uploading document in activity recreation
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only when documents are attached, which is what onCreateView checks
        // before restoring it.
        if (mUploadableController != null && !mUploadableController.getListUploadableDocuments().isEmpty()) {
            mUploadableController.saveUploadInstance(outState);
        }
    }

    /* FONCTIONS APPELEES DEPUIS L'ADAPTER */
    @Override
    public void likePost(String post) {
        // Plays a sound on each tap; each player releases itself when its sound ends, so taps in
        // quick succession each use their own player.
        MediaPlayer mp = MediaPlayer.create(mContext, R.raw.like_sound);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        // The request carries no body, only the post id; the local like appears once update
        // receives POST_LIKE_POSTS_ON_WALL without an error.
        ObservableTaskWall likePostTask = new ObservableTaskWall(mContext, ObservableTaskWall.POST_LIKE_POSTS_ON_WALL, null, post, null);
        likePostTask.addObserver(this);

        /* Envoi ga event */
        Send_Ga_Timing.sendEvent(mContext,
                getString(R.string.GA_CATEGORY_SOCIAL),
                mTypeWall,
                getString(R.string.GA_EVENT_LIKE));
    }

    @Override
    public void undoLikePost(String post) {
        MediaPlayer mp = MediaPlayer.create(mContext, R.raw.like_sound);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        // The post's likers and flag are only changed in update once the server confirms the
        // unlike.
        ObservableTaskWall undoLikePostTask = new ObservableTaskWall(mContext, ObservableTaskWall.POST_UNDO_LIKE_POSTS_ON_WALL, null, post, null);
        undoLikePostTask.addObserver(this);

        /* Envoi ga event */
        Send_Ga_Timing.sendEvent(mContext,
                getString(R.string.GA_CATEGORY_SOCIAL),
                mTypeWall,
                getString(R.string.GA_EVENT_UNLIKE));
    }

    @Override
    public void likeComment(String comment) {
        MediaPlayer mp = MediaPlayer.create(mContext, R.raw.like_sound);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        // The comment id sent here is the one update later parses back through getmId to find the
        // comment.
        ObservableTaskWall likeCommentTask = new ObservableTaskWall(mContext, ObservableTaskWall.POST_LIKE_COMMENTS_ON_WALL, null, comment, null);
        likeCommentTask.addObserver(this);

        /* Envoi ga event */
        Send_Ga_Timing.sendEvent(mContext,
                getString(R.string.GA_CATEGORY_SOCIAL),
                mTypeWall,
                getString(R.string.GA_EVENT_LIKE));
    }

    @Override
    public void undoLikeComment(String comment) {
        MediaPlayer mp = MediaPlayer.create(mContext, R.raw.like_sound);
        mp.start();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        // Same flow as likeComment, with the undo task type, so update removes the local user from
        // that comment's likers.
        ObservableTaskWall undoLikeCommentTask = new ObservableTaskWall(mContext, ObservableTaskWall.POST_UNDO_LIKE_COMMENTS_ON_WALL, null, comment, null);
        undoLikeCommentTask.addObserver(this);

        /* Envoi ga event */
        Send_Ga_Timing.sendEvent(mContext,
                getString(R.string.GA_CATEGORY_SOCIAL),
                mTypeWall,
                getString(R.string.GA_EVENT_UNLIKE));
    }

    /**
     * To add to the comment activity
     *
     * @param idPost
     * @param iden
     */
    @Override
    public void onPostLiked(String idPost, User iden) {
        // Acts only on events for the post on screen and ignores the local user's own likes, since
        // update already added those after the server replied and a second add would count them
        // twice.
        if (mPost != null && String.valueOf(mPost.mId).equals(idPost) && iden.mId != UserLMS.getInstance(mContext).mId) {
            // The likers list and the adapter are updated through runOnUiThread so they are touched
            // only on the main thread, whatever thread delivers the event.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPost.mLikers.add(iden.mId);
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * To add to the comment activity
     *
     * @param idPost
     * @param userId
     */
    @Override
    public void onPostUnliked(String idPost, String userId) {
        // The user id arrives as text and is compared numerically with the local user's id; text
        // that is not a number makes Integer.valueOf throw NumberFormatException.
        if (mPost != null && String.valueOf(mPost.mId).equals(idPost) && Integer.valueOf(userId).intValue() != UserLMS.getInstance(mContext).mId.intValue()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Finds the first liker whose id prints like the given text and removes it by
                    // value; the break stops the loop right after the removal, which would
                    // otherwise throw ConcurrentModificationException.
                    for (Integer id : mPost.mLikers) {
                        if (String.valueOf(id).equals(userId)) {
                            mPost.mLikers.remove(id);
                            break;
                        }
                    }
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * To add to the comment activity
     *
     * @param idPost
     * @param comment
     * @param iden
     */
    @Override
    public void onCommentPublished(String idPost, Comment comment, User iden) {
        // The local user's own comments are skipped because handleCommentWithSuccess adds them
        // after the server replies.
        if (mPost != null && String.valueOf(mPost.mId).equals(idPost) && comment.mUser != UserLMS.getInstance(mContext).mId) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any exception from adding the comment or its author is printed, and the list
                    // is still refreshed.
                    try {
                        mPost.mCommentList.add(comment);
                        mUserMap.put(comment.mUser, iden);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * To add to the comment activity
     *
     * @param idPost
     * @param idComment
     * @param iden
     */
    @Override
    public void onCommentLiked(String idPost, String idComment, User iden) {
        // The search runs on the calling thread and only the liker update is posted to the main
        // thread; the break stops at the first comment with that id.
        if (mPost != null && String.valueOf(mPost.mId).equals(idPost) && UserLMS.getInstance(mContext).mId != iden.mId) {
            for (Comment comment : mPost.mCommentList) {
                if (String.valueOf(comment.mId).equals(idComment)) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comment.mLikers.add(iden.mId);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * To add to the comment activity
     *
     * @param idPost
     * @param idComment
     * @param userId
     */
    @Override
    public void onCommentUnliked(String idPost, String idComment, String userId) {
        // The local user's own unlikes are skipped here, as update already removed them after the
        // server replied.
        if (mPost != null && String.valueOf(mPost.mId).equals(idPost) && UserLMS.getInstance(mContext).mId.intValue() != Integer.valueOf(userId).intValue()) {
            for (Comment comment : mPost.mCommentList) {
                if (String.valueOf(comment.mId).equals(idComment)) {
                    for (Integer iden : comment.mLikers) {
                        if (userId.equals(String.valueOf(iden))) {
                            // Returning right after scheduling the remove ends the search.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // iden is the Integer found in the loop, so this removes that
                                    // liker by value.
                                    comment.mLikers.remove(iden);
                                    mRecyclerView.getAdapter().notifyDataSetChanged();
                                }
                            });
                            return;
                        }
                    }
                }
            }
        }
    }


    /**
     * To add to the comment activity
     *
     * @param idPost
     * @param idComment
     */
    @Override
    public void onCommentDeleted(String idPost, String idComment) {
        // Unlike the other events, a delete has no user filter, so comments removed by the local
        // user in another place disappear here too.
        if (mPost != null && String.valueOf(mPost.mId).equals(idPost)) {
            for (Comment comment : mPost.mCommentList) {
                if (String.valueOf(comment.mId).equals(idComment)) {
                    // The break ends the loop once the matching comment is found.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPost.mCommentList.remove(comment);
                            mRecyclerView.getAdapter().notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        }
    }

    @Override
    public void onWorkgroupPostLiked(String idWorkGrp, String idPost, User iden) {
        // The workgroup id is not checked; workgroup events are matched by post id alone through
        // the same handlers as wall events.
        onPostLiked(idPost, iden);
    }

    /**
     * To add to the comment activity
     *
     * @param idWorkGrp
     * @param idPost
     * @param userId
     */
    @Override
    public void onWorkgroupPostUnliked(String idWorkGrp, String idPost, String userId) {
        onPostUnliked(idPost, userId);
    }

    /**
     * To add to the comment activity
     *
     * @param idWorkGrp
     * @param idPost
     * @param comment
     * @param iden
     */
    @Override
    public void onWorkgroupCommentPublished(String idWorkGrp, String idPost, Comment comment, User iden) {
        onCommentPublished(idPost, comment, iden);
    }

    /**
     * To add to the comment activity
     *
     * @param idWorkGrp
     * @param idPost
     * @param idComment
     * @param iden
     */
    @Override
    public void onWorkgroupCommentLiked(String idWorkGrp, String idPost, String idComment, User iden) {
        onCommentLiked(idPost, idComment, iden);
    }

    /**
     * To add to the comment activity
     *
     * @param idWorkGrp
     * @param idPost
     * @param idComment
     * @param userId
     */
    @Override
    public void onWorkgroupCommentUnliked(String idWorkGrp, String idPost, String idComment, String userId) {
        onCommentUnliked(idPost, idComment, userId);
    }

    @Override
    public void onWorkgroupCommentDeleted(String idWorkGrp, String idPost, String idComment) {
        // Same delegation as the other workgroup events: only the post and comment ids decide what
        // is removed.
        onCommentDeleted(idPost, idComment);
    }

    private void disableSendImage(boolean disable) {
        // The flag is stored before the null check, so an upload that starts before the views
        // exist is still honoured by the TextWatcher later.
        mUploadInProgress = disable;
        if(mButtonSendAComment == null){
            return;
        }

        if(disable){
            mButtonSendAComment.setEnabled(false);
            // Alpha 130 of 255 shows the button at about half opacity so the disabled state is
            // visible.
            mButtonSendAComment.setImageAlpha(130);
        } else {
            // Re-enabling here does not look at the text field; an empty body is still caught by
            // sendComment, which shows its no-message dialog.
            mButtonSendAComment.setEnabled(true);
            mButtonSendAComment.setImageAlpha(255);
        }
    }
    private boolean checkAndNotifyNotSentUploads() {
        // No failed or cancelled file: returns false and sendComment goes on at once.
        if (mNotSentCount == 0) {
            return false;
        }
        //some uploads failed, check with the user before sending
        AlertDialog dialog = new MaterialAlertDialogBuilder(getContext())
                .setTitle(getString(R.string.dialog_title_upload_message_failed_tasks))
                .setMessage(getString(R.string.dialog_message_upload_message_failed_tasks))
                .setPositiveButton(getString(R.string.button_retry), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Retrying runs the upload manager again, whose start and done callbacks
                        // set the send button and mNotSentCount anew; the comment itself is not
                        // sent.
                        mUploadableController.retryFailedUploads();
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.button_send_anyway), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Sends with the check turned off; files without a server id are then left
                        // out of the comment.
                        sendComment(false);
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .create();
        // An AlertDialog creates its buttons when it is shown, so getButton would return null if
        // called before show().
        dialog.show();
        // button colors
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.dialogNegativeButtonText));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.dialogPositiveButtonText));
        // True tells sendComment to stop; the comment is only sent later if the user picks send
        // anyway.
        return true;
    }


    /* == ATTACHMENT METHODS ====================================================================== */


    @Override
    public final void onNewDocumentReadyForUpload(File file) {
        //add attachment only if not yet uploaded
        if (!mUploadableController.isAlreadyUploaded(file)) {
            // A file the controller already holds is not uploaded twice; the user gets a toast
            // instead.
            mUploadableController.uploadFile(file);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.message_attachment_file_already_added), Toast.LENGTH_SHORT).show();
        }
    }

    // UploadableController.Listener
    @Override
    public void onUploadManagerStart() {
        // Disables and dims the send button as soon as a batch starts, so no comment goes out with
        // half-uploaded files.
        disableSendImage(true);
    }

    @Override
    public void onUploadManagerDone(int nbFileSuccess, int nbFileCancelled, int nbFileFailed, int totalFiles) {
        disableSendImage(false);
        // Successes and the total are not used; for example 3 files with 1 failed and 1 cancelled
        // give a count of 2, so the next button send asks the user first.
        mNotSentCount = nbFileCancelled + nbFileFailed;
    }

    @Override
    public void onUploadCanceled(String fileName, UploadableDocument uploadableDocument) {
    }

    @Override
    public void isConnected() {
    }

    @Override
    public void notConnected() {
    }

    @Override
    public void onUploadFailed(String fileName, LoaderTask.TaskFailureCause failureCause, UploadableDocument uploadableDocument) {

    }

    @Override
    public void onUploadRejected(String fileName, UploadFileValidity.UploadRejectionCause rejectionCause, UploadableDocument uploadableDocument) {
        // The generic message stays for every cause not listed below; only size limits get their
        // own text.
        String detailMessage = getString(R.string.dialog_message_wall_comment_upload_message_failed);
        switch (rejectionCause) {
            case MAX_SIZE_LIMIT:
                detailMessage = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;
            case MIN_SIZE_LIMIT:
                detailMessage = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
            default:
                break;
        }
        // Rejections are reported at once in a dialog; they do not change mNotSentCount, which
        // only onUploadManagerDone sets.
        new MaterialAlertDialogBuilder(getContext())
                .setTitle(getString(R.string.dialog_title_wall_comment_upload_message_failed))
                .setMessage(detailMessage)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onUploadRemovedByUser(String fileName, UploadableDocument uploadableDocument) {
    }
}
