/*
 * Shows the members of one workgroup in a list split into "connected", "recently connected" and
 * "not connected" sections, filtered by a search box and a switch that keeps only members sharing
 * a promotion with the current user. When the view is created it first shows the members JSON
 * cached in default shared preferences, then observes an ObservableTaskWall for fresh data;
 * update() caches each good result with today's day of year and passes it on.
 * handleDataUpdateMembers parses off the UI thread, fills mListMembers and mIdPromoToMatch, and
 * calls reOrderUserList, which sorts users into the three groups and posts the rows and section
 * headers to the UI thread. SimpleSectionedRecyclerViewAdapter wraps ListConversationAdapter and
 * inserts the header rows. Connected user ids come from the hosting MyAbstractActivity, which
 * calls newConnectedUser to re-sort the list.
 */
package com.draledex.lib.ui.wall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.ObservableTask.ObservableTaskWall;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.data.wall.UserType;
import com.draledex.lib.ui.messagerie.NewConversationActivity;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.draledex.lib.utils.StringUtils;
import com.draledex.lib.utils.UtilDate;
import com.studilib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be hosted by a MyAbstractActivity: onAttach and onDetach cast the activity to that type to
 * read connected ids and to register and unregister this fragment as its listener.
 */
public class ListMembersWorkgroupFragment extends MyAbstractFragment implements Observer, MyAbstractActivity.SignalRConnectedUsersListener {

    public static final String ARG_ID_WORKGROUP = "id_wkg";
    /**
     * Promotion-count label rebuilt on each successful parse; because it is static, every instance
     * of the fragment shares it.
     */
    private static String mPromosString = "";
    /**
     * Empty unless newInstance put a workgroup id in the arguments; it is passed to the members
     * request.
     */
    private String mCurrentWorkgroupId = "";
    /**
     * Full parsed member list. It is replaced from the background parse and read by
     * reOrderUserList on whichever thread calls it; an empty list makes reOrderUserList do
     * nothing.
     */
    private List<User> mListMembers = new ArrayList<>();
    private ListConversationAdapter mAdapter;
    private String mSearchedString = "";
    /**
     * Ids of users currently connected, supplied by the hosting activity; reOrderUserList replaces
     * a null value with an empty list before using it.
     */
    private ArrayList<Integer> mListConnectedUserIds = new ArrayList<>();
    private SwipeRefreshLayout mSwipeRefresh;

    /**
     * Ids of the workgroup's promotions that the current user also belongs to. It is rebuilt on
     * the background thread and read while filtering, so both places lock on the list itself.
     */
    final List<Integer> mIdPromoToMatch = new ArrayList<>();
    private SearchView mSearchViewFilter;
    private Switch mSwitchFilterPromo;
    /**
     * Size of the connected group from the last reOrderUserList; connected users come first in the
     * filtered list, so any member index below this count is a connected user.
     */
    private int mNbConnectedUsersInCurrentGroup = 0;
    /**
     * Mirrors the switch state, with mSearchedString mirroring the search text, so
     * newConnectedUser can re-sort with the current filters without reading the widgets.
     */
    private boolean mSwitchFilterPromoChecked = false;
    private SimpleSectionedRecyclerViewAdapter mSectionedAdapter = null;

    public ListMembersWorkgroupFragment() {
    }

