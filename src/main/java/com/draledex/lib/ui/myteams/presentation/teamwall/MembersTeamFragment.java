/*
 * Shows one team's members in a list under a header with the team name, member count and a
 * video-session button. newInstance passes the Team as an argument, which onCreate reads back.
 * onViewCreated starts an ObservableTaskMyTeam request and registers the fragment as its observer.
 * update then hands the JSON to parseTeam and parseMembers, and bind pushes the parsed state into
 * the views. Tapping a member's message action opens a new conversation with that user.
 */
package com.draledex.lib.ui.myteams.presentation.teamwall;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMyTeam;
import com.draledex.lib.ui.messagerie.NewConversationActivity;
import com.draledex.lib.ui.myteams.BbCollabActivity;
import com.draledex.lib.ui.myteams.presentation.model.Team;
import com.draledex.lib.ui.myteams.presentation.model.TeamMember;
import com.draledex.lib.ui.myteams.presentation.teamwall.adapter.MemberAdapter;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.studilib.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Liste des membres du team
 */
public class MembersTeamFragment extends MyAbstractFragment implements Observer,
        MemberAdapter.Listener {

    /**
     * Key under which newInstance stores the Team and onCreate reads it back.
     */
    public static final String ARG_TEAM = "team";

    private MemberAdapter adapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private String mCurrentWorkgroupId = "";
    /**
     * Set during parseMembers from a member's bbCollabUrl, only when the team hasVisio. Later
     * non-null URLs overwrite earlier ones, so the last one in the array wins.
     */
    private String visioUrl;
    private boolean hasVisio;
    private String teamName;
    /**
     * Number of parsed members, or 0 when the response has no members array; bind formats it into
     * the count text.
     */
    private int memberCount;
    private TextView teamNameTextView;
    private TextView memberCountTextView;
    private Button visioButton;
    private int teamid;
    /**
     * Replaced wholesale by each successful response rather than merged.
     */
    private List<TeamMember> members = new ArrayList<>();
    private Team team;

    /**
     * Creates a new instance for the given team.
     *
     * @return The fragment used to display the team's members
     */
    public static MembersTeamFragment newInstance(final Team team) {

        final Bundle args = new Bundle();
        args.putSerializable(ARG_TEAM, team);

        final MembersTeamFragment fragment = new MembersTeamFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    protected String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_LIST_MEMBERS);
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @Override
    protected String getTitle() {
        return "Teams";
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment should be built through newInstance, because onViewCreated reads
        // team.getId().
        if (getArguments() != null) {
            team = (Team) getArguments().getSerializable(ARG_TEAM);
        }
    }

    @Override
    public void getAllViews(final View v) {
    }

    /**
     * Compares the stored day-of-year with today's. The -1 default means a missing value always
     * reports true; stored 45 with today 45 gives false.
     */
    private boolean hasNotBeenRetreivedToday() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        int lastDayUpdated = prefs.getInt(SharedPreferenceKeys.KEY_SHARED_PREF_LAST_DAY_NUMBER_UPDATE_MEMBERS_WALL, -1);
        int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);

        return lastDayUpdated - currentDay != 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
     *  ONCREATEVIEW METHOD - Inflates the layout and binds the header views.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.team_recycler_list_member,
                container, false);
        teamNameTextView = view.findViewById(R.id.team_name);
        visioButton = view.findViewById(R.id.team_visio_button);
        memberCountTextView = view.findViewById(R.id.member_count_textview);

        return view;
    }

    /*
     * ONVIEWCREATED METHOD - Sets up the list and requests the team members.
     */
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView rvWorkgroupMembers = view.findViewById(R.id.rv_workgroup_members);

        // SwipeRefreshLayout
        mSwipeRefresh = view.findViewById(R.id.swipe_container_wall);

        mSwipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // No reload on swipe; only stops the indicator.
                        mSwipeRefresh.setRefreshing(false);
                    }
                });


        rvWorkgroupMembers.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty; bind fills it once the response is parsed.
        rvWorkgroupMembers.setAdapter(adapter = new MemberAdapter(this, new ArrayList<>()));

        // The button's enabled state is set only in bind, from hasVisio.
        visioButton.setOnClickListener(v -> {
            Intent intent = new Intent(mContext, BbCollabActivity.class);
            intent.putExtra(BbCollabActivity.Companion.getURL_EXTRA(), visioUrl);
            startActivity(intent);
        });

        // The spinner stays on until bind runs, so an empty or error response leaves it showing.
        mSwipeRefresh.setRefreshing(true);

        // The request code 302 comes back as the data argument of update, which checks for the
        // same value.
        new ObservableTaskMyTeam(mContext,
                302,
                "",
                String.valueOf(team.getId()),
                null).addObserver(this);
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // Drops results that arrive after the fragment is detached, when getString and the views
        // can no longer be used.
        if (getActivity() != null && this.isAdded()) {
            String result = ((ObservableTaskMyTeam) observable).getmResult();

            // Only a result starting with the error prefix and carrying code 302 is logged instead
            // of parsed. Anything else goes to handleDataUpdateMembers, and data must be an
            // Integer or the cast throws.
            if (!(result.startsWith("{\"ERROR\":") && 302 == ((Integer) data).intValue())) {
                handleDataUpdateMembers(result);
            } else {
                Log.e("error", result);
            }
        }
    }

    private void bind() {
        adapter.setMembers(members);
        adapter.notifyDataSetChanged();
        mSwipeRefresh.setRefreshing(false);

        visioButton.setEnabled(hasVisio);
        teamNameTextView.setText(teamName);
        // members_count is a format string that receives memberCount as its argument.
        String memberPhrase = getString(R.string.members_count, memberCount);
        memberCountTextView.setText(memberPhrase);
    }

    private void handleDataUpdateMembers(final String result) {
        // An empty result is ignored, leaving the previous list and the spinner as they were.
        if (!result.isEmpty()) {
            JsonObject resultObject = new JsonParser().parse(result).getAsJsonObject();
            // parseTeam must run before parseMembers, because parseMembers reads hasVisio to
            // decide whether to capture visioUrl.
            parseTeam(resultObject.getAsJsonObject("team"));
            members = parseMembers(resultObject.getAsJsonArray("members"));
            bind();
        }
    }


    private ArrayList<TeamMember> parseMembers(@Nullable JsonArray members) {
        ArrayList<TeamMember> list = new ArrayList<>();

        if (members == null) {
            memberCount = 0;
            return list;
        }

        for (JsonElement member : members) {
            JsonObject memberObject = member.getAsJsonObject();
            // userId, firstName, lastName, userProfilePicturePath and membershipTypeCode must each
            // be present and non-null for every member, or the getAs call fails.
            int userId = memberObject.get("userId").getAsInt();
            String firstName = memberObject.get("firstName").getAsString();
            String lastName = memberObject.get("lastName").getAsString();
            String picture = memberObject.get("userProfilePicturePath").getAsString();
            String membership = memberObject.get("membershipTypeCode").getAsString();

            TeamMember teamMember = new TeamMember(userId, lastName, firstName, membership,
                    picture);

            // When hasVisio is true, bbCollabUrl must exist on each member, but it may be JSON
            // null.
            if (hasVisio && !memberObject.get("bbCollabUrl").isJsonNull()) {
                visioUrl = memberObject.get("bbCollabUrl").getAsString();
            }

            list.add(teamMember);
        }

        memberCount = list.size();
        return list;
    }

    /**
     * A missing team object leaves the previous name, visio flag and id untouched; hasVisio starts
     * false.
     */
    private void parseTeam(@Nullable JsonObject teamInfos) {
        if (teamInfos == null) {
            return;
        }
        teamName = teamInfos.get("name").getAsString();
        hasVisio = teamInfos.get("hasVisio").getAsBoolean();
        teamid = teamInfos.get("id").getAsInt();
    }

    @Override
    public void onMessageClick(TeamMember item) {
        // The target activity reads the member's user id from the ProfileId extra.
        Intent wsNewMessageActivity = new Intent(mContext, NewConversationActivity.class);
        wsNewMessageActivity.putExtra("ProfileId",
                item.getUserId());
        // NEW_TASK is added because the intent is started from mContext rather than from an
        // activity.
        wsNewMessageActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(wsNewMessageActivity);
    }
}
