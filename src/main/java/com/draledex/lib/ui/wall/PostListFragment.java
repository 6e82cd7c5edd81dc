/*
 * Shows a paged, cached wall of posts in a RecyclerView with three tabs (all, official, pinned),
 * and applies server replies and live events to it. Each tab's first page is stored as raw JSON in
 * SharedPreferences. That cache is shown first when the list is empty or the tab changes, and is
 * then replaced by a fresh request whose reply update hands to a background AsyncTask for parsing.
 * Posts are held both in mLinkedHashMapLisOfWallPost, keyed by id in display order, and in the
 * adapter's own list, so likes, pins, deletions and comments touch one or both. onCreate loads the
 * cache, onActivityCreated builds the adapter and onResume starts the first fetch, in that order.
 */
package com.draledex.lib.ui.wall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskWall;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.profile.Workgroup;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Comment;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.data.wall.WallContent;
import com.draledex.lib.ui.wall.adapter.WallAdapter;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as Observer of every ObservableTaskWall it starts, as the activity's SignalR wall listener
 * for live events, and as the adapter's callback for paging, likes, pins and deletions.
 */
public class PostListFragment extends MyAbstractFragment implements Observer, MyAbstractActivity.SignalRWallListener, WallAdapter.WallAdapterInterface {

    // region ##################### :: Variables :: #####################

    public static final String FRAGMENT_TITLE = "Mon fil";
    public static final int INVISIBLE_POST_REMAINED_TO_TO_LAUNCH_RETREIVE_TASK = 4;
    public static final boolean OLD_PAGE = true;

    public static final String ARG_WALL_POST_ID = "WallPostId";
    public static final String ARG_WALL_POST_COMMENTS = "WallPostComments";
    public static final String INTENT_WALLPOST_ID = "WallPostId";
    public static final String INTENT_WALLPOST_COMMENTS = "WallPostComments";
    public static final String WORKGROUP_ID = "workgroup_id";
    /**
     * Static, so the value set by the latest onCreate is shared by every instance; an onCreate for
     * a user with no workgroup leaves the previous value in place. It is sent to NewPostActivity.
     */
    private static String mWorkGroupId = "";

    private RecyclerView mRecyclerView;
    /**
     * Posts keyed by String.valueOf(post id), where iteration order is display order;
     * setAdapterContent copies its values into the adapter, and live events look posts up here by
     * id.
     */
    private LinkedHashMap<String, Post> mLinkedHashMapLisOfWallPost;
    private SwipeRefreshLayout mSwipeRefreshLayout;//
    private WallAdapter mRecyclerWallAdapter;
    /**
     * Count of live posts inserted since the banner was last hidden; showNewPostNotif shows it and
     * hideNewPostNotif resets it to zero.
     */
    private int mNbNewPost;
    private View mNewPostNotifLayout;//
    private SharedPreferences mSharedPreferences;
    private View mEmptyView;
    private Context mContext;
    private MyAbstractActivity mActivity;

    /**
     * Every tag name from the last parsed tag list, in the order received;
     * parseTagAndUpdateFilterAdapter clears and refills it.
     */
    private final ArrayList<String> mFullListTag = new ArrayList<>();
    /**
     * Tag names chosen as filters; buildIdTag and getSpannableStringTag read it and
     * flushFilterSelection clears it.
     */
    private final ArrayList<String> mListTagSelected = new ArrayList<>();

    private ArrayAdapter<String> mAdapterAutocompleteTvFilter;
    private RadioButton mBtnFilterNone;

    /**
     * When true, pull-to-refresh and first-page replies bypass the SharedPreferences cache and the
     * map; flushFilterSelection sets it back to false.
     */
    private boolean mIsListFilteredByTags;

    /**
     * Tag name to tag id, both as strings, built by parseTagAndUpdateFilterAdapter; it is null
     * after that method receives an empty string.
     */
    private HashMap<String, String> mMapNameFilterId;
    /**
     * User id to User, merged from every parsed page and from live events, and handed to the
     * adapter through updateUserMap after each merge.
     */
    private HashMap<Integer, User> mUserMap;
    // 0: all posts || 1: official posts || 2:pin posts
    private int mWallContent;
    /**
     * Tab values; they are also sent as the filter= query value and read back in update as a
     * single character.
     */
    private static final int WALL_POST_CONTENT_ALL = 0;
    private static final int WALL_POST_CONTENT_OFFICIAL = 1;
    private static final int WALL_POST_CONTENT_PINED = 2;
    private static final String WALL_POST_CONTENT_TYPE = "wall_content_type";
    /**
     * Set true by retreiveData after it starts a request, and set back to false when a
     * POST_NEWSFEED_WALL_V3 reply, success or error, reaches update; isCurrentlyRetreivingData
     * reports it.
     */
    public boolean mCurrentlyRetreivingInfoOfWall;// to prevent server calls when build RecycleView
    /**
     * Passed as strings; FIRST_PAGE fills the same ObservableTaskWall constructor position where
     * deletePost and the like calls put the post id.
     */
    private static final String FIRST_PAGE = "0";
    private static final String PAGE_SIZE = "50";
    /**
     * The latest parse task. retreiveInfoOfwall and update cancel it while it runs, and AsyncTask
     * then skips its onPostExecute, so a stale parse cannot overwrite the list after a newer one
     * starts.
     */
    private AsyncTask<Void, Void, Void> mHeavyTask;
    private ArrayList<Workgroup> mWorkgroups;

    // endregion

    public PostListFragment() {
        // These are defaults only; onCreate sets the tab again and replaces the map from cache.
        mWallContent = WALL_POST_CONTENT_ALL;
        mLinkedHashMapLisOfWallPost = new LinkedHashMap<>();
        mCurrentlyRetreivingInfoOfWall = false;
        mNbNewPost = 0;
        mIsListFilteredByTags = false;
        mMapNameFilterId = new HashMap<>();

    }

