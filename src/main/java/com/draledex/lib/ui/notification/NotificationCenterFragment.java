/*
 * Shows the user's notifications as a swipeable list, either embedded in the activity or as a
 * dialog anchored near the top on tablets. On creation it first sends any locally stored IDs of
 * deleted or read notifications through ObservableTask and counts the sends still outstanding in
 * mPendingTaskNotification. update lowers that count and starts a GET_NOTIFICATIONS task when it
 * reaches zero; when nothing is stored, that fetch starts straight away. A cursor loader feeds the
 * list: each non-empty result builds a new TestAdapter, which copies every row into Notification
 * objects and runs swipe removal, mark-all-read and delete-all against the local store. Tapping a
 * row marks it read and opens MainActivity with the notification's type and target.
 */
package com.draledex.lib.ui.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.provider.Notification;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.notifications.MyNotificationManager;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.messagerie.ConversationsListFragment;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the LoaderCallbacks for its own cursor loader and as the Observer of every
 * ObservableTask it creates, so both the list data and the sync sequence report back here.
 */
public class NotificationCenterFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>,Observer {

    /**
     * Bundle key for the layout mode. True selects the dialog presentation in onCreate and the
     * window setup in onCreateView.
     */
    public static final String ARG_TABLET = "arg_is_tablet";

    public final static String TITLE = "Centre de notifications";
    /**
     * Set in onAttach to the attaching context, then replaced in onCreate by the activity's base
     * context. The adapter, Glide loads and tasks all use it.
     */
    private Context mContext;

    private Button btnAllReaded;

    private ConversationsListFragment.ConversationListener mListener;

    /**
     * Number of POST tasks started in onCreate that have not yet reported back through update. The
     * fetch is started only when this count returns to 0.
     */
    private int mPendingTaskNotification = 0;

    private Button btnDeleteAll;

    private RecyclerView mRecyclerView;

