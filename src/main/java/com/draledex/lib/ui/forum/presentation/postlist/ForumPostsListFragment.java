/*
 * Loads forum questions from the server and shows them in a paged list, either as a full screen
 * with a filter panel, in the compact drawer layout, or in the trainer (formateur) view with
 * handled and unhandled tabs. Each user action builds a ThreadFilters request through
 * retreiveForumQuestions, and sendRequest hands it to an ObservableTaskForum that reports back to
 * update. update passes list results to parseThreads, which parses them off the main thread and
 * then posts the screen update to the main looper. The threadFilters field holds the current
 * selection and is shared by the refresh, search, spinner and load-more paths, while each request
 * gets its own ThreadFilters copy. The spinner name lists, id lists and title-to-code maps must be
 * filled together, because they are read by the same index or title.
 */
package com.draledex.lib.ui.forum.presentation.postlist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.data.forum.QuestionDetailed;
import com.draledex.lib.data.forum.ThreadFilters;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface;
import com.draledex.lib.ui.forum.ForumNewPostFragment;
import com.draledex.lib.ui.forum.presentation.ForumNewPostActivity;
import com.draledex.lib.ui.forum.presentation.ForumPostDetailActivity;
import com.draledex.lib.ui.forum.presentation.ForumPostDetailFragment;
import com.draledex.lib.ui.forum.presentation.categoryselect.ForumCategorySelectFragment;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.module_presentation_base.controllers.BackPressedListener;
import com.studilib.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Forum posts list, displayed either as a screen or in the side menu
 */