    /**
     * Always attaches an empty arguments bundle, and that bundle is what makes onCreate register
     * the fragment as the SignalR wall listener.
     */
    public static PostListFragment newInstance() {
        PostListFragment fragment = new PostListFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    // region ##################### :: LifeCycle :: #####################
    // ===========================================================
    // OVERRIDE CYCLE OF LIFE

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_WALL);
    }

    /**
     * Every resume reloads the first page of the current tab; if the list is empty, the cached
     * JSON is shown before the network reply arrives.
     */
    @Override
    public void onResume() {
        super.onResume();
        retreiveInfoOfwall(false, false);
    }

    /**
     * Reads the cached tag list and the cached all-posts page before any view exists, so
     * onActivityCreated can fill the adapter without waiting for the network.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity().getApplicationContext();
        mUserMap = new HashMap<>();
        mWallContent = WALL_POST_CONTENT_ALL;
        // The first workgroup of the signed-in user becomes the default for new posts.
        if (!UserLMS.getInstance(mContext).mWorkgroups.isEmpty())
            mWorkGroupId = String.valueOf(UserLMS.getInstance(mContext).mWorkgroups.get(0).workgroupId);

        // newInstance always supplies a bundle, so this branch runs for fragments made by it.
        if (getArguments() != null) {
            ((MyAbstractActivity) getActivity()).setSignalRWallListener(this);
        }
        setHasOptionsMenu(true);

        // Created before the tag cache is parsed below, because parseTagAndUpdateFilterAdapter
        // clears and refills this adapter.
        mAdapterAutocompleteTvFilter = new ArrayAdapter<>(mContext, R.layout.simple_lone_text_view, new ArrayList<String>());
        mAdapterAutocompleteTvFilter.setNotifyOnChange(true);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // build Hashmap<tagName,tagId>
        mMapNameFilterId = parseTagAndUpdateFilterAdapter(mSharedPreferences.getString("key_content_tags", ""));

        // Only the all-posts cache is read because the tab was just reset to
        // WALL_POST_CONTENT_ALL. mUserMap must already exist, since the JSON parse merges users
        // into it.
        initWallContent(mSharedPreferences.getString(getWallContentKeyInSharedPref(WALL_POST_CONTENT_ALL), ""));
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // getAllViews runs here, so every view field is set before onViewCreated and
        // onActivityCreated use them.
        final View view = inflater.inflate(R.layout.workgroup_posts_list, container, false);
        getAllViews(view);

        // Inflate the layout for this fragment
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtnFilterNone = view.findViewById(R.id.btn_filter_none);
        RadioButton btnFilterOfficial = view.findViewById(R.id.btn_filter_official);
        RadioButton btnFilterPin = view.findViewById(R.id.btn_filter_pinned);

        // The three tab buttons differ only in mWallContent. Each empties both post lists, shows
        // the spinner and reloads with usePreferenceWall true, so the new tab's cache appears
        // before its network reply.
        mBtnFilterNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWallContent = WALL_POST_CONTENT_ALL;
                Send_Ga_Timing.sendEvent(mContext, mContext.getString(com.draledex.R.string.GA_ACTION_WALL),
                        mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED),
                        mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED));

                // Both lists are cleared together; a filled map would let initWallContent carry
                // the old tab's posts into the new tab.
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.clear();
                mLinkedHashMapLisOfWallPost.clear();
                mRecyclerWallAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(true);
                retreiveInfoOfwall(false, true);
            }
        });

        btnFilterOfficial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWallContent = WALL_POST_CONTENT_OFFICIAL;
                Send_Ga_Timing.sendEvent(mContext, mContext.getString(com.draledex.R.string.GA_ACTION_WALL),
                        mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED),
                        mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED));

                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.clear();
                mLinkedHashMapLisOfWallPost.clear();
                mRecyclerWallAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(true);
                retreiveInfoOfwall(false, true);
            }
        });

        btnFilterPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWallContent = WALL_POST_CONTENT_PINED;
                Send_Ga_Timing.sendEvent(mContext, mContext.getString(com.draledex.R.string.GA_ACTION_WALL),
                        mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED),
                        mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED));

                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.clear();
                mLinkedHashMapLisOfWallPost.clear();
                mRecyclerWallAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(true);
                retreiveInfoOfwall(false, true);
            }
        });

        // Forces the all-posts radio button and tab after the buttons are wired, matching the
        // cache that onCreate loaded.
        flushFilterSelection();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter starts empty and is filled from the map that onCreate loaded from cache. It
        // must exist before onResume, whose retreiveInfoOfwall reads its item count.
        mRecyclerWallAdapter = new WallAdapter(new WallContent(), mWallContent,
                R.layout.cellule_adapter_wall_post_listview, (MyAbstractActivity) getActivity(),
                this);
        mRecyclerWallAdapter.updateUserMap(mUserMap);
        mRecyclerView.setAdapter(mRecyclerWallAdapter);

        // Fill the adapter with the posts restored from cache
        setAdapterContent(true);
        mRecyclerWallAdapter.notifyDataSetChanged();
        // With nothing cached, the empty card replaces the list.
        if (mRecyclerWallAdapter.getItemCount() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getAllViews(final View v) {
        // =======================================================
        // GET ALL VIEWS
        // =======================================================
        mEmptyView = v.findViewById(R.id.card_visibility_cellule_adapter_empty_list);
        FloatingActionButton btnNewPost = v.findViewById(R.id.bt_new_post);
        btnNewPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the default workgroup id and mWorkgroups to the new-post screen.
                Intent intent = new Intent(mContext, NewPostActivity.class);
                intent.putExtra(WORKGROUP_ID, mWorkGroupId);
                intent.putExtra("workgroup_list", mWorkgroups);
                startActivity(intent);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView = v.findViewById(R.id.rv_fragment_wall);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mSwipeRefreshLayout = v.findViewById(R.id.swipe_container_wall);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With tag filtering on, a refresh skips the cache, cancels any running parse and
                // asks for posts older than the last one shown (getDateOfOldestPost); otherwise it
                // is a normal first-page reload.
                if (mIsListFilteredByTags) {

                    // get tags selected
                    buildIdTag();
                    mSwipeRefreshLayout.setRefreshing(true);
                    if (mHeavyTask != null && AsyncTask.Status.RUNNING == mHeavyTask.getStatus()) {
                        mHeavyTask.cancel(true);
                    }
                    new ObservableTaskWall(mContext, ObservableTaskWall.POST_NEWSFEED_WALL_V3, getUrlParameter(getDateOfOldestPost(), PAGE_SIZE, mWallContent + "", 0), FIRST_PAGE, null).addObserver(PostListFragment.this);
                } else {
                    retreiveInfoOfwall(false, false);
                }
            }
        });

        mNewPostNotifLayout = v.findViewById(R.id.fl_tv_new_post);
    }

    // endregion

    /**
     * Init field mLinkedHashMapLisOfWallPost from the json content, keeping posts that are not in it.
     */
    private void initWallContent(String jsonString) {
        // Merges rather than replaces: posts from the JSON come first in JSON order, then earlier
        // posts missing from the JSON follow in their old relative order. Example: the map holds
        // ids 5,4,3 and the JSON holds 7,6,5, so the result is 7,6,5,4,3, with post 5 taken from
        // the JSON. A null or empty string drops every post.
        if (jsonString != null && !jsonString.isEmpty()) {
            // jsonString non-nul
            LinkedHashMap<String, Post> mTmpWallData = (LinkedHashMap<String, Post>) mLinkedHashMapLisOfWallPost.clone();
            // The clone is shallow and keeps the same Post objects, so posts re-added below are
            // the earlier instances.
            mLinkedHashMapLisOfWallPost.clear();
            mLinkedHashMapLisOfWallPost.putAll(createLinkedHashMapFromJsonString(jsonString));

            for (String id : mTmpWallData.keySet()) {
                if (mLinkedHashMapLisOfWallPost.get(id) == null) {
                    mLinkedHashMapLisOfWallPost.put(id, mTmpWallData.get(id));
                }
            }
        } else {
            // jsonString nul
            mLinkedHashMapLisOfWallPost = new LinkedHashMap<>();
        }
    }

    /**
     * Create LinkedHashMap used to display WallPost in RecyclerView.
     *
     * @param jsonString wall content in json
     */
    private LinkedHashMap<String, Post> createLinkedHashMapFromJsonString(String jsonString) {
        // When Gson fails, throws a RuntimeException that carries the raw JSON, so a bad string
        // ends the caller instead of returning an empty map. As a side effect, merges the page's
        // users into mUserMap.
        LinkedHashMap<String, Post> linkedHashMap = new LinkedHashMap<>();
        Gson gson = new GsonBuilder().create();
        WallContent wallContent;

        try {
            wallContent = gson.fromJson(jsonString, WallContent.class);
        } catch (Exception e) {
            throw new RuntimeException("PostListFragment - createLinkedHashMapFromJsonString: wallContent value -> " + jsonString + "\n Exception -> " + e);
        }
        // Called before wallContent.mUserMap is read, in the same order as in
        // handleDataFromGetPostWallContent.
        wallContent.initUserMap();
        mUserMap.putAll(wallContent.mUserMap);

        for (Post post : wallContent.mItems.mPosts) {
            // A duplicate id overwrites the earlier post but keeps its first position, as
            // LinkedHashMap does on re-insertion.
            linkedHashMap.put(String.valueOf(post.mId), post);
        }

        return linkedHashMap;
    }

    @SuppressWarnings("ConstantConditions")
    private void setAdapterContent(boolean hasNextPage) {
        // Copies the map values in insertion order into a new list for the adapter. hasNextPage is
        // the parsed page's mIsnextPage, or true when filling from cache.
        ArrayList<Post> listPost = new ArrayList<>();
        for (String key : mLinkedHashMapLisOfWallPost.keySet()) {
            listPost.add(mLinkedHashMapLisOfWallPost.get(key));
        }

        mRecyclerWallAdapter.setHasNextPage(hasNextPage);
        mRecyclerWallAdapter.setmListOfWallPosts(listPost);
    }

    /**
     * Retreive new Posts from server .
     */

    private void retreiveInfoOfwall(final boolean showOldPage, final boolean usePreferenceWall) {
        // Cancelling a running parse first means its onPostExecute never runs, so an older cache
        // or page parse cannot overwrite the list after this call.
        if (mHeavyTask != null && AsyncTask.Status.RUNNING == mHeavyTask.getStatus()) {
            mHeavyTask.cancel(true);
        }

        // call to get old posts
        if (showOldPage) {
            // Older-page request: since= carries the mDateUpdated of the last post in the adapter.
            // isItTheFirstPage in update looks for since= to treat a reply as a later page.
            mSwipeRefreshLayout.setRefreshing(true);
            // call to get posts content
            new ObservableTaskWall(mContext, ObservableTaskWall.POST_NEWSFEED_WALL_V3, getUrlParameter(getDateOfOldestPost(), PAGE_SIZE, mWallContent + "", 0), FIRST_PAGE, null).addObserver(PostListFragment.this);
        }

        // call to update first page :
        if (!showOldPage) {

            // if the adapter is empty or it is forced, display the wall content stored in SharedPreference.
            if (mRecyclerWallAdapter.getItemCount() == 0 || usePreferenceWall) {
                // The cached JSON goes through the same background parse as a network reply,
                // flagged isFromCache so the spinner stays on for the request that follows.
                // Example: on the pinned tab this reads key_pined_content_wall_v2.
                String jsonString = mSharedPreferences.getString(getWallContentKeyInSharedPref(mWallContent), "");
                // If the network reply reaches update while this cache parse still runs, update
                // cancels the cache parse.
                handleDataFromGetPostWallContent(jsonString, true, mWallContent, true);
            }

            // call to update the first page with the most recent data
            mSwipeRefreshLayout.setRefreshing(true);
            // call to get posts content
            new ObservableTaskWall(mContext, ObservableTaskWall.POST_NEWSFEED_WALL_V3, getUrlParameter("", PAGE_SIZE, mWallContent + "", 0), FIRST_PAGE, null).addObserver(PostListFragment.this);
        }
    }

    /**
     * Return date of oldest Post as a String (it's used to retrieve older posts)
     *
     * @return date of oldest Post as a String
     */
    @Nullable
    private String getDateOfOldestPost() {
        // Reads the adapter list, not the map: it returns the last item's mDateUpdated, or null
        // when the list is empty. With null, getUrlParameter leaves since= out and the request
        // becomes a first-page request.
        return mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.size() > 0 ? mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.size() - 1).mDateUpdated : null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        super.onOptionsItemSelected(item);
        // Returning false leaves the item unconsumed, so other handlers can still process it.
        return false;
    }

    private String getSpannableStringTag() {
        // Example: selected tags math and art give "#math #art ", each tag followed by a space.
        StringBuilder list = new StringBuilder();

        for (String curseur : mListTagSelected) {
            list.append("#");
            list.append(curseur);
            list.append(" ");
        }

        return list.toString();
    }

    private String buildIdTag() {
        // Maps each selected tag name through mMapNameFilterId into a bracketed list. Example:
        // math→3 and art→7 selected give "[3,7]". At least one tag must be selected; with none,
        // lastIndexOf returns -1 and deleteCharAt throws.
        StringBuilder buildRequest = new StringBuilder();
        buildRequest.append("[");

        for (String tagSelected : mListTagSelected) {
            buildRequest.append(mMapNameFilterId.get(tagSelected));
            buildRequest.append(",");
        }
        // remove the last "," and close the list
        buildRequest.deleteCharAt(buildRequest.lastIndexOf(","));
        buildRequest.append("]");

        return buildRequest.toString();
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        // Kept so that onDetach can unregister the listener; the cast requires the host to be a
        // MyAbstractActivity.
        mActivity = (MyAbstractActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so the activity stops delivering SignalR events to a detached
        // fragment; update has its own isAdded guard.
        mActivity.setSignalRWallListener(null);
    }

    // endregion

    // region ##################### :: INTERNAL TASK (DETAILS) :: #####################
    // ===========================================================
    // INTERNAL TASK
    // ===========================================================

    private void flushFilterSelection() {
        Log.e("FLUSH", "flushFilterSelection");

        // Resets to the all-posts tab with no tag filter. setChecked only changes the radio state;
        // it does not fire the button's click listener or reload the list.
        mWallContent = WALL_POST_CONTENT_ALL;
        mBtnFilterNone.setChecked(true);
        mIsListFilteredByTags = false;
        mListTagSelected.clear();
    }

    private void showNewPostNotif() {
        TextView tvShowNotif = mNewPostNotifLayout.findViewById(R.id.tv_notif_new_post);
        // mNbNewPost is passed twice: once to choose the plural form and once as the format
        // argument.
        tvShowNotif.setText(getResources().getQuantityString(R.plurals.notif_one_new_post, mNbNewPost, mNbNewPost));

        // Animates only when the banner is hidden; if it is already shown, only its text changes.
        // The scale acts on Y only, from 0 to 1 over 300 ms, and fillAfter keeps the final size.
        if (View.GONE == mNewPostNotifLayout.getVisibility()) {
            Animation scale = new ScaleAnimation(1, 1, 0, 1);
            scale.setDuration(300);
            scale.setFillBefore(false);
            scale.setFillAfter(true);
            mNewPostNotifLayout.startAnimation(scale);

            // Visibility switches to VISIBLE when the animation starts, so the banner grows in
            // from zero height.
            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                    mNewPostNotifLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });
        }
    }

    private void hideNewPostNotif(boolean isVisible) {

        // Reset the filter selection and reload the wall
        if (isVisible) {
            // A true argument also resets the filters, empties the map and reloads the first page;
            // the banner click passes false, so that path only scrolls and hides.
            flushFilterSelection();
            mLinkedHashMapLisOfWallPost = new LinkedHashMap<>();
            retreiveInfoOfwall(false, false);
        }

        // The counter resets on both paths, so the next live post shows a count of one.
        mNbNewPost = 0;
        // Hide notif
        if (isVisible = mNewPostNotifLayout.getVisibility() == View.VISIBLE) {
            // The condition reassigned isVisible to whether the banner is shown. The Y scale from
            // 1 to 0 shrinks it, and onAnimationEnd sets GONE so that showNewPostNotif animates it
            // in again next time.
            Animation scale = new ScaleAnimation(1, 1, 1, 0);
            scale.setDuration(300);
            scale.setFillBefore(false);
            scale.setFillAfter(true);
            mNewPostNotifLayout.startAnimation(scale);

            scale.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    mNewPostNotifLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }
            });
        }
    }

    /**
     * Dispatches each ObservableTaskWall reply by the request type passed as arg. A reply starting
     * with {"ERROR": matters only for the posts request; for every other type it is dropped
     * without action. Replies that arrive after the fragment is detached are ignored.
     */
    @SuppressWarnings("ConstantConditions")
    @Override
    public void update(final Observable obs, final Object arg) {
        // !! Do no continue this method if activity has been destroyed
        if (getActivity() == null || !isAdded()) return;

        ObservableTaskWall task = ((ObservableTaskWall) obs);
        String jsonResponse = task.getmResult();
        String taskId = task.getmId();
        String dataToPost = task.getmDataToPost();
        // A reply counts as a first page unless since= appears in the task's id or posted data.
        boolean isFirstPage = isItTheFirstPage(taskId, dataToPost);

        // region ## Handle case: request for posts content returned an ERROR
        if (jsonResponse.startsWith("{\"ERROR\":") && ObservableTaskWall.POST_NEWSFEED_WALL_V3 == (Integer) arg) {
            // On error, only the spinner and the in-flight flag are reset; the map and the adapter
            // keep their content.
            mSwipeRefreshLayout.setRefreshing(false);
            mCurrentlyRetreivingInfoOfWall = false;
            // endregion
        } else {
            // region ## Handle case: request succeed
            if (!jsonResponse.startsWith("{\"ERROR\":")) {

                // region ##### Handle data for posts content #####
                if (ObservableTaskWall.POST_NEWSFEED_WALL_V3 == (Integer) arg) {
                    mCurrentlyRetreivingInfoOfWall = false;

                    // Parse dataPost call for putting filter ID into a String for url
                    if (dataToPost.contains("filter=")) {
                        // Reads exactly one character after filter= as the tab number. Example:
                        // "?pagesize=50&filter=2&workgroup=0" gives 2, the pinned tab. A posts
                        // reply whose data lacks filter= is not applied.
                        String target = "filter=";
                        int beginIndex = dataToPost.indexOf(target) + target.length();
                        int endIndex = beginIndex + 1;
                        String filter = dataToPost.substring(beginIndex, endIndex);

                        //                    filter=0,filter=1,filter=2
                        int wallTypeContent = Integer.parseInt(filter);
                        // Cancels a still-running parse, such as the cache parse started by
                        // retreiveInfoOfwall, so that only this reply reaches onPostExecute.
                        if (mHeavyTask != null && AsyncTask.Status.RUNNING == mHeavyTask.getStatus()) {
                            mHeavyTask.cancel(true);
                        }

                        // The tab number from the request, not the current mWallContent, chooses
                        // the cache key, so a late reply for a tab the user has left is still
                        // cached but not shown.
                        handleDataFromGetPostWallContent(jsonResponse, isFirstPage, wallTypeContent, false);
                    }
                    // endregion

                    // region ##### Handle data for post like #####
                } else if (ObservableTaskWall.POST_LIKE_POSTS_ON_WALL == (Integer) arg) {
                    handleDataFromPostLikeWall(jsonResponse, obs, true);
                    // endregion

                    // region ##### Handle data for post unlike #####
                } else if (ObservableTaskWall.POST_UNDO_LIKE_POSTS_ON_WALL == (Integer) arg) {
                    handleDataFromPostLikeWall(jsonResponse, obs, false);
                    // endregion

                    // region ##### Handle data for wall content tags #####
                } else if (ObservableTaskWall.GET_ALL_TAGS == (Integer) arg) {
                    // A fresh tag list replaces the name-to-id map and refills the autocomplete
                    // adapter.
                    mMapNameFilterId = parseTagAndUpdateFilterAdapter(jsonResponse);
                    // endregion

                    // region ##### Handle data for post deletion #####
                } else if (ObservableTaskWall.DELETE_POST == (Integer) arg) {

                    // Remove item from Adapter
                    for (Post post : mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts) {
                        // Only the first adapter post with a matching id is removed; the break
                        // also stops iteration over a list that was just modified.
                        if (task.getmId().equals(String.valueOf(post.mId))) {
                            mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.remove(post);

                            break;
                        }
                    }
                    // Remove item from LinkedHashMap
                    mLinkedHashMapLisOfWallPost.remove(task.getmId());
                    // The map entry was removed by the same id, so live events no longer find the
                    // post.
                    mRecyclerWallAdapter.notifyDataSetChanged();
                    // endregion

                    // region ##### Handle data for undo pin #####
                } else if (ObservableTaskWall.POST_UNDO_PIN_POSTS_WALL == (Integer) arg) {
                    handleDataFromUndoPinPost(task);
                    // endregion

                    // region ##### Handle data for pin #####
                } else if (ObservableTaskWall.POST_PIN_POSTS_WALL == (Integer) arg) {
                    handleDataFromPinPost(task);
                    // endregion
                }
                // endregion
            }
        }
    }

    private void handleDataFromPinPost(ObservableTaskWall task) {
        // Sets mIsPinned on the map's post and on the first adapter post with the same id. These
        // can be different objects, for example after the tag-filtered path sets the adapter list
        // directly, so both are updated.
        boolean found = false;
        String idToFind = task.getmId();
        Post mapPost = mLinkedHashMapLisOfWallPost.get(idToFind);
        if (mapPost != null) {
            mapPost.mIsPinned = true;
        }

        //check the pin post
        int index = 0;
        while (index < mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.size() && !found) {

            if (String.valueOf(mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(index).mId).equals(idToFind)) {
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(index).mIsPinned = true;
                found = true;
            }

            index++;
        }
        mRecyclerWallAdapter.notifyDataSetChanged();
    }

    private void handleDataFromUndoPinPost(ObservableTaskWall task) {
        // Works like handleDataFromPinPost but clears the flag. On the pinned tab it also removes
        // the post from both lists, using the index found in the search; for example, unpinning
        // the third post there removes adapter index 2.
        int index = 0;
        int indexOfSearchedPost = 0;
        boolean found = false;
        String idToFind = task.getmId();
        Post mapPost = mLinkedHashMapLisOfWallPost.get(idToFind);
        if (mapPost != null) {
            mapPost.mIsPinned = false;
        }

        //uncheck the pin post
        while (index < mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.size() && !found) {

            if (String.valueOf(mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(index).mId).equals(idToFind)) {
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(index).mIsPinned = false;
                indexOfSearchedPost = index;
                found = true;
            }

            index++;
        }

        // remove post from PIN POST TAB if we are in it
        if (found && WALL_POST_CONTENT_PINED == mWallContent) {
            mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.remove(indexOfSearchedPost);
            mLinkedHashMapLisOfWallPost.remove(idToFind);
        }
        //refresh
        mRecyclerWallAdapter.notifyDataSetChanged();
    }

    /**
     * Either argument may be null. Example: id "0" with data
     * "?since=D&pagesize=50&filter=0&workgroup=0" gives false; id "0" with
     * "?pagesize=50&filter=0&workgroup=0" gives true.
     */
    private boolean isItTheFirstPage(final String queriedString, final String dataPost) {
        boolean isFirstPage = false;
        if (queriedString == null || !queriedString.contains("since=")) {
            if (dataPost == null || !dataPost.contains("since=")) {
                isFirstPage = true;
            }
        }
        return isFirstPage;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Expects a JSON array of objects, each with an int tagId and a string tag. Example:
     * [{"tagId":3,"tag":"math"}] maps math to "3". A repeated name keeps its last id in the map
     * but appears twice in the list. An empty string returns null and leaves the adapter
     * unchanged; input that is not a JSON array throws.
     */
    private HashMap<String, String> parseTagAndUpdateFilterAdapter(final String AnswerToParse) {
        // return a Hashmap containing correspondance tagname/TagId and side effect on the filter adapter
        if (!AnswerToParse.isEmpty()) {
            JsonArray jsonArray = new JsonParser().parse(AnswerToParse).getAsJsonArray();
            HashMap<String, String> mapIdTagWithTagName = new HashMap<>();

            mFullListTag.clear();
            mAdapterAutocompleteTvFilter.clear();

            for (JsonElement j : jsonArray) {
                String tagId = String.valueOf(j.getAsJsonObject().get("tagId").getAsInt());
                String tagName = j.getAsJsonObject().get("tag").getAsString();

                mFullListTag.add(tagName);
                mapIdTagWithTagName.put(tagName, tagId);
            }
            mAdapterAutocompleteTvFilter.addAll(mFullListTag);
            mAdapterAutocompleteTvFilter.notifyDataSetChanged();

            return mapIdTagWithTagName;
        }

        return null;
    }

    /**
     * Applies the current user's own like or unlike once the server reply arrives. The post is
     * found in the map by the task id; if it is absent, nothing changes, not even the spinner. A
     * like appends the user id, and a repeated like appends it again. The adapter post with the
     * same mId then takes the map post's likers list.
     */
    @SuppressWarnings("ConstantConditions")
    private void handleDataFromPostLikeWall(final String result, final Observable obs, final boolean isLiked) {
        // 9 is the length of the {"ERROR": prefix being compared.
        if (9 < result.length() && "{\"ERROR\":".equals(result.substring(0, 9))) {
            MyLogs.e("ObservableTask POST_LIKE_POSTS_ON_WALL :" + result);
        } else {
            Post postRetreived = mLinkedHashMapLisOfWallPost.get(((ObservableTaskWall) obs).getmId());
            if (postRetreived == null) return;

            postRetreived.mIsLiked = isLiked;
            UserLMS mainUser = UserLMS.getInstance(mContext);

            if (isLiked) {
                postRetreived.mLikers.add(mainUser.mId);
            } else {
                for (final Integer curs : postRetreived.mLikers) {
                    if (curs.intValue() == mainUser.mId.intValue()) {
                        // curs is an Integer, so remove(Object) is chosen and the id is removed by
                        // value, not by index.
                        postRetreived.mLikers.remove(curs);
                        break;
                    }
                }
            }

            for (Post curseur : mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts) {
                if (curseur.mId == postRetreived.mId) {
                    curseur.mLikers = postRetreived.mLikers;
                    break;
                }
            }

            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerWallAdapter.notifyDataSetChanged();
        }
    }

    // region ##################### :: HANDLE DATA FROM SERVER :: #####################

    /**
     * Handles the wall content sent by the server or stored in cache, updates the UI.
     *
     * @param result wall content in json
     */
    private void handleDataFromGetPostWallContent(final String result, final boolean isFirstPage, final int wallTypeContent, final boolean isFromCache) {
        // Turns the spinner on, parses the JSON with Gson on the thread pool, then applies the
        // result on the UI thread in onPostExecute. Error replies and empty strings leave
        // mParsedContent null, so only the spinner and empty-state update run. The task is stored
        // in mHeavyTask so that a newer request can cancel it before it applies.
        mSwipeRefreshLayout.setRefreshing(true);
        mHeavyTask = new AsyncTask<Void, Void, Void>() {
            // Written in doInBackground and read in onPostExecute; AsyncTask runs the second only
            // after the first completes.
            private WallContent mParsedContent;

            @Override
            protected Void doInBackground(final Void... voids) {

                if (result != null && !result.isEmpty()) {
                    if (9 < result.length() && "{\"ERROR\":".equals(result.substring(0, 9))) {
                        MyLogs.e("ObservableTask GET_POSTS_WALL_CONTENT :" + result);
                    } else {
                        final Gson gson = new GsonBuilder().create();
                        WallContent wallContent = gson.fromJson(result, WallContent.class);
                        wallContent.initUserMap();
                        mParsedContent = wallContent;
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                super.onPostExecute(aVoid);

                // The parsed page is applied here, on the UI thread.
                if (mParsedContent != null) {
                    WallContent wallContent = mParsedContent;
                    mUserMap.putAll(wallContent.mUserMap);
                    mRecyclerWallAdapter.updateUserMap(mUserMap);

                    // For an unfiltered first page, the raw reply becomes the tab's cache. Only if
                    // that tab is still shown is the page merged into the map with initWallContent
                    // and copied to the adapter. A cache read writes the same JSON back under the
                    // same key.
                    if (isFirstPage) {
                        if (!mIsListFilteredByTags) {

                            // Store Wall content in sharedPreference
                            mSharedPreferences.edit().putString(getWallContentKeyInSharedPref(wallTypeContent), result).apply();
                            // If the user switched tabs before the reply arrived, the page is
                            // cached but not shown.
                            if (wallTypeContent == mWallContent) {
                                initWallContent(result);
                                setAdapterContent(wallContent.mIsnextPage);
                            }
                        } else {
                            // With tags filtered, the page replaces the adapter list directly;
                            // neither the cache nor the map changes.
                            if (wallTypeContent == mWallContent) {
                                // update list of posts in recycler wall adapter
                                mRecyclerWallAdapter.setmListOfWallPosts(wallContent.mItems.mPosts);
                                mRecyclerWallAdapter.setHasNextPage(wallContent.mIsnextPage);
                            }
                        }

                    } else {
                        // For a later page, posts are merged into the map by id: new ids append
                        // after the current ones and known ids update in place. Example: map 9,8
                        // plus page 8,7 gives 9,8,7, with post 8 taken from the page.
                        for (Post post : wallContent.mItems.mPosts) {
                            mLinkedHashMapLisOfWallPost.put(String.valueOf(post.mId), post);
                        }
                        ArrayList<Post> listPost = new ArrayList<>();
                        for (String key : mLinkedHashMapLisOfWallPost.keySet()) {
                            listPost.add(mLinkedHashMapLisOfWallPost.get(key));
                        }
                        mRecyclerWallAdapter.setmListOfWallPosts(listPost);
                        mRecyclerWallAdapter.setHasNextPage(wallContent.mIsnextPage);
                    }
                }

                // The empty card shows when the adapter ends with no items. For cache reads the
                // spinner stays on, because retreiveInfoOfwall starts a network request right
                // after them.
                if (getActivity() != null) {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFromCache) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            mRecyclerWallAdapter.notifyDataSetChanged();
                            if (mRecyclerWallAdapter.getItemCount() == 0) {
                                mEmptyView.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            } else {
                                mEmptyView.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

        };
        // THREAD_POOL_EXECUTOR runs this parse alongside other AsyncTasks instead of queuing it on
        // the serial executor.
        mHeavyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected String getTitle() {
        return FRAGMENT_TITLE;
    }

    /**
     * Builds the query string: the first present part starts with ? and the rest with &. Examples:
     * ("", "50", "1", 0) gives "?pagesize=50&filter=1&workgroup=0"; ("D", "50", "0", 0) gives
     * "?since=D&pagesize=50&filter=0&workgroup=0"; all empty gives "?workgroup=0". Every call in
     * this fragment passes workgroup 0.
     */
    public String getUrlParameter(final String dateOldestPost, final String pageSize, final String filterContent, final int workgroupId) {
        // "?since=<date>&pagesize=<size>&filter=<filter>&workgroup=<id>"

        // retireve date
        String since = "";
        if (dateOldestPost != null && !dateOldestPost.isEmpty()) {
            since += ("?since=" + dateOldestPost);
        }

        // Label page size
        String pagesizeParam = "";
        if (pageSize != null && !pageSize.isEmpty()) {
            if ("".equals(since)) {
                pagesizeParam = "?pagesize=" + pageSize;// the first is ?
            } else {
                pagesizeParam = "&pagesize=" + pageSize;// the first is ? So the second now is &
            }
        }

        // label filter
        String filterPost = "";
        if (filterContent != null && !filterContent.isEmpty()) {
            if ("".equals(since)) {
                if ("".equals(pagesizeParam)) {
                    filterPost = "?filter=" + filterContent;// no page size no since
                } else {
                    filterPost = "&filter=" + filterContent;// no since but page size
                }
            } else {
                filterPost = "&filter=" + filterContent;// a since
            }
        }

        // if no params: add workgroupId
        if (since.isEmpty() && pagesizeParam.isEmpty() && filterPost.isEmpty()) {
            // With no other parameter, workgroup has to open the query with ?.
            return "?workgroup=" + workgroupId;
        }

        // add workgroupId
        return since + pagesizeParam + filterPost + "&workgroup=" + workgroupId;
    }


    @Override
    public boolean isCurrentlyRetreivingData() {
        return mCurrentlyRetreivingInfoOfWall;
    }

    /**
     * The flag is set after retreiveInfoOfwall starts the request and is cleared when update
     * receives the posts reply.
     */
    @Override
    public void retreiveData(boolean oldPage) {
        retreiveInfoOfwall(oldPage, false);
        mCurrentlyRetreivingInfoOfWall = true;
    }

    @Override
    public void deletePost(String postId) {
        // The reply reaches update as DELETE_POST with the post id as the task id, which is how
        // the post is found and removed.
        new ObservableTaskWall(mContext, ObservableTaskWall.DELETE_POST, null, postId, null).addObserver(this);
    }

    @Override
    public void likePost(String postId) {
        // A new MediaPlayer is created for each tap and released when playback completes. The
        // request's reply then reaches handleDataFromPostLikeWall with isLiked true.
        MediaPlayer mPlayer = MediaPlayer.create(mContext, R.raw.like_sound);
        mPlayer.start();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });

        new ObservableTaskWall(mContext, ObservableTaskWall.POST_LIKE_POSTS_ON_WALL, null, postId, null).addObserver(this);
    }

    @Override
    public void undoLikePost(String postId) {
        // Same sound handling as likePost; the reply reaches handleDataFromPostLikeWall with
        // isLiked false.
        MediaPlayer mPlayer = MediaPlayer.create(mContext, R.raw.like_sound);
        mPlayer.start();
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.release();
            }
        });
        new ObservableTaskWall(mContext, ObservableTaskWall.POST_UNDO_LIKE_POSTS_ON_WALL, null, postId, null).addObserver(this);
    }

    @Override
    public void pinPost(String postId) {
        // The reply is applied by handleDataFromPinPost.
        new ObservableTaskWall(mContext, ObservableTaskWall.POST_PIN_POSTS_WALL, null, postId, null).addObserver(this);
    }

    @Override
    public void undoPinPost(String postId) {
        // The reply is applied by handleDataFromUndoPinPost.
        new ObservableTaskWall(mContext, ObservableTaskWall.POST_UNDO_PIN_POSTS_WALL, null, postId, null).addObserver(this);
    }

    /**
     * Adds a live post at the top when it is not already in the map and fits the current tab. It
     * is never added on the pinned tab, and on the official tab only if the author's mIsInterne is
     * true. The post goes first in both the adapter list and the map, the counter goes up and the
     * banner shows.
     */
    @Override
    public void onPostPublished(final Post post, final User user) {

        // All list changes are posted to the UI thread, where the adapter is notified.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Add post on wall
                if (mLinkedHashMapLisOfWallPost.get(post.mId + "") == null) {
                    if (WALL_POST_CONTENT_PINED != mWallContent) {// PIN POST TAB NOT SHOWN
                        if (user.mIsInterne || WALL_POST_CONTENT_OFFICIAL != mWallContent) {// OFFICIAL POST TAB AND TEACHER's POST OR ALL POSTS

                            // position Zero to put it on the TOP OF WALL
                            mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.add(0, post);
                            mUserMap.put(post.mUserId, user);
                            mRecyclerWallAdapter.updateUserMap(mUserMap);
                            mRecyclerWallAdapter.notifyItemInserted(0);
                            // First in the map too, so that loading an older page keeps it on top.
                            LinkedHashMap<String, Post> withNewPost = new LinkedHashMap<>();
                            // Example: map 5,4 and new post 9 give 9,5,4.
                            withNewPost.put(post.mId + "", post);
                            withNewPost.putAll(mLinkedHashMapLisOfWallPost);
                            mLinkedHashMapLisOfWallPost = withNewPost;
                            mNbNewPost++;

                            // Shows new post notification
                            showNewPostNotif();
                            // Each added post replaces the banner's click listener. A click
                            // scrolls to the top and hides the banner without reloading.
                            mNewPostNotifLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mRecyclerView.smoothScrollToPosition(0);
                                    hideNewPostNotif(false);
                                }
                            });

                        }
                    }
                }
            }
        });
    }

    /**
     * Skips the current user's own likes, which handleDataFromPostLikeWall applies from the
     * request reply. The map lookup runs on the calling thread; only the add runs on the UI
     * thread.
     */
    @Override
    public void onPostLiked(String postId, User user) {
        if (user.mId != UserLMS.getInstance(mContext).mId.intValue()) {
            Post post = mLinkedHashMapLisOfWallPost.get(postId + "");
            if (post != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        post.mLikers.add(user.mId);
                        mRecyclerWallAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Ignores the current user's own unlikes; a non-numeric userId throws NumberFormatException in
     * this comparison. On the UI thread it removes the first matching id from the map post, then
     * removes the same id from the adapter's post, but only when that user is in mUserMap.
     */
    @Override
    public void onPostUnliked(String postId, String userId) {
        if (Integer.valueOf(userId).intValue() != UserLMS.getInstance(mContext).mId.intValue()) {

            Post post = mLinkedHashMapLisOfWallPost.get(postId + "");
            if (post == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    User userUnliker = null;
                    for (Integer curs : post.mLikers) {
                        if (String.valueOf(curs).equals(userId)) {
                            //Removing from adapter ArrayList
                            userUnliker = mUserMap.get(curs);
                            // curs is an Integer, so remove(Object) runs, and the break stops the
                            // loop right after the list changes.
                            post.mLikers.remove(curs);
                            break;
                        }
                    }
                    Post adapterPost = mRecyclerWallAdapter.getPostWithId(postId);
                    if (userUnliker != null && adapterPost != null) {
                        // Integer.valueOf makes this remove by value rather than by index.
                        adapterPost.mLikers.remove(Integer.valueOf(userUnliker.mId));
                    }
                    mRecyclerWallAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Removes the map's Post object from the adapter list and the entry from the map, both on the
     * UI thread.
     */
    @Override
    public void onPostRemoved(final String postId) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Post post = mLinkedHashMapLisOfWallPost.get(postId + "");
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.remove(post);

                mLinkedHashMapLisOfWallPost.remove(postId);
                mRecyclerWallAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Skips comments written by the current user. The author is added to mUserMap even when the
     * post is not loaded. The comment is appended on the UI thread, and any exception from that
     * add is printed rather than thrown.
     */
    @Override
    public void onCommentPublished(String postId, Comment comment, User user) {
        if (comment.mUser != UserLMS.getInstance(mContext).mId.intValue()) {
            Post post = mLinkedHashMapLisOfWallPost.get(postId + "");
            mUserMap.put(comment.mUser, user);

            if (post != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            post.mCommentList.add(comment);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        mRecyclerWallAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * Ignores the current user's own likes. The comment search runs on the calling thread; the
     * first comment with a matching id gets the liker on the UI thread, and the method returns.
     */
    @Override
    public void onCommentLiked(String postId, String commentId, User user) {
        if (UserLMS.getInstance(mContext).mId.intValue() != user.mId) {
            // Update liker list of the comment
            Post post = mLinkedHashMapLisOfWallPost.get(postId + "");

            if (post != null) {
                for (Comment curs : post.mCommentList) {
                    if (String.valueOf(curs.mId).equals(commentId)) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                curs.mLikers.add(user.mId);
                                mRecyclerWallAdapter.notifyDataSetChanged();
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * Finds the comment and the liker id on the calling thread, then removes that Integer object
     * on the UI thread. Unknown posts and the current user's own unlikes are ignored; when the
     * post is found, a non-numeric userId throws NumberFormatException.
     */
    @Override
    public void onCommentUnliked(String postId, String commentId, String userId) {
        Post post = mLinkedHashMapLisOfWallPost.get(postId + "");
        // Update liker list of the comment

        if (post != null && UserLMS.getInstance(mContext).mId.intValue() != Integer.valueOf(userId).intValue()) {
            for (Comment curs : post.mCommentList) {
                if (String.valueOf(curs.mId).equals(commentId)) {

                    // Returning right after scheduling the removal ends the search.
                    for (Integer i : curs.mLikers) {
                        if (userId.equals(String.valueOf(i))) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // i is an Integer, so remove(Object) removes it by value.
                                    curs.mLikers.remove(i);
                                    mRecyclerWallAdapter.notifyDataSetChanged();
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
     * Deletes the first comment with a matching id on the UI thread; there is no user check, so
     * the current user's own deletions are applied here too.
     */
    @Override
    public void onCommentDeleted(String postId, String commentId) {
        Post post = mLinkedHashMapLisOfWallPost.get(postId + "");
        if (post != null) {
            for (Comment curs1 : post.mCommentList) {
                if (String.valueOf(curs1.mId).equals(commentId)) {
                    // The break ends the loop once the matching comment is found.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            post.mCommentList.remove(curs1);
                            mRecyclerWallAdapter.notifyDataSetChanged();
                        }
                    });
                    break;
                }
            }
        }

    }

    /**
     * Forwards to onPostPublished only for workgroups the user belongs to, once per matching entry
     * in the user's workgroup list; the workgroup handlers below follow the same rule.
     */
    @Override
    public void onWorkgroupPostPublished(String workgroupId, Post post, User user) {
        for (Workgroup currentWorkgroup : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(currentWorkgroup.workgroupId).equals(workgroupId)) {
                onPostPublished(post, user);
            }
        }

    }

    /**
     * Same workgroup filter, then onPostLiked applies its own-user check.
     */
    @Override
    public void onWorkgroupPostLiked(String workgroupId, String postId, User user) {
        for (Workgroup currentWorkgroup : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(currentWorkgroup.workgroupId).equals(workgroupId)) {
                onPostLiked(postId, user);
            }
        }
    }

    /**
     * Same workgroup filter, then onPostUnliked.
     */
    @Override
    public void onWorkgroupPostUnliked(String workgroupId, String postId, String userId) {
        for (Workgroup currentWorkgroup : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(currentWorkgroup.workgroupId).equals(workgroupId)) {
                onPostUnliked(postId, userId);
            }
        }
    }

    /**
     * Same workgroup filter, then onPostRemoved.
     */
    @Override
    public void onWorkgroupPostRemoved(String workgroupId, String postId) {
        for (Workgroup currentWorkgroup : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(currentWorkgroup.workgroupId).equals(workgroupId)) {
                onPostRemoved(postId);
            }
        }
    }

    /**
     * Same workgroup filter, then onCommentPublished.
     */
    @Override
    public void onWorkgroupCommentPublished(String workgroupId, String postId, Comment comment, User user) {
        for (Workgroup currentWorkgroup : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(currentWorkgroup.workgroupId).equals(workgroupId)) {
                onCommentPublished(postId, comment, user);
            }
        }
    }

    /**
     * Same workgroup filter, then onCommentLiked.
     */
    @Override
    public void onWorkgroupCommentLiked(String workgroupId, String postId, String commentId, User user) {
        for (Workgroup currentWorkgroup : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(currentWorkgroup.workgroupId).equals(workgroupId)) {
                onCommentLiked(postId, commentId, user);
            }
        }
    }

    /**
     * Same workgroup filter, then onCommentUnliked.
     */
    @Override
    public void onWorkgroupCommentUnliked(String workgroupId, String postId, String commentId, String userId) {
        for (Workgroup currentWorkgroup : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(currentWorkgroup.workgroupId).equals(workgroupId)) {
                onCommentUnliked(postId, commentId, userId);
            }
        }
    }

    /**
     * Same workgroup filter, then onCommentDeleted.
     */
    @Override
    public void onWorkgroupCommentDeleted(String workgroupId, String postId, String commentId) {
        for (Workgroup currentWorkgroup : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(currentWorkgroup.workgroupId).equals(workgroupId)) {
                onCommentDeleted(postId, commentId);
            }
        }
    }

    /**
     * Maps a tab to its SharedPreferences cache key, so the three tabs each have their own cache;
     * any value other than official or pinned uses the all-posts key.
     */
    private String getWallContentKeyInSharedPref(int tab) {

        switch (tab) {
            case WALL_POST_CONTENT_OFFICIAL:
                return "key_official_content_wall_v2";
            case WALL_POST_CONTENT_PINED:
                return "key_pined_content_wall_v2";
            default:
                return "key_content_wall_v2";
        }
    }

    /**
     * Connection changes need no action in this fragment.
     */
    @Override
    public void isConnected() {
    }

    @Override
    public void notConnected() {
    }

}
