/*
 * Shows a grid of subjects (matieres) loaded from a content provider, grouped under one full-width
 * header per parcours, and followed by tiles for extra media-library services. onCreate parses the
 * service list from a JSON preference with Gson. onViewCreated sets up a GridLayoutManager and
 * starts the cursor loader. onLoadFinished then builds a parcours map and the header sections,
 * wraps an AdapterParcours (cursor rows first, then service tiles) in a
 * SectionedGridRecyclerViewAdapter that inserts the headers, and reapplies any saved scroll state.
 * The GridLayoutManager must be attached before the sectioned adapter is built, because its
 * constructor reads it.
 */
package com.draledex.lib.ui.mediastore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.MediathequeServicesList;
import com.draledex.lib.data.Service;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Parcours;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.ui.mediastore.elephorm.ElephormActivity;
import com.draledex.lib.ui.widget.tooltip.Tooltip;
import com.studilib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MatiereListFragment extends MyAbstractFragment implements
    LoaderManager.LoaderCallbacks<Cursor> {
  /**
   * Bundle key under which the grid layout manager's saved state is stored and read back.
   */
  private final static String BUNDLE_ARG_SCROLL_POSITION = "BUNDLE_ARG_SCROLL_POSITION";
  private View mView;

  private RecyclerView mRecyclerView;
  /**
   * Subject names collected by bindClassicModule as rows are bound; a name is added only the first
   * time it is seen, so the list holds no duplicates.
   */
  private final ArrayList<String> mMatiereList = new ArrayList<>();
  private static final String Parcours_TITLE = "Médiathèque";
  /**
   * Layout manager state read back in onCreateView and applied in onLoadFinished once the adapter
   * is in place, so a restored scroll position lands on a populated list.
   */
  private Parcelable mRecyclerState;
  /**
   * Parsed once in onCreate and can be null when the preference holds nothing usable;
   * getItemCount, setHeaderSection and AdapterParcours.onBindViewHolder guard against that before
   * using it.
   */
  private MediathequeServicesList mMediathequeServices;
  private boolean mHasScholarVox;

  public static MatiereListFragment newInstance() {
    return new MatiereListFragment();
  }
  
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    // The preference holds a JSON serialisation of MediathequeServicesList, and Gson maps it back
    // into that type.
    super.onCreate(savedInstanceState);
    Gson gson = new Gson();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
    mMediathequeServices = gson.fromJson(prefs.getString("mediatheque_service", ""),
        MediathequeServicesList.class);
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
  }
  

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public String getPageNameForAnalytics() {
    return getResources().getString(R.string.GA_SCREEN_COURSE_LIST);
  }

  // ======== STATE LIFE CYCLE ========= //

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
      final Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.mediastore_modules_list_fragment, container, false);

    // Only a recreated fragment has a bundle; the state is kept here and applied later, because
    // the adapter does not exist until the loader delivers its cursor.
    if (savedInstanceState != null) {
      mRecyclerState = savedInstanceState.getParcelable(BUNDLE_ARG_SCROLL_POSITION);
    }
    return mView;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Captures the layout manager's state so the scroll position survives recreation.
    // mRecyclerView is assigned in onViewCreated, so this relies on the view having been created.
    super.onSaveInstanceState(outState);

    // Save list state
    mRecyclerState = mRecyclerView.getLayoutManager().onSaveInstanceState();
    outState.putParcelable(BUNDLE_ARG_SCROLL_POSITION, mRecyclerState);

  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The device_size resource string differs by resource qualifier and picks the column count:
    // "small" gives 1 column, "small-land" or "medium" give 2, and anything else keeps 3.
    String deviceSize = getResources().getString(R.string.device_size);
    int accessibilite = 3;
    if ("small".equals(deviceSize)) {
      accessibilite = 1;
    } else if ("small-land".equals(deviceSize) || "medium".equals(deviceSize)) {
      accessibilite = 2;
    }
    GridLayoutManager mGridLayoutManager = new GridLayoutManager(mContext, accessibilite);

    mRecyclerView = mView.findViewById(R.id.recycler_view_parcours);
    mRecyclerView.setHasFixedSize(true);
    // The layout manager has to be set here, before onLoadFinished builds the sectioned adapter,
    // because that adapter casts it to GridLayoutManager to install its span lookup.
    mRecyclerView.setLayoutManager(mGridLayoutManager);

    // ====== LOAD data ========= //
    LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_MATIERE_ID, null, this);
  }

  @Override
  public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
    // The sort order places rows by matiere_champ_1, then by parcours id, then non-optional before
    // optional, then by matiere_order. The header positions computed in setHeaderSection assume
    // that each parcours' subjects sit together in this cursor.
    return Matiere.Matieres.getMatiereCursorLoaderFromParent(this.getActivity(), null, null, null, null,
        "matiere_champ_1 ASC, matiere_parcours_id ASC, matiere_optional ASC, matiere_order ASC");
  }

  @Override
  public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
    // AdapterParcours moves the cursor again for every row it binds, so this first move only
    // readies the cursor. The parcours map is built before either adapter because both take it.
    data.moveToFirst();
    HashMap<String, List<String>> mappyy = generateHashMapByParcours();

    AdapterParcours adapterParcours = new AdapterParcours(getActivity(), data, mappyy);

    // Sections carry positions in base-adapter coordinates (subject rows first, then service
    // tiles); setSections turns them into positions that include the headers.
    List<SectionedGridRecyclerViewAdapter.Section> sections = setHeaderSection();

    SectionedGridRecyclerViewAdapter mGridAdapter = new SectionedGridRecyclerViewAdapter(
        getActivity(), R.layout.cellule_adapter_mediastore_header_parcours_constraint,
        R.id.section_parcours_title, R.id.section_parcours_info, mRecyclerView, mappyy,
        adapterParcours);

    // Add your adapter to the sectionAdapter
    SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections
        .size()];
    mGridAdapter.setSections(sections.toArray(dummy));

    // Apply this adapter to the RecyclerView
    mRecyclerView.setAdapter(mGridAdapter);
    // Applied after setAdapter so the saved position refers to items that now exist.
    if (mRecyclerState != null) {
      mRecyclerView.getLayoutManager().onRestoreInstanceState(mRecyclerState);
    }

  }

  /**
   * Builds one header per parcours, in the same order as generateHashMapByParcours. Each header's
   * first position is the running total of earlier parcours' subject counts. Example: parcours A
   * with 3 subjects and B with 2 give headers at base positions 0 and 3, and a services header at
   * 5.
   */
  private List<SectionedGridRecyclerViewAdapter.Section> setHeaderSection() {

    Cursor cursor = getActivity().getContentResolver().query(Parcours.ParcoursM.CONTENT_URI,
        null /* projection */, null /* selection */, null /* selection args */,
        "parcours_champ_2 ASC, _id ASC");

    final List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<>();
    int i = 0;
    // A null or empty parcours cursor yields no parcours headers, but the services header below
    // can still be added.
    if (cursor != null && cursor.getCount() != 0) {
      while (cursor.moveToNext()) {
        Parcours.ParcoursM.getParcoursFromCursor(cursor);
        String idParcour = cursor.getString(cursor.getColumnIndex("_id"));
        final CharSequence promo = cursor.getString(cursor.getColumnIndex("parcours_promo"))
            + " - " + cursor.getString(cursor.getColumnIndex("parcours_title"));

        // The counts are read as strings and parsed, so a non-numeric value in either column
        // throws NumberFormatException here.
        int nbMatiere = Integer.valueOf(
            cursor.getString(cursor.getColumnIndex("parcours_number_matieres")));
        int nbModule = Integer
            .valueOf(cursor.getString(cursor.getColumnIndex("parcours_number_modules")));
        int nbFavoris = cursor.getInt(cursor.getColumnIndex("parcours_nb_fav"));
        Log.d("parcours_me", nbMatiere + " " + nbModule + " " + nbFavoris);
        sections.add(new SectionedGridRecyclerViewAdapter.Section(idParcour, i, promo, nbMatiere,
            nbModule, nbFavoris));
        // Advances the base position past this parcours' subjects. This only lines up if
        // parcours_number_matieres matches the number of rows the loader returns for that
        // parcours.
        i = i + nbMatiere;
      }
    }
    if (cursor != null) {
      cursor.close();
    }

    // si le service mediatheque contient d'autres services, on ajoute un header "Ressources complémentaires"
    if (mMediathequeServices != null && mMediathequeServices.getServicesCount() > 0) {
      // Sits at i, the total subject count, which is the base position of the first service tile.
      // The empty id makes the header hide its completion badge, and -1 modules makes its info
      // line empty.
      sections.add(
          new SectionedGridRecyclerViewAdapter.Section("", i, "Ressources Complémentaires", 0, -1,
              0));
    }
    return sections;

  }

  /**
   * Maps each parcours _id to a two-item list: its subject count as text, then its completion as
   * text. For example, id "12" maps to ["4", "37"]. The section adapter reads item 1 to colour and
   * label header badges.
   */
  private HashMap<String, List<String>> generateHashMapByParcours() {

    Cursor cursor = getActivity().getContentResolver().query(Parcours.ParcoursM.CONTENT_URI,
        null /* projection */, null /* selection */, null /* selection args */,
        "parcours_champ_2 ASC, _id ASC ");
    HashMap<String, List<String>> hashMapParcours = new HashMap<>();

    // Returns an empty map and closes any cursor, so headers with a parcours id would then find no
    // entry.
    if (cursor == null || cursor.getCount() == 0) {
      if (cursor != null) {
        cursor.close();
      }
      return hashMapParcours;
    }
    cursor.moveToFirst();
    List<String> listDetailSection = new ArrayList<>();

    // A do-while is used because moveToFirst has already placed the cursor on the first row.
    do {
      listDetailSection.add(cursor.getString(cursor.getColumnIndex("parcours_number_matieres")));
      listDetailSection.add(String.valueOf(cursor.getLong(cursor.getColumnIndex("parcours_completion"))));
      // A copy is stored because listDetailSection is cleared and reused for the next row; storing
      // the list itself would leave every entry pointing at the same emptied list.
      hashMapParcours.put(cursor.getString(cursor.getColumnIndex("_id")),
          new ArrayList<>(listDetailSection));
      listDetailSection.clear();

    } while (cursor.moveToNext());
    cursor.close();

    return hashMapParcours;
  }

  @Override
  protected String getTitle() {
    return Parcours_TITLE;
  }

  @Override
  public void getAllViews(final View v) {

  }

  @Override
  public void isConnected() {

  }

  @Override
  public void notConnected() {

  }

  @Override
  public void onLoaderReset(final Loader<Cursor> loader) {

  }

  /**
   * Inner adapter over the subject cursor, followed by one tile per configured service. Base
   * position p below the cursor count is subject row p. At or above the count, p maps to service p
   * - count. It is wrapped by SectionedGridRecyclerViewAdapter, which passes header-free
   * positions.
   */
  public class AdapterParcours extends RecyclerView.Adapter<AdapterParcours.ParcoursHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;

    /**
     * Owned by the loader; this adapter only moves and reads it and never closes it.
     */
    private final Cursor mCursor;

    private int mParcoursIdColumnIndex;
    private int mMatiereNameColumnIndex;
    private int mNumberModulesColumnIndex;
    private int mOptionalIndex;
    private int mDbIdColumnIndex;
    private int mBeginColumnIndex;
    private int mDurationColumnIndex;
    private int mUrlImgIndex;
    private int mProgressColumnIndex;
    private int mMatiereIdColumnIndex;

    private int mTitleColumnIndex;
    private int mNbFavoritesColumnIndex;

    private int mDescColumnIndex;

    final private RequestOptions requestOptions = new RequestOptions();


    /**
     * The parcours map built by generateHashMapByParcours. The same instance is passed to the
     * section adapter.
     */
    private final HashMap<String, List<String>> mMapNumberModulesbyMatiere;

    public AdapterParcours(final Context context, final Cursor c,
        final HashMap<String, List<String>> mapParcoursChild) {
      mCursor = c;
      mContext = context;
      c.moveToFirst();
      mMapNumberModulesbyMatiere = mapParcoursChild;

      // Glide requests made by this adapter share these options: full disk caching, and a default
      // theme image on load failure.
      mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);
      requestOptions.error(R.drawable.img_default_theme);

      // Get Index of column

      for (int i = 0; i < mCursor.getColumnCount(); ++i) {
        // Column indexes are found by name once, so binding does not look them up per row. A name
        // missing from the cursor leaves its index at the int default of 0.
        switch (mCursor.getColumnName(i)) {
        case "matiere_id":
          mMatiereIdColumnIndex = i;
          break;
        case "_id":
          mDbIdColumnIndex = i;
          break;
        case "matiere_title":
          mMatiereNameColumnIndex = i;
          break;
        case "matiere_parcours_id":
          mParcoursIdColumnIndex = i;
          break;
        case "matiere_optional":
          mOptionalIndex = i;
          break;
        case "matiere_nbr_modules":
          mNumberModulesColumnIndex = i;
          break;
        case "matiere_nb_fav":
          mNbFavoritesColumnIndex = i;
          break;
        case "matiere_description":
          mDescColumnIndex = i;
          break;
        case "matiere_begining":
          mBeginColumnIndex = i;
          break;
        case "matiere_duration":
          mDurationColumnIndex = i;
          break;
        case "matiere_url_img":
          mUrlImgIndex = i;
          break;
        case "matiere_progress":
          mProgressColumnIndex = i;
          break;
        default:
          break;
        }
      }

    }

    @Override
    public ParcoursHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      // Every row, subject or service, uses the same large cell layout, so each bind path resets
      // the views it does not use.
      View view = mLayoutInflater.inflate(R.layout.cellule_adapter_mediastore_matiere_large_constraint, parent, false);
      return new ParcoursHolder(view);
    }

    @Override
    public void onBindViewHolder(final ParcoursHolder holder, final int p) {

      // Negative for subject rows. For example, with 5 cursor rows, p = 6 gives service index 1.
      int indexServices = p - mCursor.getCount();

      // The negative check short-circuits before the services field is touched, so subject rows
      // never dereference it. Service positions exist only when getItemCount counted a non-null,
      // non-empty list.
      if (indexServices >= 0 && mMediathequeServices.getServicesCount() > indexServices) {
        Service service = mMediathequeServices.getServiceByIndex(indexServices);
        // The holder may come from a matiere row: its favourites, availability and info views go.
        holder.mIvNbFav.setVisibility(View.INVISIBLE);
        holder.mNbFavText.setVisibility(View.INVISIBLE);
        holder.mAvailability.setVisibility(View.GONE);
        holder.mIvInfo.setVisibility(View.GONE);
        // String.valueOf turns a null code into the text "null", which falls to the default branch
        // instead of throwing inside the switch.
        switch (String.valueOf(service.mCode)) {
        case "ANNALES-DCG":
        case "ANNALES-DSCG":
          bindViewForOtherService(holder, service.mCode);
          break;
        case "SCHOLARVOX":
          bindViewForScholarVox(holder);
          break;
        case "ELEPHORM":
          bindViewForElephorm(holder);
          break;
        default:
          bindViewForNotHandledServices(holder, service);
          break;
        }
      } else {
        bindClassicModule(holder, p);
      }

    }

    /**
     * Binds a service found by its code. If the annales list is empty it returns with the holder
     * left as it was. A missing or empty thumbnail falls back to a fixed default image, and a
     * click offers an app chooser for the service URL.
     */
    public void bindViewForOtherService(ParcoursHolder holder, String codeService) {

      if (mMediathequeServices.getServicesAnnales().size() == 0) {
        return;
      }
      final Service service = mMediathequeServices.getServiceByCode(codeService);
      holder.mMatiereTitle.setText(service.mLibelle);
      if (service.mVignette != null && !service.mVignette.isEmpty()) {
        Glide.with(mContext).load(service.mVignette).transition(DrawableTransitionOptions.withCrossFade())
            .apply(requestOptions).into(holder.mIvModule);
      } else {
        Glide.with(mContext).load("https://media.example/contenus/images/vignette_defaut_scholarvox.jpg").transition(DrawableTransitionOptions.withCrossFade())
                .apply(requestOptions).into(holder.mIvModule);
      }
      holder.mTextViewNumberModule.setText("");
      holder.mTextViewDuration.setText("");
      holder.mRlBackground.setBackgroundColor(0xFF16A085);
      holder.mMask.setVisibility(View.GONE);
      holder.mCompletionPercent.setVisibility(View.GONE);
      // The listener captures this particular service, so a recycled holder gets a new listener on
      // every bind.
      holder.mClicableView.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View view) {
          Intent intent =new Intent(Intent.ACTION_VIEW );
          intent.setData(Uri.parse(service.mUrl));
          Intent chooser= Intent.createChooser(intent, "dialog title");
          startActivity(chooser);

        }
      });
    }

    /**
     * Binds the online-library tile. A click fetches an access URL from the LMS off the main
     * thread, shows a progress dialog while it waits, and opens the returned URL through an app
     * chooser.
     */
    public void bindViewForScholarVox(ParcoursHolder holder) {
      Service service = mMediathequeServices.getServiceByCode("SCHOLARVOX");
      Glide.with(mContext).load(service.mVignette).transition(DrawableTransitionOptions.withCrossFade())
          .apply(requestOptions).into(holder.mIvModule);
      holder.mMatiereTitle.setText(R.string.online_library);
      holder.mTextViewNumberModule.setText("");
      holder.mTextViewDuration.setText("");
      holder.mRlBackground.setBackgroundColor(0xFF16A085);
      holder.mCompletionPercent.setVisibility(View.GONE);
      holder.mMask.setVisibility(View.GONE);
      holder.mClicableView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(final View view) {
          // Runs the request in doInBackground, off the main thread; onPreExecute and
          // onPostExecute run on the main thread, where dialogs and activity starts are allowed.
          new AsyncTask<Void, Void, String>() {

            ProgressDialog mProgressDialog;

            @Override
            protected void onPreExecute() {
              mProgressDialog = new ProgressDialog(getActivity());
              mProgressDialog.setTitle(getString(R.string.library));
              mProgressDialog.setMessage(getString(R.string.chargement_en_cours));
              mProgressDialog.show();
              super.onPreExecute();
            }

            @Override
            protected String doInBackground(final Void... params) {
              String jsonReponse = "";

              HttpRequestManager requestManager = new HttpRequestManager();

              // The URL is the LMS prefix string resource followed by the path resource; the third
              // argument is a timing label string resource.
              jsonReponse = requestManager.sendGetRequest(mContext,
                  getString(R.string.PREFIX_LMS_URL) + getString(R.string.LMS_SCHOLARVOX),
                  getString(R.string.GA_TIMING_GET_SCHOLARVOX));

              // A body that starts with an ERROR key counts as failure and becomes null, so
              // onPostExecute opens nothing.
              if (jsonReponse.startsWith("{\"ERROR\":\"")) {

                return null;
              }

              return jsonReponse;
            }

            @Override
            protected void onPostExecute(final String result) {
              super.onPostExecute(result);
              // Dismisses the dialog only when it is still showing and its window is attached, so
              // it is not dismissed after its activity has gone.
              if (mProgressDialog != null && mProgressDialog.isShowing()
                      && mProgressDialog.getWindow().getDecorView().isAttachedToWindow()) {
                mProgressDialog.dismiss();
              }
              // The fragment may have been detached or its activity closed while the request ran,
              // and startActivity would then fail, so nothing is launched.
              if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()
                      || !isAdded()) {
                return;
              }


              // ===============RESULT JSON================== //

              if (result != null) {
                Intent intent =new Intent(Intent.ACTION_VIEW );
                // The body is a quoted JSON string, so every double quote is stripped before
                // parsing: "\"abc\"" becomes abc.
                intent.setData(Uri.parse(result.replace("\"", "")));
                Intent chooser= Intent.createChooser(intent, "dialog title");
                startActivity(chooser);
              }
            }
          }.execute();
        }
      });
    }



    /**
     * Binds the video-training tile. A click opens ElephormActivity directly, with no network call
     * at this point.
     */
    private void bindViewForElephorm(ParcoursHolder holder) {
      Service service = mMediathequeServices.getServiceByCode("ELEPHORM");
      Glide.with(mContext).load(service.mVignette).transition(DrawableTransitionOptions.withCrossFade())
          .apply(requestOptions).into(holder.mIvModule);
      holder.mMatiereTitle.setText(R.string.elephorm);
      holder.mTextViewNumberModule.setText("");
      holder.mTextViewDuration.setText("");
      holder.mRlBackground.setBackgroundColor(0xFF16A085);
      holder.mCompletionPercent.setVisibility(View.GONE);
      holder.mMask.setVisibility(View.GONE);
      holder.mClicableView.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(final View view) {
          Intent intent = new Intent(getActivity(), ElephormActivity.class);
          startActivity(intent);
        }
      });
    }

    /**
     * Fallback for service codes with no dedicated binding. It shows the service thumbnail and
     * name, labels the tile as web-only, and shows the unavailable mask.
     */
    private void bindViewForNotHandledServices(ParcoursHolder holder, Service service) {
      Glide.with(mContext).load(service.mVignette).transition(DrawableTransitionOptions.withCrossFade())
          .apply(requestOptions).into(holder.mIvModule);
      holder.mMatiereTitle.setText(service.mLibelle);
      holder.mTextViewNumberModule.setText(getString(R.string.service_via_web));
      holder.mTextViewDuration.setText("");
      holder.mCompletionPercent.setVisibility(View.GONE);
      // Clears any listener left by the holder's previous use, so the tile does nothing when
      // tapped.
      holder.mClicableView.setOnClickListener(null);

      // Set the mask
      ConstraintLayout maskLayout = holder.mClicableView.findViewById(R.id.layout_unavailable_mask);
      // This is the same view as holder.mMask, because the holder's clickable view is its root.
      // The other bind paths hide it again when the holder is reused.
      maskLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Binds subject row p from the cursor: title (prefixed when optional), coloured completion
     * badge, favourites count, module count, duration, thumbnail or plain background, a click to
     * open the module list, and an optional description tooltip.
     */
    public void bindClassicModule(final ParcoursHolder holder, final int p) {

      // Returns early when p is negative, when p is larger than the row count, or when the cursor
      // is empty.
      if (p < 0 || p > mCursor.getCount() || mCursor.getCount() == 0) {
        return;
      }
      // The cursor is shared by all rows, so it is moved before any column is read; the values
      // read are then kept in finals that the click listeners capture.
      mCursor.moveToPosition(p);

      final String matiereName = mCursor.getString(mMatiereNameColumnIndex);
      final String dbId = mCursor.getString(mDbIdColumnIndex);
      final long completion = mCursor.getLong(mProgressColumnIndex);
      final String desc = mCursor.getString(mDescColumnIndex);
      final int nbrModules = mCursor.getInt(mNumberModulesColumnIndex);
      final int nbrFav = mCursor.getInt(mNbFavoritesColumnIndex);

      if (!mMatiereList.contains(matiereName)) {
        mMatiereList.add(matiereName);
      }
      // The optional flag is stored as text; Boolean.valueOf is true only for "true" in any case,
      // so "1" counts as not optional.
      String optionMatiereChamp1 = mCursor.getString(mOptionalIndex);
      // Set the title
      if (Boolean.valueOf(optionMatiereChamp1)) {
        holder.mMatiereTitle.setText("OPTION : " + matiereName);
      } else {
        holder.mMatiereTitle.setText(matiereName);
      }

      // Set the completion
      holder.mCompletionPercent.setVisibility(View.VISIBLE);
      // Same thresholds as the parcours header badges: 50 or more is green, 25 to 49 is blue, and
      // below 25 is grey. For example, 37 is blue.
      if (50L <= completion) {
        holder.mCompletionPercent.setBackgroundColor(
            ResourcesCompat.getColor(getResources(), R.color.progressionGreen, null));
      } else if (25L <= completion) {
        holder.mCompletionPercent.setBackgroundColor(
            ResourcesCompat.getColor(getResources(), R.color.blue, null));
      } else {
        holder.mCompletionPercent
                .setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.grey, null));
      }
      // Fixed colour for the plain background that shows when no specific thumbnail is available.
      holder.mRlBackground.setBackgroundColor(0xFF06162F);

      // favoris
      if (nbrFav > 0) {
        // Visibility is set in both branches because a recycled holder may still show a previous
        // row's favourites.
        holder.mIvNbFav.setVisibility(View.VISIBLE);
        holder.mNbFavText.setVisibility(View.VISIBLE);
        holder.mNbFavText.setText(String.valueOf(nbrFav));
      } else {
        holder.mIvNbFav.setVisibility(View.INVISIBLE);
        holder.mNbFavText.setVisibility(View.INVISIBLE);
      }
      holder.mCompletionPercent.setText(completion + "%");

      // Set the nbrmodule
      if (nbrModules > 0) {
        // The plurals resource picks the singular or plural wording from nbrModules and also
        // formats the number into it.
        holder.mTextViewNumberModule
            .setText(mContext.getResources().getQuantityString(R.plurals.plural_module, nbrModules,
                nbrModules));
      } else {
        holder.mTextViewNumberModule.setText("");
      }

      mMatiereList.indexOf(mCursor.getString(mMatiereNameColumnIndex));

      // The duration column is shown as stored, with no formatting applied.
      holder.mTextViewDuration.setText(mCursor.getString(mDurationColumnIndex));
      // Set the mask
      ConstraintLayout maskLayout = holder.mClicableView.findViewById(R.id.layout_unavailable_mask);

      maskLayout.setVisibility(View.GONE);

      // Set the image
      if (mCursor.getString(mUrlImgIndex).isEmpty()
          || mCursor.getString(mUrlImgIndex).contains("default.jpg")) {
        // An empty URL or a default.jpg placeholder shows the solid background instead of loading
        // an image; otherwise the background is hidden and Glide loads the thumbnail.
        holder.mRlBackground.setVisibility(View.VISIBLE);
      } else {
        holder.mRlBackground.setVisibility(View.INVISIBLE);
        Glide.with(mContext).load(mCursor.getString(mUrlImgIndex))
                .transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions)
                .into(holder.mIvModule);
      }

      holder.mMask.setVisibility(View.GONE);
      // Only subjects with at least one module are clickable; the others show the availability
      // marker and lose any earlier listener.
      if (nbrModules > 0) {
        holder.mAvailability.setVisibility(View.GONE);
        holder.mClicableView.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(final View view) {
            // ModuleListActivity receives the subject's database _id, its module count and its
            // name as extras.
            Intent intent = new Intent(getActivity(), ModuleListActivity.class);
            intent.putExtra("id_matiere", dbId);
            intent.putExtra("nbr_module", nbrModules);
            intent.putExtra("matiere_name", matiereName);
            startActivity(intent);
          }
        });
      } else {
        holder.mAvailability.setVisibility(View.VISIBLE);
        holder.mClicableView.setOnClickListener(null);
      }
      // The info icon appears only for a non-empty description; tapping it shows the description
      // in a tooltip below the icon.
      if (desc != null && !desc.isEmpty()) {
        holder.mIvInfo.setVisibility(View.VISIBLE);
        holder.mIvInfo.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            Tooltip.Builder builder = new Tooltip.Builder(v, R.style.Tooltip);
            builder.setCornerRadius(10f).setGravity(Gravity.BOTTOM).setText(desc);
            builder.show();
          }
        });
      } else {
        holder.mIvInfo.setVisibility(View.GONE);
        holder.mIvInfo.setOnClickListener(null);
      }
    }

    /**
     * The cursor rows plus the number of services. A null or empty service list adds nothing, and
     * the sectioned adapter adds its headers on top of this count.
     */
    @Override
    public int getItemCount() {
      int servicesCount = 0;
      if (mMediathequeServices != null && mMediathequeServices.getServicesCount() > 0) {
        servicesCount = mMediathequeServices.getServicesCount();
      }
      return mCursor.getCount() + servicesCount;
    }

    public class ParcoursHolder extends RecyclerView.ViewHolder {

      final RelativeLayout mCellule;
      final TextView mMatiereTitle;
      final TextView mCompletionPercent;
      final TextView mTextViewNumberModule;
      final TextView mTextViewDuration;
      final View mClicableView;
      final ImageView mIvModule;
      final View mMask;
      final ImageView mIvNbFav;
      final View mRlBackground;
      final TextView mNbFavText;
      final View mAvailability;
      final ImageView mIvInfo;

      public ParcoursHolder(final View v) {
        super(v);

        mCellule = v.findViewById(R.id.LL_cellule_adapter_formation_parcours_cellule);
        mMatiereTitle = v.findViewById(R.id.tv_matiere_name);
        mCompletionPercent = v.findViewById(R.id.tv_completion_percent);
        mTextViewNumberModule = v.findViewById(R.id.tv_number_modules);
        mTextViewDuration = v.findViewById(R.id.tv_total_duration_modules);
        // The whole cell is the click target, and the mask lookups in the bind methods search
        // inside it.
        mClicableView = v;
        mIvModule = v.findViewById(R.id.iv_module);
        mMask = v.findViewById(R.id.layout_unavailable_mask);
        mRlBackground = v.findViewById(R.id.rl_background);
        mIvNbFav = v.findViewById(R.id.iv_nb_fav);
        mNbFavText = v.findViewById(R.id.tv_nb_fav);
        mAvailability = v.findViewById(R.id.availability_matiere);
        mIvInfo = v.findViewById(R.id.tips_matiere);
      }

    }

  }

  /**
   * Wraps a base adapter and inserts full-width header rows at the positions set by setSections.
   * It translates between sectioned positions (headers included) and base positions, and it shifts
   * view types so headers and base rows never share a holder type.
   */
  public static class SectionedGridRecyclerViewAdapter
      extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type used for headers. Base types are shifted by one, so a base type of 998 would
     * collide with it.
     */
    private final static int SECTION_TYPE = 999;

    /**
     * Becomes false when the base adapter reports no items, and getItemCount then returns 0,
     * hiding the headers as well.
     */
    private boolean mValid = true;

    private final int mSectionResourceId;

    private final int mRessourceParcoursTitle, mRessourceParcoursInfo;
    private final RecyclerView.Adapter mBaseAdapter;
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private final RecyclerView mRecyclerView;

    /**
     * Parcours id to [subject count, completion] as built by generateHashMapByParcours; header
     * binding reads item 1.
     */
    HashMap<String, List<String>> mMapbyParcours;

    /**
     * Keyed by sectioned position, so a header check is a single lookup. SparseArray keeps its
     * keys sorted, which the position loops below rely on.
     */
    private final SparseArray<Section> mSections = new SparseArray<>();

    public SectionedGridRecyclerViewAdapter(final Context context,
        final int sectionResourceId, final int ressourceParcoursTitle,
        final int ressourceParcoursInfo, final RecyclerView recyclerView,final HashMap<String, List<String>> mapParcoursChild,
        final RecyclerView.Adapter baseAdapter) {
      mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      mSectionResourceId = sectionResourceId;
      mRessourceParcoursInfo = ressourceParcoursInfo;
      mRessourceParcoursTitle = ressourceParcoursTitle;

      mBaseAdapter = baseAdapter;
      mContext=context;
      mMapbyParcours=mapParcoursChild;
      mRecyclerView=recyclerView;

      // Keeps mValid in step with whether the base adapter has items and repeats each change
      // notification from it. The positions are passed on unchanged.
      mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
          mValid = mBaseAdapter.getItemCount() > 0;
          notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(final int positionStart, final int itemCount) {
          mValid = mBaseAdapter.getItemCount() > 0;
          notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(final int positionStart, final int itemCount) {
          mValid = mBaseAdapter.getItemCount() > 0;
          notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(final int positionStart, final int itemCount) {
          mValid = mBaseAdapter.getItemCount() > 0;
          notifyItemRangeRemoved(positionStart, itemCount);
        }
      });
      // The cast needs the RecyclerView to already have a GridLayoutManager, which onViewCreated
      // sets before the loader can finish.
      GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
      layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize (final int position) {
          // A header spans every column, whatever the count, so it fills a whole row; a base cell
          // takes one column.
          return isSectionHeaderPosition(position)
              ? layoutManager.getSpanCount()
              : 1;
        }
      });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int typeView) {
      if (SECTION_TYPE == typeView) {
        View view =
            mLayoutInflater.inflate(mSectionResourceId, parent, false);

        return new SectionViewHolder(view, mRessourceParcoursTitle, mRessourceParcoursInfo);
      } else {
        // Undoes the +1 added in getItemViewType, so the base adapter receives its own view type.
        return mBaseAdapter.onCreateViewHolder(parent, typeView - 1);
      }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder sectionViewHolder,
                                 final int position) {
      if (isSectionHeaderPosition(position)) {

        // An empty parcours id marks the services header: its completion badge is hidden instead
        // of being looked up in the map.
        if (!mSections.get(position).idParcours.isEmpty()) {
          ((SectionViewHolder) sectionViewHolder).completion.setVisibility(View.VISIBLE);

          // Completion is stored as text and parsed through Double, so a value such as "37" or
          // "37.0" gives 37. An id missing from the map would throw here.
          int percentage =
                  Double.valueOf(mMapbyParcours.get(mSections.get(position).idParcours).get(1)).intValue();

          if (50 <= percentage) {

            ((SectionViewHolder) sectionViewHolder).completion.setBackgroundColor(
                    ResourcesCompat.getColor(mContext.getResources(), R.color.progressionGreen,
                            null));
          } else if (25 <= percentage) {
            ((SectionViewHolder) sectionViewHolder).completion.setBackgroundColor(
                    ResourcesCompat.getColor(mContext.getResources(), R.color.blue,
                            null));
          } else {
            ((SectionViewHolder) sectionViewHolder).completion
                    .setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.grey, null));
          }
          ((SectionViewHolder) sectionViewHolder).completion.setText(percentage + "%");
        }else{
          ((SectionViewHolder) sectionViewHolder).completion.setVisibility(View.INVISIBLE);
        }
        ((SectionViewHolder) sectionViewHolder).title.setText(mSections.get(position).title);
        ((SectionViewHolder) sectionViewHolder).info.setText(mSections.get(position).info);
      } else {
        // Base rows are bound at their header-free position, so AdapterParcours never sees header
        // offsets.
        mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));
      }
    }

    @Override
    public int getItemViewType(final int position) {
      // Headers report SECTION_TYPE. A base row reports its own type plus one, so a base type 0 is
      // never confused with the header type.
      return isSectionHeaderPosition(position)
          ? SECTION_TYPE
          : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    /**
     * Holder for a header cell: title, info line and completion badge. The title and info view ids
     * are passed in, while the badge id is fixed.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {

      public final TextView title;
      public final TextView info;
      public final TextView completion;

      public SectionViewHolder(final View view, final int mTextResourceTitle,
          final int mTextResourceInfo) {
        super(view);
        title = view.findViewById(mTextResourceTitle);
        info = view.findViewById(mTextResourceInfo);
        completion = view.findViewById(R.id.tv_completion_percent);
      }
    }

    public static class Section {

      /**
       * Header position counted in base items only; setSections derives sectionedPosition from it.
       */
      final int firstPosition;
      final String idParcours;

      final CharSequence title;
      final CharSequence info;

      /**
       * Position in the combined list, assigned by setSections; it stays 0 until then.
       */
      int sectionedPosition;

      public Section(final String idParcours, final int firstPosition, final CharSequence title,
          final int nbMatieres, final int nbModules, final int nbFav) {
        this.firstPosition = firstPosition;
        this.idParcours = idParcours;
        this.title = title;
        // Builds the info line, for example "3 Matières | 12 Modules | 4 Favoris". A module count
        // of -1 marks a header with no info line and gives an empty string.
        this.info = -1 != nbModules ? nbMatieres + " Matières | "
            + nbModules + " Modules | " + nbFav + " Favoris" : "";
      }

      public CharSequence getTitle() {
        return title;
      }
    }

    /**
     * Replaces every header. Sections are ordered by base position, then each one is shifted by
     * the number of headers placed before it. Example: base positions 0, 3 and 5 become sectioned
     * positions 0, 4 and 7.
     */
    public void setSections(final Section[] sections) {
      mSections.clear();

      // Arrays.sort on objects is stable, so sections sharing a first position (a parcours with no
      // subjects) keep their query order and take consecutive positions.
      Arrays.sort(sections, new Comparator<Section>() {
        @Override
        public int compare(final Section o, final Section o1) {
          return (o.firstPosition == o1.firstPosition) ? 0 : o.firstPosition < o1.firstPosition
              ? -1
              : 1;
        }
      });

      int offset = 0; // offset positions for the headers we're adding
      for (Section section : sections) {
        // Each earlier header pushes this one down by one row.
        section.sectionedPosition = section.firstPosition + offset;
        mSections.append(section.sectionedPosition, section);
        ++offset;
      }

      notifyDataSetChanged();
    }


    /**
     * Counts the headers whose base position is at or before the given position, since each comes
     * before the item. For example, base 3 with headers at 0 and 3 gives 5.
     */
    public int positionToSectionedPosition(final int position) {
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
     * Returns -1 for a header. Otherwise it subtracts one for each header at or above the given
     * position, for example 5 with headers at 0 and 4 gives base 3. The early break relies on the
     * sorted keys.
     */
    public int sectionedPositionToPosition(final int sectionedPosition) {
      if (isSectionHeaderPosition(sectionedPosition)) {
        return -1;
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

    /**
     * A position is a header exactly when setSections stored a section under that key.
     */
    public boolean isSectionHeaderPosition(final int position) {
      return mSections.get(position) != null;
    }

    @Override
    public long getItemId(final int position) {
      // Header ids count down from Integer.MAX_VALUE by the header's index, keeping them apart
      // from typical small base ids. The header at index 2, for example, gets MAX_VALUE - 2.
      return isSectionHeaderPosition(position)
          ? Integer.MAX_VALUE - mSections.indexOfKey(position)
          : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
      // All base items plus one row per header, or nothing while the base adapter is marked as
      // empty.
      return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }
  }


}
