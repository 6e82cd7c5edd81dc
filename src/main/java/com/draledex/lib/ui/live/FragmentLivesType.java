package com.draledex.lib.ui.live;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.ObservableTask.ObservableTaskPlanningEvent;
import com.draledex.lib.data.planning.Event;
import com.draledex.lib.utils.SharedPreferenceKeys;
import com.studilib.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 *
 * <p>Présentation des différents type de live que l'on peut afficher.</p> {@link FragmentLivesType}
 *
 */
public class FragmentLivesType extends MyAbstractFragment implements Observer {
    // Définition des différents types de lives
    public  final static int LIVE_NOT_PARTICIPATE               = 0;    // Live pour lesquels l'utilisateur ne participera pas ;
    /**
     * These values travel as the ARG_TYPE_LIVE extra, and 0 to 2 also match the participation
     * codes tested in the filters.
     */
    public  final static int LIVE_PARTICIPATE                   = 1;    // Live pour lesquels l'utilisateur participera ;
    public  final static int LIVE_PERHAPS_PARTICIPATE           = 2;    // Live pour lesquels l'utilisateur souhaiterait participer ;
    public  final static int LIVE_VIEWED                        = 3;    // Live vu ;
    public  final static int ALL_LIVES                          = 4;    // Tout les live.
    public  final static int LIVE_DAY                           = 5;    // Tout les live du jours ;
    public  final static int LIVE_IN_REPLAY                     = 6;    // Tout les live en replay ;
    public  final static int LIVE_IN_FUTUR                      = 7;    // Tout les live a venir ;
    public  final static int LIVE_FAVORITE                      = 8;

    private SimpleDateFormat mParser;
    private ArrayList<Event> mEventAll                          = new ArrayList<>();
    private int mEventInFutur                                   = 0;
    private int mEventInReplay                                  = 0;
    private int mEventNotParticipate                            = 0;
    private int mEventWillParticipate                           = 0;
    private int mEventPerhapsParticipate                        = 0;
    private int mEventToday                                     = 0;

    // ID du layout
    private SwipeRefreshLayout mRefresh;
    private LiveTypeAdapter mAdapter;
    private Context mContext;

    private ArrayList<LiveType> mList;

    public static FragmentLivesType newInstance()
    {
        FragmentLivesType fragment = new FragmentLivesType();
        Bundle  arg = new Bundle();
        fragment.setArguments(arg);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_lives_type, container, false);
        mContext = getActivity();

        // -------------------------------------------------------------------------------------------------
        // Préparation de la List des live
        // -------------------------------------------------------------------------------------------------
        mList = new ArrayList<>();
        mAdapter = new LiveTypeAdapter(mList);
        // Two tiles per row.
        GridLayoutManager mLayout = new GridLayoutManager(mContext,2);
        // Event dates must match this pattern with milliseconds and no zone, and they are read in
        // the device's default time zone.
        mParser=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",Locale.FRANCE);

        RecyclerView mListType = (RecyclerView) rootView.findViewById(R.id.live_list_type);
        mListType.setLayoutManager(mLayout);
        mListType.setAdapter(mAdapter);

