/*
 * Shows one team's wall of posts with swipe-to-refresh, an all/official/pinned filter and a banner
 * counting live new posts. Requests go through ObservableTaskMyTeam or ObservableTaskWall objects
 * that report to update(), which sends wall pages to a background parse applied on the UI thread
 * and like, pin and delete results to handlers. The first page of each filter is cached raw in
 * SharedPreferences and can be replayed before the network page arrives.
 * mLinkedHashMapLisOfWallPost and mUserMap hold the state that page loads, user actions and live
 * callbacks update before refreshing WallAdapter, which exists only from onActivityCreated on.
 */
package com.draledex.lib.ui.myteams.presentation.teamwall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.AbstractObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMyTeam;
import com.draledex.lib.comm.ObservableTask.ObservableTaskWall;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.profile.Workgroup;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.Comment;
import com.draledex.lib.data.wall.Post;
import com.draledex.lib.data.wall.WallContent;
import com.draledex.lib.ui.myteams.presentation.NewTeamPostActivity;
import com.draledex.lib.ui.myteams.presentation.model.Team;
import com.draledex.lib.ui.wall.adapter.WallAdapter;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as Observer of its own request tasks, as the activity's live wall listener (registered in
 * onCreate, cleared in onDetach) and as the WallAdapterInterface handed to WallAdapter.
 */