public class ForumPostsListFragment extends MyAbstractFragment implements Observer,
        PostAdatper.Listener, BackPressedListener {


    /**
     * Argument key for trainer mode, also passed as an extra to the detail activity so that screen
     * opens in the same mode.
     */
    public static final String IS_FORUM_FORMATEUR = "isForumFormateur";
    /**
     * Argument key read in onCreate; it picks both the layout and whether threads open as
     * activities or as fragments in the same container.
     */
    private static final String IS_DRAWER = "isDrawer";
    private static final String FRAGMENT_TITLE = "Forum";
    private static final String EXTRA_RESOURCE_ID = "ressource_id";
    /**
     * Argument key for the resource version id, which becomes threadFilters.ressourceObjectId and
     * is forwarded to the new post screen under the same key.
     */
    private static final String EXTRA_RESOURCE_VERSION_ID = "ressource_version_id";
    private static final String EXTRA_PARCOURS_ID = "parcours_id";
    private static final String EXTRA_TYPE_CODE = "type_code";
    private static final String EXTRA_CATEGORY_CODE = "category_code";
    private static final String EXTRA_THREAD_FILTERS = "extra_thread_filters";
    private static final String EXTRA_PREVIOUS_FRAGMENT_TAG = "previous_fragment_tag";
    private static final String CURRENT_PAGE_URL = "current_page";
    /**
     * Joins a spinner title and its database id into one filter value, for example "Algebra;12";
     * writeFilterContent splits on it and shows only the part before the first separator.
     */
    private static final String SEPARATOR = ";";
    /**
     * Bundle keys written by onSaveInstanceState and read back in onViewCreated; a key read there
     * must match the one written here.
     */
    private static final String SAVE_STATE_FORUM = "forum_state";
    private static final String SAVE_STATE_SORT = "forum_state_sort";
    private static final String SAVE_STATE_ACCEPTED = "forum_state_accepted";
    private static final String SAVE_STATE_FROM_FILTER = "forum_state_from_filter";
    private static final String SAVE_STATE_TAG = "forum_state_tag";
    private static final String SAVE_STATE_CATEGORY = "forum_state_cat";
    private static final String SAVE_STATE_CERTIFIED = "forum_state_cert";
    private static final String SAVE_STATE_PARCOURS = "forum_state_from_parcours";
    private static final String SAVE_STATE_MODULE = "forum_state_from_matiere";
    private static final String SAVE_STATE_MATIERE = "forum_state_from_matiere";
    private static final String SAVE_STATE_KEYWORD = "forum_state_from_keyword";
    private static final int REQUEST_CODE = 42;
    public static final int INVISIBLE_POST_REMAINED_TO_TO_LAUNCH_RETREIVE_TASK = 4;
    private static final int NAME = 0;
    private static final int COLOR = 2;
    /**
     * Host page URL split on "/", kept only so its last segment can become threadFilters.pageUrl
     * in drawer mode.
     */
    String[] page;
    /**
     * true if fragment is displayed in side menu
     */
    public boolean mIsDrawer = false;
    /**
     * to manage back stack of fragment manipulation
     */
    public Boolean mIsDetailBack = false;
    /**
     * Shown in place of the recycler view whenever the adapter holds no question; after a load
     * with no result its text becomes the "no topic found" message.
     */
    private TextView mEmptyViewVisibility;
    // save whether or not there are more posts to retrieve

    private boolean mIsThereMorePostToRetreive = true;
    // boolean to store graphical selection
    private boolean mFromFilterAction = false;

    //load burger filter content
    private View mContainerFilter;
    /**
     * Hidden while the list is empty and shown again once parseThreads or onViewCreated finds
     * items.
     */
    private RecyclerView mRecyclerView;
    /**
     * Created in onViewCreated, so onResume, onSaveInstanceState and every request path rely on
     * the view having been created first.
     */
    private PostAdatper mAdapter;
    /**
     * The filter panel widgets below are bound only by handleFilterElements, which runs only in
     * full-screen, non-trainer mode; in the other modes they stay null.
     */
    private EditText mEditTextSearchWord;
    private Spinner mSpinnerModule;
    private Spinner mSpinnerMatiere;
    private Spinner mSpinnerParcours;
    private RadioButton mBtnFilterRecents;
    private RadioButton mBtnFilterFavoris;
    private RadioButton mBtnFilterMines;
    private ImageView mRemoveAllFilters;

    // formateur view
    private RadioButton mFormateurUnhandled;
    private RadioButton mFormateurForumAll;

    // to launch request filter
    private ThreadFilters threadFilters = new ThreadFilters("", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
    //to display current filter meaning
    private TextView mFilterVisisibility;
    /**
     * Its spinner is turned on by every request and turned off when a result or error arrives.
     */
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Kept as a field so onActivityResult can run exactly the same reload as a swipe.
     */
    private SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    /**
     * true once a swipe refresh has been performed
     */
    private boolean mSwipeActionPerformed = false;
    //Spinner Adapter
    private ArrayAdapter<String> mSpinnerAdapterParcours, mSpinnerAdapterModule, mSpinnerAdapterMatiere;
    /**
     * Parallel lists: entry i of a name list and entry i of its id list describe the same item,
     * and index 0 is always the placeholder label with id "-1".
     */
    private final ArrayList<String> mParcoursList = new ArrayList<>();
    private final ArrayList<String> mParcoursIdList = new ArrayList<>();
    private final ArrayList<String> mModuleList = new ArrayList<>();
    private final ArrayList<String> mModuleIdList = new ArrayList<>();
    private final ArrayList<String> mMatiereList = new ArrayList<>();
    private final ArrayList<String> mMatiereIdList = new ArrayList<>();
    // composition of spinners
    private final HashMap<String, String> mMapParcoursCodeName = new HashMap<>();
    /**
     * Title-to-code maps used to turn the selected spinner title into the code sent to the server;
     * two items with the same title share one entry, and the last one added wins.
     */
    private final HashMap<String, String> mMapMatiereCodeName = new HashMap<>();
    private final HashMap<String, String> mMapModuleCodeName = new HashMap<>();
    /**
     * Parcours cursor kept open after initSpinnerParcours so initSpinnerMatiere can walk every
     * parcours again when "all" is selected.
     */
    private Cursor mAllPArcours;
    private FloatingActionButton mFilter;
    /**
     * Tag of the screen that opened this list; onBackPressed compares it with
     * "ForumCategoryFragment".
     */
    private String previousFragmentTag;
    /**
     * Host activity when it implements ReaderWebContentInterface; it gives the current page URL
     * and receives the loaded question count.
     */
    private ReaderWebContentInterface mListener;
    /**
     * Set while a background parse runs; parseThreads drops any result that arrives in that time,
     * and the flag is cleared at the end of the main-thread update.
     */
    boolean isParsing = false;
    /**
     * return true when we are in Formateur view
     */
    private boolean mIsForumFormateur = false;

    /**
     * question id whose detail is opened once the list is loaded
     */
    private String mQuestionId = "";

    private int mNotSentCount = 0;

    ForumPostsListFragment getInstance() {
        return this;
    }

    /**
     * Builds the arguments for a plain list; a non-empty questionId makes the list open that
     * question's detail once it appears in a loaded page.
     */
    public static ForumPostsListFragment newInstance(final boolean isDrawer,
                                                     final String ressourseVersionId, boolean isForumFormateur, String questionId) {
        ForumPostsListFragment fragment = new ForumPostsListFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_DRAWER, isDrawer);
        args.putBoolean(IS_FORUM_FORMATEUR, isForumFormateur);
        args.putString(EXTRA_RESOURCE_VERSION_ID, ressourseVersionId);
        args.putString("forum_question_id", questionId);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Calls the four-argument factory and then replaces its arguments with a new bundle without a
     * question id, so onCreate reads mQuestionId as null and no detail is opened automatically.
     */
    public static ForumPostsListFragment newInstance(final boolean isDrawer,
                                                     final String ressourseVersionId, boolean isForumFormateur, String previousFragmentTag,
                                                     String forumCategoryCode, String parcoursId, String forumTypeCode) {
        ForumPostsListFragment fragment = newInstance(isDrawer, ressourseVersionId, isForumFormateur, "");
        Bundle args = new Bundle();
        args.putBoolean(IS_DRAWER, isDrawer);
        args.putBoolean(IS_FORUM_FORMATEUR, isForumFormateur);
        args.putString(EXTRA_RESOURCE_VERSION_ID, ressourseVersionId);
        args.putString(EXTRA_PARCOURS_ID, parcoursId);
        args.putString(EXTRA_CATEGORY_CODE, forumCategoryCode);
        args.putString(EXTRA_TYPE_CODE, forumTypeCode);
        args.putString(EXTRA_PREVIOUS_FRAGMENT_TAG, previousFragmentTag);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Replaces the bundle built by the four-argument factory with one that also stores the
     * parcours id, as an int, under EXTRA_PARCOURS_ID.
     */
    public static ForumPostsListFragment newInstance(final boolean isDrawer, final String ressourseVersionId, boolean isForumFormateur, String questionId, int parcoursId) {
        ForumPostsListFragment fragment = newInstance(isDrawer, ressourseVersionId, isForumFormateur, questionId);
        Bundle args = new Bundle();
        args.putBoolean(IS_DRAWER, isDrawer);
        args.putBoolean(IS_FORUM_FORMATEUR, isForumFormateur);
        args.putString(EXTRA_RESOURCE_VERSION_ID, ressourseVersionId);
        args.putString("forum_question_id", questionId);
        args.putInt(EXTRA_PARCOURS_ID, parcoursId);
        fragment.setArguments(args);
        return fragment;

    }

    /**
     * Closing the keyboard needs the window token of the focused view, so nothing happens when no
     * view has focus.
     */
    public static void hideSoftKeyboard(final Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && activity.getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected String getTitle() {
        // A null title in drawer mode leaves the host's own title in place.
        return (!mIsDrawer) ? FRAGMENT_TITLE : null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keys not given in the bundle fall back to "" for parcours, category, type and previous
        // tag, but the resource id and question id can still be null here.
        if (getArguments() != null) {
            mIsDrawer = getArguments().getBoolean(IS_DRAWER);
            mIsForumFormateur = getArguments().getBoolean(IS_FORUM_FORMATEUR);
            threadFilters.ressourceObjectId = getArguments().getString(EXTRA_RESOURCE_VERSION_ID);
            mQuestionId = getArguments().getString("forum_question_id");
            threadFilters.parcoursId = getArguments().getString(EXTRA_PARCOURS_ID, "");
            threadFilters.forumCategoryCode = getArguments().getString(EXTRA_CATEGORY_CODE, "");
            threadFilters.forumTypeCode = getArguments().getString(EXTRA_TYPE_CODE, "");
            previousFragmentTag = getArguments().getString(EXTRA_PREVIOUS_FRAGMENT_TAG, "");
        }

        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not be called.
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onSaveInstanceState unregisters the fragment from the adapter; removing it first and
        // adding it again restores thread clicks and load-more callbacks after a pause.
        mAdapter.unregisteListener(this);
        mAdapter.registerListener(this);

        // Paired with the unregister in onPause, so back presses reach this fragment only while it
        // is resumed.
        registerAsBackPressedLIstener();
    }

    @Override
    public void onAttach(final Activity context) {
        super.onAttach(context);
        try {
            mListener = (ReaderWebContentInterface) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPause() {
        super.onPause();



        unRegisterAsBackPressedLIstener();
    }

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_FORUM);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
        // Both layouts must contain the recycler, swipe refresh, empty view and filter label ids
        // looked up in onViewCreated; the new post and filter panel ids differ between the two.
        return inflater.inflate((!mIsDrawer) ? R.layout.forum_post_list_fragment
                        : R.layout.forum_fragment_drawer,
                container, false);
    }

    @Override
    public void onViewCreated(final View view,
                              final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // In the drawer, only the last path segment of the host's page is kept, for example
        // "course/part/page3" gives "page3"; the drawer's new post button later overwrites it with
        // the full URL.
        if (mIsDrawer) {
            if (mListener != null) {
                page = mListener.getCurrentPageUrl().split("/");
                threadFilters.pageUrl = page[page.length - 1];
            }
        }
        //initialize recycler view and its layoutManager
        mRecyclerView = view.findViewById(R.id.recycler_view_forum_global);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // si la taille du contenu ne peut pas changer
        mRecyclerView.setHasFixedSize(true);
        // The adapter starts empty and is filled either from the saved state just below or by the
        // first request at the end of this method.
        mAdapter = new PostAdatper(mContext, new ArrayList<>(), mIsDrawer, mIsForumFormateur);
        mAdapter.registerListener(this);
        //assign the adapter to the recyclerView


        mRecyclerView.setAdapter(mAdapter);

        // These views are looked up before the saved state is restored because writeFilterContent
        // writes to the filter label and the remove-all icon.
        mFormateurUnhandled = view.findViewById(R.id.btn_filter_not_handled);
        mFormateurForumAll = view.findViewById(R.id.btn_filter_all);
        mFilterVisisibility = view.findViewById(R.id.tv_current_filter);
        mRemoveAllFilters = view.findViewById(R.id.iv_remove_all_filters);
        // On re-creation the saved question list and filter fields are reused, and the request at
        // the end of this method is skipped.
        if (savedInstanceState != null) {
            mAdapter.setQuestionList((ArrayList<QuestionDetailed>) savedInstanceState.getSerializable(SAVE_STATE_FORUM));
            threadFilters.sort = savedInstanceState.getString(SAVE_STATE_SORT);
            threadFilters.listTag = savedInstanceState.getString(SAVE_STATE_TAG);
            threadFilters.category = savedInstanceState.getString(SAVE_STATE_CATEGORY);
            threadFilters.certified = savedInstanceState.getString(SAVE_STATE_CERTIFIED);
            threadFilters.accepted = savedInstanceState.getString(SAVE_STATE_ACCEPTED);
            mFromFilterAction = savedInstanceState.getBoolean(SAVE_STATE_FROM_FILTER);
            threadFilters.parcours = savedInstanceState.getString(SAVE_STATE_PARCOURS);
            threadFilters.module = savedInstanceState.getString(SAVE_STATE_MODULE);
            threadFilters.matiere = savedInstanceState.getString(SAVE_STATE_MATIERE);
            threadFilters.searchTerms = savedInstanceState.getString(SAVE_STATE_KEYWORD);
            previousFragmentTag = savedInstanceState.getString(EXTRA_PREVIOUS_FRAGMENT_TAG);
            // Redraws the filter summary from the restored fields so the label matches the list
            // shown.
            writeFilterContent();
        }


        mSwipeRefresh = view.findViewById(R.id.swipe_refresh_forum);
        // A refresh clears the list. In filter mode it resends the current filters; otherwise it
        // asks for the resource's list in the current sort (the tab shown), or sends the formateur
        // query.
        mRefreshListener = () -> {
            // The list is cleared before the new request is sent, so a swipe never adds duplicates
            // to what was on screen.
            if (mAdapter != null && mAdapter.getQuestionList() != null) {
                mAdapter.clearQuestionList();
            }
            mSwipeActionPerformed = true;
            if (mFromFilterAction) {
                String parcours = "";
                // Position 0 is the placeholder, so the code stays "" and no parcours is sent; for
                // position 2 the title at mParcoursList[2] is looked up in the map to get its
                // code.
                if (mSpinnerParcours.getSelectedItemPosition() > 0) {
                    parcours = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                }
                String module = "";
                if (mSpinnerModule.getSelectedItemPosition() > 0) {
                    module = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                }
                String matiere = "";
                if (mSpinnerMatiere.getSelectedItemPosition() > 0) {
                    matiere = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                }

                // An empty date asks for the first page, which also clears the list in
                // retreiveForumQuestions.
                retreiveForumQuestions("", threadFilters.sort, threadFilters.category, threadFilters.accepted,
                        threadFilters.certified, threadFilters.listTag, threadFilters.pageSize, threadFilters.ressourceObjectId,
                        threadFilters.pageUrl, parcours, module, matiere, threadFilters.searchTerms);
            } else {
                if (!mIsForumFormateur) {
                    // Outside filter mode only the sort, resource and page are kept; the other
                    // fields are sent empty and receive their defaults in retreiveForumQuestions.
                    retreiveForumQuestions("", threadFilters.sort, "", "",
                            "", "", "", threadFilters.ressourceObjectId,
                            threadFilters.pageUrl, "", "", "", "");
                } else {
                    sendRequest(ObservableTaskForum.GET_FORUM_FORMATEUR, getFormateurStringFilter());

                }
            }


        };
        mSwipeRefresh.setOnRefreshListener(mRefreshListener);
        mEmptyViewVisibility = view.findViewById(R.id.card_visibility_cellule_adapter_empty_list);
        if (!mIsDrawer) {
            // The full-screen layout's new post button opens a separate activity, and the trainer
            // view hides it.
            FloatingActionButton newPost = view.findViewById(R.id.bt_new_post);
            if (!mIsForumFormateur) {
                //manage click
                newPost.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent(mContext, ForumNewPostActivity.class);
                        intent.putExtra(EXTRA_RESOURCE_VERSION_ID, threadFilters.ressourceObjectId);
                        // The whole current filter object goes with the intent, so the new post
                        // screen gets the same resource, page and scope.
                        intent.putExtra(EXTRA_THREAD_FILTERS, threadFilters);


                        // On return, onActivityResult reloads the list with this request code.
                        startActivityForResult(intent, CODE_RESULT_NEW_THREAD);


                    }
                });

                // The filter panel is wired only here, in full-screen mode outside the trainer
                // view.
                handleFilterElements(view);
            } else {
                // Both trainer tabs clear the list and send the same request; the sort inside it
                // depends on which tab is now checked.
                mFormateurForumAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.clearQuestionList();
                        mAdapter.notifyDataSetChanged();
                        sendRequest(ObservableTaskForum.GET_FORUM_FORMATEUR, getFormateurStringFilter());

                    }
                });
                mFormateurUnhandled.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAdapter.clearQuestionList();
                        mAdapter.notifyDataSetChanged();
                        sendRequest(ObservableTaskForum.GET_FORUM_FORMATEUR, getFormateurStringFilter());


                    }
                });
                // The trainer view swaps the user tab group for the trainer one and hides the
                // filter and new post buttons.
                view.findViewById(R.id.segmented_group).setVisibility(View.GONE);
                view.findViewById(R.id.segmented_group_formateur).setVisibility(View.VISIBLE);
                view.findViewById(R.id.bt_filter).setVisibility(View.GONE);
                newPost.setVisibility(View.GONE);
            }
        } else {
            // In the drawer, a new post opens as a fragment in the same container and goes on the
            // back stack.
            FloatingActionButton newPost = view.findViewById(R.id.newpostbutton);
            newPost.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    mIsDetailBack = true;
                    // Unlike onViewCreated, the full page URL is stored here and passed to the new
                    // post fragment.
                    threadFilters.pageUrl = mListener.getCurrentPageUrl();
                    getFragmentManager().beginTransaction()
                            .replace(R.id.container_activity,
                                    ForumNewPostFragment.newInstance(threadFilters.ressourceObjectId,
                                            threadFilters.pageUrl,
                                            true), "ForumNewPostFragment")
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
        // Sets the first visibility from the adapter, which at this point only holds questions
        // restored from the saved state.
        if (mAdapter.getItemCount() == 0) {

            mEmptyViewVisibility.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyViewVisibility.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);



        }

        // Only a first creation sends a request with every filter at its default.
        if (savedInstanceState == null) {
            retreiveForumQuestions("", "", "", "", "",
                    "", "", threadFilters.ressourceObjectId,
                    threadFilters.pageUrl, "", "", "", "");
        }

        //register as back pressed listener so that user can use back arrow
        registerAsBackPressedLIstener();
    }

    @Override
    public void onSaveInstanceState(final Bundle savedState) {
        super.onSaveInstanceState(savedState);
        mAdapter.unregisteListener(this);
        // The question list is saved as a Serializable and cast back to
        // ArrayList<QuestionDetailed> in onViewCreated.
        savedState.putSerializable(SAVE_STATE_FORUM,
                (mAdapter == null) ? new ArrayList<QuestionDetailed>() : mAdapter.getQuestionList());
        // Only the user-chosen filter fields are saved; the resource id and type codes come back
        // from the arguments in onCreate.
        savedState.putString(SAVE_STATE_SORT, threadFilters.sort);
        savedState.putString(SAVE_STATE_TAG, threadFilters.listTag);
        savedState.putString(SAVE_STATE_CATEGORY, threadFilters.category);
        savedState.putString(SAVE_STATE_CERTIFIED, threadFilters.certified);
        savedState.putString(SAVE_STATE_ACCEPTED, threadFilters.accepted);
        savedState.putBoolean(SAVE_STATE_FROM_FILTER, mFromFilterAction);
        savedState.putString(SAVE_STATE_PARCOURS, threadFilters.parcours);
        savedState.putString(SAVE_STATE_MATIERE, threadFilters.matiere);
        savedState.putString(SAVE_STATE_MODULE, threadFilters.module);
        savedState.putString(SAVE_STATE_KEYWORD, threadFilters.searchTerms);
        savedState.putString(EXTRA_PREVIOUS_FRAGMENT_TAG, previousFragmentTag);
    }

    /**
     * Left empty because the views are looked up in onViewCreated.
     */
    @Override
    public void getAllViews(final View view) {
    }

    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }


    /**
     * The forum menu appears only on the full screen, not in the drawer.
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Add menu items
        if (!mIsDrawer) {
            inflater.inflate(R.menu.menu_forum, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        // Home finishes the host activity; any other item returns false so other handlers can
        // process it.
        super.onOptionsItemSelected(menuItem);
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                return true;

            default:
                // Not one of ours. Perform default menu processing
                return false;
        }
    }

    /**
     * Only a MyAbstractActivity host receives the registration, so other hosts never call
     * onBackPressed here.
     */
    private void registerAsBackPressedLIstener() {
        FragmentActivity context = getActivity();
        if (context instanceof MyAbstractActivity) {
            MyAbstractActivity activity = (MyAbstractActivity) context;
            activity.registerBackPressedListener(this);
        }
    }

    private void unRegisterAsBackPressedLIstener() {
        FragmentActivity context = getActivity();
        if (context instanceof MyAbstractActivity) {
            MyAbstractActivity activity = (MyAbstractActivity) context;
            activity.unregisterBackPressedListener(this);
        }
    }

    /**
     * Binds the filter panel; setSpinnerAdapter has to run before initSpinnerParcours, whose
     * notifyDataSetChanged needs the adapters, and initSpinnerParcours before initSpinnerMatiere,
     * which reads the "-1" placeholder id and the parcours cursor.
     */
    private void handleFilterElements(final View view) {
        mContainerFilter = view.findViewById(R.id.container_filter);
        mSpinnerParcours = view.findViewById(R.id.forum_filter_by_parcours);
        mSpinnerMatiere = view.findViewById(R.id.forum_filter_by_matiere);
        mSpinnerModule = view.findViewById(R.id.forum_filter_by_module);
        mBtnFilterRecents = view.findViewById(R.id.btn_filter_recent);
        mBtnFilterFavoris = view.findViewById(R.id.btn_filter_fav);
        mBtnFilterMines = view.findViewById(R.id.btn_filter_my_messages);
        mEditTextSearchWord = view.findViewById(R.id.forum_search_item);
        Button cancelFilter = view.findViewById(R.id.cancel_filtering);
        // Cancel clears the inputs and closes the panel without sending a request; the list keeps
        // its content until the next search.
        cancelFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // hide  layout
                resetFilterToNone();
                hideFilterAnimation();
            }
        });
        Button filterNow = view.findViewById(R.id.filter_now);
        filterNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                searchNow();
            }
        });
        handleSearchKeywordBehavior();
        handleSegmentedButtonFilterBehavior();
        handleSpinnerItemSelection();
        setSpinnerAdapter();
        initSpinnerParcours();
        // init matiere Spinner avec tout puisque rien de spécifié
        initSpinnerMatiere(mParcoursIdList.get(0));
        // The filter button toggles the panel and the remove icon resets every filter.
        handleFloatingViewFilters(view);
        removeFiltersBtnAction();
    }

    /**
     * Resetting the spinners to position 0 fires their selection listeners, which set parcours,
     * matiere and module in threadFilters back to "".
     */
    private void resetFilterToNone() {
        mEditTextSearchWord.setText("");
        mSpinnerParcours.setSelection(0);
        mSpinnerModule.setSelection(0);
        mSpinnerMatiere.setSelection(0);
    }

    private void handleFloatingViewFilters(final View view) {
        mFilter = view.findViewById(R.id.bt_filter);
        mFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // INVISIBLE is the state set at the end of the hide animation; any other
                // visibility is treated as open and hidden.
                if (View.INVISIBLE != mContainerFilter.getVisibility()) {
                    hideFilterAnimation();
                } else {
                    showFilterAnimation();
                }
            }
        });

    }

    private void searchNow() {
        // Setting filter mode makes later refreshes and load-more requests resend these filters
        // instead of the defaults.
        mFromFilterAction = true;
        threadFilters.searchTerms = mEditTextSearchWord.getText().toString();

        // Turns each spinner position into a code; position 0 gives "" so that field is not
        // filtered.
        String parcours = "";
        if (mSpinnerParcours.getSelectedItemPosition() > 0) {
            parcours = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
        }
        String module = "";
        if (mSpinnerModule.getSelectedItemPosition() > 0) {
            module = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
        }
        String matiere = "";
        if (mSpinnerMatiere.getSelectedItemPosition() > 0) {
            matiere = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
        }
        retreiveForumQuestions("",
                threadFilters.sort,
                threadFilters.category,
                threadFilters.accepted,
                threadFilters.certified,
                threadFilters.listTag,
                threadFilters.pageSize,
                threadFilters.ressourceObjectId,
                threadFilters.pageUrl,
                parcours,
                module,
                matiere,
                threadFilters.searchTerms


        );
        // Closes the panel and keyboard right after the request is sent.
        hideFilterAnimation();

    }

    /**
     * Slides the panel up by its own height in 500 ms, for example to translationY -300 for a 300
     * px panel, and only makes it INVISIBLE once the slide ends.
     */
    private void hideFilterAnimation() {
        mContainerFilter.animate().translationY(mContainerFilter.getHeight() * -1).setListener(new
                                                                                                    AnimatorListenerAdapter() {
                                                                                                        @Override
                                                                                                        public void onAnimationEnd(final Animator animation) {
                                                                                                            super.onAnimationEnd(animation);
                                                                                                            mContainerFilter.setVisibility(View.INVISIBLE);
                                                                                                        }
                                                                                                    }).setDuration(500);
        // The keyboard closes at once, not at the end of the animation.
        hideSoftKeyboard(getActivity());
    }

    private void showFilterAnimation() {
        // Places the panel one height above its position and slides it down to 0, making it
        // visible at the start so the slide can be seen.
        mContainerFilter.setTranslationY(mContainerFilter.getHeight() * -1);
        mContainerFilter.animate().translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(final Animator animation) {
                super.onAnimationStart(animation);
                mContainerFilter.setVisibility(View.VISIBLE);
            }
        }).setDuration(500);

    }

    /**
     * Each tab sets its sort value ("new", "favorites" or "activity") and sends a first-page
     * request with the current spinners, category and search terms.
     */
    private void handleSegmentedButtonFilterBehavior() {
        mBtnFilterRecents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                String parcours = "";
                if (mSpinnerParcours.getSelectedItemPosition() > 0) {
                    parcours = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                }
                String module = "";
                if (mSpinnerModule.getSelectedItemPosition() > 0) {
                    module = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                }
                String matiere = "";
                if (mSpinnerMatiere.getSelectedItemPosition() > 0) {
                    matiere = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                }
                // The sort is changed after the spinner codes are read, but it is still stored
                // before the request, so the label and later pages use it.
                threadFilters.sort = "new";
                retreiveForumQuestions("", threadFilters.sort, threadFilters.category, threadFilters.accepted
                        , threadFilters.certified, threadFilters.listTag, threadFilters.pageSize, threadFilters.ressourceObjectId,
                        threadFilters.pageUrl, parcours, module, matiere, threadFilters.searchTerms);
            }
        });
        mBtnFilterFavoris.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                threadFilters.sort = "favorites";
                String parcours = "";
                if (mSpinnerParcours.getSelectedItemPosition() > 0) {
                    parcours = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                }
                String module = "";
                if (mSpinnerModule.getSelectedItemPosition() > 0) {
                    module = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                }
                String matiere = "";
                if (mSpinnerMatiere.getSelectedItemPosition() > 0) {
                    matiere = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                }
                retreiveForumQuestions("", threadFilters.sort, threadFilters.category, threadFilters.accepted
                        , threadFilters.certified, threadFilters.listTag, threadFilters.pageSize, threadFilters.ressourceObjectId,
                        threadFilters.pageUrl, parcours, module, matiere, threadFilters.searchTerms);
            }
        });
        // "activity" is the sort value that writeFilterContent labels as the user's own messages.
        mBtnFilterMines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                threadFilters.sort = "activity";
                String parcours = "";
                if (mSpinnerParcours.getSelectedItemPosition() > 0) {
                    parcours = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                }
                String module = "";
                if (mSpinnerModule.getSelectedItemPosition() > 0) {
                    module = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                }
                String matiere = "";
                if (mSpinnerMatiere.getSelectedItemPosition() > 0) {
                    matiere = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                }
                retreiveForumQuestions("", threadFilters.sort, threadFilters.category, threadFilters.accepted
                        , threadFilters.certified, threadFilters.listTag, threadFilters.pageSize, threadFilters.ressourceObjectId,
                        threadFilters.pageUrl, parcours, module, matiere, threadFilters.searchTerms);
            }
        });

    }

    /**
     * Only the keyboard search action starts a search; returning false for other actions lets the
     * editor handle them as usual.
     */
    private void handleSearchKeywordBehavior() {
        mEditTextSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // Stored in threadFilters so refresh, load-more and the filter label reuse the
                    // same words.
                    threadFilters.searchTerms = mEditTextSearchWord.getText().toString();
                    mFromFilterAction = true;
                    String parcours = "";
                    if (mSpinnerParcours.getSelectedItemPosition() > 0) {
                        parcours = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
                    }
                    String module = "";
                    if (mSpinnerModule.getSelectedItemPosition() > 0) {
                        module = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
                    }
                    String matiere = "";
                    if (mSpinnerMatiere.getSelectedItemPosition() > 0) {
                        matiere = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
                    }

                    retreiveForumQuestions("",
                            threadFilters.sort,
                            threadFilters.category,
                            threadFilters.accepted,
                            threadFilters.certified,
                            threadFilters.listTag,
                            threadFilters.pageSize,
                            threadFilters.ressourceObjectId,
                            threadFilters.pageUrl,
                            parcours,
                            module,
                            matiere,
                            threadFilters.searchTerms
                    );
                    // The keyboard and the panel close after the request is sent.
                    hideSoftKeyboard(getActivity());
                    hideFilterAnimation();
                    mFromFilterAction = true;

                    return true;

                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Builds the cascade: choosing a parcours rebuilds the matiere and module lists, and choosing
     * a matiere rebuilds the module list; each step resets the lower spinners to the placeholder.
     */
    private void handleSpinnerItemSelection() {
        mSpinnerParcours.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The placeholder gives id "-1", which fills the matiere list from every parcours.
                initSpinnerMatiere(mParcoursIdList.get(position));
                mSpinnerMatiere.setSelection(0);
                mSpinnerModule.setSelection(0);
                // The stored value is "title;dbId", for example "Physics;4", or "" for the
                // placeholder.
                threadFilters.parcours = (position == 0) ? "" : mParcoursList.get(position) + SEPARATOR + mParcoursIdList.get(position);
                threadFilters.matiere = "";
                threadFilters.module = "";
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                threadFilters.parcours = "";
                threadFilters.matiere = "";
                threadFilters.module = "";
            }
        });
        mSpinnerMatiere.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // A null parcours with the placeholder id "-1" makes initSpinnerModule list all
                // modules.
                initSpinnerModule(mMatiereIdList.get(position), null);
                mSpinnerModule.setSelection(0);
                threadFilters.matiere = (position == 0) ? "" : mMatiereList.get(position) + SEPARATOR + mMatiereIdList.get(position);
                threadFilters.module = "";
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                threadFilters.matiere = "";
                threadFilters.module = "";
            }
        });
        mSpinnerModule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Selecting a module changes only the stored value; no list depends on it.
                threadFilters.module = (position == 0) ? "" : mModuleList.get(position) + SEPARATOR + mModuleIdList.get(position);

            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
                threadFilters.module = "";
            }
        });
    }

    /**
     * Remove-all restores the default state: "new" sort, no tag, category, parcours, matiere,
     * module or search, the recent tab checked, the label hidden, and a first-page default request
     * sent.
     */
    private void removeFiltersBtnAction() {
        mRemoveAllFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                threadFilters.sort = "new";
                threadFilters.listTag = "";
                threadFilters.category = "";
                threadFilters.certified = "";
                threadFilters.accepted = "";
                mFromFilterAction = false;
                mRemoveAllFilters.setVisibility(View.GONE);
                mFilterVisisibility.setText("");
                mFilterVisisibility.setVisibility(View.GONE);
                threadFilters.parcours = "";
                threadFilters.matiere = "";
                threadFilters.module = "";
                threadFilters.searchTerms = "";
                mBtnFilterRecents.setChecked(true);
                mSpinnerParcours.setSelection(0);
                mSpinnerMatiere.setSelection(0);
                mSpinnerModule.setSelection(0);
                retreiveForumQuestions("", "", "", "",
                        "", "", "", threadFilters.ressourceObjectId,
                        threadFilters.pageUrl, "", "", "", "");
            }
        });
    }

    /**
     * The adapters wrap the field lists directly, so the init methods can clear and refill those
     * lists and then call notifyDataSetChanged to update the spinners.
     */
    public void setSpinnerAdapter() {
        mSpinnerAdapterParcours = new ArrayAdapter<>(mContext,
                R.layout.spinner_item, mParcoursList);
        mSpinnerAdapterMatiere = new ArrayAdapter<>(mContext,
                R.layout.spinner_item, mMatiereList);
        mSpinnerAdapterModule = new ArrayAdapter<>(mContext,
                R.layout.spinner_item, mModuleList);

        mSpinnerAdapterParcours.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterParcours.setNotifyOnChange(true);
        mSpinnerParcours.setAdapter(mSpinnerAdapterParcours);

        mSpinnerAdapterMatiere.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterMatiere.setNotifyOnChange(true);
        mSpinnerMatiere.setAdapter(mSpinnerAdapterMatiere);

        mSpinnerAdapterModule.setDropDownViewResource(R.layout.spinner_dropdown_item);
        mSpinnerAdapterModule.setNotifyOnChange(true);
        mSpinnerModule.setAdapter(mSpinnerAdapterModule);
    }

    /**
     * Rebuilds the parcours list from the content provider, with the placeholder at index 0 and
     * one entry per row after it.
     */
    private void initSpinnerParcours() {
        mParcoursList.clear();
        mParcoursIdList.clear();
        mMapParcoursCodeName.clear();
        mParcoursIdList.add("-1");
        mParcoursList.add("Par parcours");
        mAllPArcours = getActivity().getContentResolver().query(Parcours.ParcoursM.CONTENT_URI,
                null, null, null, null, null);
        if (null != mAllPArcours) {

            // With at most one parcours row, the spinner is hidden.
            if (1 >= mAllPArcours.getCount()) {

                mSpinnerParcours.setVisibility(View.GONE);
            }
            if (mAllPArcours.moveToFirst()) {
                do {
                    // Each row is loaded again by its _id to get its title, code and database id.
                    Parcours parcours =
                            Parcours.ParcoursM.getParcoursFromDBId(mContext,
                                    mAllPArcours.getString(
                                            mAllPArcours.getColumnIndex("_id")));
                    mMapParcoursCodeName.put(parcours.mTitle, parcours.mCode);
                    mParcoursList.add(parcours.mTitle);
                    mParcoursIdList.add(parcours.mDbId);
                } while (mAllPArcours.moveToNext());
            }
        }
        mSpinnerAdapterParcours.notifyDataSetChanged();
    }

    /**
     * A null or "-1" parcours lists the matieres of every parcours; a real id lists only its
     * matieres and also rebuilds the module list for that parcours.
     */
    private void initSpinnerMatiere(final String parcourdId) {
        mMatiereList.clear();
        mMatiereIdList.clear();
        mMapMatiereCodeName.clear();
        mMatiereIdList.add("-1");
        mMatiereList.add("Par Matière");

        if (null == parcourdId || "-1".equals(parcourdId)) {
            // The shared cursor was already walked by initSpinnerParcours, so moveToFirst rewinds
            // it before each use.
            if (mAllPArcours.moveToFirst()) {
                do {
                    fillMatiereLists(mAllPArcours.getString(
                            mAllPArcours.getColumnIndex("_id")));
                } while (mAllPArcours.moveToNext());
            }

        } else {
            fillMatiereLists(parcourdId);

            //also init module for the current parcours selected;
            initSpinnerModule("-1", parcourdId);
        }
        mSpinnerAdapterMatiere.notifyDataSetChanged();
    }

    /**
     * Appends one parcours' matieres to the three matiere collections and closes its own cursor.
     */
    private void fillMatiereLists(final String parcourdId) {
        Cursor matiereListCursor = Matiere.Matieres.getCursorFromParentOrderByOrder(mContext, parcourdId);

        if (matiereListCursor.moveToFirst()) {
            do {
                mMapMatiereCodeName.put(matiereListCursor.getString(
                        matiereListCursor.getColumnIndex("matiere_title")),
                        matiereListCursor.getString(
                                matiereListCursor.getColumnIndex("matiere_code")));
                mMatiereList.add(
                        matiereListCursor.getString(
                                matiereListCursor.getColumnIndex("matiere_title")));
                mMatiereIdList.add(
                        matiereListCursor.getString(
                                matiereListCursor.getColumnIndex("_id")));
            } while (matiereListCursor.moveToNext());
        }
        matiereListCursor.close();
    }

    /**
     * Three cases: a real matiere lists its modules; otherwise a real parcours lists the modules
     * of each id in mMatiereIdList, for example ids ["-1","5","7"] query "-1", "5" and "7";
     * otherwise every module is listed.
     */
    private void initSpinnerModule(final String matiereDbId, final String currentParcours) {
        mModuleList.clear();
        mModuleIdList.clear();
        mMapModuleCodeName.clear();
        mModuleIdList.add("-1");
        mModuleList.add("Par module");


        if (null != matiereDbId && !"-1".equals(matiereDbId)) {
            fillModuleList(matiereDbId);
        } else if (null != currentParcours && !"-1".equals(currentParcours)) {
            for (String matiereModule : mMatiereIdList) {
                fillModuleList(matiereModule);
            }
        } else {
            Cursor moduleCursor = com.draledex.lib.data.provider.Module.Modules.getAllModulesCursor(mContext);
            if (moduleCursor.moveToFirst()) {
                do {
                    mMapModuleCodeName.put(moduleCursor.getString(
                            moduleCursor.getColumnIndex("module_title")),
                            moduleCursor.getString(
                                    moduleCursor.getColumnIndex("module_code")));
                    mModuleList.add(moduleCursor.getString(
                            moduleCursor.getColumnIndex("module_title")));
                    mModuleIdList.add(moduleCursor.getString(
                            moduleCursor.getColumnIndex("_id")));
                } while (moduleCursor.moveToNext());
            }
            moduleCursor.close();
        }
        mSpinnerAdapterModule.notifyDataSetChanged();
    }

    /**
     * Appends one matiere's modules to the three module collections and closes its cursor.
     */
    private void fillModuleList(final String matiereModule) {
        Cursor moduleCursor = com.draledex.lib.data.provider.Module.Modules.getCursorFromParentOrderByOrder(mContext, matiereModule);
        if (moduleCursor.moveToFirst()) {
            do {
                mMapModuleCodeName.put(moduleCursor.getString(
                        moduleCursor.getColumnIndex("module_title")),
                        moduleCursor.getString(
                                moduleCursor.getColumnIndex("module_code")));

                mModuleList.add(moduleCursor.getString(
                        moduleCursor.getColumnIndex("module_title")));

                mModuleIdList.add(moduleCursor.getString(
                        moduleCursor.getColumnIndex("_id")));
            } while (moduleCursor.moveToNext());

        }
        moduleCursor.close();

    }

    /**
     * link to ObservableForum
     *
     * @param o   observable
     * @param arg request data
     */
    @Override
    public void update(final Observable o, final Object arg) {
        // Results that arrive after the fragment is detached are ignored, because the code below
        // needs the views and context.
        if (null != getActivity()) {
            if (!isAdded()) {
                return;
            }

            // The argument is the request code given to the task, which tells which kind of result
            // arrived.
            switch ((Integer) arg) {
                case ObservableTaskForum.GET_FORUM_ALL_QUESTIONS_PAGE_NUMBER:
                case ObservableTaskForum.GET_FORUM_FORMATEUR:
                    ObservableTaskForum observableTaskForum = (ObservableTaskForum) o;
                    String result = observableTaskForum.getmResult();
                    // A result starting with {"ERROR": only stops the refresh spinner, and the
                    // list shown stays as it was.
                    if (result.startsWith("{\"ERROR\":")) {
                        mSwipeRefresh.setRefreshing(false);
                    } else {
                        String filterUsed = "";
                        // The filter that produced this result is kept so parseThreads can compare
                        // it with the current selection: the posted string when there is one,
                        // otherwise the ThreadFilters sent, serialized with Gson.
                        if (null != observableTaskForum.getmDataToPost()) {
                            filterUsed = observableTaskForum.getmDataToPost();
                        } else {
                            filterUsed = new Gson().toJson((ThreadFilters) observableTaskForum.getRequestParcel());
                        }

                        parseThreads(result, filterUsed);


                        break;
                    }
                    break;
                // Results of marking a question handled or not handled; on success nothing changes
                // because onCheckedChange already updated the question.
                case ObservableTaskForum.POST_MARK_HANDLED_POST_FORMATEUR:
                case ObservableTaskForum.POST_UNDO_MARK_HANDLED_POST_FORMATEUR:

                    ObservableTaskForum handledTask = (ObservableTaskForum) o;
                    String handledResult = handledTask.getmResult();
                    if (handledResult.startsWith("{\"ERROR\":")) {
                        String questionId = handledTask.getmId();

                        // revert the handled state of the question on failure
                        ArrayList<QuestionDetailed> listForHanldedPosts = mAdapter.getQuestionList();
                        for (QuestionDetailed questionDetailed : listForHanldedPosts) {
                            if (questionDetailed.Id.toString().equals(questionId)) {
                                // Puts the flag back after a failure: a failed mark leaves it
                                // false, and a failed undo leaves it true because the code equals
                                // POST_UNDO_MARK_HANDLED_POST_FORMATEUR.
                                questionDetailed.mIsHandled = ObservableTaskForum.POST_UNDO_MARK_HANDLED_POST_FORMATEUR == ((Integer) arg).intValue();
                                mAdapter.setQuestionList(listForHanldedPosts);
                                break;
                            }
                        }


                        Toast.makeText(mContext, R.string.hunandle_post_forum_formateur_failure, Toast.LENGTH_LONG).show();
                        mAdapter.notifyDataSetChanged();
                        break;
                    }

                    break;
            }
        }
    }

    /**
     * Parses on a new single-thread executor and posts the screen update to the main looper; while
     * a parse runs, any new result is dropped.
     */
    private void parseThreads(String result, String filterUsed) {
        if (isParsing) return;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        isParsing = true;
        executor.execute(() -> {

                    // In the trainer view every result is appended without checking filters; an
                    // empty "Content" array clears mIsThereMorePostToRetreive, which stops
                    // loadMorePosts.
                    if (mIsForumFormateur) {
                        Gson gsonQuestions = new GsonBuilder().create();
                        JsonParser parserQuestions = new JsonParser();
                        JsonObject rootObjQuestions = parserQuestions.parse(result).getAsJsonObject();
                        mIsThereMorePostToRetreive = !(rootObjQuestions.get("Content").getAsJsonArray().size() == 0);

                        for (JsonElement feedEntryObj : rootObjQuestions.get("Content").getAsJsonArray()) {
                            mAdapter.addQuestion(gsonQuestions.fromJson(feedEntryObj, QuestionDetailed.class));
                        }
                        // Recounts unhandled questions after each trainer page.
                        displayUnhandledCounterTab();

                    } else {

                        // && binds tighter than ||, so drawer results are always used, while
                        // full-screen results are used only when they were requested with the
                        // filters still selected, which keeps a late reply to an older search out
                        // of the list.
                        if (mIsDrawer || !mIsDrawer && isSimilarToCurrentFilters(filterUsed)) {
                            JsonParser parserFilterUsed = new JsonParser();
                            JsonObject rootObjFilterUsed = parserFilterUsed.parse(filterUsed).getAsJsonObject();
                            // new filter
                            if (rootObjFilterUsed.get("date").isJsonNull() || "".equals(rootObjFilterUsed.get("date"))) {
                                mAdapter.clearQuestionList();
                            }

                            Gson gsonQuestions = new GsonBuilder().create();
                            JsonParser parserQuestions = new JsonParser();
                            JsonObject rootObjQuestions = parserQuestions.parse(result).getAsJsonObject();
                            // An empty page marks the end of the list for loadMorePosts.
                            mIsThereMorePostToRetreive = !(rootObjQuestions.get("Content").getAsJsonArray().size() == 0);

                            for (JsonElement feedEntryObj : rootObjQuestions.get("Content").getAsJsonArray()) {
                                mAdapter.addQuestion(gsonQuestions.fromJson(feedEntryObj, QuestionDetailed.class));
                            }
                        }
                    }
                    // Only results accepted above reach the main-thread update.
                    if (mIsForumFormateur || mIsDrawer || isSimilarToCurrentFilters(filterUsed)) {
                        {
                            // Runs on the main thread: stops the spinner, reports the question
                            // count to the host, redraws the list and switches between it and the
                            // empty view.
                            handler.post(() -> {
                                mSwipeRefresh.setRefreshing(false);
                                if (mListener != null)
                                    mListener.setNumberQuestions(mAdapter.getQuestionList().size());
                                mAdapter.notifyDataSetChanged();
                                if (mAdapter.getItemCount() == 0) {
                                    mEmptyViewVisibility.setText(getString(R.string.aucun_sujet_n_a_ete_trouve));
                                    mEmptyViewVisibility.setVisibility(View.VISIBLE);
                                    mRecyclerView.setVisibility(View.GONE);
                                } else {
                                    mEmptyViewVisibility.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                }
                                // When the requested question is among the loaded ones, its detail
                                // fragment opens once and mQuestionId is cleared so later pages do
                                // not open it again; if the filter panel is open, the panel is
                                // only closed and the id is kept.
                                if (mQuestionId != null && !mQuestionId.isEmpty()) {
                                    ArrayList<QuestionDetailed> threadList = mAdapter.getQuestionList();
                                    for (QuestionDetailed threadDetailed : threadList) {
                                        if (String.valueOf(threadDetailed.Id).equals(mQuestionId)) {
                                            if (mContainerFilter != null && mContainerFilter.getVisibility() == View.VISIBLE) {
                                                hideFilterAnimation();
                                            } else {
                                                mIsDetailBack = true;
                                                getFragmentManager().beginTransaction()
                                                        .replace(R.id.container_activity,
                                                                ForumPostDetailFragment.newinstance(threadDetailed.Id,
                                                                        true, mIsForumFormateur))
                                                        .addToBackStack(null)
                                                        .commit();
                                                mQuestionId = "";
                                            }
                                        }
                                    }
                                }
                                // Cleared only after the screen update, so the next result can be
                                // parsed.
                                isParsing = false;
                                Log.v("ForumPostListFragment", "questionDetails parsed");

                            });
                        }
                    }

        });
    }

    /**
     * Counts unhandled questions among those loaded, for example 20 loaded with 3 handled gives
     * "(17)"; runOnUiThread is used because parseThreads calls it from its background thread.
     */
    private void displayUnhandledCounterTab() {
        if (mIsForumFormateur) {
            int unHandledCounter = 0;
            for (QuestionDetailed questionDetailed : mAdapter.getQuestionList()) {
                if (!questionDetailed.mIsHandled) unHandledCounter++;
            }
            int finalUnHandledCounter = unHandledCounter;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mFormateurUnhandled.setText(mContext.getString(R.string.not_handled) + " (" + finalUnHandledCounter + ")");

                }
            });
        }
    }

    /**
     * Two filters match when sort, parcours, matiere, module and searchTerms are equal as JSON
     * values; date, category, tag, page and resource are not compared.
     */
    private boolean isSimilarToCurrentFilters(String filterUsed) {
        boolean toReturn = false;

        String currentFilterForRequetVerification = getCurrentFilterForRequestVerification();

        JsonParser parserQuestions = new JsonParser();
        JsonObject currentFilter = parserQuestions.parse(currentFilterForRequetVerification).getAsJsonObject();
        JsonObject filterStartedRequest = parserQuestions.parse(filterUsed).getAsJsonObject();
        if (currentFilter.get("sort").equals(filterStartedRequest.get("sort")) &&
                currentFilter.get("parcours").equals(filterStartedRequest.get("parcours")) &&
                currentFilter.get("matiere").equals(filterStartedRequest.get("matiere")) &&
                currentFilter.get("module").equals(filterStartedRequest.get("module")) &&
                currentFilter.get("searchTerms").equals(filterStartedRequest.get("searchTerms"))

        ) {
            toReturn = true;
        }


        return toReturn;
    }

    /**
     * Builds the current selection as JSON with the same defaults retreiveForumQuestions applies,
     * so a request made from this selection compares equal to it; as a side effect an empty
     * threadFilters.sort becomes "new".
     */
    String getCurrentFilterForRequestVerification() {
        String parcours = "";
        if (mSpinnerParcours.getSelectedItemPosition() > 0) {
            parcours = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
        }
        String module = "";
        if (mSpinnerModule.getSelectedItemPosition() > 0) {
            module = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
        }
        String matiere = "";
        if (mSpinnerMatiere.getSelectedItemPosition() > 0) {
            matiere = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
        }
        // Matches the substitution in retreiveForumQuestions: a module without a parcours is
        // paired with the first real parcours at index 1.
        if ((null == parcours || parcours.isEmpty()) && !module.isEmpty()) {
            parcours = mMapParcoursCodeName.get(mParcoursList.get(1));
        }

        if (null == threadFilters.sort || threadFilters.sort.isEmpty()) {
            threadFilters.sort = "new";
        }
        // search terms are typed by the user, so they are escaped as a JSON string
        String currentFilterForRequetVerification =
                "{" +
                        "\"date\" : \"\"," +
                        "\"sort\" : \"" + threadFilters.sort + "\"," +
                        "\"category\" : \"" + threadFilters.category + "\"," +
                        "\"accepted\" : \"" + threadFilters.accepted + "\"," +
                        "\"certified\" : \"" + threadFilters.certified + "\"," +
                        "\"listTag\": \"" + threadFilters.listTag + "\"," +
                        "\"pageSize\": " + 20 + "," +
                        "\"PageUrl\": \"" + threadFilters.pageUrl + "\"," +
                        "\"ressourceObjectId\": \"" + threadFilters.ressourceObjectId + "\"," +
                        "\"parcours\": \"" + parcours + "\"," +
                        "\"matiere\": \"" + matiere + "\"," +
                        "\"module\": \"" + module + "\"," +
                        "\"searchTerms\": " + new Gson().toJson(threadFilters.searchTerms) + "}";
        return currentFilterForRequetVerification;
    }

    /**
     * Get the oldest post from list and ask content older than it to server
     */
    private void retreiveMorePost() {

        // A non-empty date, the oldest post loaded, asks for the page after it, and the list is
        // kept so that page is appended.
        if (mFromFilterAction) {
            String parcours = "";
            if (mSpinnerParcours.getSelectedItemPosition() > 0) {
                parcours = mMapParcoursCodeName.get(mParcoursList.get(mSpinnerParcours.getSelectedItemPosition()));
            }
            String module = "";
            if (mSpinnerModule.getSelectedItemPosition() > 0) {
                module = mMapModuleCodeName.get(mModuleList.get(mSpinnerModule.getSelectedItemPosition()));
            }
            String matiere = "";
            if (mSpinnerMatiere.getSelectedItemPosition() > 0) {
                matiere = mMapMatiereCodeName.get(mMatiereList.get(mSpinnerMatiere.getSelectedItemPosition()));
            }
            retreiveForumQuestions(mAdapter.getCurrentOldestPost(),
                    threadFilters.sort,
                    threadFilters.category,
                    threadFilters.accepted,
                    threadFilters.certified,
                    threadFilters.listTag,
                    threadFilters.pageSize,
                    threadFilters.ressourceObjectId,
                    threadFilters.pageUrl,
                    parcours,
                    module,
                    matiere,
                    threadFilters.searchTerms);
        } else {
            // Outside filter mode the next page uses only the resource and page, matching the
            // default requests.
            retreiveForumQuestions(mAdapter.getCurrentOldestPost(), "", "", "",
                    "", "", "", threadFilters.ressourceObjectId,
                    threadFilters.pageUrl, "", "", "", "");
        }


    }

    /**
     * The arguments are passed by position to the ThreadFilters constructor, with "" in the second
     * slot; the type, parcours id and category codes always come from the arguments read in
     * onCreate.
     */
    private void retreiveForumQuestions(final String date, String sort, String category, String accepted,
                                        String certified, String JsonListTag, String pagesize, String ressourceObjectId, String currentpage,
                                        String parcours, final String module, final String matiere, final String searchTerms) {

        // This local copy shadows the field, so this.threadFilters is written out where the field
        // itself is meant.
        ThreadFilters threadFilters = new ThreadFilters(
                date,
                "",
                sort,
                category,
                accepted,
                certified,
                JsonListTag,
                pagesize,
                ressourceObjectId,
                currentpage,
                parcours,
                module,
                matiere,
                searchTerms,
                this.threadFilters.forumTypeCode,
                this.threadFilters.parcoursId,
                this.threadFilters.forumCategoryCode
        );
        retreiveForumQuestions(threadFilters);
    }

    /**
     * Sends the questions request for the given filters; an empty date clears the current list first
     *
     * @param threadFilters filters of the request
     */
    private void retreiveForumQuestions(ThreadFilters threadFilters) {

        // The label is drawn from the field, which holds the user's selection, not from the
        // request copy.
        writeFilterContent();
        // An empty or null date means a first page, so the old list is cleared before anything is
        // sent.
        if (null == threadFilters.date || threadFilters.date.isEmpty()) {
            mAdapter.clearQuestionList();
            mAdapter.notifyDataSetChanged();
        }

        mSwipeRefresh.setRefreshing(true);
        // Missing values get defaults: category "" becomes "0", sort "new", page size "20", and
        // null fields or the text "null" become "".
        if (null == threadFilters.category || threadFilters.category.isEmpty()) {
            threadFilters.category = "0";
        }
        if (null == threadFilters.sort || threadFilters.sort.isEmpty()) {
            threadFilters.sort = "new";
        }
        if (null == threadFilters.pageSize || threadFilters.pageSize.isEmpty()) {
            threadFilters.pageSize = "20";
        }
        if (null == threadFilters.ressourceObjectId) {
            threadFilters.ressourceObjectId = "";
        }
        if (null == threadFilters.listTag) {
            threadFilters.listTag = "";
        }
        if (null == threadFilters.pageUrl) {
            threadFilters.pageUrl = "";
            // A null page URL is also cleared in the field, so later requests send "".
            this.threadFilters.pageUrl = "";
        }
        if (null == threadFilters.accepted || "null".equals(threadFilters.accepted)) {
            threadFilters.accepted = "";
        }
        if (null == threadFilters.certified || "null".equals(threadFilters.certified)) {
            threadFilters.certified = "";
        }
        // A module without a parcours is sent with the code of the first real parcours.
        if (null != threadFilters.module && !threadFilters.module.isEmpty() && (null == threadFilters.parcours || threadFilters.parcours.isEmpty())) {
            threadFilters.parcours = mMapParcoursCodeName.get(mParcoursList.get(1));
        }
        String scopeWithoutParcoursId = new Gson().toJson(threadFilters);

        String jsonScope = "{" +
                "\"date\" : \"" + threadFilters.date + "\"," +
                "\"sort\" : \"" + threadFilters.sort + "\"," +
                "\"category\" : \"" + threadFilters.category + "\"," +
                "\"accepted\" : \"" + threadFilters.accepted + "\"," +
                "\"certified\" : \"" + threadFilters.certified + "\"," +
                "\"listTag\": \"" + threadFilters.listTag + "\"," +
                "\"pageSize\": " + threadFilters.pageSize + "," +
                "\"PageUrl\": \"" + threadFilters.pageUrl + "\"," +
                "\"ressourceObjectId\": \"" + threadFilters.ressourceObjectId + "\"," +
                "\"parcours\": \"" + threadFilters.parcours + "\"," +
                "\"matiere\": \"" + threadFilters.matiere + "\"," +
                "\"module\": \"" + threadFilters.module + "\"," +
                "\"searchTerms\": \"" + threadFilters.searchTerms + "\"";

        // The trainer view sends a query string, for example "sort=unhandled&start=" for a first
        // page; other views send the ThreadFilters object itself.
        if (mIsForumFormateur) {
            sendRequest(ObservableTaskForum.GET_FORUM_FORMATEUR, getFormateurStringFilter()
                    + "&start=" + threadFilters.date);
        } else {
            sendRequest(ObservableTaskForum.GET_FORUM_ALL_QUESTIONS_PAGE_NUMBER, threadFilters);

        }
    }

    public String getFormateurStringFilter() {
        // The "all" tab asks for the "new" sort; otherwise only unhandled questions are asked for.
        return mFormateurForumAll.isChecked() ? "sort=new" : "sort=unhandled";
    }

    /**
     * Creates the task for a request code and string payload and registers this fragment, whose
     * update receives the result with that code.
     */
    private void sendRequest(int request, String toSend) {
        mSwipeRefresh.setRefreshing(true);

        ObservableTaskForum observableTaskForum = new ObservableTaskForum(mContext,
                request,
                toSend, null, null);
        observableTaskForum.addObserver(this);
    }

    /**
     * Same as the string version, but the request body is the ThreadFilters object.
     */
    private void sendRequest(int request, ThreadFilters threadFiltersToSend) {
        mSwipeRefresh.setRefreshing(true);

        ObservableTaskForum observableTaskForum = new ObservableTaskForum(mContext,
                request,
                threadFiltersToSend, null, null);
        observableTaskForum.addObserver(this);
    }

    /**
     * Builds the one-line filter summary, for example sort "favorites", parcours "Math;3" and
     * search "exo" give "Mes Favoris | Math | exo " after the last " |" is cut; the default
     * "Récents | " alone hides the label and the remove icon.
     */
    private void writeFilterContent() {

        // update filter content

        StringBuilder spannableFilterContentBuilder = new StringBuilder();

        String sort = "Récents";
        switch (threadFilters.sort) {
            case "activity":
                sort = "Mes Messages";
                break;
            case "favorites":
                sort = "Mes Favoris";
                break;
            case "popular":
                sort = "Populaire";
                break;
            default:
                sort = "Récents";
                break;
        }

        spannableFilterContentBuilder.append(sort);
        spannableFilterContentBuilder.append(" | ");
        if (threadFilters.parcours != null && !threadFilters.parcours.isEmpty()) {
            spannableFilterContentBuilder.append(threadFilters.parcours.split(SEPARATOR)[0]);
            spannableFilterContentBuilder.append(" | ");
        }
        if (threadFilters.matiere != null && !threadFilters.matiere.isEmpty()) {
            spannableFilterContentBuilder.append(threadFilters.matiere.split(SEPARATOR)[0]);
            spannableFilterContentBuilder.append(" | ");
        }
        if (threadFilters.module != null && !threadFilters.module.isEmpty()) {
            spannableFilterContentBuilder.append(threadFilters.module.split(SEPARATOR)[0]);
            spannableFilterContentBuilder.append(" | ");
        }
        if (null != threadFilters.searchTerms && !threadFilters.searchTerms.isEmpty()) {
            spannableFilterContentBuilder.append(threadFilters.searchTerms);
            spannableFilterContentBuilder.append(" | ");
        }

        if (null != mFilterVisisibility) {

            // Only a summary that differs from the default shows the label and the remove-all
            // icon.
            if (!spannableFilterContentBuilder.toString().equals("Récents | ")) {
                String final_content = spannableFilterContentBuilder.toString();
                // Removes the last two characters of the final separator, leaving the space before
                // it.
                if (final_content.endsWith("> ") || final_content.endsWith("| ")) {
                    final_content = final_content.substring(0, final_content.length() - 2);
                }
                mFilterVisisibility.setText(final_content);
                mFilterVisisibility.setVisibility(View.VISIBLE);
                mRemoveAllFilters.setVisibility(View.VISIBLE);
            } else {
                mFilterVisisibility.setVisibility(View.GONE);
                mRemoveAllFilters.setVisibility(View.GONE);
            }
        }
    }

    /**
     * While the filter panel is open, a tap only closes the panel; otherwise the full screen opens
     * the detail activity for a result, and the drawer replaces itself with the detail fragment on
     * the back stack.
     */
    @Override
    public void onThreadClicked(final int threadId) {
        if (!mIsDrawer) {
            if (null != mContainerFilter && mContainerFilter.getVisibility() == View.VISIBLE) {
                hideFilterAnimation();
                return;
            }

            Intent openCommenterIntent = new Intent(getActivity(), ForumPostDetailActivity.class);
            openCommenterIntent.putExtra("id_question", threadId);
            openCommenterIntent.putExtra(IS_FORUM_FORMATEUR, mIsForumFormateur);
            // When the detail activity returns, onActivityResult reloads the list with this
            // request code.
            startActivityForResult(openCommenterIntent, CODE_RESULT_DETAIL_CHANGEMENTS);

        } else {
            if (null != mContainerFilter && mContainerFilter.getVisibility() == View.VISIBLE) {
                hideFilterAnimation();
                return;
            }

            mIsDetailBack = true;
            getFragmentManager().beginTransaction()
                    .replace(R.id.container_activity,
                            ForumPostDetailFragment.newinstance(threadId, true,
                                    mIsForumFormateur)).addToBackStack(null).commit();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from asking a question or from a thread: the list is loaded again as a refresh does.
        if (requestCode == CODE_RESULT_NEW_THREAD || requestCode == CODE_RESULT_DETAIL_CHANGEMENTS) {
            // Reuses the swipe refresh path, so the list is cleared and reloaded with the current
            // filters.
            mRefreshListener.onRefresh();
        }
    }

    /**
     * Request codes compared in onActivityResult.
     */
    private int CODE_RESULT_DETAIL_CHANGEMENTS = 10;
    private int CODE_RESULT_NEW_THREAD = 9;

    /**
     * Applies a trainer's handled toggle only for a shown question: marking sends the request and
     * then sets the flag, unmarking sets the flag and then sends; update puts the flag back if the
     * server fails.
     */
    @Override
    public void onCheckedChange(final boolean isHandled, final String questionId,
                                final QuestionDetailed questionDetailed, final boolean isShown) {

        if (isShown) {
            if (isHandled) {
                ObservableTaskForum observableTaskForum = new ObservableTaskForum(mContext,
                        ObservableTaskForum.POST_MARK_HANDLED_POST_FORMATEUR,
                        "", questionId, null

                );
                observableTaskForum.addObserver(this);
                questionDetailed.mIsHandled = true;

            } else {
                questionDetailed.mIsHandled = false;
                ObservableTaskForum observableTaskForum = new ObservableTaskForum(mContext,
                        ObservableTaskForum.POST_UNDO_MARK_HANDLED_POST_FORMATEUR,
                        "", questionId, null
                );
                observableTaskForum.addObserver(this);
            }

        }
        // The counter is recounted in all cases, including when the question is not shown.
        displayUnhandledCounterTab();

    }

    /**
     * Called by the adapter to load the next page; it stops once a page comes back empty.
     */
    @Override
    public void loadMorePosts() {
        if (mIsThereMorePostToRetreive) {
            retreiveMorePost();
        }
    }

    /**
     * When the list was opened from the category selection screen, back brings a new selection
     * screen into the main container and consumes the event; otherwise false lets the host handle
     * it.
     */
    @Override
    public boolean onBackPressed() {
        // manage whether we need to reopen forum category selection fragment
        if (previousFragmentTag.equals("ForumCategoryFragment")) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                ForumCategorySelectFragment fragment = ForumCategorySelectFragment.Companion.
                        newInstance(MainActivity.CONTAINER_ID);
                activity.getSupportFragmentManager().beginTransaction().
                        replace(MainActivity.CONTAINER_ID, fragment).
                        commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

}