    /**
     * Stores the workgroup id in the arguments bundle; onCreate reads it back under the same key.
     */
    @SuppressWarnings("unused")
    public static ListMembersWorkgroupFragment newInstance(String currentWorkgroupId) {
        ListMembersWorkgroupFragment fragment = new ListMembersWorkgroupFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ID_WORKGROUP, currentWorkgroupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_LIST_MEMBERS);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mCurrentWorkgroupId = getArguments().getString(ARG_ID_WORKGROUP);
        }
    }

    /**
     * Compares the stored day of year of the last members download with today's. It returns true
     * when they differ or when nothing is stored yet, because the default -1 never equals a real
     * day (1 to 366). Only the day of year is compared, so the same day in another year counts as
     * today.
     */
    private boolean hasNotBeenRetreivedToday() {
        int lastRetreivedDay = PreferenceManager.getDefaultSharedPreferences(mContext)
                .getInt(SharedPreferenceKeys.KEY_SHARED_PREF_LAST_DAY_NUMBER_UPDATE_MEMBERS_WALL, -1);
        Calendar currentT = Calendar.getInstance();
        int currentDay = currentT.get(Calendar.DAY_OF_YEAR);
        return (lastRetreivedDay - currentDay != 0);
    }

    /**
     * Takes the activity's current connected-user ids before any list is built, and registers for
     * later changes, which arrive in newConnectedUser.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        mListConnectedUserIds = ((MyAbstractActivity) getActivity()).getConnectedUsersId();
        ((MyAbstractActivity) getActivity()).setmSignalRConnectedUsersListener(this);
    }

    /**
     * Clears both activity listeners so the activity stops calling back into a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        ((MyAbstractActivity) getActivity()).setmSignalRWorkgroupListener(null);
        ((MyAbstractActivity) getActivity()).setmSignalRConnectedUsersListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.workgroup_recycler_list_member, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_workgroup_members);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container_wall);
        // Pulling to refresh only hides the spinner; it does not request the members again.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                mSwipeRefresh.setRefreshing(false);
            }
        });

        mSearchViewFilter = (SearchView) view.findViewById(R.id.workgroup_search_member);
        // Submitting and typing both re-filter with the current switch state, and the text is kept
        // in mSearchedString for later re-sorts.
        mSearchViewFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchedString = query;
                mAdapter.reOrderUserList(query, mSwitchFilterPromo.isChecked());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                mSearchedString = newText;
                mAdapter.reOrderUserList(newText, mSwitchFilterPromo.isChecked());
                return true;
            }
        });

        mSwitchFilterPromo = (Switch) view.findViewById(R.id.switch_workgroup_my_promo);
        // Re-filters with the current search text whenever the promotion switch changes, and
        // remembers the new state for newConnectedUser.
        mSwitchFilterPromo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSwitchFilterPromoChecked = isChecked;
                mAdapter.reOrderUserList(mSearchViewFilter.getQuery().toString(), isChecked);
            }
        });

        mSearchViewFilter.setQueryHint("Rechercher un membre ...");
        mSearchViewFilter.setIconifiedByDefault(false);


        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The member adapter is wrapped rather than set directly, so the recycler view sees the
        // section header rows that the wrapper inserts.
        mAdapter = new ListConversationAdapter();


        mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(mContext, R.layout.cellule_adapter_header_members_workgroup,
                R.id.tv_title_header_section_workgroup_member, mAdapter);
        recyclerView.setAdapter(mSectionedAdapter);

        // The spinner stays on until a background parse finishes; if the cache is empty and no
        // usable network result arrives, it stays on.
        mSwipeRefresh.setRefreshing(true);


        // Shows the cached list at once while the network request is pending; an empty cache is
        // ignored by handleDataUpdateMembers.
        String listMembers = PreferenceManager.getDefaultSharedPreferences(mContext).getString(SharedPreferenceKeys.KEY_SHARED_PREF_MEMBERS_WALL, "");
        handleDataUpdateMembers(listMembers);
        // The fresh result reaches update(), which replaces the cache and parses again.
        ObservableTaskWall observableTaskWall = new ObservableTaskWall(mContext, ObservableTaskWall.GET_NEWSFEED_MEMBERS_V3, null, mCurrentWorkgroupId, null);
        observableTaskWall.addObserver(this);
    }

    /**
     * Builds header positions in base-adapter positions, where position 0 is the info header row,
     * so the first group starts at 1. Example: 2 connected, 3 recent and 4 others give headers
     * before positions 1, 3 and 6. A group with no users gets no header.
     */
    private Collection<? extends SimpleSectionedRecyclerViewAdapter.Section> createSections(int numberConnected, int numberRecent, int others) {
        List<SimpleSectionedRecyclerViewAdapter.Section> sections = new ArrayList<>();
        if (numberConnected > 0) {
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(1, "Connectés"));
        }
        if (numberRecent > 0) {
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(numberConnected + 1, "Récemment connectés"));
        }
        if (others > 0) {
            sections.add(new SimpleSectionedRecyclerViewAdapter.Section(numberConnected + numberRecent + 1, "Non connectés"));
        }
        return sections;
    }

    /**
     * Called when the observed task finishes. It does nothing if the fragment is no longer
     * attached, because parsing needs the context and the adapter.
     */
    @Override
    public void update(Observable observable, Object object) {
        if (getActivity() != null && isAdded()) {
            String result = "";

            result = ((ObservableTaskWall) observable).getmResult();
            // Only an error result for the members request is logged and dropped. The cast to
            // Integer runs only when the result starts with the error prefix, because && stops at
            // the first false operand.
            if (result.startsWith("{\"ERROR\":") && ObservableTaskWall.GET_NEWSFEED_MEMBERS_V3 == ((Integer) object).intValue()) {
                Log.e("error", result);
            } else {
                // Stores the raw JSON and today's day of year so the next view creation can show
                // it before the network answers.
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString(SharedPreferenceKeys.KEY_SHARED_PREF_MEMBERS_WALL, result).apply();
                PreferenceManager.getDefaultSharedPreferences(mContext).edit().putInt(SharedPreferenceKeys.KEY_SHARED_PREF_LAST_DAY_NUMBER_UPDATE_MEMBERS_WALL, Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).apply();
                handleDataUpdateMembers(result);

            }
        }
    }

    /**
     * Parses off the UI thread and clears the refresh indicator afterwards. An empty string is
     * ignored and leaves the indicator as it was. Input that is not a JSON object, or whose
     * promotions cannot be read, removes both cache keys, so it is not parsed again the next
     * time the view is created.
     */
    private void handleDataUpdateMembers(final String result) {
        if (!result.isEmpty()) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    boolean isNotValidJson = isNotValidJson(result);
                    HashMap<Integer, Promotion> promotions = isNotValidJson ? null : parsePromotions(result);
                    if (isNotValidJson || promotions == null) {
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(SharedPreferenceKeys.KEY_SHARED_PREF_MEMBERS_WALL).apply();
                        PreferenceManager.getDefaultSharedPreferences(mContext).edit().remove(SharedPreferenceKeys.KEY_SHARED_PREF_LAST_DAY_NUMBER_UPDATE_MEMBERS_WALL).apply();
                    } else {
                        // Builds User objects whose promotions are resolved through the id map
                        // from parsePromotions; the field is replaced as a whole rather than
                        // mutated.
                        mListMembers = parseUser(result, promotions);

                        JsonObject json = new JsonParser().parse(result).getAsJsonObject();
                        Gson gson = new Gson();
                        // Example: three promotions give "3 promotions \r\n".
                        mPromosString = json.get("promotions").getAsJsonArray().size() + (1 < json.get("promotions").getAsJsonArray().size() ? " promotions \r\n" : "promotion  \r\n");
                        List<Promotion> listAllPromotions = new ArrayList<>();
                        // The promotions array is parsed a second time with Gson, into full
                        // Promotion objects used only to find the ones the current user shares.
                        for (JsonElement promotionJson : json.get("promotions").getAsJsonArray()) {
                            Promotion promo = gson.fromJson(promotionJson.getAsJsonObject(), Promotion.class);
                            listAllPromotions.add(promo);
                        }

                        // Keeps each workgroup promotion id that also appears in the current
                        // user's promotions, checking with contains so that no id is added twice.
                        // The lock matches the one in createUsersLists.
                        synchronized (mIdPromoToMatch) {
                            mIdPromoToMatch.clear();
                            for (Promotion pAll : listAllPromotions) {
                                for (Promotion pUserLms : UserLMS.getInstance(mContext).mPromotions) {
                                    if (pAll.mPromotionId.intValue() == pUserLms.mPromotionId.intValue() && !mIdPromoToMatch.contains(pAll.mPromotionId)) {
                                        mIdPromoToMatch.add(pAll.mPromotionId);
                                    }
                                }
                            }
                        }


                        // New data is always shown with no search text and no promotion filter,
                        // whatever the widgets show. This runs on the background thread;
                        // reOrderUserList posts its UI work itself.
                        mAdapter.reOrderUserList("", false);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the UI thread once parsing ends, including when the data was
                    // rejected.
                    mSwipeRefresh.setRefreshing(false);

                }
            }.execute();
        }
    }

    /**
     * Returns true when Gson cannot parse the text or when its top level is not a JSON object,
     * since getAsJsonObject then throws; every exception counts as invalid.
     */
    private boolean isNotValidJson(String result) {
        boolean isNotAcceptable = false;
        try {
            JsonObject json = new JsonParser().parse(result).getAsJsonObject();
        } catch (Exception e) {
            isNotAcceptable = true;
        }
        return isNotAcceptable;
    }

    /**
     * Reads the "users" array of the response into User objects in server order.
     * lastConnectionDate and lastDisconnectionDate may be JSON null and become empty strings;
     * every other field is read directly.
     */
    private ArrayList<User> parseUser(String result, HashMap<Integer, Promotion> promotions) {
        ArrayList<User> users = new ArrayList<>();
        JsonObject json = new JsonParser().parse(result).getAsJsonObject();
        for (JsonElement user : json.getAsJsonArray("users")) {
            JsonObject obj = user.getAsJsonObject();
            int id = obj.get("userId").getAsInt();
            String pseudo = obj.get("pseudo").getAsString();
            String icon = obj.get("profilePicture").getAsString();
            String imgHeader = obj.get("coverPicture").getAsString();
            boolean isInterne = obj.get("internal").getAsBoolean();
            String lastConnection = !obj.get("lastConnectionDate").isJsonNull() ? obj.get("lastConnectionDate").getAsString() : "";
            String lastDisconnection = !obj.get("lastDisconnectionDate").isJsonNull() ? obj.get("lastDisconnectionDate").getAsString() : "";

            UserType userType;
            JsonObject userTypeObj = obj.get("userType").getAsJsonObject();
            userType = new UserType();
            userType.mCode = userTypeObj.get("code").getAsString();
            userType.mLabel = userTypeObj.get("label").getAsString();

            User u = new User(id, pseudo, icon, imgHeader, userType.mCode, isInterne, "", "");

            // A user's promotions arrive as ids; only ids present in the parsed promotions map are
            // kept, so unknown ids are dropped without error.
            JsonArray promoUser = obj.get("promotions").getAsJsonArray();

            ArrayList<Promotion> promotionsUser = new ArrayList<>();
            for (JsonElement promo : promoUser) {
                Promotion promoUserToAdd = promotions.get(promo.getAsInt());
                if (promoUserToAdd != null) {
                    promotionsUser.add(promoUserToAdd);
                }
            }

            u.mPromotions = promotionsUser;
            u.mLastConnection = lastConnection;
            u.mLastDisconnection = lastDisconnection;
            u.mUrlCoverImg = imgHeader;

            u.mUserType = userType;
            users.add(u);
        }
        return users;
    }

    /**
     * Maps each entry of "promotions" by its promotionId, using org.json. A missing key or a wrong
     * type in any entry returns null instead of a partial map, and handleDataUpdateMembers then
     * clears the cache.
     */
    private HashMap<Integer, Promotion> parsePromotions(String data) {
        HashMap<Integer, Promotion> listPromotions = new HashMap<>();
        try {
            JSONObject json = new JSONObject(data);
            JSONArray promotions = json.getJSONArray("promotions");
            for (int i = 0; i < promotions.length(); i++) {
                Promotion promo = new Promotion();
                JSONObject jsonObject = promotions.getJSONObject(i);
                promo.mPromotionId = jsonObject.getInt("promotionId");
                promo.mName = jsonObject.getString("promotion");
                promo.mParcoursName = jsonObject.getString("parcours");
                promo.mParcoursCode = jsonObject.getString("codeParcours");
                promo.mSession = jsonObject.getString("session");
                // If two entries share an id, the later one replaces the earlier.
                listPromotions.put(promo.mPromotionId, promo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return listPromotions;
    }

    @Override
    protected String getTitle() {
        return null;
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @Override
    public void getAllViews(View v) {

    }

    /**
     * Activity callback with the new set of connected ids; re-sorts with the remembered search
     * text and switch state so the connected group is updated.
     */
    @Override
    public void newConnectedUser(ArrayList<Integer> usersIds) {
        mListConnectedUserIds = usersIds;
        mAdapter.reOrderUserList(mSearchedString, mSwitchFilterPromoChecked);
    }


    /**
     * Wraps a base adapter and inserts header rows before chosen base positions. Positions seen by
     * the recycler view are "sectioned" positions; each header moves the later base rows down by
     * one, and the methods below convert between the two numberings.
     */
    public static class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Header view type; base view types are shifted up by one, so they must stay below this
         * value to avoid a clash.
         */
        private static final int SECTION_TYPE = 999;

        /**
         * When false the wrapper reports no rows at all. With this file's member adapter, which
         * always counts its info header row, it stays true.
         */
        private boolean mValid = true;
        private final Context mContext;
        private final LayoutInflater mLayoutInflater;
        private final int mSectionResourceId;
        private final int mTextResourceId;
        /**
         * Headers keyed by sectioned position, kept in ascending key order by setSections.
         */
        private final SparseArray<Section> mSections = new SparseArray<>();
        private RecyclerView.Adapter mBaseAdapter;

        public SimpleSectionedRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, RecyclerView.Adapter baseAdapter) {
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mSectionResourceId = sectionResourceId;
            mTextResourceId = textResourceId;
            mBaseAdapter = baseAdapter;
            mContext = context;
            // Forwards every change of the base adapter to the wrapper, so the recycler view is
            // refreshed even when only the base adapter is notified.
            mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onChanged() {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typeView) {
            if (SECTION_TYPE == typeView) {
                View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
                return new SectionViewHolder(view, mTextResourceId);
            } else {
                // Undoes the +1 shift applied in getItemViewType before asking the base adapter
                // for its holder.
                return mBaseAdapter.onCreateViewHolder(parent, typeView - 1);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder sectionViewHolder, int position) {
            // A header row's title is looked up by its sectioned position; other rows are bound by
            // the base adapter at the translated position.
            if (isSectionHeaderPosition(position)) {
                ((SectionViewHolder) sectionViewHolder).title.setText(mSections.get(position).title);
            } else {
                mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Adding one to the base type keeps base type 0 (the info header) apart from any value
            // the wrapper uses, and onCreateViewHolder subtracts it again.
            return isSectionHeaderPosition(position)
                    ? SimpleSectionedRecyclerViewAdapter.SECTION_TYPE
                    : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
        }

        public static class SectionViewHolder extends RecyclerView.ViewHolder {
            public final TextView title;

            public SectionViewHolder(View view, int mTextResourceid) {
                super(view);
                title = (TextView) view.findViewById(mTextResourceid);
            }

        }

        /**
         * A header to insert before base position firstPosition; sectionedPosition is filled in by
         * setSections.
         */
        public static class Section {
            int firstPosition;
            int sectionedPosition;
            CharSequence title;

            public Section(int firstPosition, CharSequence title) {
                this.firstPosition = firstPosition;
                this.title = title;
            }

            public CharSequence getTitle() {
                return title;
            }
        }

        /**
         * Sorts the headers by base position, then places each one at its base position plus the
         * number of headers before it. Example: base positions 1, 3 and 6 become sectioned
         * positions 1, 4 and 8. The sort also lets SparseArray.append receive keys in rising
         * order.
         */
        public void setSections(SimpleSectionedRecyclerViewAdapter.Section[] sections) {
            mSections.clear();

            Arrays.sort(sections, new Comparator<SimpleSectionedRecyclerViewAdapter.Section>() {
                @Override
                public int compare(SimpleSectionedRecyclerViewAdapter.Section o, SimpleSectionedRecyclerViewAdapter.Section o1) {
                    return (o.firstPosition == o1.firstPosition)
                            ? 0
                            : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
                }
            });

            int offset = 0;
            for (SimpleSectionedRecyclerViewAdapter.Section section : sections) {
                section.sectionedPosition = section.firstPosition + offset;
                mSections.append(section.sectionedPosition, section);
                ++offset;
            }

            notifyDataSetChanged();
        }

        /**
         * Counts headers whose base position is at or before the given one and adds that count.
         * Example, with headers at base 1, 3 and 6: base 3 becomes 3 + 2 = 5.
         */
        public int positionToSectionedPosition(int position) {
            int offset = 0;
            for (int i = 0; i < mSections.size(); i++) {
                if (mSections.valueAt(i).firstPosition > position) {
                    break;
                }
                ++offset;
            }
            return position + offset;
        }

        /**
         * Returns NO_POSITION for a header row; otherwise it subtracts one for each header at or
         * before the row. Example, with headers at 1, 4 and 8: row 5 passes two headers and maps
         * to base 3.
         */
        public int sectionedPositionToPosition(int sectionedPosition) {
            if (isSectionHeaderPosition(sectionedPosition)) {
                return RecyclerView.NO_POSITION;
            }

            int offset = 0;
            for (int i = 0; i < mSections.size(); i++) {
                if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                    break;
                }
                --offset;
            }
            return sectionedPosition + offset;
        }

        public boolean isSectionHeaderPosition(int position) {
            return mSections.get(position) != null;
        }

        /**
         * Headers get ids counted down from Integer.MAX_VALUE by their index, so they stay apart
         * from member ids as long as those stay below that range.
         */
        @Override
        public long getItemId(int position) {
            return isSectionHeaderPosition(position)
                    ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                    : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
        }

        @Override
        public int getItemCount() {
            // Every base row plus one row per header.
            return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
        }

    }

    public static class MemberHolder extends RecyclerView.ViewHolder {
        public final ImageView photo;
        public final TextView pseudo;
        public final TextView lastConnection;
        public final ImageView buttonContact;
        /**
         * Set on each bind, so a click reads the id of the user currently shown in the recycled
         * holder.
         */
        public int idUser;

        public MemberHolder(View itemView) {
            super(itemView);
            buttonContact = (ImageView) itemView.findViewById(R.id.button_popup_profile_contact);
            pseudo = (TextView) itemView.findViewById(R.id.tv_popup_profile_info_firstname);
            lastConnection = (TextView) itemView.findViewById(R.id.tv_popup_profile_info_parcours);
            photo = (ImageView) itemView.findViewById(R.id.iv_popup_profile_info_photo);

        }
    }

    /**
     * Base adapter for the wrapper: position 0 is the info row with the member count, and
     * positions from 1 show mListMembersFiltered in order, which is connected users, then recently
     * connected users, then the rest.
     */
    public class ListConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Only touched on the UI thread, inside the Runnable posted by reOrderUserList.
         */
        private final List<User> mListMembersFiltered = new ArrayList<>();
        private final RequestOptions requestOptions = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_user_default)
                .error(R.drawable.ic_user_default);

        public class HeaderHolder extends RecyclerView.ViewHolder {
            private final TextView mTvNbMembers;
            private final TextView mTvPromoList;

            public HeaderHolder(View itemView) {
                super(itemView);
                mTvNbMembers = (TextView) itemView.findViewById(R.id.tv_workgroup_nb_users);
                mTvPromoList = (TextView) itemView.findViewById(R.id.tv_workgroup_promoList);
            }
        }
        private int mIntPositionPromoIds;

        /**
         * Splits and sorts users on the calling thread, which is the background thread after a
         * parse and the UI thread after a search, switch or connection change. It then posts the
         * list and header update to the UI thread, and only while the fragment has an activity. It
         * does nothing if no members are loaded yet.
         */
        public void reOrderUserList(final String name, final boolean onlyUserInMyPromos) {
            if (mListMembers.size() > 0) {
                if (mListConnectedUserIds == null) {
                    mListConnectedUserIds = new ArrayList<>();
                }


                final List<User> connectedUsers = new ArrayList<>();
                final List<User> recentlyConnectedUsers = new ArrayList<>();
                final List<User> lastUsers = new ArrayList<>();
                createUsersLists(name, onlyUserInMyPromos, connectedUsers, recentlyConnectedUsers, lastUsers);

                // Set before the UI update runs, so rows bound afterwards hide the last-connection
                // text for exactly the connected users.
                mNbConnectedUsersInCurrentGroup = connectedUsers.size();

                // Each group is sorted by pseudo with String.compareTo, which is case-sensitive:
                // "Zoe" comes before "bob" because uppercase letters sort first.
                Collections.sort(connectedUsers, new Comparator<User>() {
                    @Override
                    public int compare(final User o1, final User o2) {
                        return o1.mPseudo.compareTo(o2.mPseudo);
                    }
                });

                Collections.sort(recentlyConnectedUsers, new Comparator<User>() {
                    @Override
                    public int compare(final User o1, final User o2) {
                        return o1.mPseudo.compareTo(o2.mPseudo);
                    }
                });

                Collections.sort(lastUsers, new Comparator<User>() {
                    @Override
                    public int compare(final User o1, final User o2) {
                        return o1.mPseudo.compareTo(o2.mPseudo);
                    }
                });

                mSectionedAdapter.mBaseAdapter = mAdapter;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // clear the list to avoid duplication
                                mListMembersFiltered.clear();
                                mListMembersFiltered.addAll(connectedUsers);
                                mListMembersFiltered.addAll(recentlyConnectedUsers);
                                mListMembersFiltered.addAll(lastUsers);
                                mAdapter.notifyDataSetChanged();


                                mSectionedAdapter.mSections.clear();
                                // The header positions are computed from the group sizes here,
                                // before the finally block empties those lists.
                                List<SimpleSectionedRecyclerViewAdapter.Section> sections =
                                        new ArrayList<SimpleSectionedRecyclerViewAdapter.Section>(createSections(connectedUsers.size(), recentlyConnectedUsers.size(), lastUsers.size()));

                                SimpleSectionedRecyclerViewAdapter.Section[] dummy = new SimpleSectionedRecyclerViewAdapter.Section[sections.size()];
                                mSectionedAdapter.setSections(sections.toArray(dummy));
                                mSectionedAdapter.notifyDataSetChanged();
                            } finally {
                                // The three lists were copied into mListMembersFiltered, so
                                // emptying them does not change the rows shown.
                                connectedUsers.clear();
                                recentlyConnectedUsers.clear();
                                lastUsers.clear();
                            }
                        }
                    });
                }

            }
        }

        /**
         * Sorts each member into at most one group; a member that matches neither test below is
         * left out of the list.
         */
        private void createUsersLists(String name, boolean onlyUserInMyPromos, List<User> connectedUsers, List<User> recentlyConnectedUsers, List<User> lastUsers) {
            for (User u : mListMembers) {


                boolean isUserInCurrentPromo = false;
                // With the switch on, a member is kept only if one of their promotions is in
                // mIdPromoToMatch; if that set is empty, nobody is kept.
                if (onlyUserInMyPromos) {
                    synchronized (mIdPromoToMatch) {
                        for (Integer idPromo : mIdPromoToMatch) {
                            for (Promotion promotion : u.mPromotions) {
                                if (promotion.mPromotionId.intValue() == idPromo.intValue()) {
                                    isUserInCurrentPromo = true;
                                    break;
                                }
                            }
                            if (isUserInCurrentPromo) {
                                break;
                            }
                        }
                    }
                } else {
                    isUserInCurrentPromo = true;
                }

                // Connected members match the search anywhere in the pseudo, and an empty search
                // matches everyone. Example: "pon" keeps a connected "Marie Dupont".
                if (isUserInCurrentPromo && (mListConnectedUserIds.contains(u.mId) && name.isEmpty() || u.mPseudo.toLowerCase().contains(name.toLowerCase()) && mListConnectedUserIds.contains(u.mId))) {
                    connectedUsers.add(u);
                } else {
                    // Members that are not connected match only when the first or second word of
                    // the pseudo starts with the search text. Example: for "Marie Dupont", "dup"
                    // matches but "pon" does not.
                    if (isUserInCurrentPromo && (name.isEmpty() || u.mPseudo.toLowerCase().split(" ")[0].startsWith(name.toLowerCase()) || 1 < u.mPseudo.toLowerCase().split(" ").length && u.mPseudo.toLowerCase().split(" ")[1].startsWith(name.toLowerCase()))) {
                        // recently connected: disconnected within the last three days
                        if (u.mLastDisconnection != null && !u.mLastDisconnection.isEmpty() && UtilDate.recentlyConnected(u.mLastDisconnection, 259200000L, mContext)) {
                            recentlyConnectedUsers.add(u);
                        } else {
                            lastUsers.add(u);
                        }
                    }
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.workgroup_header_info, parent, false);
                return new HeaderHolder(headerView);
            } else {
                View mainView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cellule_adapter_popup_users_connected, parent, false);
                return new MemberHolder(mainView);
            }
        }


        /**
         * Receives base positions, since the wrapper has already removed the header rows.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof HeaderHolder) {
                HeaderHolder header = ((HeaderHolder) holder);
                header.mTvPromoList.setVisibility(View.GONE);
                // The count uses the full member list, not the filtered one, so it does not change
                // while searching.
                header.mTvNbMembers.setText(mContext.getResources().getQuantityString(R.plurals.student_in_group, mListMembers.size(), mListMembers.size()));
            } else {
                // Subtracts the info row; the bounds check guards against a bind that arrives
                // before the filtered list is refilled.
                final int memberPosition = position - 1;
                if (memberPosition < mListMembersFiltered.size()) {
                    final User user = mListMembersFiltered.get(memberPosition);
                    if (user == null) {
                        return;
                    }
                    MemberHolder userHolder = (MemberHolder) holder;
                    userHolder.idUser = user.mId;
                    userHolder.lastConnection.setTextSize(12);
                    // Internal users get a different color and a suffix made of the literal marker
                    // and the R.string.offical text.
                    if (user.mIsInterne) {
                        userHolder.pseudo.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryColor));
                        userHolder.pseudo.setText(String.format("%s %s %s", user.mPseudo, " {fa-star} ", getString(R.string.offical)));
                    } else {
                        userHolder.pseudo.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                        userHolder.pseudo.setText(user.mPseudo);
                    }
                    setTextForDateConnection(userHolder.lastConnection, memberPosition, user);
                    // The current user counts as staff when flagged internal or when their user
                    // type is set to a code other than ELEVE and PROSPECT.
                    boolean isUserInterne = UserLMS.getInstance(mContext).mIsInterne || (null != UserLMS.getInstance(mContext).mUserType
                            && !"ELEVE".equals(UserLMS.getInstance(mContext).mUserType.mCode)
                            && !"PROSPECT".equals(UserLMS.getInstance(mContext).mUserType.mCode));

                    // For a non-staff viewer the button is hidden on internal members and on
                    // members whose type is neither ELEVE nor PROSPECT. Example: a student sees
                    // the button on another ELEVE but not on an internal member; a staff viewer
                    // sees it on every member.
                    if (!isUserInterne && (user.mIsInterne || (null == user.mUserType || !"ELEVE".equals(user.mUserType.mCode)) && !"PROSPECT".equals(user.mUserType.mCode))) {
                        userHolder.buttonContact.setVisibility(View.GONE);
                    } else {
                        userHolder.buttonContact.setVisibility(View.VISIBLE);
                        userHolder.buttonContact.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_SOCIAL), getString(R.string.GA_ACTION_MESSAGING), getString(R.string.GA_EVENT_OPEN_WG));
                                Intent intentNewConv = new Intent(mContext, NewConversationActivity.class);
                                // Reads idUser at click time, so a recycled holder opens a
                                // conversation with the user it currently shows.
                                intentNewConv.putExtra("ProfileId", userHolder.idUser);
                                // FLAG_ACTIVITY_NEW_TASK lets the activity start even when
                                // mContext is not an Activity context.
                                intentNewConv.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(intentNewConv);
                            }
                        });
                    }
                    // The small-image URL is loaded with the default avatar as placeholder and as
                    // error image, and is cached on disk.
                    Glide.with(mContext)
                            .load(StringUtils.getSmallImageUrl((user.mUrlProfileImg)))
                            .apply(requestOptions)
                            .into(userHolder.photo);

                }
            }
        }

        /**
         * pos is the member index without the info row, compared with the size of the connected
         * group from the last reorder.
         */
        public void setTextForDateConnection(TextView tv, int pos, User userToTest) {
            // Made visible first because holders are recycled, and a holder hidden for a connected
            // user may now show an offline one.
            tv.setVisibility(View.VISIBLE);
            if (pos < mNbConnectedUsersInCurrentGroup) {
                tv.setVisibility(View.GONE);
            } else {
                if (null != userToTest.mLastDisconnection && !userToTest.mLastDisconnection.isEmpty()) {
                    // Converts the server ISO date to a timestamp string, parses it as a long, and
                    // formats it as time since disconnection.
                    tv.setText(UtilDate.getConnectedSince(Long.valueOf(UtilDate.getTimeStampStringFromIsoServer(userToTest.mLastDisconnection, mContext)), false, mContext));
                } else {
                    tv.setText("");
                }
            }
        }

        @Override
        public int getItemCount() {
            return 1 + mListMembersFiltered.size();
        }


        /**
         * View type 0 is the info row and 1 is a member; the wrapper shifts both up by one.
         */
        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? 0 : 1;
        }
    }
}