public class TeamWallFragment extends MyAbstractFragment implements Observer,
        MyAbstractActivity.SignalRWallListener, WallAdapter.WallAdapterInterface{

    public static final int INVISIBLE_POST_REMAINED_TO_TO_LAUNCH_RETREIVE_TASK = 4;
    /**
     * Passed as the isFirstPage argument when cached content is replayed, so a cached page is
     * always handled as a first page.
     */
    public static final boolean OLD_PAGE = true;

    public static final String FRAGMENT_TITLE = "Teams";
    public static final String INTENT_WALLPOST_ID = "WallPostId";
    public static final String INTENT_WALLPOST_COMMENTS = "WallPostComments";
    /**
     * Extra key under which the Team is handed to NewTeamPostActivity.
     */
    public static final String TEAM = "team";

    private static final String FIRST_PAGE = "0";
    public static final String WORKGROUP_ID = "workgroup_id";
    /**
     * Static, so it is shared by all instances; onCreate sets it from the first workgroup of the
     * user when the user has any.
     */
    private static String mWorkGroupId = "";

    /**
     * Kept as a string because getUrlParameter concatenates it straight into the query.
     */
    private static final String PAGE_SIZE = "50";
    /**
     * Filter codes 0 to 2 are sent as the filter= query value and also select the cache key;
     * update reads back just one character after "filter=", so these codes must stay single
     * digits.
     */
    private static final int TEAM_WALL_POST_CONTENT_ALL = 0;
    private static final int TEAM_WALL_POST_CONTENT_OFFICIAL = 1;
    private static final int TEAM_WALL_POST_CONTENT_PINED = 2;
    /**
     * Not a filter: it only selects the preference key holding the name of the team whose pages
     * are cached.
     */
    private static final int TEAM_NAME = 3;
    /**
     * Filter currently shown; responses for any other filter are cached but not displayed.
     */
    private int mWallContent = TEAM_WALL_POST_CONTENT_ALL;

    /**
     * Set true by retreiveData after it starts a request and reset false when update receives a
     * TEAMS_GET_WALL result or error; exposed through isCurrentlyRetreivingData.
     */
    public boolean mCurrentlyRetreivingInfoOfWall = false;
    /**
     * Latest background parse; fetches and new wall results cancel it if still running, and a
     * cancelled AsyncTask skips onPostExecute, so a parse cancelled while running never reaches
     * the list.
     */
    private AsyncTask<Void, Void, Void> mHeavyTask;
    /**
     * Post id as a string to Post, in display order; setAdapterContent rebuilds the adapter list
     * from it, and live events use it to find posts and to skip duplicates.
     */
    private LinkedHashMap<String, Post> mLinkedHashMapLisOfWallPost = new LinkedHashMap<>();
    /**
     * User id to User, merged from every parsed page and from live post and comment events, then
     * handed to the adapter through updateUserMap.
     */
    private HashMap<Integer, User> mUserMap;

    // All objects used on screen
    private RecyclerView mRecyclerView;
    private WallAdapter mRecyclerWallAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View mEmptyView;
    private RadioButton mBtnFilterNone;
    private MyAbstractActivity mActivity;
    private Context mContext;
    /**
     * Live posts received since the banner was last hidden; hideNewPostNotif resets it to 0.
     */
    private int mNbNewPost = 0;
    private View mNewPostNotifLayout;
    private Team team;

    private ArrayList<Workgroup> mWorkgroups;

    private final ArrayList<String> mFullListTag = new ArrayList<>();
    /**
     * Names of the selected tags, in selection order; buildIdTag and getSpannableStringTag read it
     * and flushFilterSelection empties it.
     */
    private final ArrayList<String> mListTagSelected = new ArrayList<>();

    /**
     * Tag name to tag id string, as built by parseTagAndUpdateFilterAdapter; it becomes null when
     * that method is given an empty string.
     */
    private HashMap<String, String> mMapNameFilterId = new HashMap<>();

    /**
     * When true, refresh requests the page after the oldest shown post, and first pages replace
     * the adapter list directly without being cached or merged into the map.
     */
    private boolean mIsListFilteredByTags = false;
    private SharedPreferences mSharedPreferences;


    @Override
    protected String getTitle() {
        return FRAGMENT_TITLE;
    }


    public static TeamWallFragment newInstance() {
        TeamWallFragment fragment = new TeamWallFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * The Team is stored as a Serializable under "ARG_TEAM", where onCreate reads it back.
     */
    public static TeamWallFragment newInstance(Team team) {
        TeamWallFragment fragment = new TeamWallFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARG_TEAM", team);
        fragment.setArguments(args);
        return fragment;
    }

    public TeamWallFragment() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the wall: the cached page of the current filter is replayed only
        // while the adapter is empty, and the newest page is always requested.
        retreiveInfoOfwall(false, false);

    }

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_WALL);
    }


    private ArrayAdapter<String> mAdapterAutocompleteTvFilter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity().getApplicationContext();
        mUserMap = new HashMap<>();
        mWallContent =  TEAM_WALL_POST_CONTENT_ALL;
        // The workgroup list of the user singleton is read here and in each onWorkgroup callback;
        // with no workgroups, mWorkGroupId keeps its previous value.
        if(!UserLMS.getInstance(mContext).mWorkgroups.isEmpty()){
            mWorkGroupId = String.valueOf(UserLMS.getInstance(mContext).mWorkgroups.get(0).workgroupId);
        }

        // Both factory methods set a Bundle, so this branch runs for either; it registers for live
        // wall events and reads the Team that the team-name check below needs.
        if(getArguments() != null)
        {
            MyAbstractActivity activity = (MyAbstractActivity) getActivity();
            activity.setSignalRWallListener(this);
            team = (Team) requireArguments().getSerializable("ARG_TEAM");
        }
        setHasOptionsMenu(true);
        // setNotifyOnChange(true) makes each clear or addAll refresh attached views without an
        // explicit notify call.
        mAdapterAutocompleteTvFilter = new ArrayAdapter<>(mContext, R.layout.simple_lone_text_view, new ArrayList<String>());
        mAdapterAutocompleteTvFilter.setNotifyOnChange(true);

        // Tags are read from the shared preferences cache
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // mAdapterAutocompleteTvFilter must already exist here, since parsing the cached tags
        // clears and refills it; an empty tag cache leaves the map null.
        mMapNameFilterId = parseTagAndUpdateFilterAdapter(mSharedPreferences.getString("key_content_tags", ""));

        // if it's a different team, erase shared preferences
        if(!team.getName().equals(mSharedPreferences.getString(getWallContentKeyInSharedPref(TEAM_NAME), ""))){
            mSharedPreferences.edit().remove(getWallContentKeyInSharedPref(TEAM_WALL_POST_CONTENT_ALL)).apply();
            mSharedPreferences.edit().remove(getWallContentKeyInSharedPref(TEAM_WALL_POST_CONTENT_OFFICIAL)).apply();
            mSharedPreferences.edit().remove(getWallContentKeyInSharedPref(TEAM_WALL_POST_CONTENT_PINED)).apply();
            mSharedPreferences.edit().putString(getWallContentKeyInSharedPref(TEAM_NAME), team.getName()).apply();
        }

        // Pre-fills the post map from the cached all-posts page so onActivityCreated can show it
        // at once; mWallContent is always the all-posts code at this point.
        initWallContent(mSharedPreferences.getString(getWallContentKeyInSharedPref(TEAM_WALL_POST_CONTENT_ALL), ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.workgroup_posts_list, container, false);
        // getAllViews creates the RecyclerView, swipe layout, empty view and banner that the rest
        // of the fragment uses.
        getAllViews(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        mBtnFilterNone = (RadioButton) rootView.findViewById(R.id.btn_filter_none);
        final RadioButton btnFilterOfficial = (RadioButton)rootView.findViewById(R.id.btn_filter_official);
        final RadioButton btnFilterPinned = (RadioButton)rootView.findViewById(R.id.btn_filter_pinned);

        // Each filter button runs the same sequence: switch mode, empty both the adapter list and
        // the post map, show the spinner, then replay the new filter's cache and fetch its newest
        // page. The map must be emptied because initWallContent keeps entries absent from the new
        // page, which would mix posts of the old filter into the new one.
        mBtnFilterNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mWallContent = TEAM_WALL_POST_CONTENT_ALL;
                Send_Ga_Timing.sendEvent(mContext, mContext.getString(com.draledex.R.string.GA_ACTION_WALL), mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED),
                        mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED));
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.clear();

                mLinkedHashMapLisOfWallPost.clear();
                mRecyclerWallAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(true);
                retreiveInfoOfwall(false, true);
            }
        });

        btnFilterOfficial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWallContent = TEAM_WALL_POST_CONTENT_OFFICIAL;
                Send_Ga_Timing.sendEvent(mContext, mContext.getString(com.draledex.R.string.GA_ACTION_WALL), mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED),
                        mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED));
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.clear();

                mLinkedHashMapLisOfWallPost.clear();
                mRecyclerWallAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(true);
                retreiveInfoOfwall(false, true);
            }
        });

        btnFilterPinned.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWallContent = TEAM_WALL_POST_CONTENT_PINED;
                Send_Ga_Timing.sendEvent(mContext, mContext.getString(com.draledex.R.string.GA_ACTION_WALL), mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED),
                        mContext.getString(com.draledex.R.string.GA_CATEGORY_WALL_PINNED));
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.clear();
                mLinkedHashMapLisOfWallPost.clear();
                mRecyclerWallAdapter.notifyDataSetChanged();
                mSwipeRefreshLayout.setRefreshing(true);
                retreiveInfoOfwall(false, true);
            }
        });

        // setChecked does not fire the OnClickListeners set above, so resetting the filter here
        // starts no request.
        flushFilterSelection();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts from an empty WallContent and is filled by setAdapterContent from the
        // map pre-filled in onCreate; passing true sets its has-next-page flag.
        mRecyclerWallAdapter = new WallAdapter(new WallContent(), mWallContent, R.layout.cellule_adapter_wall_post_listview, (MyAbstractActivity) getActivity(), this);
        mRecyclerWallAdapter.updateUserMap(mUserMap);
        mRecyclerView.setAdapter(mRecyclerWallAdapter);
        setAdapterContent(true);
        mRecyclerWallAdapter.notifyDataSetChanged();
        // The font pass runs again after every task notification in update, so rows added later
        // get the same font.
        overrideFonts(mContext, getView());

        // The empty view replaces the list whenever the adapter holds no items;
        // handleDataFromGetPostWallContent repeats this check after every page.
        if( mRecyclerWallAdapter.getItemCount() == 0){
            mEmptyView.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        }else{
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getAllViews(View rootView) {
        mEmptyView = rootView.findViewById(R.id.card_visibility_cellule_adapter_empty_list);
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.bt_new_post);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, NewTeamPostActivity.class);
                intent.putExtra(TEAM,  team);
                startActivity(intent);
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_fragment_wall);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(llm);


        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container_wall);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When tags filter the list, refresh stops any running parse and fetches the page
                // after the oldest shown post (since= its update date) with the current filter;
                // otherwise it runs the normal reload.
                if(mIsListFilteredByTags)
                {
                    buildIdTag();
                    mSwipeRefreshLayout.setRefreshing(true);
                    if (mHeavyTask != null && AsyncTask.Status.RUNNING == mHeavyTask.getStatus()) {
                        mHeavyTask.cancel(true);
                    }
                    new ObservableTaskMyTeam(mContext,
                            ObservableTaskMyTeam.TEAMS_GET_WALL,
                            getUrlParameter(getDateOfOldestPost(), PAGE_SIZE, "" + mWallContent, 0), FIRST_PAGE, null).addObserver(TeamWallFragment.this);

                }
                else {
                    //Called once the content is refreshed
                    retreiveInfoOfwall(false, false);
                }
            }
        });

        mNewPostNotifLayout = rootView.findViewById(R.id.fl_tv_new_post);
    }

    /**
     * Replaces the map with the posts of a JSON page while keeping older entries absent from it.
     * Example: the map holds ids 5,4,3 and the page holds 7,6,5; the map becomes 7,6,5 (5 now the
     * page's object) followed by 4,3. A null or empty string instead resets the map to a new empty
     * one.
     */
    private void initWallContent(String dataStr)
    {
        if(dataStr != null && !dataStr.isEmpty())
        {
            // The clone is taken before clearing so the previous entries can be appended after
            // those of the new page.
            LinkedHashMap<String, Post> newHashLisOfWallPost = (LinkedHashMap<String, Post>) mLinkedHashMapLisOfWallPost.clone();
            mLinkedHashMapLisOfWallPost.clear();
            mLinkedHashMapLisOfWallPost.putAll(createLinkedHashMapFromJsonString(dataStr));

            // Keep previously loaded posts that are not in the new content
            for( String key : newHashLisOfWallPost.keySet()){
                if(mLinkedHashMapLisOfWallPost.get(key) == null){
                    mLinkedHashMapLisOfWallPost.put(key, newHashLisOfWallPost.get(key));
                }
            }
        }else{
            mLinkedHashMapLisOfWallPost = new LinkedHashMap<>();
        }
    }

    /**
     * Parses a WallContent page into id-keyed posts in page order, merging its users into mUserMap
     * as a side effect; a parse failure is rethrown as a RuntimeException carrying the raw data.
     */
    private LinkedHashMap<String, Post> createLinkedHashMapFromJsonString(String data)
    {
        LinkedHashMap<String, Post> result = new LinkedHashMap<>();
        WallContent wallContent = null;
        try {
            Gson gson = new GsonBuilder().create();
            wallContent = gson.fromJson(data, WallContent.class);
        }catch (Exception e ){
            throw new RuntimeException("PostListFragment - createLinkedHashMapFromJsonString: wallContent value -> " + data + "\n Exception -> " + e);
        }
        wallContent.initUserMap();
        mUserMap.putAll(wallContent.mUserMap);

        for(Post post : wallContent.mItems.mPosts){
            result.put(String.valueOf(post.mId), post);
        }
        return result;
    }

    /**
     * Rebuilds the adapter list from the map values in map order; the flag is passed to the
     * adapter as its has-next-page state, with onActivityCreated passing true and
     * handleDataFromGetPostWallContent passing the page's mIsnextPage.
     */
    private void setAdapterContent(boolean firstPage)
    {
        ArrayList<Post> arrayListOfPost = new ArrayList<>();
        for( String key : mLinkedHashMapLisOfWallPost.keySet()){
            arrayListOfPost.add(mLinkedHashMapLisOfWallPost.get(key));
        }
        mRecyclerWallAdapter.setHasNextPage(firstPage);
        mRecyclerWallAdapter.setmListOfWallPosts(arrayListOfPost);
    }

    /**
     * Two modes: retreiveOldData requests the page after the oldest shown post; otherwise the
     * cached first page is replayed when the list is empty or the caller forces it, then the
     * newest page is always requested. Both start by cancelling a running parse so its result
     * cannot overwrite the new one.
     */
    private void retreiveInfoOfwall(boolean retreiveOldData, boolean forceUseOfSharedPref)
    {
        if (mHeavyTask != null && AsyncTask.Status.RUNNING == mHeavyTask.getStatus()) {
            mHeavyTask.cancel(true);
        }
        // With an empty list getDateOfOldestPost returns null and no since= is sent, so this
        // older-page request then fetches the newest page.
        if(retreiveOldData){
            mSwipeRefreshLayout.setRefreshing(true);
            new ObservableTaskMyTeam(mContext,
                    ObservableTaskMyTeam.TEAMS_GET_WALL,
                    getUrlParameter(getDateOfOldestPost(), PAGE_SIZE, "" + mWallContent, 0), FIRST_PAGE, null).addObserver(this);
        }

        if(!retreiveOldData){
            if (mRecyclerWallAdapter.getItemCount() == 0
                    || forceUseOfSharedPref){
                String dataStr;
                // Get data at the first page
                dataStr = mSharedPreferences.getString(getWallContentKeyInSharedPref(mWallContent), "");
                // The cache goes through the same parse path as network data with isFromCache
                // true, which keeps the spinner on until the network page below arrives; an empty
                // cache string applies nothing.
                handleDataFromGetPostWallContent(dataStr, OLD_PAGE, mWallContent, true);
            }

            mSwipeRefreshLayout.setRefreshing(true);
            // An empty date leaves out since=, so this asks for the newest PAGE_SIZE posts, which
            // isItTheFirstPage then treats as a first page.
            new ObservableTaskMyTeam(mContext,
                    ObservableTaskMyTeam.TEAMS_GET_WALL,
                    getUrlParameter("", PAGE_SIZE, "" + mWallContent, 0),FIRST_PAGE, null).addObserver(this);

        }
    }

    /**
     * Takes mDateUpdated of the last post in the adapter list, or null when the list is empty.
     */
    private String getDateOfOldestPost()
    {
        return mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.size() > 0 ?
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.size() - 1).mDateUpdated :
                null;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////  Menu Management  //////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false leaves every menu item for other handlers.
        super.onOptionsItemSelected(item);
        return false;
    }

    /**
     * Joins the selected tag names as hashtags, each followed by a space: ["news","hr"] gives
     * "#news #hr ".
     */
    private String getSpannableStringTag(){
        StringBuilder strb = new StringBuilder();

        for( String tagName: mListTagSelected){
            strb.append("#");
            strb.append(tagName);
            strb.append(" ");
        }

        return strb.toString();
    }

    /**
     * Builds a bracketed id list from the selected names: ["news","hr"] with ids 3 and 8 gives
     * "[3,8]". At least one tag must be selected, since the trailing comma is deleted by its
     * position and with none there is no comma to find.
     */
    private String buildIdTag(){
        StringBuilder strb = new StringBuilder();
        strb.append("[");
        //Retrieve Id from the list of tag names
        for( String tagName: mListTagSelected){
            strb.append(mMapNameFilterId.get(tagName));
            strb.append(",");
        }

        strb.deleteCharAt(strb.lastIndexOf(","));
        strb.append("]");
        return strb.toString();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////  Life Cycle  //////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so onDetach can unregister the wall listener through the same activity.
        mActivity = (MyAbstractActivity) activity;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener stops live events from reaching a detached fragment; onCreate
        // registers it.
        mActivity.setSignalRWallListener(null);
    }


    /**
     * Resets to the all-posts filter with no tags; it only changes state and the radio button, and
     * starts no request.
     */
    private void flushFilterSelection(){
        Log.e("FLUSH", "flushFilterSelection");

        mWallContent = TEAM_WALL_POST_CONTENT_ALL;
        mBtnFilterNone.setChecked(true);

        mIsListFilteredByTags = false;
        mListTagSelected.clear();
    }

    /**
     * The text counts the posts since the banner was last hidden. The banner grows from zero
     * height only when it is hidden, and fillAfter keeps it at full size.
     */
    private void showNewPostNotif(){
        ((TextView) mNewPostNotifLayout.findViewById(R.id.tv_notif_new_post)).setText(getResources().getQuantityString(R.plurals.notif_one_new_post, mNbNewPost, mNbNewPost));
        // By here the text already shows mNbNewPost, which both picks the plural form and fills
        // it, e.g. 3 after three live posts.
        if(View.GONE == mNewPostNotifLayout.getVisibility()){
            Animation anim = new ScaleAnimation(
                    1f, 1f, // Start and end values for the X axis scaling
                    0f, 1f); // Start and end values for the Y axis scaling
            anim.setDuration(300);
            anim.setFillBefore(false);
            anim.setFillAfter(true);
            mNewPostNotifLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The banner becomes visible only once the scale from zero height has started.
                    mNewPostNotifLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }

    /**
     * The one call in this class passes false; with true it would also reset the filter, drop the
     * map and reload before hiding.
     */
    private void hideNewPostNotif(boolean shouldChangeFilterSelection){
        if(shouldChangeFilterSelection){
            flushFilterSelection();
            mLinkedHashMapLisOfWallPost = new LinkedHashMap<>();
            retreiveInfoOfwall(false, false);
        }
        // The counter is reset before the animation, so a post arriving during the shrink counts
        // from 1.
        mNbNewPost = 0;
        if(mNewPostNotifLayout.getVisibility() == View.VISIBLE) {
            Animation anim = new ScaleAnimation(
                    1f, 1f, // Start and end values for the X axis scaling
                    1f, 0f); // Start and end values for the Y axis scaling
            anim.setDuration(300);
            anim.setFillBefore(false);
            anim.setFillAfter(true);
            mNewPostNotifLayout.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hidden only when the shrink ends; fillAfter keeps it at zero height until
                    // then.
                    mNewPostNotifLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////  Tasks Management  ////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void update(Observable o, Object data)
    {
        // Results arriving after the fragment left its activity are ignored, except the font pass
        // at the end, which does nothing when getView() is null.
        if ((getActivity() != null) && isAdded())
        {
            String dataString = "";

            // Each result is read from its own task type; the casts below require every sender to
            // be an AbstractObservableTask.
            if(o instanceof ObservableTaskWall){
                dataString = ((ObservableTaskWall) o).getmResult();
            }

            if(o instanceof ObservableTaskMyTeam){
                dataString = ((ObservableTaskMyTeam) o).getmResult();
            }

            String idTask = ((AbstractObservableTask) o).getmId();
            String dataToPost = ((AbstractObservableTask) o).getmDataToPost();
            // data carries the task type code and is unboxed from Integer for each comparison
            // below.
            boolean isFirstPage = isItTheFirstPage(idTask, dataToPost);
            // Only a failed wall request stops the spinner and clears the in-progress flag; error
            // results of like, pin, delete and tag requests match neither branch and change
            // nothing.
            if ((dataString.startsWith("{\"ERROR\":")) && (ObservableTaskMyTeam.TEAMS_GET_WALL == (Integer)data))
            {
                mSwipeRefreshLayout.setRefreshing(false);
                mCurrentlyRetreivingInfoOfWall = false;
            }

            else if (!(dataString.startsWith("{\"ERROR\":")))
            {
                // Data for wall content
                if (ObservableTaskMyTeam.TEAMS_GET_WALL == (Integer)data)
                {
                    mCurrentlyRetreivingInfoOfWall = false;
                    String filter = ((ObservableTaskMyTeam) o).getmDataToPost();
                    // The filter digit is read back from the request string, so each response is
                    // cached and shown under the filter it was asked for. Example:
                    // "?pagesize=50&filter=2&teamId=7" gives the index of "filter=" plus 7, the
                    // substring "2", and mode 2. A wall response without "filter=" is dropped.
                    if(filter.contains("filter=")){
                        int startFilter = filter.indexOf("filter=");
                        startFilter+=7;
                        String endFilter = filter.substring(startFilter, startFilter + 1);
                        int postWallMode = Integer.parseInt(endFilter);


                        // A cache replay still parsing at this point is cancelled, so the older
                        // cached page cannot be applied after this one.
                        if (mHeavyTask != null && AsyncTask.Status.RUNNING == mHeavyTask.getStatus()) {
                            mHeavyTask.cancel(true);
                        }
                        handleDataFromGetPostWallContent(dataString, isFirstPage, postWallMode, false);
                    }
                }
                // Data for one post liked
                else if( ObservableTaskWall.POST_LIKE_POSTS_ON_WALL == (Integer)data){
                    handleDataFromPostLikeWall(dataString, o, true);
                }
                // Data for one post unliked
                else if( ObservableTaskWall.POST_UNDO_LIKE_POSTS_ON_WALL == (Integer)data){
                    handleDataFromPostLikeWall(dataString, o, false);
                }
                // Data for retreive tag list and fill the autocomplete adapter
                else if (ObservableTaskWall.GET_ALL_TAGS == (Integer)data) {
                    mMapNameFilterId = parseTagAndUpdateFilterAdapter(dataString);
                }
                // Data for delete post from wall
                else if(ObservableTaskWall.DELETE_POST == (Integer)data) {
                    // The delete task was created with the post id as its id, so getmId returns
                    // the deleted post.
                    String idPost = ((AbstractObservableTask) o).getmId();
                    for(Post post : mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts){
                        if(idPost.equals(String.valueOf(post.mId))){
                            mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.remove(post);
                            // Breaking right after remove ends the for-each before its iterator
                            // sees the changed list.
                            break;
                        }
                    }
                    mLinkedHashMapLisOfWallPost.remove(idPost);
                    mRecyclerWallAdapter.notifyDataSetChanged();

                }
                else if (ObservableTaskWall.POST_UNDO_PIN_POSTS_WALL == (Integer)data){
                    handleDataFromUndoPinPost((ObservableTaskWall) o);
                }

                else if (ObservableTaskWall.POST_PIN_POSTS_WALL == (Integer)data){
                    handleDataFromPinPost((ObservableTaskWall) o);
                }
            }
        }
        overrideFonts(mContext, getView());
    }

    /**
     * Marks the post pinned in both the map and the adapter list, since in tag-filtered mode the
     * adapter list holds parsed objects separate from those in the map; the post keeps its
     * position.
     */
    private void handleDataFromPinPost(ObservableTaskWall o) {
        String idPost = o.getmId();
        //Maj Map
        Post mapPost = mLinkedHashMapLisOfWallPost.get(idPost);
        if (mapPost != null) {
            mapPost.mIsPinned = true;
        }


        //Find the post to mark as pinned
        boolean found = false;
        int index = 0;

        while(index < mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.size() && !found){

            if(String.valueOf(mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(index).mId).equals(idPost)){
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(index).mIsPinned = true;

                found = true;
            }
            index++;
        }

        mRecyclerWallAdapter.notifyDataSetChanged();
    }

    /**
     * Clears the pinned flag in both stores, and in the pinned filter also removes the post from
     * both; indexPostToRemove is read only when found is true, so its 0 default never removes the
     * first post.
     */
    private void handleDataFromUndoPinPost(ObservableTaskWall o) {
        String idPost = o.getmId();
        //Maj Map
        Post mapPost = mLinkedHashMapLisOfWallPost.get(idPost);
        if (mapPost != null) {
            mapPost.mIsPinned = false;
        }

        //Get index of post to delete
        boolean found = false;
        int index = 0;
        int indexPostToRemove = 0;

        while(index < mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.size() && !found){

            if(String.valueOf(mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(index).mId).equals(idPost)){
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.get(index).mIsPinned = false;
                found = true;
                indexPostToRemove = index;
            }
            index++;
        }

        if(found && TEAM_WALL_POST_CONTENT_PINED == mWallContent){
            mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.remove(indexPostToRemove);
            mLinkedHashMapLisOfWallPost.remove(idPost);

        }

        mRecyclerWallAdapter.notifyDataSetChanged();
    }


    /**
     * getUrlParameter adds "since=" only for older pages, so finding it in the task id or posted
     * data marks a follow-up page; two nulls or no match give true.
     */
    private boolean isItTheFirstPage(String idTask, String dataToPost)
    {
        boolean result = true;
        if ((idTask != null) && (idTask.contains("since=")))
            result = false;
        if ((dataToPost != null) && (dataToPost.contains("since=")))
            result = false;
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Expects a JSON array of objects with an integer "tagId" and a string "tag":
     * [{"tagId":3,"tag":"news"}] yields the map {"news":"3"} and lists "news" in the autocomplete
     * adapter. A duplicate name keeps its last id but is listed twice. An empty string returns
     * null and leaves both lists untouched.
     */
    private HashMap<String, String> parseTagAndUpdateFilterAdapter(String stringJSON){
        if(!stringJSON.isEmpty()){
            JsonParser jsonParser = new JsonParser();
            JsonArray tagToObjectsList = jsonParser.parse(stringJSON).getAsJsonArray();
            HashMap<String, String> mapTag = new HashMap<>();
            mFullListTag.clear();
            mAdapterAutocompleteTvFilter.clear();
            for(JsonElement elem : tagToObjectsList){
                JsonObject objTagName = elem.getAsJsonObject();
                String tagId = String.valueOf(objTagName.get("tagId").getAsInt());
                String tagName = objTagName.get("tag").getAsString();
                mFullListTag.add(tagName);
                mapTag.put(tagName, tagId);
            }
            mAdapterAutocompleteTvFilter.addAll(mFullListTag);
            mAdapterAutocompleteTvFilter.notifyDataSetChanged();

            return mapTag;
        }

        return null;
    }

    private void handleDataFromPostLikeWall(final String data, Observable o, boolean isLikeToBeDisplayed) {
        // 9 is the length of the {"ERROR": prefix, so an error body must be longer than the prefix
        // to be caught here.
        if (9 < data.length() && "{\"ERROR\":".equals(data.substring(0, 9))) {
            MyLogs.e("ObservableTask POST_LIKE_POSTS_ON_WALL :" + data);
        }
        else{
            // The like task's id is the post id; a post not in the map is ignored and the spinner
            // is left as is.
            Post postToBeLike = mLinkedHashMapLisOfWallPost.get(((ObservableTaskWall) o).getmId());
            if (postToBeLike ==  null){
                return;
            }
            postToBeLike.mIsLiked = isLikeToBeDisplayed;
            UserLMS user = UserLMS.getInstance(mContext);
            // Unlike removes the first matching id of the current user and breaks at once, keeping
            // the for-each from stepping over the changed list; like appends the user id.
            if(!isLikeToBeDisplayed){
                for(Integer usr : postToBeLike.mLikers){
                    if(usr.intValue() == user.mId.intValue()){
                        postToBeLike.mLikers.remove(usr);
                        break;
                    }
                }
            }
            else {
                postToBeLike.mLikers.add(user.mId);
            }
            // The adapter's post with the same id is given the same likers list object, so both
            // stores share it afterwards; mIsLiked is set only on the map's post.
            for (Post post : mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts){
                if(post.mId == postToBeLike.mId){
                    post.mLikers = postToBeLike.mLikers;
                    break;
                }
            }

            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerWallAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Parses a page off the UI thread and applies it in onPostExecute. First pages, unless tags
     * filter the list, are cached under their filter's key and, if that filter is still current,
     * merged through initWallContent. Tag-filtered first pages replace the adapter list directly.
     * Older pages are merged into the map and the list is rebuilt. Null, empty or error text
     * applies nothing but still refreshes the empty view.
     */
    private void handleDataFromGetPostWallContent(final String result, final boolean isFirstPage, final int wallTypeContent, final boolean isFromCache) {
        mSwipeRefreshLayout.setRefreshing(true);

        mHeavyTask = new AsyncTask<Void, Void, Void>() {
            private WallContent mParsedContent;

            @Override
            protected Void doInBackground(Void... voids) {
                if (result != null && !result.isEmpty()) {
                    if (9 < result.length() && "{\"ERROR\":".equals(result.substring(0, 9))) {
                        MyLogs.e("ObservableTask GET_POSTS_WALL_CONTENT :" + result);
                    } else {
                        Gson gson = new GsonBuilder().create();
                        WallContent wallContent = gson.fromJson(result, WallContent.class);
                        wallContent.initUserMap();
                        // Kept in a field of the task so onPostExecute, on the UI thread, applies
                        // it; mUserMap and the adapter are only touched there.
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
                    if (isFirstPage) {
                        if(!mIsListFilteredByTags) {
                            // The raw text is what gets cached, so a later replay parses it again
                            // through this same method.
                            mSharedPreferences.edit().putString(getWallContentKeyInSharedPref(wallTypeContent), result).apply();
                            // A response for a filter left while it loaded is cached but not
                            // shown: a filter=1 page arriving after the user picked pinned updates
                            // only the official cache.
                            if(wallTypeContent == mWallContent) {
                                initWallContent(result);
                                setAdapterContent(wallContent.mIsnextPage);
                            }
                        }else if(wallTypeContent == mWallContent){
                            mRecyclerWallAdapter.setmListOfWallPosts(wallContent.mItems.mPosts);
                            mRecyclerWallAdapter.setHasNextPage(wallContent.mIsnextPage);
                        }
                    } else {
                        // LinkedHashMap.put on an existing id replaces the post but keeps its
                        // position, so repeated posts do not move while new ids go to the end.
                        for(Post post : wallContent.mItems.mPosts){
                            mLinkedHashMapLisOfWallPost.put(String.valueOf(post.mId), post);
                        }
                        ArrayList<Post> arrayListOfPost = new ArrayList<>();
                        for( String key : mLinkedHashMapLisOfWallPost.keySet()){
                            arrayListOfPost.add(mLinkedHashMapLisOfWallPost.get(key));
                        }
                        mRecyclerWallAdapter.setmListOfWallPosts(arrayListOfPost);
                        mRecyclerWallAdapter.setHasNextPage(wallContent.mIsnextPage);
                    }
                }

                // onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
                // once; the null check skips it once the fragment has lost its activity.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // A cache replay keeps the spinner on because the network request for
                            // the same page follows it.
                            if(!isFromCache) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            mRecyclerWallAdapter.notifyDataSetChanged();
                            if( mRecyclerWallAdapter.getItemCount() == 0){
                                mEmptyView.setVisibility(View.VISIBLE);
                                mRecyclerView.setVisibility(View.GONE);
                            }else{
                                mEmptyView.setVisibility(View.GONE);
                                mRecyclerView.setVisibility(View.VISIBLE);
                            }

                        }
                    });
                }

            }
        };
        // The thread pool lets parses run side by side, which is why a running mHeavyTask is
        // cancelled before a new fetch starts or a new wall result is parsed.
        mHeavyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////  UI  //////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    private void overrideFonts(final Context context, final View v) {
        try {
            if (v instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) v;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(context, child);
                }
            } else if (v instanceof TextView) {
                ((TextView) v).setTypeface(Typeface.createFromAsset(context.getAssets(), "camptonmedium.otf"));
            }
        } catch (Exception e) {}
    }

    /**
     * Builds the query parameters of the team wall request.
     * @param date Date of the oldest post already loaded, if empty the newest posts are retrieved.
     * @param pageSize Number of post retrived
     * @param filter Wall content: 0 all, 1 official, 2 pinned
     * @param workgroupId Not used
     * @return Query parameters of the request
     */
    public String getUrlParameter(final String date, final String pageSize, final String filter, final int workgroupId) {
        String resultSince = "";
        String resultPageSize = "";
        String resultFilter = "";
        // Only the first present part opens with "?": (null, "50", "0") gives
        // "?pagesize=50&filter=0&teamId=" plus the team id, and a date d gives
        // "?since=d&pagesize=50&filter=0&teamId=" plus the id; the date is appended as is.
        if (date != null && !date.isEmpty()) {
            resultSince = "?since=" + date;
        }
        if (pageSize != null && !pageSize.isEmpty()) {
            if ("".equals(resultSince)) {
                resultPageSize = "?pagesize=" + pageSize;
            } else {
                resultPageSize = "&pagesize=" + pageSize;
            }
        }

        if (filter != null && !filter.isEmpty()) {
            if ("".equals(resultSince)) {
                if ("".equals(resultPageSize)) {
                    resultFilter = "?filter=" + filter;
                }
                else{
                    resultFilter = "&filter=" + filter;
                }
            }
            else{
                resultFilter = "&filter=" + filter;
            }
        }
        // With no other part the result starts with "&teamId=" and has no "?"; every path appends
        // the team id, so team must be set.
        if(resultSince.isEmpty() && resultPageSize.isEmpty() && resultFilter.isEmpty()){
            return "&teamId=" + team.getId();
        }else {
            return resultSince + resultPageSize + resultFilter + "&teamId=" + team.getId();
        }
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////  NOTIFICATION FOR WALL API V2  //////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public boolean isCurrentlyRetreivingData() {
        return mCurrentlyRetreivingInfoOfWall;
    }

    /**
     * isOldPage true asks for the page after the oldest shown post, false reloads the newest; the
     * in-progress flag is raised after the request starts and lowered by update.
     */
    @Override
    public void retreiveData(boolean isOldPage) {
        retreiveInfoOfwall(isOldPage, false);
        mCurrentlyRetreivingInfoOfWall = true;
    }

    @Override
    public void deletePost(final String postId) {
        // The post id is passed as the task id, which update uses to find the post when the result
        // comes back; the like and pin requests below do the same.
        new ObservableTaskWall(mContext, ObservableTaskWall.DELETE_POST, null, postId, null).addObserver(this);
    }

    @Override
    public void likePost(final String _postId) {
        // A new player per tap plays the like sound and releases itself on completion; unlike
        // plays the same sound.
        MediaPlayer mediaPlayer = MediaPlayer.create(mContext, R.raw.like_sound);
        mediaPlayer.start();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        // Like counts change only when update receives a non-error result and calls
        // handleDataFromPostLikeWall.
        new ObservableTaskWall(mContext, ObservableTaskWall.POST_LIKE_POSTS_ON_WALL, null, _postId, null).addObserver(this);
    }

    @Override
    public void undoLikePost(final String _postId) {
        MediaPlayer mediaPlayer = MediaPlayer.create(mContext, R.raw.like_sound);
        mediaPlayer.start();

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        new ObservableTaskWall(mContext, ObservableTaskWall.POST_UNDO_LIKE_POSTS_ON_WALL, null, _postId, null).addObserver(this);
    }

    @Override
    public void pinPost(String idPost) {
        new ObservableTaskWall(mContext, ObservableTaskWall.POST_PIN_POSTS_WALL, null, idPost, null).addObserver(this);
    }

    @Override
    public void undoPinPost(String idPost) {
        new ObservableTaskWall(mContext, ObservableTaskWall.POST_UNDO_PIN_POSTS_WALL, null, idPost, null).addObserver(this);

    }

    /**
     * Handles a live new post: it is added only if not already in the map, never in the pinned
     * filter, and in the official filter only when the author has mIsInterne set. The post goes to
     * the top of the adapter list and its author into mUserMap.
     */
    @Override
    public void onPostPublished(final Post post, final User usr) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only show posts not yet listed and matching the current filter
                if (mLinkedHashMapLisOfWallPost.get("" + post.mId) == null
                        && TEAM_WALL_POST_CONTENT_PINED != mWallContent
                        && (usr.mIsInterne || TEAM_WALL_POST_CONTENT_OFFICIAL != mWallContent)) {
                    mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.add(0, post);
                    mUserMap.put(post.mUserId, usr);
                    mRecyclerWallAdapter.updateUserMap(mUserMap);
                    mRecyclerWallAdapter.notifyItemInserted(0);
                    // The map entry lets later events find this post and stops a second event for
                    // the same id from adding it again.
                    mLinkedHashMapLisOfWallPost.put("" + post.mId, post);
                    mNbNewPost++;
                    showNewPostNotif();

                    // The listener is set again for each post; a tap scrolls to the top and hides
                    // the banner without reloading.
                    mNewPostNotifLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            mRecyclerView.smoothScrollToPosition(0);
                            hideNewPostNotif(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onPostLiked(String postId, User usr) {
        // Get user of postLiked
        if(usr.mId != UserLMS.getInstance(mContext).mId.intValue()){
            Post postToUpdate = mLinkedHashMapLisOfWallPost.get("" + postId);
            if(postToUpdate != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Update post in list (map and list)
                        postToUpdate.mLikers.add(usr.mId);
                        mRecyclerWallAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    @Override
    public void onPostUnliked(String postId, String userId) {
        // userId must be a numeric string, as it is parsed to compare with the current user id;
        // unlikes by the current user are skipped.
        if(Integer.valueOf(userId).intValue() != UserLMS.getInstance(mContext).mId.intValue()){
            Post postToUpdate = mLinkedHashMapLisOfWallPost.get("" + postId);
            if(postToUpdate == null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    User user = null;
                    // The liker is removed from the map's post by object and the loop breaks at
                    // once, so the for-each never steps over the changed list; the User found here
                    // decides whether the adapter copy is updated too.
                    for(Integer idUserLiker : postToUpdate.mLikers){
                        if(String.valueOf(idUserLiker).equals(userId)){
                            user = mUserMap.get(idUserLiker);
                            postToUpdate.mLikers.remove(idUserLiker);
                            break;
                        }
                    }
                    Post postTMP = mRecyclerWallAdapter.getPostWithId(postId);
                    if(user != null && postTMP != null){
                        // Integer.valueOf selects remove(Object), while an int would remove by position.
                        // This runs only when the unliker is known in mUserMap and the post is in the
                        // adapter's list.
                        postTMP.mLikers.remove(Integer.valueOf(user.mId));
                    }
                    mRecyclerWallAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void onPostRemoved(final String postId) {
        // An unknown id finds no post in the map, so neither store changes; both are changed on
        // the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Remove the post
                Post postToRemove = mLinkedHashMapLisOfWallPost.get("" + postId);
                mRecyclerWallAdapter.mListOfWallPosts.mItems.mPosts.remove(postToRemove);
                mLinkedHashMapLisOfWallPost.remove(postId);
                mRecyclerWallAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onCommentPublished(String postId, Comment comment, User commentAuthor) {
            // Get post of comment published

            // Ignore comments from the current user
            if(comment.mUser != UserLMS.getInstance(mContext).mId.intValue()){
                Post postToUpdate = mLinkedHashMapLisOfWallPost.get("" + postId);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mUserMap.put(comment.mUser, commentAuthor);
                        if(postToUpdate != null){
                            // Update post in list (map and list)
                            try{
                                // An exception from adding the comment is printed and the adapter
                                // is still refreshed.
                                postToUpdate.mCommentList.add(comment);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            mRecyclerWallAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
    }

    @Override
    public void onCommentLiked(final String postId, final String commentId, final User userLikerFromMap) {
            // Get comment like
            if(UserLMS.getInstance(mContext).mId.intValue() != userLikerFromMap.mId){
                Post postToUpdate = mLinkedHashMapLisOfWallPost.get("" + postId);
                if(postToUpdate != null){
                    //Find comment to update
                    for(Comment comment : postToUpdate.mCommentList){
                        if(String.valueOf(comment.mId).equals(commentId)){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Update comment of post in list (map and list)
                                    comment.mLikers.add(userLikerFromMap.mId);
                                    mRecyclerWallAdapter.notifyDataSetChanged();
                                }
                            });
                            break;
                        }
                    }
                }
            }
    }

    @Override
    public void onCommentUnliked(String postId, String commentId, String idUnliker) {
            Post postToUpdate = mLinkedHashMapLisOfWallPost.get("" + postId);
            // idUnliker must be numeric; the comment's likers are then matched against it in
            // string form.
            if(postToUpdate != null && UserLMS.getInstance(mContext).mId.intValue() != Integer.valueOf(idUnliker).intValue()) {
                for(Comment comment : postToUpdate.mCommentList){
                    if(String.valueOf(comment.mId).equals(commentId)){
                        // Update comment of post in map and list
                        for(Integer id : comment.mLikers){
                            if(idUnliker.equals(String.valueOf(id))){
                                // Returning right after scheduling the removal ends both loops.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // id is an Integer, so remove(Object) drops that liker
                                        // rather than an entry by index.
                                        comment.mLikers.remove(id);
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

    @Override
    public void onCommentDeleted(String postId, String commentId) {
            // Get post of comment deleted
            Post postToUpdate = mLinkedHashMapLisOfWallPost.get("" + postId);
            if(postToUpdate != null){
                //Find comment to remove
                for(Comment comment : postToUpdate.mCommentList){
                    if(String.valueOf(comment.mId).equals(commentId)){
                        // The break ends the loop once the matching comment is found.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // runOnUiThread runs this at once when already on the UI thread;
                                // either way the break follows, so the loop never advances over
                                // the changed comment list.
                                postToUpdate.mCommentList.remove(comment);
                                mRecyclerWallAdapter.notifyDataSetChanged();
                            }
                        });
                        break;
                    }
                }
            }
    }

    @Override
    public void onWorkgroupPostPublished(final String workgroupId, final Post post, final User usr) {
        // Forwards the event to the team-level handler once for each of the user's workgroups
        // whose id matches; an id matching none drops the event. The other onWorkgroup callbacks
        // below follow the same rule.
        for (Workgroup group : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(group.workgroupId).equals(workgroupId)) {
                onPostPublished(post, usr);
            }
        }
    }

    @Override
    public void onWorkgroupPostLiked(final String workgroupId, final String postId, final User usr) {
        for (Workgroup group : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(group.workgroupId).equals(workgroupId)) {
                onPostLiked(postId, usr);
            }
        }
    }

    @Override
    public void onWorkgroupPostUnliked(final String workgroupId, final String postId, final String userId) {
        for (Workgroup group : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(group.workgroupId).equals(workgroupId)) {
                onPostUnliked(postId, userId);
            }
        }
    }

    @Override
    public void onWorkgroupPostRemoved(final String workgroupId, final String postId) {
        for (Workgroup group : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(group.workgroupId).equals(workgroupId)) {
                onPostRemoved(postId);
            }
        }
    }

    @Override
    public void onWorkgroupCommentPublished(final String workgroupId, final String postId, final Comment comment, final User usr) {
        for (Workgroup group : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(group.workgroupId).equals(workgroupId)) {
                onCommentPublished(postId, comment, usr);
            }
        }
    }

    @Override
    public void onWorkgroupCommentLiked(final String workgroupId, final String postId, final String commentId, final User userLiker) {
        for (Workgroup group : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(group.workgroupId).equals(workgroupId)) {
                onCommentLiked(postId, commentId, userLiker);
            }
        }
    }

    @Override
    public void onWorkgroupCommentUnliked(final String workgroupId, final String postId, final String commentId, final String userLikerId) {
        for (Workgroup group : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(group.workgroupId).equals(workgroupId)) {
                onCommentUnliked(postId, commentId, userLikerId);
            }
        }
    }

    @Override
    public void onWorkgroupCommentDeleted(final String workgroupId, final String postId, final String commentId) {
        for (Workgroup group : UserLMS.getInstance(mContext).mWorkgroups) {
            if (String.valueOf(group.workgroupId).equals(workgroupId)) {
                onCommentDeleted(postId, commentId);
            }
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

    ////////////////////////////////////// WALL API V2 //////////////////////////////////////////////
    /**
     * Return Shared Preferences key used to store wall content depending on filters applied
     *
     * @param wallTypeContent type of filters applied to the wall
     * @return  Shared Preferences key
     */
    private String getWallContentKeyInSharedPref(int wallTypeContent) {
        String key;
        // Any code outside 0 to 3 falls back to the all-posts key.
        switch(wallTypeContent){
            case TEAM_WALL_POST_CONTENT_OFFICIAL:
                key = "key_team_official_content_wall_v2";

                break;
            case TEAM_WALL_POST_CONTENT_PINED:
                key = "key_team_pined_content_wall_v2";

                break;
            case TEAM_WALL_POST_CONTENT_ALL:
                key = "key_team_content_wall_v2";

                break;
            case TEAM_NAME:
                key = "key_team_name";

                break;
            default:
                key = "key_team_content_wall_v2";

                break;
        }
        return key;
    }
}
