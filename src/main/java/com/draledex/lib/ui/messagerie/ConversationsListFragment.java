/*
 * Shows the locally stored conversations in a RecyclerView, fed by a CursorLoader, and hands a
 * tapped conversation to the host activity through ConversationListener. onAttach takes the
 * activity as listener and clears new-message notifications. onCreateView finds the views and,
 * when the user is connected, starts a GET_MESSAGES ObservableTaskMessagerie; swipe-to-refresh
 * starts it again. onViewCreated sets up the list and starts the loader: the first cursor builds
 * the adapter and later cursors are swapped in. On a tap, the adapter marks the conversation read,
 * notifies the listener and posts the read state through another task.
 */
package com.draledex.lib.ui.messagerie;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Conversation;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.notifications.MyNotificationManager;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.util.Random;

public class ConversationsListFragment extends MyAbstractFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Stays null until the first loader result arrives, so a view created before then shows an
     * empty list until onLoadFinished attaches the adapter.
     */
    private ListConversationAdapter mListConversationAdapter = null;
    private TextView mTextViewNoneConversation;
    private FloatingActionButton mButtonNewConversation;
    /**
     * Assigned in onAttach by casting the host activity, so every host must implement
     * ConversationListener or attaching throws ClassCastException.
     */
    private ConversationListener mListener;
    private RecyclerView mRecyclerView;
    /**
     * Argument key that MessagerieFragment also uses when it passes its own argument on to this
     * fragment.
     */
    public static final String ARG_SELECTED_CONVERSATION = "arg_selected_conversation";
    private int mSelectedConversation = -1;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Stores the value in the arguments Bundle rather than a field, so the platform restores it
     * when it recreates the fragment.
     */
    public static ConversationsListFragment newInstance(int selectedConversation) {
        Bundle args = new Bundle();
        args.putInt(ARG_SELECTED_CONVERSATION, selectedConversation);
        ConversationsListFragment fragment = new ConversationsListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Receives the tapped row's photo URL, conversation id, subject and pseudo, in that order.
     */
    public interface ConversationListener {
        void getAConversation(String urlPhoto, String idConversation, String subject, String pseudo);
    }


    public ConversationsListFragment() {
    }

    @Override
    protected void notConnected() {

    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    public String getPageNameForAnalytics() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, so -1 is kept only when there are no
            // arguments at all.
            mSelectedConversation = getArguments().getInt(ARG_SELECTED_CONVERSATION);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.messagerie_conversation_list_fragment, container, false);
        // Must run before the refresh listener below and before onViewCreated, which both read the
        // fields it sets.
        getAllViews(view);
        getAllConversations();

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refreshing state is cleared as soon as getAllConversations returns, whatever
                // that call has started.
                mSwipeRefreshLayout.setRefreshing(true);
                getAllConversations();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Looked up here rather than in getAllViews, and before initLoader below, because
        // onLoadFinished attaches the adapter to this view.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_conversations);
        final LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // After the view is recreated, the new RecyclerView gets back the adapter built by an
        // earlier load.
        if (mListConversationAdapter != null) {
            mRecyclerView.setAdapter(mListConversationAdapter);
        }

        mButtonNewConversation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewConversationActivity.class);
                startActivity(intent);
            }
        });

        // Called last so that every view is ready. With an id that is already registered,
        // LoaderManager reuses the existing loader and delivers its last cursor again instead of
        // querying anew.
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_CONVERSATION_ID, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Clearing the notifications here means they go away whenever the list is attached, even
        // before any data loads.
        mListener = (ConversationListener) activity;
        // On efface les notifications quand l'utilisateur accede à la liste des messages
        MyNotificationManager.removeNewMessageNotification(activity.getApplicationContext());
    }



    /***************************   loader  ****************************/


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Passed as the selection argument, so this fragment adds no filter of its own to the
        // conversation query.
        String mLoaderSelection = null;

        return Conversation.Conversations.getCursorLoader(getActivity(), null, mLoaderSelection, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // The first cursor builds the adapter, which also sets the empty-list text. Each later
        // cursor goes through swapCursor, which keeps the same adapter and column indexes.
        if (mListConversationAdapter == null) {
            mListConversationAdapter = new ListConversationAdapter(cursor);
            mRecyclerView.setAdapter(mListConversationAdapter);
        } else {
            mListConversationAdapter.swapCursor(cursor);
        }
    }

    /**
     * Nothing is released here; the adapter keeps its reference to the last cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }


    /********************  viewHolder  ******************************/


    public static class ConversationsHolder extends RecyclerView.ViewHolder {
        final TextView mTextViewName;
        final TextView mTextViewDate;
        final TextView mTextViewSubject;
        final FrameLayout mImageViewColor;
        final CardView mCardViewItem;
        /**
         * Copied from the cursor at bind time, so the click handler tests the state of the row as
         * it was bound, not wherever the shared cursor points later.
         */
        boolean mLastMessageRead;
        String mStringUrlPhoto;
        /**
         * Stored as the string value of the conv_id column.
         */
        String mConversationId;

        public ConversationsHolder(View itemView) {
            super(itemView);
            mTextViewName = (TextView) itemView.findViewById(R.id.tv_item_conversation_author);
            mTextViewDate = (TextView) itemView.findViewById(R.id.tv_item_conversation_date);
            mTextViewSubject = (TextView) itemView.findViewById(R.id.tv_item_conversation_subject);
            mImageViewColor = (FrameLayout) itemView.findViewById(R.id.iv_item_conversation_color);
            mCardViewItem = (CardView) itemView.findViewById(R.id.cv_wrapper);
        }
    }


    /**********************  adapter   ************************/


    public class ListConversationAdapter extends RecyclerView.Adapter<ConversationsHolder> {

        /**
         * Shared by every bind: onBindViewHolder moves it to the row's position before reading it.
         */
        private Cursor mCursor;
        /**
         * Cached row count, updated only by the constructor and swapCursor, so getItemCount does
         * not query the cursor.
         */
        private int mSize;
        /**
         * These indexes default to 0, so a column missing from the cursor is read from column 0
         * instead.
         */
        private int mIntDate;
        private int mIntSubject;
        private int mIntPseudo;
        private int mIntLastMessageRead;
        private int mIntUrlPhoto;
        private int mIntUserId;
        /**
         * Holds a column index, not a conversation id.
         */
        private int mConversationId;

        /**
         * Depends on mTextViewNoneConversation set by getAllViews. It shows that text for a cursor
         * with zero rows and hides it otherwise.
         */
        public ListConversationAdapter(Cursor cursor) {
            mCursor = cursor;
            cursor.moveToFirst();
            mSize = mCursor.getCount();
            if (mSize == 0) {
                mTextViewNoneConversation.setVisibility(View.VISIBLE);
            } else {
                mTextViewNoneConversation.setVisibility(View.GONE);
            }

            // Maps column names to indexes once. Names not listed are ignored and a duplicate name
            // keeps its last index. swapCursor does not run this again, so any new cursor must
            // keep the same column order.
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                switch (cursor.getColumnName(i)) {
                    case "conv_date":
                        mIntDate = i;
                        break;

                    case "conv_subject":
                        mIntSubject = i;
                        break;

                    case "conv_users_pseudo":
                        mIntPseudo = i;
                        break;

                    case "conv_last_msg_read":
                        mIntLastMessageRead = i;
                        break;

                    case "url_img":
                        mIntUrlPhoto = i;
                        break;
                    case "conv_user_id":
                        mIntUserId = i;
                        break;
                    case "conv_id":
                        mConversationId = i;
                        break;
                }
            }
        }

        @Override
        public ConversationsHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cellule_adapter_messagerie_conversation, parent, false);
            return new ConversationsHolder(v);
        }

        @Override
        public void onBindViewHolder(final ConversationsHolder holder, final int position) {
            // Each bind moves the shared cursor to its own row before reading, so the order in
            // which rows are bound does not matter.
            mCursor.moveToPosition(position);
            // Remplissage conversations
            holder.mTextViewName.setText(mCursor.getString(mIntPseudo));
            // The date column is parsed from its string value as a long; a null or non-numeric
            // value makes Long.valueOf throw NumberFormatException.
            Long date = Long.valueOf(mCursor.getString(mIntDate));

            holder.mTextViewDate.setText(UtilDate.getFormattedDate(date, mContext));
            holder.mTextViewSubject.setText(mCursor.getString(mIntSubject));
            holder.mConversationId = mCursor.getString(mConversationId);
            // The colour frame is hidden on every row.
            holder.mImageViewColor.setVisibility(View.GONE);
            // Only a stored value of exactly 1 counts as read; any other value leaves the row
            // unread.
            holder.mLastMessageRead = (1 == mCursor.getInt(mIntLastMessageRead)) ? true : false;
            holder.mStringUrlPhoto = mCursor.getString(mIntUrlPhoto);

            final String pseudo = mCursor.getString(mIntPseudo);
            holder.mCardViewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only unread rows are marked read locally, but the read notice below is
                    // posted on every tap.
                    if (!holder.mLastMessageRead)
                        Conversation.Conversations.setLastMessageRead(mContext, holder.mConversationId);

                    // Subject and name are taken from the TextViews as bound, so they match what
                    // the user sees.
                    mListener.getAConversation(holder.mStringUrlPhoto, holder.mConversationId, holder.mTextViewSubject.getText().toString(), holder.mTextViewName.getText().toString());

                    // Posts the read state for this conversation id; the other arguments are null.
                    new ObservableTaskMessagerie(mContext, ObservableTaskMessagerie.POST_SEND_CONVERSATION_READED, null, holder.mConversationId, null);
                }
            });

            //on donne une couleur differente a chaque celulles de 2 ensemble
            if (1 == (position % 2))
                holder.mCardViewItem.setCardBackgroundColor(0xFFFFFFFF);
            else
                holder.mCardViewItem.setCardBackgroundColor(0xFFF1F1ED);

            // on met en gras si pas les non lu
            if (1 != mCursor.getInt(mIntLastMessageRead)) {
                holder.mTextViewDate.setTypeface(null, Typeface.BOLD);
                holder.mTextViewSubject.setTypeface(null, Typeface.BOLD);
                holder.mTextViewName.setTypeface(null, Typeface.BOLD);

            } else {
                // Both branches set all three typefaces, because holders are recycled and a row
                // bound as unread would otherwise keep its bold text.
                holder.mTextViewDate.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewSubject.setTypeface(null, Typeface.NORMAL);
                holder.mTextViewName.setTypeface(null, Typeface.NORMAL);
            }
        }

        @Override
        public int getItemCount() {
            // Returns the cached count, so a change in the cursor shows only after swapCursor.
            return mSize;
        }

        /**
         * Derives a colour from a user id. A null id is treated as "0", and a non-numeric id makes
         * Long.valueOf throw NumberFormatException.
         */
        public int getUserColor(String userId) {
            if (null == userId)
                userId = "0";
            // Seeding with the id makes the colour repeatable: the same id always yields the same
            // three channel values.
            Random random = new Random(Long.valueOf(userId));
            int maxValColorRed = 0x000000FF;
            int maxValColorGreen = 0x000000FF;
            int maxValColorBlue = 0x000000FF;
            final Color genColor = new Color();
            // nextInt(0xFF) yields 0 to 254, so no channel ever reaches 255.
            final int red = (random.nextInt(maxValColorRed)) ;
            final int green = (random.nextInt(maxValColorGreen));
            final int blue = (random.nextInt(maxValColorBlue));
            final int color = Color.rgb(red, green, blue);
            return color;
        }

        /**
         * Swaps in the new cursor, counts it again and sets the empty-list text as the constructor
         * does. Column indexes are kept from the first cursor.
         */
        public void swapCursor(Cursor data) {
            mCursor = data;

            mCursor.moveToFirst();
            mSize = mCursor.getCount();
            if (mSize == 0) {
                mTextViewNoneConversation.setVisibility(View.VISIBLE);
            } else {
                mTextViewNoneConversation.setVisibility(View.GONE);
            }
            // Rebinds every visible row, since there is no per-row diff.
            notifyDataSetChanged();
        }
    }


    /********************    methodes systeme    ****************/


    @Override
    public void getAllViews(View view) {
        // Called from onCreateView before getAllConversations, the refresh listener and the
        // adapter use these fields.
        mTextViewNoneConversation = (TextView) view.findViewById(R.id.none_conversation);
        mButtonNewConversation = (FloatingActionButton) view.findViewById(R.id.bt_new_conversation);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
    }

    private void getAllConversations() {
        // Nothing is requested when the user is not connected, so the list then shows only what
        // the provider already holds.
        if (UserLMS.getInstance(mContext).isConnected()) {
            new ObservableTaskMessagerie(mContext, ObservableTaskMessagerie.GET_MESSAGES, null, null, null);
        }

    }


}