        // -------------------------------------------------------------------------------------------------
        // Préparation du refresh si besoins
        // -------------------------------------------------------------------------------------------------
        mRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_forum);
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The id 306 must match the case in update(), otherwise the reply is ignored.
                new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENTS_GET_MINE, 0, "").addObserver(FragmentLivesType.this);
            }
        });

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SharedPreferences sharedPref          = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        // This is the cached event list as JSON. An empty string means nothing is cached yet.
        final String            mEventAsSavedString = sharedPref.getString(SharedPreferenceKeys.KEY_SHARED_PREF_STORE_EVENTS, "");

        // si il n'y a pas de données dans les préférences partagées => premier chargement
        if( !mEventAsSavedString.isEmpty() ) {
            // Liste d'event
            final Type listType = new TypeToken<ArrayList<Event>>(){}.getType();
            // The cached events let the tiles show counts at once, before the request started in
            // onResume replies.
            mEventAll = new Gson().fromJson( mEventAsSavedString, listType );
            updateRecycler();
        } else {
            // On a first load the four tiles show with every count at zero until the reply
            // arrives.
            populateRecycler();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Request
        new ObservableTaskPlanningEvent(mContext, ObservableTaskPlanningEvent.EVENTS_GET_MINE, 0, "").addObserver(FragmentLivesType.this);
        // The spinner stays on until update() receives the reply.
        mRefresh.setRefreshing(true);
    }

    private void populateRecycler() {
        // This appends to mList, so callers must clear it first, as updateRecycler does, or the
        // tiles appear twice. The order of the adds sets each tile's position.
        mList.add(new LiveType("Lives du jour (" + mEventToday + ")", LIVE_DAY));
        mList.add(new LiveType("Lives à venir (" + mEventInFutur + ")", LIVE_IN_FUTUR));
        mList.add(new LiveType("Lives en replay (" + mEventInReplay + ")", LIVE_IN_REPLAY));
        mList.add(new LiveType("Lives auxquels je vais participer (" + mEventWillParticipate + ")", LIVE_PARTICIPATE));
        mAdapter.notifyDataSetChanged();
    }

    private void updateRecycler() {
        // The counters must be updated before the titles are rebuilt, because each title embeds
        // its count.
        filterDay();
        filterParticipate();
        filterReplayAndNext();

        mList.clear();
        populateRecycler();
    }

    private void filterDay() {
        mEventToday = 0;

        for (Event event: mEventAll) {
            try {

                // Tri des évènements pour la sélection du jour
                Calendar calendar = Calendar.getInstance();
                // Today is decided by the end date, while the other filters use the start date. An
                // event whose date fails to parse is skipped and counted nowhere.
                calendar.setTimeInMillis(mParser.parse(event.mEndDate).getTime());

                // Year and day of year are compared in the device calendar, so an event ending at
                // 23:30 local time counts only on that local day.
                if(   calendar.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)
                        && calendar.get(Calendar.DAY_OF_YEAR) == Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) {
                    mEventToday++;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    private void filterViewed() {
        for (Event event: mEventAll) {
            // -------------------------------------------------------------------------------------------------
            // S'il a déjà été vu par l'utilisateur
            // -------------------------------------------------------------------------------------------------
            if(event.mViewStatus) {
                continue;
            }
        }
    }

    private void filterPerhapsParticipate() {
        mEventPerhapsParticipate = 0;

        for (Event event: mEventAll) {
            try {

                // Si l'évènement n'est pas encore passé
                if(mParser.parse(event.mStartDate).getTime() <= System.currentTimeMillis()) {
                    continue;
                }

                // -------------------------------------------------------------------------------------------------
                // S'il doit peut-être participer à l'évènement
                // -------------------------------------------------------------------------------------------------
                if(((event.mParticipation != null) && (2 == event.mParticipation )) && !event.mViewStatus) {
                    mEventPerhapsParticipate++;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void filterNotParticipate() {
        mEventNotParticipate = 0;

        for (Event event: mEventAll) {
            try {

                // Si l'évènement n'est pas encore passé
                if(mParser.parse(event.mStartDate).getTime() <= System.currentTimeMillis())
                    continue;

                // -------------------------------------------------------------------------------------------------
                // S'il ne doit pas participer à l'évènement
                // -------------------------------------------------------------------------------------------------
                if(((event.mParticipation != null) && (event.mParticipation == 0)) && !event.mViewStatus) {
                    mEventNotParticipate++;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void filterParticipate() {
        mEventWillParticipate = 0;

        for (Event event: mEventAll) {
            try {

                // Si l'évènement n'est pas encore passé
                if(mParser.parse(event.mStartDate).getTime() <= System.currentTimeMillis())
                    continue;

                // -------------------------------------------------------------------------------------------------
                // S'il doit participer à l'évènement
                // -------------------------------------------------------------------------------------------------
                else if(((event.mParticipation != null) && (1 == event.mParticipation )) && !event.mViewStatus) {
                    mEventWillParticipate++;
                }
                // -------------------------------------------------------------------------------------------------
                // S'il ne doit pas participer à l'évènement
                // -------------------------------------------------------------------------------------------------
                else if(((event.mParticipation != null) && (event.mParticipation == 0)) && !event.mViewStatus) {
                    mEventNotParticipate++;
                }
                // -------------------------------------------------------------------------------------------------
                // S'il doit peut-être participer à l'évènement
                // -------------------------------------------------------------------------------------------------
                else if(((event.mParticipation != null) && ( 2 == event.mParticipation )) && !event.mViewStatus) {
                    mEventPerhapsParticipate++;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private void filterReplayAndNext() {
        mEventInReplay = 0;
        mEventInFutur = 0;

        for (Event event: mEventAll) {
            try {

                // Si l'évènement n'est pas encore passé
                if(mParser.parse(event.mStartDate).getTime() <= System.currentTimeMillis()) {
                    mEventInReplay++;
                } else {
                    mEventInFutur++;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     *
     * Représente les attributs relatifs à un type de Live
     *
     */
    private static class LiveType {
        final String mTitle;
        /**
         * This is one of the LIVE_* constants, and it is passed on as ARG_TYPE_LIVE.
         */
        final int mType;

        public LiveType(String title, int type) {
            mTitle = title;
            mType = type;
        }
    }

    /**
     *
     * Adapter nécéssaire au RecycleView
     *
     */
    private class LiveTypeAdapter extends RecyclerView.Adapter<LiveTypeAdapter.ViewHolder> implements View.OnClickListener {
        private final ArrayList<LiveType> mList;

        /**
         *
         * {@link ViewHolder } classe interne pour Optimiser la liste en réduisant le nombre de fois que findViewById () est appelée.
         * Concrètement, ViewHolder contient toutes les informations associées à l'élément de la vue : les @TextView, les @ImageView, etc.
         * De plus, il contient également l'information sur la position dans la liste.
         *
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            final View mView;
            final TextView mLiveType;

            public ViewHolder(View itemView) {
                super(itemView);
                mView = itemView;
                mLiveType = (TextView) itemView.findViewById(R.id.type_live);
            }
        }

        /**
         * Initialiser l'adapter
         * @param list : List des type de lives
         */
        LiveTypeAdapter (ArrayList<LiveType> list) {
            this.mList = list;
        }

        /**
         * Appelé chaque fois qu'il a besoin d'une nouvelle ligne dans le {@link RecyclerView}
         * La fonction doit créer une nouvelle vue pour représenter l'article. Ce nouveau point de vue hérite de ViewHolder.
         * Le ViewGroup est un objet spécial qui sert de classe abstraite pour afficher d'autres vues.
         * {@link com.studilib.R.layout#item_live_type}
         */
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_type, parent, false);
            return new ViewHolder(view);

        }

        /**
         *  Appelé pour afficher les données à une position particulère. Le {@link RecyclerView} appelera cette fonction
         *  toutes les fois qu'il enverra les informations pour l'affichage d'une vue
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            final LiveType live = mList.get(position);
            holder.mLiveType.setText(live.mTitle);
            // Mise en placce du clic
            holder.mView.setOnClickListener(LiveTypeAdapter.this);
            // The position is kept as a tag so the single shared click listener knows which tile
            // was tapped.
            holder.mView.setTag(position);
        }

        /**Function is the abstract method that return the size of recyclerbiew that is reefered by mList
         *
         */
        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onClick(View view) {
            // This reads back the tag set in onBindViewHolder.
            final int position = (int) view.getTag();
            final LiveType live = mList.get(position);

            Intent activity = new Intent(mContext, ActivityLiveView.class);
            // The tile's LIVE_* constant tells ActivityLiveView which lives to list.
            activity.putExtra(ActivityLiveView.ARG_TYPE_LIVE, live.mType);

            startActivity(activity);
        }

        private byte[] getBytes(Object obj) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutput out = null;
            try {
                out = new ObjectOutputStream(bos);
                out.writeObject(obj);
                byte[] data = bos.toByteArray();
                return data;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException ex) {
                    // ignore close exception
                }
                try {
                    bos.close();
                } catch (IOException ex) {
                    // ignore close exception
                }
            }
            return null;
        }
    }

    @Override
    protected void isConnected() {

    }

    @Override
    protected void notConnected() {

    }

    @Override
    protected String getTitle() {
        return "Consultation des Lives";
    }

    @Override
    public void getAllViews(View v) {

    }

    @Override
    protected String getPageNameForAnalytics() {

        // This needs mContext, which is set only in onCreateView.
        return mContext.getString(R.string.GA_SCREEN_EVENT_LIST_TYPE);
    }

    @Override
    public void update(Observable observable, Object data) {
        final ObservableTaskPlanningEvent   obsTask = ((ObservableTaskPlanningEvent) observable);
        final String result                         = obsTask.getmResult();
        // The task must pass its request id as numeric text, because parseInt throws
        // NumberFormatException on anything else.
        final int    id                             = Integer.parseInt(data.toString());

        // The spinner is stopped for error results too, so it never stays on after a reply.
        mRefresh.setRefreshing(false);
        // -------------------------------------------------------------------------------------------------
        // Si le résultat n'est pas une erreur
        // -------------------------------------------------------------------------------------------------
        if (!result.startsWith("{\"ERROR\":")) {
            switch (id){
                case ObservableTaskPlanningEvent.EVENTS_GET_MINE:   // Données des évènements
                    // Liste d'event
                    final Type listType = new TypeToken<ArrayList<Event>>(){}.getType();
                    // This replaces the whole list and recomputes every tile count from the new
                    // data.
                    mEventAll = new Gson().fromJson( result, listType );
                    updateRecycler();
                    break;
                default:
                    break;
            }

        }
    }
}