    /**
     * Stores the tablet flag in the arguments so it survives when the framework re-creates the
     * fragment.
     */
    public static NotificationCenterFragment newInstance(final boolean isTablet) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_TABLET, isTablet);

        NotificationCenterFragment fragment = new NotificationCenterFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getBaseContext();
        // The two preference strings hold IDs of notifications deleted or read locally but not yet
        // sent. An empty string means nothing is waiting.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity().getBaseContext());
        String notificationsToDeleteToSend = sharedPref.getString("key_deleted_notifications_ids","");
        String notificationsIdsReadToSend = sharedPref.getString("key_readed_notifications_ids","");

        // There are four cases. With both pending, the counter rises by 2 and both tasks are
        // posted. With only deletions or only reads, it rises by 1. With neither, the sends are
        // skipped and the fetch starts at once. Every case therefore ends in a GET_NOTIFICATIONS
        // task, either here or from update.
        if(!notificationsToDeleteToSend.isEmpty()) {
            ++mPendingTaskNotification;
            if(!notificationsIdsReadToSend.isEmpty()) {
                ++mPendingTaskNotification;
                // The observer is added right after construction so that update can count this
                // task's completion.
                new ObservableTask(getActivity().getBaseContext(), ObservableTask.POST_NOTIFICATION_READED, notificationsIdsReadToSend, "").addObserver(this);
            }
            new ObservableTask(getActivity().getBaseContext(), ObservableTask.POST_NOTIFICATION_DELETED, notificationsToDeleteToSend, "").addObserver(this);
        }
        else if(notificationsToDeleteToSend.isEmpty() && !notificationsIdsReadToSend.isEmpty()) {
            ++mPendingTaskNotification;
            new ObservableTask(getActivity().getBaseContext(), ObservableTask.POST_NOTIFICATION_READED, notificationsIdsReadToSend, "").addObserver(this);
        }
        else if(notificationsToDeleteToSend.isEmpty() && notificationsIdsReadToSend.isEmpty()) {
            // On envoie une demande de synchronisation normale sans rien envoyer (tâche synchronisé)
            new ObservableTask(getActivity().getBaseContext(), ObservableTask.GET_NOTIFICATIONS, null, "").addObserver(this);
        }

        // Tablets show the fragment as a dialog; otherwise it is hosted as a plain view. In that
        // case getDialog must not be used, which is why onCreateView repeats this check.
        if(getArguments() != null && getArguments().getBoolean(ARG_TABLET,false)) {
            setShowsDialog(true);
        } else {
            setShowsDialog(false);
        }
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        if(getArguments() != null && getArguments().getBoolean(ARG_TABLET,false)) {

            // Title removal has to be requested before the dialog's content is set, so it happens
            // here, before the layout is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setGravity(Gravity.TOP|Gravity.CENTER);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
            params.gravity = Gravity.END;
            // verticalMargin is a fraction of the screen height, so 50 dp is converted to pixels
            // and divided by heightPixels. For density 2 and a height of 1600 px, that is 100 /
            // 1600 = 0.0625.
            final float scale = mContext.getResources().getDisplayMetrics().density  ;
            params.verticalMargin = (50 * scale) / mContext.getResources().getDisplayMetrics().heightPixels;

            // Width and height come from the popup dimension resources; setAttributes then applies
            // the gravity, margin and input mode edited above.
            getDialog().getWindow().setLayout(
                    getResources().getDimensionPixelSize(R.dimen.popup_width),
                    getResources().getDimensionPixelSize(R.dimen.popup_height));

            getDialog().getWindow().setAttributes(params);
        }
        return inflater.inflate(R.layout.notification_center_fragment, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        mRecyclerView = view.findViewById(R.id.notification_center_fragment_recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getBaseContext()));
        // Tells RecyclerView that changes to its items do not change its own size, so it can skip
        // a full relayout on each change.
        mRecyclerView.setHasFixedSize(true);
        btnAllReaded = (Button) view.findViewById(R.id.btn_center_notification_mark_all_readed);
        btnDeleteAll = (Button) view.findViewById(R.id.btn_center_notification_delete_all);
        // Attached once per view, not on every load result.
        setUpItemTouchHelper();
        setUpAnimationDecoratorHelper();
        // initLoader reuses an existing loader with this ID after re-creation instead of starting
        // a new query. Results arrive in onLoadFinished.
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_NOTIFICATION_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Passes three nulls to the provider helper, so no filtering is added here.
        return Notification.Notifications.getNotificationCursorLoader(getActivity().getBaseContext(),null,null,null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        // On an empty cursor no adapter is set and the two buttons get no listeners. The swipe
        // helper and decoration are attached in onViewCreated.
        if(cursor.getCount()>0) {
            // Each non-empty result replaces the adapter with a fresh copy of the rows. The new
            // adapter starts with no pending removals.
            mRecyclerView.setAdapter(new TestAdapter(cursor));

            ((TestAdapter)mRecyclerView.getAdapter()).setUndoOn(false);

            // The listeners read the current adapter at click time, so they act on the most recent
            // adapter even when an earlier load set them.
            btnAllReaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TestAdapter)mRecyclerView.getAdapter()).setAllReaded();
                }
            });

            btnDeleteAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((TestAdapter)mRecyclerView.getAdapter()).deleteAll();
                }
            });
        }

    }

    /**
     * There is no cursor reference to release, because TestAdapter copies the rows into its own
     * list.
     */
    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    /**
     * Field initializers run after the super constructor call, so itemView is already the inflated
     * row when these findViewById lookups run.
     */
    static class TestViewHolder extends RecyclerView.ViewHolder {
        final TextView titleTextView = (TextView) itemView.findViewById(R.id.title_text_view);
        final TextView dateText = (TextView) itemView.findViewById(R.id.tv_notification_center_date);
        final ImageView photoUser = (ImageView) itemView.findViewById(R.id.iv_notification_center_photo_user);
        final ImageView iconType = (ImageView) itemView.findViewById(R.id.tv_notification_center_icon);
        final Button undoButton = (Button) itemView.findViewById(R.id.undo_button);
        final View separator = itemView.findViewById(R.id.separator_line);
        /**
         * Set on each bind so that the row's click listener opens whichever notification the
         * recycled holder is currently showing.
         */
        Notification notif;

        public TestViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.notification_center_item, parent, false));
        }
    }

    /**
     * Works on an in-memory copy of the rows. Removals update both this list and the local store.
     * In undo mode, a swiped row waits in itemsPendingRemoval until a delayed runnable removes it.
     */
    class TestAdapter extends RecyclerView.Adapter {
        final List<Notification> items ;
        final List<Notification> itemsPendingRemoval ;
        final int lastInsertedIndex;
        boolean undoOn; // is undo on
        private final Handler handler = new Handler(); // hanlder for running delayed runnables
        /**
         * Keys are mDbId values, which is the same key the undo button uses to cancel.
         */
        final HashMap<String, Runnable> pendingRunnables = new HashMap<>(); // map of items to pending runnables, so we can cancel a removal if need be
        /**
         * Delay between a swipe in undo mode and the actual removal; the undo button only works
         * within this window.
         */
        private static final int PENDING_REMOVAL_TIMEOUT = 200; // ms

        /**
         * Shared by every profile image load. It caches everything and shows the default user icon
         * while loading or on error.
         */
        private final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_user_default)
                .error(R.drawable.ic_user_default);

        /**
         * Reads every row from the start of the cursor, whatever its current position.
         * lastInsertedIndex is the cursor's total count, not the number read.
         */
        public TestAdapter(Cursor cursor) {
            items = new ArrayList<>();
            itemsPendingRemoval = new ArrayList<>();
            this.lastInsertedIndex = cursor.getCount();
            cursor.moveToPosition(-1);
            while(cursor.moveToNext()) {
                // Rows are converted up front, so later binds never touch the cursor.
                items.add(Notification.Notifications.buildFromCursor(cursor,mContext));
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TestViewHolder(parent);
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final TestViewHolder viewHolder = (TestViewHolder) holder;
            final Notification item = items.get(position);

            viewHolder.notif = item;
            // The first row has no separator above it. Recycled holders need the explicit VISIBLE
            // in the else branch to restore it.
            if(position == 0) {
                viewHolder.separator.setVisibility(View.GONE);
            } else {
                viewHolder.separator.setVisibility(View.VISIBLE);
            }


            // A row awaiting removal is drawn as a coloured bar showing only the undo button.
            // Every view is reset in both branches because holders are recycled.
            if (itemsPendingRemoval.contains(item)) {
                // we need to show the "undo" state of the row
                viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.secondaryColor));
                viewHolder.titleTextView.setVisibility(View.GONE);
                viewHolder.dateText.setVisibility(View.GONE);
                viewHolder.iconType.setVisibility(View.GONE);
                viewHolder.photoUser.setVisibility(View.GONE);
                setIconForType(viewHolder, item.mType);
                viewHolder.undoButton.setVisibility(View.VISIBLE);
                viewHolder.undoButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // user wants to undo the removal, let's cancel the pending task
                        Runnable pendingRemovalRunnable = pendingRunnables.get(item.mDbId);
                        pendingRunnables.remove(item.mDbId);
                        if (pendingRemovalRunnable !=null) handler.removeCallbacks(pendingRemovalRunnable);
                        itemsPendingRemoval.remove(item);
                        // this will rebind the row in "normal" state
                        notifyItemChanged(items.indexOf(item));
                    }
                });
            } else {
                viewHolder.itemView.setBackgroundColor(Color.WHITE);
                viewHolder.titleTextView.setVisibility(View.VISIBLE);
                viewHolder.iconType.setVisibility(View.VISIBLE);
                viewHolder.dateText.setVisibility(View.VISIBLE);
                viewHolder.photoUser.setVisibility(View.VISIBLE);
                // A sender with a non-empty profile URL gets the small variant of that image;
                // otherwise a fixed default avatar URL is loaded.
                if(item.mSender != null && !item.mSender.mUrlProfileImg.isEmpty()) {
                    Glide.with(mContext).load(StringUtils.getSmallImageUrl(item.mSender.mUrlProfileImg)).apply(requestOptions).into(viewHolder.photoUser);
                } else {
                    Glide.with(mContext).load("https://static.example/stockage/ressources/users/user.png").apply(requestOptions).into(viewHolder.photoUser);
                }
                setIconForType(viewHolder,item.mType);
                viewHolder.titleTextView.setText(item.mTitle);
                // mDate holds a numeric timestamp as text. Long.valueOf throws
                // NumberFormatException if it is not numeric.
                viewHolder.dateText.setText(UtilDate.getConnectedSince(Long.valueOf(item.mDate),true,mContext));
                viewHolder.undoButton.setVisibility(View.GONE);
                // Clearing the listener stops a recycled holder's undo button from acting on an
                // earlier item.
                viewHolder.undoButton.setOnClickListener(null);

                // An empty read date marks an unread row, shown bold in black. Read rows are
                // normal weight in grey.
                if("".equals(item.mReadDate)) {
                    viewHolder.titleTextView.setTypeface(null, Typeface.BOLD);
                    viewHolder.titleTextView.setTextColor(ContextCompat.getColor(mContext,R.color.black));
                }
                else {
                    viewHolder.titleTextView.setTypeface(null, Typeface.NORMAL);
                    viewHolder.titleTextView.setTextColor(ContextCompat.getColor(mContext,R.color.grey2));
                }
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleNotificationClick(viewHolder.notif);
                }
            });
        }

        /**
         * Maps type strings to an icon. A type that matches no case leaves the view's current
         * image unchanged, and every icon is dimmed to 60% alpha.
         */
        private void setIconForType(TestViewHolder viewHolder, String notificationType) {
            switch (notificationType) {
                case "FORUM_COMMENT":
                case "FORUM_FORMATEUR":
                case "FORUM_POST":
                case "FORUM_REPLY":
                    viewHolder.iconType.setImageResource(R.drawable.menu_icon_forum);
                    break;
                case "BLOG":
                    viewHolder.iconType.setImageResource(R.drawable.ic_blog);
                    break;
                case "WALL_COMMENT":
                case "WALL_POST":
                case "WALL_LIKE":
                case "WG_COMMENT":
                case "WG_POST":
                case "WG_LIKE":
                case "WALL_COMMENT_LIKE":
                case "WG_COMMENT_LIKE":
                    viewHolder.iconType.setImageResource(R.drawable.menu_icon_wall);
                    break;
                case "MESSENGER_NEWMESSAGE":
                    viewHolder.iconType.setImageResource(R.drawable.menu_icon_email);
                    break;
                case "EVENT_CANCELED" :
                case "EVENT_REPLAY_AVAILABLE" :
                case "EVENT_CREATED" :
                case "EVENT_DATE_UPDATED" :
                case "EVENT_WILL_START":
                    viewHolder.iconType.setImageResource(R.drawable.ic_notificaiton_live);
                    break;
            }
            viewHolder.iconType.setAlpha(0.6f);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setUndoOn(boolean undoOn) {
            this.undoOn = undoOn;
        }

        public boolean isUndoOn() {
            return undoOn;
        }

        /**
         * Marks the row for delayed removal unless an entry with the same mDbId is already
         * pending, which stops a second swipe from posting a second runnable.
         */
        public void pendingRemoval(int position) {
            final Notification item = items.get(position);

            boolean contains = false;
            for (Notification notif : itemsPendingRemoval) {
                if(notif.mDbId.equals(item.mDbId)) {
                    contains = true;
                    break;
                }
            }

            if (!contains) {
                itemsPendingRemoval.add(items.get(position));
                // this will redraw row in "undo" state
                notifyItemChanged(position);
                // let's create, store and post a runnable to remove the item
                Runnable pendingRemovalRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // Looks the item up again when the runnable fires, because removing other
                        // rows within the 200 ms window may have shifted its position.
                        remove(items.indexOf(item));
                    }
                };
                handler.postDelayed(pendingRemovalRunnable, PENDING_REMOVAL_TIMEOUT);
                pendingRunnables.put(items.get(position).mDbId, pendingRemovalRunnable);
            }
        }

        /**
         * Drops any pending-removal entry for the row. It then removes the first item with the
         * same mDbId from the list, from the local store (stamped with the current time as an ISO
         * string) and from the system tray. mId must parse as an int.
         */
        public void remove(int position) {

            for (Notification notif : itemsPendingRemoval) {
                if(notif.mDbId.equals(items.get(position).mDbId)) {
                    itemsPendingRemoval.remove(notif);
                    break;
                }
            }

            for (Notification notif : items) {
                if (!notif.mDbId.equals(items.get(position).mDbId)) {
                    continue;
                }
                items.remove(notif);
                // The given position is the matched item's position, because the loop looks for
                // the item at that same position.
                notifyItemRemoved(position);
                Notification.Notifications.removeNotificationFromDBWithId(getActivity().getBaseContext(),notif,UtilDate.getIsoForApiFromTimeStamp(String.valueOf(System.currentTimeMillis()),mContext));
                MyNotificationManager.removeNotificationWithId(mContext,Integer.parseInt(notif.mId));
                break;
            }
        }

        /**
         * Matches by mDbId, so a different Notification object for the same row still counts as
         * pending.
         */
        public boolean isPendingRemoval(int position) {
            boolean removal = false;
            for (Notification notif : itemsPendingRemoval) {
                if(notif.mDbId.equals(items.get(position).mDbId)) {
                    removal = true;
                    break;
                }
            }
            return removal;
        }

        /**
         * Marks every notification read in the local store with the current time, then rebinds all
         * rows so the title styling is recomputed.
         */
        public void setAllReaded() {

            Notification.Notifications.setAllReaded(mContext,UtilDate.getIsoForApiFromTimeStamp(String.valueOf(System.currentTimeMillis()),mContext));
            notifyDataSetChanged();
        }

        /**
         * Asks for confirmation only when the list has rows. On confirm, it clears the store,
         * cancels the tray notification of each item not awaiting removal, then empties the list.
         */
        public void deleteAll() {
            if (items.size() > 0) {

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());

                builder.setTitle("Suppression")
                        .setMessage("Voulez vous vraiment supprimer toutes vos notifications ? Cette action est irréversible. Pour supprimer une notification en particulier, glissez-la vers la gauche.")

                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                Notification.Notifications.removeAllNotificationFromDB(mContext,UtilDate.getIsoForApiFromTimeStamp(String.valueOf(System.currentTimeMillis()),mContext));

                                for(Notification notif:items) {
                                    if(!itemsPendingRemoval.contains(notif)) {
                                        // Kill the notification on the drawer
                                        MyNotificationManager.removeNotificationWithId(mContext,Integer.parseInt(notif.mId));
                                    }
                                }

                                items.clear();
                                notifyDataSetChanged();
                                dialog.cancel();
                            }
                        })

                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }).show();



            }
        }
    }

    /**
     * Allows left swipes only, with no drag. While a row moves, it draws a coloured strip with a
     * white close icon behind it.
     */
    private void setUpItemTouchHelper() {

        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            // we want to cache these and not allocate anything repeatedly in the onChildDraw method
            Drawable background;
            Drawable xMark;
            int xMarkMargin ;
            boolean initiated;

            // Called lazily from onChildDraw. The icon is tinted white once here, so every later
            // frame reuses the same drawables.
            private void init() {
                background = new ColorDrawable(getResources().getColor(R.color.secondaryColor));
                xMark = ContextCompat.getDrawable(getActivity().getBaseContext(), R.drawable.ic_close);
                xMark.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                xMarkMargin = (int) getActivity().getResources().getDimension(R.dimen.ic_clear_margin);
                initiated = true;
            }

            // not used, as the first parameter above is 0
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // A row already awaiting removal in undo mode cannot be swiped again; returning 0
                // disables both directions for it.
                int position = viewHolder.getAdapterPosition();
                TestAdapter testAdapter = (TestAdapter)recyclerView.getAdapter();
                if (testAdapter.isUndoOn() && testAdapter.isPendingRemoval(position)) {
                    return 0;
                }
                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                // Undo mode delays the removal so the row can be restored; otherwise the row is
                // deleted at once.
                int swipedPosition = viewHolder.getAdapterPosition();
                TestAdapter adapter = (TestAdapter)mRecyclerView.getAdapter();
                boolean undoOn = adapter.isUndoOn();
                if (undoOn) {
                    adapter.pendingRemoval(swipedPosition);
                } else {
                    adapter.remove(swipedPosition);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                View itemView = viewHolder.itemView;

                // this method may be called for viewholders that are already swiped away
                if (viewHolder.getAdapterPosition() == -1) {
                    // not interested in those
                    return;
                }

                if (!initiated) {
                    init();
                }


                // draw background
                background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);

                // draw x mark
                int itemHeight = itemView.getBottom() - itemView.getTop();
                int intrinsicWidth = xMark.getIntrinsicWidth();
                int intrinsicHeight = xMark.getIntrinsicWidth();

                // The icon sits xMarkMargin in from the row's right edge and is centred
                // vertically. For a 120 px row and a 48 px icon, its top is the row top plus 36.
                int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
                int xMarkRight = itemView.getRight() - xMarkMargin;
                int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight)/2;
                int xMarkBottom = xMarkTop + intrinsicHeight;
                xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);

                xMark.draw(c);

                // The superclass call applies the row's translation after the background has been
                // drawn beneath it.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        };
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * While the item animator runs, fills the gap left by a removed row with the swipe background
     * colour, so the strip appears to close up.
     */
    private void setUpAnimationDecoratorHelper() {
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // we want to cache this and not allocate anything repeatedly in the onDraw method
            Drawable background;
            boolean initiated;

            private void init() {
                background = new ColorDrawable(getResources().getColor(R.color.secondaryColor));
                initiated = true;
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

                if (!initiated) {
                    init();
                }

                // only if animation is in progress
                if (parent.getItemAnimator().isRunning()) {

                    // some items might be animating down and some items might be animating up to close the gap left by the removed item
                    // this is not exclusive, both movement can be happening at the same time

                    // find last child with translationY < 0
                    // and first one with translationY > 0
                    // we're after a rect that is not covered in recycler-view views at this point in time
                    View lastViewComingDown = null;
                    View firstViewComingUp = null;

                    int topOne = 0;
                    int bottomOne = 0;

                    // Children are scanned in layout order. The last one with negative translation
                    // is therefore the lowest row moving down, and the first one with positive
                    // translation is the highest row moving up.
                    int childCount = parent.getLayoutManager().getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        View child = parent.getLayoutManager().getChildAt(i);
                        if (child.getTranslationY() < 0) {
                            // view is coming down
                            lastViewComingDown = child;
                        } else if (child.getTranslationY() > 0 && firstViewComingUp == null) {
                            // view is coming up
                            firstViewComingUp = child;
                        }
                    }

                    // The gap runs from the visible bottom of the lowest row moving down to the
                    // visible top of the highest row moving up. When one side is missing, that
                    // row's laid-out edge bounds the gap; for example, a bottom of 300 shifted by
                    // -100 gives topOne 200.
                    if (lastViewComingDown != null && firstViewComingUp != null) {
                        // views are coming down AND going up to fill the void
                        topOne = lastViewComingDown.getBottom() + (int)lastViewComingDown.getTranslationY();
                        bottomOne = firstViewComingUp.getTop() + (int)firstViewComingUp.getTranslationY();
                    } else if (lastViewComingDown != null) {
                        // views are going down to fill the void
                        topOne = lastViewComingDown.getBottom() + (int)lastViewComingDown.getTranslationY();
                        bottomOne = lastViewComingDown.getBottom();
                    } else if (firstViewComingUp != null) {
                        // views are coming up to fill the void
                        topOne = firstViewComingUp.getTop();
                        bottomOne = firstViewComingUp.getTop() + (int)firstViewComingUp.getTranslationY();
                    }

                    // When no child is translated, both bounds stay 0 and the drawn rectangle is
                    // empty.
                    background.setBounds(0, topOne, parent.getWidth(), bottomOne);
                    background.draw(c);

                }
                super.onDraw(c, parent, state);
            }

        });
    }

    /**
     * Each completed POST task lowers the counter, and when the last one finishes, the fetch
     * starts with the finished task's mId. Completions of any other task type, the fetch included,
     * change nothing here. The argument's string form must parse as an int.
     */
    @Override
    public void update(Observable observable, Object o) {

        if(ObservableTask.POST_NOTIFICATION_DELETED == Integer.parseInt(o.toString()) || ObservableTask.POST_NOTIFICATION_READED == Integer.parseInt(o.toString())) {
            --mPendingTaskNotification;
            if(mPendingTaskNotification==0)
                new ObservableTask(mContext, ObservableTask.GET_NOTIFICATIONS, null,((ObservableTask)observable).getmId()).addObserver(this);
        }
    }

    /**
     * Marks an unread notification read in the store and cancels its tray entry, then opens
     * MainActivity with the type, target and ID as extras. CLEAR_TOP closes any activities above
     * an existing MainActivity instead of stacking a new one.
     */
    public void handleNotificationClick(Notification notif) {

        Notification.sendGaTimingNotifClicked(mContext,notif.mType);

        if(notif.mReadDate == null || notif.mReadDate.isEmpty()) {
            Notification.Notifications.setReaded(mContext,notif, UtilDate.getIsoForApiFromTimeStamp(String.valueOf(System.currentTimeMillis()),mContext));
            MyNotificationManager.removeNotificationWithId(mContext,Integer.parseInt(notif.mId));
        }

        Intent detailActivity = new Intent(mContext, MainActivity.class);
        detailActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detailActivity.putExtra("type",notif.mType);
        detailActivity.putExtra("targetId",notif.mTargetId);
        detailActivity.putExtra("notificationId", notif.mId);
        startActivity(detailActivity);

        // Only the dialog form dismisses itself here.
        if(getShowsDialog()) {
            dismiss();
        }

    }

    /**
     * Runs before onCreate, which later replaces mContext with the activity's base context. The
     * phone layout sets the activity title, and the new-message tray notification is cleared each
     * time the fragment attaches.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        if(getArguments() != null && !getArguments().getBoolean(ARG_TABLET,false)) {
            getActivity().setTitle("Centre de notification");
        }
        MyNotificationManager.removeNewMessageNotification(mContext);
    }
}
