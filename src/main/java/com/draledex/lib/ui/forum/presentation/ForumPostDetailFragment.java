/*
 * Shows one forum question, its accepted answer and its other answers in a list, and lets the user
 * vote, favourite, accept, certify, comment and open attachments. Each action builds an
 * ObservableTaskForum with an action code and a post id, and registers the fragment as its
 * observer. update() then dispatches on that action code, patches the QuestionDetailed model held
 * by the adapter and refreshes only the rows affected. Rows follow a fixed layout: row 0 is the
 * question, row 1 is the accepted answer when there is one, and the remaining rows map onto the
 * Answers list. The adapter caches attachment lists per post id and audio players per attachment;
 * onStop pauses the players and onDestroy releases them.
 */
package com.draledex.lib.ui.forum.presentation;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractForumActivity;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.data.forum.Answer;
import com.draledex.lib.data.forum.AttachedDocument;
import com.draledex.lib.data.forum.ForumComment;
import com.draledex.lib.data.forum.QuestionDetailed;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.ui.courseopener.DialogResourceSelection;
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface;
import com.draledex.lib.ui.forum.ForumAnswerOrCommentActivity;
import com.draledex.lib.ui.messagerie.Attachment;
import com.draledex.lib.ui.messagerie.AudioAttachment;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.helpers.FileHelper;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.components.audioReaderComponent.AudioReaderComponent;
import com.draledex.module_presentation_base.viewHolders.SimpleAttachmentViewHolder;
import com.studilib.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

/**
 * Observes the forum request tasks it starts. Every server reply comes back through update(),
 * whether it was triggered by a lifecycle refresh or by a click inside a list row.
 */
public class ForumPostDetailFragment extends MyAbstractFragment implements Observer {

    private static final String FONT_AWESOME_TAG = "{fa-tag} ";

    /**
     * Bundle key for the drawer flag. newinstance writes it and onCreate reads it; the flag then
     * picks the layout, shows or hides the back button and decides whether an options menu is
     * created.
     */
    private static final String IS_DRAWER = "isDrawer";
    public static final String ARG_MODULE_ID = "module_id";
    public static final String ARG_MODULE_NAME = "module_name";
    public static final String ARG_MATIERE_NAME = "matiere_name";
    public static final String ARG_NBR_THEMES = "nbr_themes";
    private Button mBack;
    /**
     * Set in onAttach only when the host activity implements the interface. The drawer menu item
     * calls openDrawer on it.
     */
    private ReaderWebContentInterface mListener;

    /**
     * Uses the Activity overload of onAttach. A host that does not implement the interface leaves
     * mListener null instead of failing the attach.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Keeps the listener only if the container activity implements
        // the callback interface; otherwise the error is ignored
        try {
            mListener = (ReaderWebContentInterface) activity;
        } catch (final Exception e) {
        }
    }



    /**
     * Owns the QuestionDetailed model (its public question field). Every handler in update() reads
     * and mutates the model through this reference.
     */
    private AdapterPostsForum mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Integer form of the question id. It goes into the intents that open the answer screen.
     */
    private int mIdquestion;
    private Boolean mIsDrawer;
    /**
     * String form of the same id, built in onCreate. It is passed to the tasks that fetch the
     * question.
     */
    private String mIdQuestion;
    /**
     * Row position of the answer whose validation icon was last clicked, recorded just before the
     * accept or undo request is sent.
     */
    private int mPositionAnswerAccepted;
    /**
     * Built in initHolderForQuestion when the question is linked to a locally known resource. The
     * consult-course button click shows it.
     */
    private DialogResourceSelection mDialogSelection;
    /**
     * Spins while the question is fetched. update() switches it off on every reply, errors
     * included.
     */
    private SwipeRefreshLayout mSwipeRefresh;
    private boolean mIsForumFormateur = false; //Par défaut ce n'est pas un forum formateur

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Assigns the int field inside the expression, then stores its string form. A missing
            // "id_question" argument gives 0 and "0".
            mIdQuestion = Integer.toString(mIdquestion = getArguments().getInt("id_question", 0));
            mIsDrawer = getArguments().getBoolean(IS_DRAWER);
            mIsForumFormateur = getArguments().getBoolean("isForumFormateur");
        }

        // An options menu is requested only in drawer mode, matching the menu inflation guarded by
        // the same flag in onCreateOptionsMenu.
        if (mIsDrawer) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The drawer layout carries a header and a back button that the plain layout hides in
        // onViewCreated.
        return inflater.inflate(mIsDrawer ? R.layout.forum_post_detail_activity_drawer : R.layout.forum_post_detail_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        // Keeps the display awake for as long as this view is attached, for example while reading
        // or listening to an audio attachment.
        view.setKeepScreenOn(true);
        mBack = view.findViewById(R.id.buttonback);

        // Outside drawer mode the header and back button are hidden, so navigation relies on the
        // activity's Up action handled in onOptionsItemSelected.
        if (!mIsDrawer) {
            view.findViewById(R.id.header_for_drawer).setVisibility(View.GONE);
            mBack.setVisibility(View.GONE);
        } else {
            mBack.setVisibility(View.VISIBLE);
            mBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // In drawer mode the fragment sits on the back stack, so popping it returns to
                    // the previous fragment in the same activity.
                    getFragmentManager().popBackStackImmediate();
                }
            });
        }

        final TextView tv_forum_answer_action = view.findViewById(R.id.tv_forum_answer_action);

        mSwipeRefresh = view.findViewById(R.id.swipe_container_wall);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh sends the same fetch as onResume: action GET_FORUM_QUESTION,
                // empty text and no uploaded documents. The reply replaces the whole model in
                // update().
                new ObservableTaskForum(mContext, ObservableTaskForum.GET_FORUM_QUESTION, "", mIdQuestion, new ArrayList<UploadableDocument>()).addObserver(ForumPostDetailFragment.this);
            }
        });

        tv_forum_answer_action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Opens the reply screen in answer mode. "answer" = true selects that mode, while
                // the comment buttons in the rows send "comment" = true instead. The forum-type
                // flag is forwarded unchanged.
                final Intent intent = new Intent(mContext, ForumAnswerOrCommentActivity.class);
                intent.putExtra("id_question", mIdquestion);
                intent.putExtra("answer", true);
                intent.putExtra("isForumFormateur", mIsForumFormateur);
                startActivity(intent);
            }
        });

        mRecyclerView = view.findViewById(R.id.recycler_view_activity_forum_detail_comments_and_answer);
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        // Declares that adapter changes do not resize the RecyclerView itself, which lets
        // RecyclerView skip a relayout of its own bounds on item updates.
        mRecyclerView.setHasFixedSize(true);
        mAdapter = new AdapterPostsForum(getActivity());
        // Stable ids come from getItemId, which returns post ids. This must come before
        // setAdapter, because RecyclerView throws IllegalStateException if stable ids are changed
        // while the adapter has registered observers.
        mAdapter.setHasStableIds(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The question is re-fetched on every resume, so the list reflects the server state
        // whenever the fragment returns to the foreground, for example after the answer or comment
        // screen it started is closed.
        mSwipeRefresh.setRefreshing(true);
        new ObservableTaskForum(mContext, ObservableTaskForum.GET_FORUM_QUESTION, "", mIdQuestion, new ArrayList<UploadableDocument>()).addObserver(ForumPostDetailFragment.this);
    }

    @Override
    public void onStop() {
        if (null != mAdapter) {
            // Pauses every playing audio attachment so sound does not continue while the fragment
            // is not visible.
            mAdapter.onStop();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Empties the attachment cache and destroys all audio components created by the adapter.
        if (mAdapter != null) mAdapter.clear();
        super.onDestroy();
    }

    /**
     * newinstance constructor for creating fragment with arguments.
     *
     * @param id_question the id of the question that we want to display details.
     * @return the instance of the fragment
     */
    public static ForumPostDetailFragment newinstance(final int id_question, final Boolean isDrawer, final boolean isForumFormateur) {
        final ForumPostDetailFragment fragment = new ForumPostDetailFragment();
        final Bundle args = new Bundle();
        args.putInt("id_question", id_question);
        args.putBoolean(IS_DRAWER, isDrawer);
        args.putBoolean("isForumFormateur", isForumFormateur);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // menu_reader, with its drawer action, is inflated only in drawer mode. In plain mode only
        // the menu items added by the activity remain.
        if (mIsDrawer) {
            inflater.inflate(R.menu.menu_reader, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        final int id = item.getItemId();

        // Returning false leaves the event unconsumed, so normal menu processing continues after
        // the drawer is asked to open.
        if (id == R.id.action_open_drawer) {
            mListener.openDrawer();
            return false;
        }

        // Respond to the action bar's Up/Home button
        else if (android.R.id.home == id) {
            // The Up button closes the host activity outright rather than navigating within
            // fragments.
            getActivity().finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    /************* ANALYTICS ************/
    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_FORUM_DETAIL);
    }


    @Override
    public void update(final Observable o, final Object arg) {
        // A reply can arrive after the user has left the screen, so work is done only while the
        // fragment is still added to a live activity.
        if (getActivity() != null && isAdded()) {
            // The spinner is stopped first so it also stops for error replies and for every action
            // code, not only for the fetch.
            mSwipeRefresh.setRefreshing(false);
            final ObservableTaskForum obs = (ObservableTaskForum) o;
            final String res = obs.getmResult();
            // Failed requests yield a JSON object whose first key is ERROR. Such replies are
            // routed to the dialog and never parsed as data.
            if (res.startsWith("{\"ERROR\":")) {
                showErrorDialog(res);

            } else {
                // The observable passes the action code it was built with as arg. The branches
                // below compare it against the ObservableTaskForum constants.
                final Integer action = (Integer) arg;

                // 105 : détail de la question
                if (ObservableTaskForum.GET_FORUM_QUESTION == action) {

                    // Fetch reply: the whole JSON body is deserialised into a fresh
                    // QuestionDetailed that replaces the previous model.
                    final Gson gson = new GsonBuilder().create();
                    mAdapter.question = gson.fromJson(res, QuestionDetailed.class);
                    final Bundle bundle = new Bundle();
                    // The refreshed question is returned to the calling activity as its result,
                    // under "questionDetailed", so the caller can update its own copy.
                    bundle.putSerializable("questionDetailed", mAdapter.question);

                    final Intent intent = new Intent();
                    intent.putExtras(bundle);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    mAdapter.notifyDataSetChanged();
                    // After a reload the list jumps to its last row, i.e. the newest answer. With
                    // a question and 3 answers it scrolls to row 3.
                    mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);

                // 115 / 116 : mise en favori ou retrait
                } else if (ObservableTaskForum.POST_FORUM_SET_AS_FAVORITE_QUESTION == action || ObservableTaskForum.POST_FORUM_UNDO_SET_AS_FAVORITE_QUESTION == action) {
                    // The favourite endpoints reply with a bare body. Only the exact text "true"
                    // marks the question as favourited; any other body clears the flag.
                    mAdapter.question.IsFavorited = "true".equals(res);
                    // The favourite star lives only on the question row, which is always row 0.
                    mAdapter.notifyItemChanged(0);

                // 103 / 102 : vote sur un commentaire
                } else if (ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_COMMENT == action || ObservableTaskForum.POST_FORUM_UPVOTE_COMMENT == action) {

                    // Despite its name, this helper handles both upvoting and un-upvoting a
                    // comment; the action code tells them apart.
                    undoUpvoteComment(obs, action, res);

                } else if (ObservableTaskForum.POST_FORUM_UNDO_ACCEPT_ANSWER == action) {
                    // No data comes from the reply; the accepted answer is moved back into the
                    // answers list locally.
                    undoAcceptAnswer();

                } else if (ObservableTaskForum.POST_FORUM_ACCEPT_ANSWER == action) {
                    // The accepted answer's id is the one the task was built with, read back
                    // through getmId.
                    acceptAnswer(obs);

                } else if (isAVoteOnQuestionOrAnswer(action)) {
                    // The vote helpers are static and look only at the action code. For example,
                    // POST_FORUM_UNDO_UPVOTE_ANSWER gives isVoteUp = true and isUndoVote = true.
                    final boolean isVoteUp = isUpvote(action);
                    final boolean isUndoVote = isUndo(action);
                    final String postId = obs.getmId();
                    int newScore = 0;
                    final JsonElement element = new JsonParser().parse(res);
                    final JsonObject jsonObject = element.getAsJsonObject();
                    // The new score is taken from the server reply, not computed locally, so
                    // concurrent votes by others are reflected too.
                    newScore = jsonObject.get("Score").getAsInt();

                    // The post id is parsed back from the string the task was built with. The
                    // helper decides whether it names the question, the accepted answer or a
                    // regular answer.
                    voteAnswerOrQuestionUpdateData(Integer.valueOf(postId), isVoteUp, isUndoVote, newScore);

                // 129 : certification, 130 : retrait de la certification
                } else if (ObservableTaskForum.POST_FORUM_CERTIFY_ANSWER == action || ObservableTaskForum.POST_FORUM_UNDO_CERTIFY_ANSWER == action) {

                    // Both certification codes share this branch. The flag is true only for the
                    // certify action, so the undo action sets IsCertified to false.
                    final boolean isCertified = ObservableTaskForum.POST_FORUM_CERTIFY_ANSWER == action;
                    certificationAnswerUpdate(Integer.valueOf(obs.getmId()), isCertified);
                }
            }
        }
    }

    /**
     * Shows at most one error dialog per forum activity: the flag set at the end is stored on the
     * activity, and any host that is not a MyAbstractForumActivity gets no dialog at all.
     */
    private void showErrorDialog(final String res) {
        if ((getActivity() instanceof MyAbstractForumActivity) && !((MyAbstractForumActivity) getActivity()).mIsWarnedAboutConnectivityDialog) {
            // Exact body of the connection-failure reply. An equal reply selects the no-network
            // message; every other error shows the try-later message.
            final String messageProduced = "{\"ERROR\":\" Connexion impossible. Veuillez v\u00e9rifier l'\u00e9tat de votre connexion.\"}";
            new MaterialAlertDialogBuilder(getActivity()).setMessage(res.equals(messageProduced) ? R.string.dialog_message_no_network : R.string.essayez_plus_tard).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.cancel();
                }
            }).show();
            ((MyAbstractForumActivity) getActivity()).mIsWarnedAboutConnectivityDialog = true;

        }
    }

    /**
     * Finds the list holding the voted comment and the adapter row to refresh, then delegates the
     * change. The owning post id comes from ForumPostId in the reply, and the comment id from the
     * task.
     */
    private void undoUpvoteComment(final ObservableTaskForum obs, final int action, final String res) {
        final JsonElement element = new JsonParser().parse(res);
        final JsonObject jsonObject = element.getAsJsonObject();
        final int postId = jsonObject.get("ForumPostId").getAsInt();
        final int idComment = Integer.valueOf(obs.getmId());
        Integer position = null;

        // A post id found in Answers gives its index in that list, not an adapter row; the row is
        // derived further down.
        if ((obs.getmId() != null && !obs.getmId().isEmpty() && mAdapter.getPosition(String.valueOf(postId)) != null)) {
            position = mAdapter.getPosition(String.valueOf(postId));
            // position est la position de la réponse concernée dans la liste des réponses.

        } else if (position == null) {
            // Commentaire sur la question ou sur la réponse acceptée
            if (mAdapter.question.Id == postId) {
                // The question's comments sit in row 0. Any other post missing from Answers is
                // taken to be the accepted answer in row 1.
                position = 0;

            } else {
                position = 1;
            }
        }
        // The comment list is picked by the post id from the reply. Regular answers are reached
        // through their Answers index.
        final List<ForumComment> listOfforumComment;
        if (mAdapter.question.Id == postId) {
            listOfforumComment = mAdapter.question.ForumComments;

        } else if ((mAdapter.question.AcceptedAnswer != null) && (mAdapter.question.AcceptedAnswer.Id == postId)) {
            listOfforumComment = mAdapter.question.AcceptedAnswer.ForumComments;

        } else {
            if (mAdapter.question.AcceptedAnswer != null) {
                listOfforumComment = mAdapter.question.Answers.get((int) position).ForumComments;

            } else {
                listOfforumComment = mAdapter.question.Answers.get((int) position).ForumComments;
            }
        }

        boolean isUndo = false;
        if (ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_COMMENT == action) {
            isUndo = true;
        }
        // For a regular answer, the Answers index becomes an adapter row by adding 1 for the
        // question and 1 more when an accepted answer exists. Example: index 2 with an accepted
        // answer gives row 4; without one it gives row 3.
        int positionCorrise = (int) position;
        if ((mAdapter.question.Id != postId) && ((mAdapter.question.AcceptedAnswer == null) || (mAdapter.question.AcceptedAnswer.Id != postId))) {
            if (mAdapter.question.AcceptedAnswer != null) {
                positionCorrise += 1;
            }
            positionCorrise += 1;
        }

        // The question and accepted-answer cases keep rows 0 and 1 unchanged.
        voteCommentUpdateData(idComment, listOfforumComment, isUndo, positionCorrise);
    }

    /**
     * The row count stays the same: the accepted-answer row disappears and one more answer row
     * appears. Row 1 now shows Answers[0], the same answer, so refreshing row 1 alone repaints it
     * as a regular answer.
     */
    private void undoAcceptAnswer() {
        // Remet la réponse acceptée en tête de la liste des réponses
        mAdapter.question.Answers.add(0, mAdapter.question.AcceptedAnswer);
        // Plus de réponse acceptée
        mAdapter.question.AcceptedAnswer = null;
        // Cleared along with AcceptedAnswer so the model's id field agrees with the object field.
        mAdapter.question.AcceptedAnswerId = null;
        mAdapter.notifyItemChanged(1);
    }

    private void acceptAnswer(final ObservableTaskForum obs) {
        // Index of the newly accepted answer in Answers, or null when its id is not in that list.
        // Null leaves the model untouched.
        final Integer positionForAnswerAccepted = mAdapter.getPosition(obs.getmId());
        // S'il y a déjà une réponse acceptée, elle retourne dans la liste des réponses
        final Answer answerAccepted = mAdapter.question.AcceptedAnswer;
        // Swaps the two answers. With Answers [A, B, C] and accepted X, accepting B gives accepted
        // B and Answers [A, X, C], so the former accepted answer takes the freed index.
        if (null != positionForAnswerAccepted) {
            final Answer newAnswerAccepted = mAdapter.question.Answers.get(positionForAnswerAccepted);
            mAdapter.question.Answers.remove((int) positionForAnswerAccepted);
            mAdapter.question.AcceptedAnswer = newAnswerAccepted;
            mAdapter.question.AcceptedAnswerId = mAdapter.question.AcceptedAnswer.Id;
            if (answerAccepted != null)
                mAdapter.question.Answers.add((int) positionForAnswerAccepted, answerAccepted);
            // Rows shift when the accepted answer changes, so the whole list is rebound instead of
            // single rows.
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * True for upvotes, all four undo-vote codes and plain downvotes of questions or answers.
     * Comment votes and the other actions fall outside this set.
     */
    private static boolean isAVoteOnQuestionOrAnswer(final int action) {
        if (isUpvote(action) || isUndo(action) || ObservableTaskForum.POST_FORUM_DOWNVOTE_ANSWER == action || ObservableTaskForum.POST_FORUM_DOWNVOTE_QUESTION == action) {
            return true;
        }
        return false;
    }


    /**
     * Applies the server score and the user's vote state to the post with this id. IsUpvoted is
     * tri-state: true for an upvote, false for a downvote, null once a vote has been withdrawn.
     */
    private void voteAnswerOrQuestionUpdateData(final int idPost, final boolean isVoteUp, final boolean isUndoVote, final int newScore) {

        if (mAdapter.question.Id == idPost) {
            //Modifier le compteur
            //Indique si l'utilisateur a voté ou s'il a enlevé son vote
            mAdapter.question.Score = newScore;
            mAdapter.question.IsUpvoted = isUndoVote ? null : isVoteUp;
            mAdapter.notifyItemChanged(0);

        } else if ((mAdapter.question.AcceptedAnswer != null) && (mAdapter.question.AcceptedAnswer.Id == idPost)) {

            // The accepted answer is always row 1.
            mAdapter.question.AcceptedAnswer.Score = newScore;
            mAdapter.question.AcceptedAnswer.IsUpvoted = isUndoVote ? null : isVoteUp;
            mAdapter.notifyItemChanged(1);
        } else {
            // A regular answer is located by id in Answers and its row is offset past the question
            // and the accepted answer.
            final int positionHolder = mAdapter.getPosition(String.valueOf(idPost));
            mAdapter.question.Answers.get(positionHolder).Score = newScore;
            mAdapter.question.Answers.get(positionHolder).IsUpvoted = isUndoVote ? null : isVoteUp;
            // Example: Answers index 1 with an accepted answer gives row 1 + 1 + 1 = 3; without an
            // accepted answer it gives row 2.
            mAdapter.notifyItemChanged(positionHolder + (mAdapter.question.AcceptedAnswer != null ? 1 : 0) + 1);
        }
    }

    /**
     * Sets the certified flag on whichever answer carries the id, then rebinds every row.
     * Objects.equals compares the boxed ids by value.
     */
    private void certificationAnswerUpdate(final Integer integer, final boolean isCertified) {

        //S'il s'agit de la réponse acceptée
        if (mAdapter.question.AcceptedAnswer != null && Objects.equals(mAdapter.question.AcceptedAnswer.Id, integer)) {
            mAdapter.question.AcceptedAnswer.IsCertified = isCertified;
            mAdapter.notifyDataSetChanged();
        } // Sinon il s'agit forcément d'une réponse normale
        else {
            // An id that is not the accepted answer is looked up in Answers. The question row has
            // no certify action, so it never reaches here.
            final Integer positionHolder = mAdapter.getPosition(String.valueOf(integer));
            mAdapter.question.Answers.get(positionHolder).IsCertified = isCertified;
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Matches the four withdrawal codes: upvote and downvote, each for a question or an answer.
     */
    private static boolean isUndo(final int action) {
        if ((ObservableTaskForum.POST_FORUM_UNDO_DOWNVOTE_ANSWER == action) || (ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_ANSWER == action) || (ObservableTaskForum.POST_FORUM_UNDO_DOWNVOTE_QUESTION == action) || (ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_QUESTION == action))
            return true;
        else
            return false;
    }

    /**
     * Also matches the two undo-upvote codes. For an undo, update() still passes this value on,
     * but voteAnswerOrQuestionUpdateData then stores null, so only the score changes meaning.
     */
    private static boolean isUpvote(final int action) {

        if ((ObservableTaskForum.POST_FORUM_UPVOTE_QUESTION == action) || (ObservableTaskForum.POST_FORUM_UPVOTE_ANSWER == action) || (ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_ANSWER == action) || (ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_QUESTION == action))
            return true;
        else
            return false;
    }

    /**
     * Comment votes get no new score from the reply, so the local score is adjusted by one: +1 and
     * IsUpvoted = true on upvote, -1 and false on undo. The row index is the one computed by
     * undoUpvoteComment.
     */
    private void voteCommentUpdateData(final int idComment, final List<ForumComment> listOfforumComment, final boolean isUndoUpvote, final int positionCorrise) {


        int positionInList = 0;
        boolean found = false;
        for (final ForumComment forumComment : listOfforumComment) {

            if (forumComment.Id == idComment) {
                found = true;
                break;
            } else {
                positionInList++;
            }

        }
        // Commentaire introuvable : on retombe sur le premier
        if (!found) {
            // A comment id that is not in the list falls back to index 0, so the first comment of
            // that post receives the change.
            positionInList = 0;
        }
        if (isUndoUpvote) {
            listOfforumComment.get(positionInList).Score = listOfforumComment.get(positionInList).Score - 1;
            listOfforumComment.get(positionInList).IsUpvoted = false; //undo
        } else {
            listOfforumComment.get(positionInList).Score = listOfforumComment.get(positionInList).Score + 1;
            listOfforumComment.get(positionInList).IsUpvoted = true;
        }
        // Comments are drawn inside their post's row, so refreshing that one row redraws all of
        // its comments.
        mAdapter.notifyItemChanged(positionCorrise);
    }

    @Override
    public void getAllViews(final View vueFragment) {
    }

    @Override
    protected void isConnected() {
    }

    @Override
    protected void notConnected() {
    }

    /**
     * No title is supplied for this screen.
     */
    @Override
    protected String getTitle() {
        return null;
    }

    /**
     * Feeds the list from one QuestionDetailed. All rows share a single cell layout and differ
     * only in the way they are bound.
     */
    public class AdapterPostsForum extends RecyclerView.Adapter<QuestionAnswerHolder> implements AudioReaderComponent.AudioComponentListener {
        /**
         * Keys are post ids; values are the attachments built for that post.
         */
        private final Map<Integer, ArrayList<Attachment>> mPositionToAttachmentsMap = new HashMap<>(0);
        /**
         * One audio player component per audio attachment. Rebinding a row reuses its component,
         * so playback survives scrolling; clear() destroys them all.
         */
        private final Map<AudioAttachment, AudioReaderComponent> mAudioAttachmentToAudioComponent = new HashMap<>(0);
        /**
         * Null until the first fetch reply arrives, which makes getItemCount return 0. update()
         * replaces it wholesale on every reload.
         */
        public QuestionDetailed question;
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;


        public AdapterPostsForum(final Context context) {
            mContext = context;
            // The inflater comes from the fragment's activity rather than from the context
            // argument. Both are the same activity in onViewCreated.
            mLayoutInflater = LayoutInflater.from(getActivity());
        }

        @Override
        public QuestionAnswerHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // A single view type: question and answer rows use the same cell, and the bind step
            // shows or hides parts of it.
            return new QuestionAnswerHolder(mLayoutInflater.inflate(R.layout.cellule_adapter_forum_question_answer, parent, false));
        }

        @Override
        public void onBindViewHolder(final QuestionAnswerHolder holder, final int position) {
            // Row 1 counts as the accepted answer only if one exists; otherwise row 1 is
            // Answers[0].
            final boolean isQuestion = 0 == position;
            final boolean isAcceptedAnswer = 1 == position && (question.AcceptedAnswer == null ? false : true);
            //On doit considerer que la position 1 n'est pas necessairement la reponse acceptée!!
            final boolean amITheUserAskingQuestion = Objects.equals(UserLMS.getInstance(mContext).mId, question.OwnerUserId);

            // Holders are recycled between question and answer rows, so parts shown by an earlier
            // bind are hidden again before this row is set up.
            holder.mFavorite.setVisibility(View.GONE);
            holder.mTitle.setVisibility(View.GONE);
            holder.mTvTags.setVisibility(View.GONE);
            holder.mTvConsultCourse.setVisibility(View.GONE);
            cleanContainer(holder);

            final ArrayList<Attachment> attachments;
            // Attachments are cached per post id, so they are built once and reused on
            // every rebind. The cache is emptied only by clear().
            final int attachmentsKey = (int) getItemId(position);
            // The key is the row's post id (getItemId), so a post keeps its attachment list when
            // its row position shifts.
            if (mPositionToAttachmentsMap.containsKey(attachmentsKey)) {
                attachments = mPositionToAttachmentsMap.get(attachmentsKey);

            } else {
                attachments = new ArrayList<>(0);
                mPositionToAttachmentsMap.put(attachmentsKey, attachments);
            }

            if (isQuestion) {
                initQuestionLayout(holder, amITheUserAskingQuestion, attachments);
            } else {
                // Row to Answers index: subtract 2 when an accepted answer exists, otherwise 1.
                // Example: row 4 with an accepted answer reads Answers[2].
                initAnswerLayout(holder, isAcceptedAnswer ? question.AcceptedAnswer : question.Answers.get(position - (null != question.AcceptedAnswer ? 2 : 1)), amITheUserAskingQuestion, position, attachments);
            }
        }

        @Override
        public long getItemId(final int position) {
            // Returns the post id shown at the row, using the same row layout as onBindViewHolder.
            // These ids back the stable-id mode and the attachment cache keys.
            return 0 == position ? question.Id : ((1 == position && null != question.AcceptedAnswer) ? question.AcceptedAnswer.Id : (null != question.AcceptedAnswer ? question.Answers.get(position - 2) : question.Answers.get(position - 1)).Id);
        }

        @Override
        public int getItemCount() {
            // One row for the question, one for the accepted answer if present, and one per
            // remaining answer. With 3 answers and an accepted answer this gives 5.
            return null == question ? 0 : question.Answers.size() + (null == question.AcceptedAnswer ? 0 : 1) + 1;
        }

        public void onStop() {
            // Passing null excludes no component, so every player that is playing gets paused.
            pauseAllMediaPlayersExcept(null);
        }

        public void clear() {
            // Only the player components hold media resources; the attachment lists are simply
            // dropped.
            mPositionToAttachmentsMap.clear();
            if (!mAudioAttachmentToAudioComponent.isEmpty()) {
                clearAudioComponents(mAudioAttachmentToAudioComponent.values());
                mAudioAttachmentToAudioComponent.clear();
            }
        }

        /**
         * Fills the parts only the question row has: answer counter, tags, linked course, title
         * and favourite star.
         */
        public void initHolderForQuestion(final QuestionAnswerHolder holder) {
            holder.llSeparatorCounterAnswer.setVisibility(View.VISIBLE);
            // The plural form is chosen from the server's AnswersCount, not from the size of the
            // loaded Answers list.
            holder.mAnswerCounter.setText(getResources().getQuantityString(R.plurals.nbr_answer, question.AnswersCount, question.AnswersCount));

            // S'il y a des tags, on les affiche séparés par " > ".
            final StringBuilder tagSuffix = new StringBuilder();
            if (question.Tags != null) {
                final String[] arrayOfTags = question.Tags.split(";");
                for (final String s : arrayOfTags) {
                    tagSuffix.append(s);
                    tagSuffix.append(" > ");
                }

                // Tags are split on ";", joined with " > ", cut by two characters and lowercased.
                // For example, "Java;Kotlin" builds "Java > Kotlin > " and ends as "java > kotlin
                // " with a trailing space.
                holder.mTvTags.setText(tagSuffix.substring(0, tagSuffix.length() - 2).toLowerCase());
                holder.mTvTags.setVisibility(View.VISIBLE);
            }
            // Récupère la ressource associée à la question si elle existe et l'affiche.
            if (!mIsDrawer) {
                // The consult button appears only outside drawer mode and only when the question's
                // ressourceId resolves to a resource through the content resolver.
                if ((question.ressourceId != null) && (!question.ressourceId.isEmpty()) && (Resource.getResourceWithId(mContext.getContentResolver(), question.ressourceId, true) != null)) {
                    mDialogSelection = DialogResourceSelection.Companion.newInstance(question.ressourceId, question.Id.toString());
                    holder.mTvConsultCourse.setVisibility(View.VISIBLE);
                    holder.mTvConsultCourse.setText(R.string.access_to_related_course);
                    holder.mTvConsultCourse.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Skips showing the dialog again while it is already added, so
                            // repeated taps do not stack copies of it.
                            if (!mDialogSelection.isAdded()) {
                                mDialogSelection.showNow(getFragmentManager(), "FRAG_DIALOG_RES_SELECTION");
                            }
                        }
                    });
                }
            }
            // mId is set on each bind because the holder may have shown another post before.
            holder.mId = question.Id;
            holder.mRating.setText(String.valueOf(question.Score));
            holder.mBody.setText(question.Body);
            // The ISO creation date from the server is turned into a timestamp string, parsed as a
            // Long and formatted for display.
            holder.mDate.setText(UtilDate.getFormattedDate(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(question.CreationDate, mContext)), mContext));
            holder.mTitle.setText(question.Title);

            holder.mFavorite.setVisibility(View.VISIBLE);
            holder.mTitle.setVisibility(View.VISIBLE);
            holder.mValidated.setVisibility(View.GONE);
            // INVISIBLE rather than GONE: the certified icon keeps its space on the question row,
            // so the question row has the same layout as the answer rows.
            holder.mCertified.setVisibility(View.INVISIBLE);

            holder.mSendComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent i = new Intent(mContext, ForumAnswerOrCommentActivity.class);
                    // A comment on the question sends the question id under "id_question" with the
                    // comment flag set.
                    i.putExtra("id_question", question.Id);
                    i.putExtra("comment", true);
                    startActivity(i);
                }
            });
            // Internal authors are shown in another colour with an extra label (see
            // setProperColorPseudo).
            final Boolean isInterne = question.OwnerUser.isInterne;
            final String pseudo = question.OwnerUser.pseudo;

            setProperColorPseudo(isInterne, pseudo, holder.mAuthor);
        }

        /**
         * Shows the star for the current state, and the click sends the opposite request. The
         * reply sets IsFavorited in update() and refreshes row 0, which rebinds the star.
         */
        public void setFavState(final QuestionAnswerHolder holder, final boolean isFavorited) {
            if (isFavorited) {
                holder.mFavorite.setImageResource(R.drawable.btn_forum_fav_on);
                holder.mFavorite.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forum_fav_background));

                holder.mFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        MyLogs.e("Button fav clicked");
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_ACTION_TOPIC), getString(R.string.GA_TIMING_UNDO_SET_AS_FAVORITE_QUESTION_FORUM));
                        // getInstance supplies the fragment as observer; inside this anonymous
                        // listener, "this" would be the listener rather than the fragment.
                        new ObservableTaskForum(mContext, ObservableTaskForum.POST_FORUM_UNDO_SET_AS_FAVORITE_QUESTION, "", String.valueOf(question.Id), new ArrayList<UploadableDocument>()).addObserver(getInstance());
                    }
                });
            } else {
                holder.mFavorite.setImageResource(R.drawable.btn_forum_fav_off);
                holder.mFavorite.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

                holder.mFavorite.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        MyLogs.e("Button fav clicked");
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_ACTION_TOPIC), getString(R.string.GA_TIMING_SET_AS_FAVORITE_QUESTION_FORUM));
                        new ObservableTaskForum(mContext, ObservableTaskForum.POST_FORUM_SET_AS_FAVORITE_QUESTION, "", String.valueOf(question.Id), new ArrayList<UploadableDocument>()).addObserver(getInstance());
                    }
                });
            }
        }


        /**
         * Draws the up and down arrows from the tri-state vote and wires clicks that toggle it.
         * The server reply, handled in update(), refreshes the score and the arrows.
         */
        public void setUpvotedStateAndAction(final QuestionAnswerHolder holder, final boolean isQuestion, final int questionOrAnswerId, final Boolean isUpVoted, final boolean amITheUserAskingQuestion) {

            if (isUpVoted == null) {
                holder.mUpVote.setImageResource(R.drawable.btn_vote_up_off);
                holder.mDownVote.setImageResource(R.drawable.btn_vote_down_off);
                ///Pas de vote afficher l'icone offline.

            } else if (isUpVoted) {
                //On a voté uniquement upvoted
                holder.mUpVote.setImageResource(R.drawable.btn_vote_up_on);
                holder.mDownVote.setImageResource(R.drawable.btn_vote_down_off);
                //Si le user a deja voté alors afficher l'icone upvoted.

            } else {
                // On a voté uniquement downvoted
                holder.mUpVote.setImageResource(R.drawable.btn_vote_up_off);
                holder.mDownVote.setImageResource(R.drawable.btn_vote_down_on);

                //Si le user a deja voté alors afficher l'icone downvoted.
            }

            holder.mUpVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    MyLogs.e("Button upvote clicked");
                    // The flag means the user owns the post being voted on: for the question row
                    // it is the question's owner, and for answer rows it is the answer's owner.
                    if (amITheUserAskingQuestion) {
                        Toast.makeText(mContext, "Vous ne pouvez pas voter pour votre propre participation.", Toast.LENGTH_LONG).show();

                        // S'il a déjà voté upvoted
                    } else if ((isUpVoted) != null && isUpVoted) {
                        // A second tap on an active upvote withdraws it instead of sending another
                        // upvote.
                        if (isUpVoted) {

                            final String labelGA = isQuestion ? getString(R.string.GA_TIMING_UNDO_UPVOTE_QUESTION_FORUM) : getString(R.string.GA_TIMING_UNDO_UPVOTE_ANSWER_FORUM);
                            Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_ACTION_VOTE), labelGA);
                            final ObservableTaskForum task = new ObservableTaskForum(mContext, isQuestion ? ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_QUESTION : ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_ANSWER, "", String.valueOf(questionOrAnswerId), new ArrayList<UploadableDocument>());
                            task.addObserver(ForumPostDetailFragment.this);
                        }

                        // Pas encore de vote ou vote downvoted
                    } else {

                        // Reached when there is no vote yet or when the current vote is a
                        // downvote; a plain upvote is sent in both cases.
                        final String labelGA = isQuestion ? getString(R.string.GA_TIMING_UPVOTE_QUESTION_FORUM) : getString(R.string.GA_TIMING_UPVOTE_ANSWER_FORUM);
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_ACTION_VOTE), labelGA);
                        final ObservableTaskForum task = new ObservableTaskForum(mContext, isQuestion ? ObservableTaskForum.POST_FORUM_UPVOTE_QUESTION : ObservableTaskForum.POST_FORUM_UPVOTE_ANSWER, "", String.valueOf(questionOrAnswerId), new ArrayList<UploadableDocument>());
                        task.addObserver(ForumPostDetailFragment.this);
                    }
                }
            });

            holder.mDownVote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    if (amITheUserAskingQuestion) {
                        Toast.makeText(mContext, "Vous ne pouvez pas voter pour votre propre participation.", Toast.LENGTH_LONG).show();

                        //S'il a déjà voté downvoted
                    } else if ((isUpVoted) != null && (!isUpVoted)) {
                        // A second tap on an active downvote withdraws it. Otherwise, including
                        // after an upvote, a plain downvote is sent.
                        final String labelGA = isQuestion ? getString(R.string.GA_TIMING_UNDO_DOWNVOTE_QUESTION_FORUM) : getString(R.string.GA_TIMING_UNDO_DOWNVOTE_ANSWER_FORUM);
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_ACTION_VOTE), labelGA);
                        final ObservableTaskForum task = new ObservableTaskForum(mContext, isQuestion ? ObservableTaskForum.POST_FORUM_UNDO_DOWNVOTE_QUESTION : ObservableTaskForum.POST_FORUM_UNDO_DOWNVOTE_ANSWER, "", String.valueOf(questionOrAnswerId), new ArrayList<UploadableDocument>());
                        task.addObserver(ForumPostDetailFragment.this);

                    } else {
                        final String labelGA = isQuestion ? getString(R.string.GA_TIMING_DOWNVOTE_QUESTION_FORUM) : getString(R.string.GA_TIMING_DOWNVOTE_ANSWER_FORUM);
                        Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_ACTION_VOTE), labelGA);
                        final ObservableTaskForum task = new ObservableTaskForum(mContext, isQuestion ? ObservableTaskForum.POST_FORUM_DOWNVOTE_QUESTION : ObservableTaskForum.POST_FORUM_DOWNVOTE_ANSWER, "", String.valueOf(questionOrAnswerId), new ArrayList<UploadableDocument>());
                        task.addObserver(ForumPostDetailFragment.this);
                    }
                }
            });
        }


        /**
         * Binds the question row in a fixed order: texts, favourite star, vote arrows, comments,
         * then attachments, which are shown only when the question has documents.
         */
        public void initQuestionLayout(final QuestionAnswerHolder holder, final boolean amITheUserAskingQuestion, final ArrayList<Attachment> attachments) {
            //Maj l'affichage du holder
            initHolderForQuestion(holder);

            //Mettre l'étoile en favori ou non
            setFavState(holder, question.IsFavorited);

            ///Mettre le upvoted ou downvoted ou rien selon le cas et configurer le clic


            setUpvotedStateAndAction(holder, true, question.Id, question.IsUpvoted, amITheUserAskingQuestion);

            //Affiche les commentaires de la question.
            handleComments(question.ForumComments, holder.mLinearLayoutCommentContainer);

            // Configure les attachments s'ils existent
            if (question.documentList != null && question.documentList.size() > 0) {

                // Conversion happens only on the first bind of this post. After that the
                // cached list, with its audio components, is reused.
                if (attachments.isEmpty()) {
                    // The adapter position at conversion time is stored in each attachment. Cached
                    // attachments keep that value even if the row moves later.
                    final int position = holder.getAdapterPosition();
                    convertAttachedDocumentToAttachment(question.documentList, attachments, position);
                }
                handleAttachedDocuments(holder, attachments);

            }
        }

        /**
         * Splits documents by file type, judged from the URL path: audio files become
         * AudioAttachment, which handleAttachedDocuments turns into an inline player; all others
         * become plain attachments.
         */
        private void convertAttachedDocumentToAttachment(final List<AttachedDocument> attachedDocumentList, final List<Attachment> messageAttachments, final int position) {
            for (final AttachedDocument attachedDocument : attachedDocumentList) {
                if (FileHelper.isAudioFileType(new File(attachedDocument.urlPath))) {
                    messageAttachments.add(new AudioAttachment(attachedDocument.name, attachedDocument.urlPath, position));
                } else {
                    messageAttachments.add(new Attachment(attachedDocument.name, attachedDocument.urlPath, position));
                }
            }
        }


        /**
         * The validation icon is shown on for the accepted row; only the question's owner sees it
         * on the other answers and can click it.
         */
        public void setAccpetedStateAndAction(final Answer answer, final QuestionAnswerHolder holder, final boolean amITheUserAskingQuestion, final int position) {
            //S'il y a une réponse acceptée et que c'est celle de cette cellule
            final boolean isAcceptedAnswer = 1 == position && question.AcceptedAnswer != null;

            //Si cette réponse est l'AcceptedAnswer, afficher l'icône validée
            if (isAcceptedAnswer) {
                // The accepted state needs row 1 and an existing accepted answer, the same test
                // used in onBindViewHolder.
                holder.mValidated.setImageResource(R.drawable.btn_forum_validated_on);
                holder.mValidated.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forum_validated_background));

                // Affichage de l'icone de validation (si l'utilisateur est l'auteur de la question)
            } else if (amITheUserAskingQuestion) {
                // On this path the icon stays visible because initHolderForAnswer made it visible
                // just before; recycled holders would otherwise keep GONE.
                holder.mValidated.setImageResource(R.drawable.btn_forum_validated_off);
                holder.mValidated.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));

            } else {
                // Si ce n'est pas l'usager qui a posé la question, il ne peut pas voir la validation
                holder.mValidated.setVisibility(View.GONE);
            }

            // Action de validation si l'utilisateur a posé cette question.
            if (amITheUserAskingQuestion) {
                holder.mValidated.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {

                        // Clicking the accepted row sends undo; clicking any other answer sends
                        // accept. Either reply is applied by update() through undoAcceptAnswer or
                        // acceptAnswer.
                        mPositionAnswerAccepted = position;
                        //Si la réponse est déjà acceptée, c'est une annulation, sinon c'est une acceptation
                        final ObservableTaskForum tmpTask = new ObservableTaskForum(mContext, isAcceptedAnswer ? ObservableTaskForum.POST_FORUM_UNDO_ACCEPT_ANSWER : ObservableTaskForum.POST_FORUM_ACCEPT_ANSWER, "", String.valueOf(answer.Id), new ArrayList<UploadableDocument>());
                        tmpTask.addObserver(ForumPostDetailFragment.this);
                    }
                });
            }
        }


        /**
         * A certified answer always shows the icon as on. Only trainers or internal users get a
         * click action.
         */
        public void setCertifiedStateAndAction(final Answer answer, final QuestionAnswerHolder holder) {
            // A null IsCertified is treated as not certified.
            if ((answer.IsCertified != null) && answer.IsCertified) {
                holder.mCertified.setImageResource(R.drawable.btn_forum_certified_on);
                holder.mCertified.setBackgroundColor(ContextCompat.getColor(mContext, R.color.forum_validated_background));

            } else {
                holder.mCertified.setImageResource(R.drawable.btn_forum_certified_off);
                if (UserLMS.getInstance(mContext).isFormateur() || UserLMS.getInstance(mContext).mIsInterne) {
                    // Si l'utilisateur est un étudiant il ne doit pas pouvoir cliquer dessus.
                } else {
                    holder.mCertified.setClickable(false);
                }
                holder.mCertified.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white));
            }

            // Seul un formateur ou un interne peut certifier ou retirer la certification.
            if (UserLMS.getInstance(mContext).isFormateur() || UserLMS.getInstance(mContext).mIsInterne) {
                holder.mCertified.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The request is chosen from the answer's state at click time: certify
                        // when IsCertified is null or false, and undo otherwise.
                        final ObservableTaskForum tmpTask = new ObservableTaskForum(mContext, ((answer.IsCertified == null) || (!answer.IsCertified)) ? ObservableTaskForum.POST_FORUM_CERTIFY_ANSWER : ObservableTaskForum.POST_FORUM_UNDO_CERTIFY_ANSWER, "", String.valueOf(answer.Id), new ArrayList<UploadableDocument>());
                        tmpTask.addObserver(ForumPostDetailFragment.this);
                    }
                });
            }
        }


        /**
         * Resets the validated and certified icons to visible first. setAccpetedStateAndAction may
         * hide the validated icon, and without this reset a recycled holder would keep it hidden.
         */
        public void initHolderForAnswer(final QuestionAnswerHolder holder, final Answer answer) {
            holder.mFavorite.setVisibility(View.GONE);
            holder.mValidated.setVisibility(View.VISIBLE);
            holder.mCertified.setVisibility(View.VISIBLE);

            holder.mId = answer.Id;
            holder.mRating.setText((String.valueOf(answer.Score)));
            holder.mBody.setText(answer.Body);
            holder.mDate.setText(UtilDate.getFormattedDate(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(answer.CreationDate, mContext)), mContext));

            final Boolean isInterne = answer.OwnerUser.isInterne;
            final String pseudo = answer.OwnerUser.pseudo;

            setProperColorPseudo(isInterne, pseudo, holder.mAuthor);

            holder.mSendComment.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final Intent i = new Intent(mContext, ForumAnswerOrCommentActivity.class);
                    // A comment on an answer sends the answer's id under the same "id_question"
                    // key used for the question.
                    i.putExtra("id_question", answer.Id);
                    i.putExtra("comment", true);
                    startActivity(i);
                }
            });
        }


        // Gère l'affichage des différentes cellules des réponses
        public void initAnswerLayout(final QuestionAnswerHolder holder, final Answer answer, final boolean amITheUserAskingQuestion, final int position, final ArrayList<Attachment> attachments) {

            //Maj l'affichage du holder
            initHolderForAnswer(holder, answer);

            //Accepter ou pas la réponse
            setAccpetedStateAndAction(answer, holder, amITheUserAskingQuestion, position);

            //Certifier ou pas la réponse
            setCertifiedStateAndAction(answer, holder);

            ///Mettre le upvoted ou downvoted ou rien selon le cas et configurer le clic
            setUpvotedStateAndAction(holder, false, answer.Id, answer.IsUpvoted, Objects.equals(UserLMS.getInstance(mContext).mId, answer.OwnerUserId));

            // Same row-to-index rule as onBindViewHolder: the accepted answer is in row 1 and
            // later rows read Answers at position minus 2 or 1.
            if ((1 == position && question.AcceptedAnswer != null))
                handleComments(question.AcceptedAnswer.ForumComments, holder.mLinearLayoutCommentContainer);
            else
                handleComments(question.Answers.get(position - (null != question.AcceptedAnswer ? 2 : 1)).ForumComments, holder.mLinearLayoutCommentContainer);

            // Configure les attachments s'ils existent
            if (answer.documentList != null && answer.documentList.size() > 0) {

                // Same one-time conversion as for the question, keyed by this row's post id.
                if (attachments.isEmpty()) {
                    // Conversion happens only when the cached list for this post is still empty,
                    // so the audio components created earlier are reused.
                    final int positionA = holder.getAdapterPosition();
                    convertAttachedDocumentToAttachment(answer.documentList, attachments, positionA);
                }
                handleAttachedDocuments(holder, attachments);
            }
        }

        /**
         * Internal authors get the secondary colour and the extra label appended to their pseudo;
         * everyone else, including when isInterne is null, is shown in blue with the pseudo alone.
         */
        private void setProperColorPseudo(final Boolean isInterne, final String pseudo, final TextView mAuthor) {
            if ((isInterne != null) && isInterne) {
                mAuthor.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                mAuthor.setText(pseudo + "  {fa-star}  Officiel");

            } else {
                mAuthor.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                mAuthor.setText(pseudo);
            }
        }

        /**
         * Recycled holders still contain the comment, document and audio views of their previous
         * post, so the containers are emptied before each bind to avoid duplicates.
         */
        private void cleanContainer(final QuestionAnswerHolder holder) {
            holder.llSeparatorCounterAnswer.setVisibility(View.GONE);
            holder.mLinearLayoutCommentContainer.removeAllViews();
            holder.mLinearLayoutDocumentsContainer.removeAllViews();
            holder.mTvSingularPluralDocuments.setVisibility(View.GONE); //On le remet caché pour rien faire apparaitre par erreur
            holder.mLayoutAudioContainer.removeAllViews();
        }

        private void handleAttachedDocuments(final QuestionAnswerHolder mHolder, final List<Attachment> attachedDocuments) {
            mHolder.mTvSingularPluralDocuments.setVisibility(View.VISIBLE);
            mHolder.mLinearLayoutDocumentsContainer.setVisibility(View.VISIBLE);
            mHolder.mTvSingularPluralDocuments.setVisibility(View.VISIBLE);

            // Libellé singulier ou pluriel selon le nombre de fichiers attachés
            if (attachedDocuments.size() > 1) {
                // More than one attachment selects the plural label; one selects the singular.
                mHolder.mTvSingularPluralDocuments.setText(getResources().getString(R.string.accord_pluriel_fichier_attache));
            } else {
                mHolder.mTvSingularPluralDocuments.setText(getResources().getString(R.string.accord_singulier_fichier_attache));
            }

            for (final Attachment attachedDocument : attachedDocuments) {
                if (attachedDocument instanceof AudioAttachment) {
                    AudioReaderComponent component;
                    // Components are looked up by attachment. A cached list returns the same
                    // attachment objects, so the existing player and its playback state are found
                    // again.
                    if (mAudioAttachmentToAudioComponent.containsKey(attachedDocument)) {
                        component = mAudioAttachmentToAudioComponent.get(attachedDocument);
                    } else {

                        // The adapter listens to each new component, so onMediaPlayerStart can
                        // pause the other players when this one starts.
                        component = new AudioReaderComponent(getLayoutInflater());
                        component.setListener(this);
                        component.initMediaPlayer(attachedDocument.getSourcePath());
                        mAudioAttachmentToAudioComponent.put((AudioAttachment) attachedDocument, component);
                    }
                    // A reused component's view may still be attached to an older holder's
                    // container. Android throws IllegalStateException when adding a view that
                    // already has a parent, hence the detach first.
                    final View componentLayout = component.getView();
                    // clean view du parent si besoin
                    if (componentLayout.getParent() != null) {
                        ((ViewGroup) componentLayout.getParent()).removeView(componentLayout);
                    }
                    mHolder.mLayoutAudioContainer.addView(componentLayout);


                } else {
                    // Plain attachments get a new row view on every bind, since cleanContainer
                    // removed the old one.
                    final SimpleAttachmentViewHolder holder = SimpleAttachmentViewHolder.newInstance(mLayoutInflater, attachedDocument.getName());
                    // Affichage du nom de la source attachée
                    holder.mIvDocument.setImageResource(R.drawable.ic_file_download);
                    holder.mTvDocumentName.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                    // Ouvre le document au clic
                    holder.mContainer.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(final View v) {
                            // The attachment's source path is parsed as a URI and handed to
                            // whatever app handles ACTION_VIEW for it.
                            final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(attachedDocument.getSourcePath()));
                            startActivity(intent);
                        }
                    });

                    if (holder.mContainer.getParent() != null) {
                        ((ViewGroup) holder.mContainer.getParent()).removeView(holder.mContainer);
                    }
                    mHolder.mLinearLayoutDocumentsContainer.addView(holder.mContainer);
                }
            }
        }

        private void handleComments(final List<ForumComment> answerForumComments, final LinearLayout linearLayoutCommentContainer) {
            // Pour chaque commentaire, l'inflate
            for (final ForumComment forumComment : answerForumComments) {
                // Inflated without a parent, so the comment row is added to the container
                // explicitly at the end of the loop.
                final View commentLayout = mLayoutInflater.inflate(R.layout.cellule_adapter_forum_comment, null);
                final TextView mCommentBody = commentLayout.findViewById(R.id.cellule_adapter_forum_comment_body);
                final TextView mCommentRating = commentLayout.findViewById(R.id.cellule_adapter_forum_comment_score);
                final TextView mCommentAuthor = commentLayout.findViewById(R.id.cellule_adapter_forum_comment_author_name);
                final TextView mCommentDate = commentLayout.findViewById(R.id.cellule_adapter_forum_comment_date);
                final ImageView mCommentVoteUp = commentLayout.findViewById(R.id.cellule_adapter_forum_comment_upVote);
                // Ownership is checked by comparing int values of the user id and the comment
                // owner id; the user cannot vote on their own comment.
                final boolean isMyPost = UserLMS.getInstance(mContext).mId.intValue() == forumComment.OwnerUserId.intValue();
                if ((forumComment.IsUpvoted != null) && forumComment.IsUpvoted) {
                    mCommentVoteUp.setImageResource(R.drawable.btn_vote_up_on_small);
                } else {
                    mCommentVoteUp.setImageResource(R.drawable.btn_vote_up_off_small);
                }
                commentLayout.findViewById(R.id.ll_forum_comment_upVote).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {

                        // The comment click uses the vote state read at bind time. update()
                        // changes it locally and rebinds the row, which installs a fresh listener.
                        if (isMyPost) {
                            Toast.makeText(mContext, "Vous ne pouvez pas voter pour votre propre participation.", Toast.LENGTH_LONG).show();

                        } else if ((forumComment.IsUpvoted != null) && (forumComment.IsUpvoted)) {
                            Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_ACTION_VOTE), getString(R.string.GA_TIMING_UNDO_UPVOTE_COMMENT_FORUM));
                            new ObservableTaskForum(mContext, ObservableTaskForum.POST_FORUM_UNDO_UPVOTE_COMMENT, "", String.valueOf(forumComment.Id), new ArrayList<UploadableDocument>()).addObserver(ForumPostDetailFragment.this);

                        } else {
                            Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_FORUM), getString(R.string.GA_ACTION_VOTE), getString(R.string.GA_TIMING_UPVOTE_COMMENT_FORUM));
                            new ObservableTaskForum(mContext, ObservableTaskForum.POST_FORUM_UPVOTE_COMMENT, "", String.valueOf(forumComment.Id), new ArrayList<UploadableDocument>()).addObserver(ForumPostDetailFragment.this);
                        }
                    }
                });

                mCommentRating.setText(String.valueOf(forumComment.Score));
                mCommentBody.setText(forumComment.content);

                final Boolean isInterne = forumComment.OwnerUser.isInterne;
                final String pseudo = forumComment.OwnerUser.pseudo;

                setProperColorPseudo(isInterne, pseudo, mCommentAuthor);

                mCommentDate.setText(UtilDate.getFormattedDate(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(forumComment.CreationDate, mContext)), mContext));
                linearLayoutCommentContainer.addView(commentLayout);
            }
        }


        /**
         * Linear search of Answers by id as a string. It returns the index in Answers, not an
         * adapter row, or null when no answer has this id.
         */
        public Integer getPosition(final String key) {
            for (int i = 0; i < question.Answers.size(); i++) {
                if (String.valueOf(question.Answers.get(i).Id).equals(key)) {
                    return i;
                }
            }
            return null;
        }

        /**
         * Each listener is detached before destroy so that a destroyed component no longer calls
         * back into the adapter.
         */
        private void clearAudioComponents(final Collection<AudioReaderComponent> audioReaderComponents) {
            for (final AudioReaderComponent audioReaderComponent : audioReaderComponents) {
                audioReaderComponent.setListener(null);
                audioReaderComponent.destroy();
            }
        }

        /**
         * Pauses only players that are playing and not the given one. Passing null pauses all of
         * them.
         */
        private void pauseAllMediaPlayersExcept(final AudioReaderComponent currentAudioReaderComponent) {
            for (final Map.Entry<AudioAttachment, AudioReaderComponent> audioAttachmentAudioReaderComponentEntry : mAudioAttachmentToAudioComponent.entrySet()) {
                final AudioReaderComponent audioReaderComponent = audioAttachmentAudioReaderComponentEntry.getValue();
                final Attachment audioAttachment = audioAttachmentAudioReaderComponentEntry.getKey();
                if (audioReaderComponent.isPlaying()) {
                    if (audioReaderComponent != currentAudioReaderComponent) {
                        audioReaderComponent.pause();
                    }
                }
            }
        }

        /**
         * Keeps a single audio attachment playing at a time across all rows.
         */
        @Override
        public void onMediaPlayerStart(final AudioReaderComponent audioReaderComponent) {
            pauseAllMediaPlayersExcept(audioReaderComponent);
        }

    }

    /**
     * Caches the view lookups of one cell. The same holder serves question and answer rows, and
     * the adapter resets it on each bind.
     */
    public static class QuestionAnswerHolder extends RecyclerView.ViewHolder {

        MediaPlayer mPlayer;
        boolean isPlaying = false;

        final FrameLayout llSeparatorCounterAnswer;
        final TextView mAnswerCounter;
        final TextView mRating;
        final TextView mSendComment;
        final TextView mDate;
        final TextView mTitle;
        final TextView mAuthor;
        final TextView mBody;
        final ImageView mUpVote;
        final ImageView mDownVote;
        final ImageView mValidated;
        final ImageView mCertified;
        final ImageView mFavorite;
        final TextView mTvTags;
        final Button mTvConsultCourse;
        final LinearLayout mLinearLayoutCommentContainer;
        final LinearLayout mLinearLayoutDocumentsContainer;
        final TextView mTvSingularPluralDocuments;
        final ViewGroup mLayoutAudioContainer;
        final ImageView mControlAudioFile;
        final SeekBar mTimingAudioFile;
        /**
         * Id of the post currently bound, set in initHolderForQuestion or initHolderForAnswer.
         */
        int mId;


        public QuestionAnswerHolder(final View rootCardViewCours) {
            super(rootCardViewCours);
            llSeparatorCounterAnswer = rootCardViewCours.findViewById(R.id.ll_cellule_adapter_question_answer_separator);
            mAnswerCounter = rootCardViewCours.findViewById(R.id.tv_cellule_adapter_question_answer_separator);
            mRating = rootCardViewCours.findViewById(R.id.tv_cell_adapter_question_answer_rating);
            mSendComment = rootCardViewCours.findViewById(R.id.tv_cell_adapter_question_answer_add_comment_action);
            mDate = rootCardViewCours.findViewById(R.id.tv_cell_adapter_question_answer_date);
            mTitle = rootCardViewCours.findViewById(R.id.tv_cell_adapter_question_answer_title);
            mAuthor = rootCardViewCours.findViewById(R.id.tv_cell_adapter_question_answer_author_name);
            mBody = rootCardViewCours.findViewById(R.id.tv_cell_adapter_question_answer_commentBody);
            mUpVote = rootCardViewCours.findViewById(R.id.iv_cell_adapter_question_answer_upvote);
            mDownVote = rootCardViewCours.findViewById(R.id.iv_cell_adapter_question_answer_downvote);
            mValidated = rootCardViewCours.findViewById(R.id.iv_cell_adapter_question_answer_validated);
            mCertified = rootCardViewCours.findViewById(R.id.iv_cell_adapter_question_answer_certified);
            mFavorite = rootCardViewCours.findViewById(R.id.iv_cell_adapter_question_answer_favorite);
            mTvTags = rootCardViewCours.findViewById(R.id.tv_tags_forum);
            mTvConsultCourse = rootCardViewCours.findViewById(R.id.bt_consult_course);
            mLinearLayoutCommentContainer = rootCardViewCours.findViewById(R.id.ll_cellule_adapter_forum_comments_container);
            mLinearLayoutDocumentsContainer = rootCardViewCours.findViewById(R.id.ll_container_attached_documents_question_answer_forum);
            mTvSingularPluralDocuments = rootCardViewCours.findViewById(R.id.tv_attached_documents__question_answer_forum);
            mLayoutAudioContainer = rootCardViewCours.findViewById(R.id.tv_attached_audio_comment_layout);
            mControlAudioFile = rootCardViewCours.findViewById(R.id.controls_audio_file);
            mTimingAudioFile = rootCardViewCours.findViewById(R.id.audio_timing);

        }
    }

    /**
     * Lets anonymous listeners inside the adapter pass the fragment itself as the observer.
     */
    private ForumPostDetailFragment getInstance() {
        return this;

    }

}
