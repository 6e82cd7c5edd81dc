/*
 * Shows the modules of one subject as a grid of cards, under a header with the subject's name,
 * progress and counts. newInstance packs the subject id, module count and name into arguments,
 * which onCreate reads back. onViewCreated builds the grid and starts a cursor loader filtered by
 * that subject. onLoadFinished fills the header from the subject of the first row and hands the
 * cursor to the inner adapter. The adapter turns each row into a card, decides from its dates,
 * resource count and progress whether the card opens the detail screen, and takes a new cursor
 * whenever the loader reloads or resets.
 */
package com.draledex.lib.ui.mediastore;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.provider.Matiere;
import com.draledex.lib.data.provider.Module;
import com.draledex.lib.data.provider.Module.Modules;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.draledex.lib.ui.widget.tooltip.Tooltip;
import com.draledex.lib.utils.UtilDate;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ModuleListFragment extends MyAbstractFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The hosting activity uses the first three keys as its intent extra names too, so renaming
     * one changes both the arguments and the extras.
     */
    public static final String ARG_MATIERE_ID = "id_matiere";
    public static final String ARG_NBR_MODULES = "nbr_module";
    public static final String ARG_MATIERE_NAME = "matiere_name";
    public static final String ARG_MATIERE_COLOR = "matiere_color";
    public static final String ARG_MATIERE_PROGRESS = "matiere_progress";

    /**
     * Filled lazily by the adapter constructor when still null, then used by onCreateViewHolder
     * for every card.
     */
    public LayoutInflater mLayoutInflater;
    /**
     * Kept on the fragment instance, so it outlives a view recreation. It is created on the first
     * non-empty load and reattached to the new RecyclerView in onViewCreated.
     */
    private ModuleAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * The module count shown in the header comes from this argument, not from the number of rows
     * the loader returns.
     */
    private int mNbrModules;
    private String mMatierename;
    private String mMatiereId;
    private TextView mInfoParcours;

    private int mMatiereProgress;

    private TextView mCompletionTv;

    private static final String Parcours_TITLE = "Détail de la matière";

    /**
     * Values go into arguments rather than fields so they survive the fragment being recreated by
     * the system; onCreate reads them back.
     */
    public static ModuleListFragment newInstance(String idMatiere, int nbrModules, String matiereName) {
        ModuleListFragment fragment = new ModuleListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MATIERE_ID, idMatiere);
        args.putInt(ARG_NBR_MODULES, nbrModules);
        args.putString(ARG_MATIERE_NAME, matiereName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the subject id and name stay null and the counts stay 0.
        if (getArguments() != null) {
            mMatiereId = getArguments().getString(ARG_MATIERE_ID);
            mMatierename = getArguments().getString(ARG_MATIERE_NAME);
            mMatiereProgress = getArguments().getInt(ARG_MATIERE_PROGRESS);
            mNbrModules = getArguments().getInt(ARG_NBR_MODULES);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getPageNameForAnalytics() {
        return getResources().getString(R.string.GA_SCREEN_MODULE_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mediastore_modules_list_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header views all live inside this container, which is made visible here before the
        // loader has returned anything.
        ConstraintLayout titleContainer = view.findViewById(R.id.containerTitleMatiere);
        TextView titleParcours = titleContainer.findViewById(R.id.section_parcours_title);
        titleParcours.setText(mMatierename);
        titleContainer.setVisibility(View.VISIBLE);
        mCompletionTv = titleContainer.findViewById(R.id.tv_completion_percent);
        mInfoParcours = titleContainer.findViewById(R.id.section_parcours_info);
        GridLayoutManager gridLayoutManager;

        // device_size is a string resource chosen by resource qualifiers. "small" gives 1 column,
        // "small-land" or "medium" gives 2, and any other value gives 3; for example "large" gives
        // a 3-column grid.
        String deviceSize = getResources().getString(R.string.device_size);
        int columnTotalCount = 3;
        if ("small".equals(deviceSize)) {
            columnTotalCount = 1;
        } else if ("small-land".equals(deviceSize) || "medium".equals(deviceSize)) {
            columnTotalCount = 2;
        }

        gridLayoutManager = new GridLayoutManager(getActivity(), columnTotalCount);

        mRecyclerView = view.findViewById(R.id.recycler_view_parcours);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // After a view recreation the adapter from an earlier load already exists, so it is
        // reattached at once instead of waiting for the next load.
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        }

        // initLoader reuses an existing loader with this id, so on view recreation the last cursor
        // can be delivered again without a new query.
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_MODULE_ID, null, this);
    }

    @Override
    public void getAllViews(View v) {
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // Only the parent id is passed, so the loader returns the modules of mMatiereId; every
        // other filter argument is null.
        return Modules.getModuleCursorLoaderFromParent(getActivity(), null, null, null, mMatiereId, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor data) {
        // A null or empty result leaves the header untouched. An existing adapter is emptied, and
        // no adapter is created, so the list stays blank.
        if (data == null || data.getCount() == 0) {
            if (mAdapter != null) {
                mAdapter.swapCursor(data);
            }
            return;
        }

        // Because the loader filters by subject, the subject of the first row is the one
        // displayed. Its progress and favorite count are fetched here rather than taken from the
        // arguments.
        data.moveToFirst();
        Module module = Modules.getModuleFromCursor(data);
        Matiere matiere = Matiere.Matieres.getMatiereFromId(mContext, module.mMatiereId);

        // Thresholds: 50 or more is dark green, 25 to 49 is blue, below 25 is grey. For example,
        // 30 gives "30%" on blue.
        mCompletionTv.setText(String.valueOf(matiere.mProgress) + "%");
        if (50 <= matiere.mProgress) {
            mCompletionTv.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.darkGreen, null));
        } else if (25 <= matiere.mProgress) {
            mCompletionTv.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.blue, null));
        } else {
            mCompletionTv.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.grey, null));
        }


        // For example, a module count of 4 and 2 favorites produce "4 Modules | 2 Favoris".
        mInfoParcours.setText(mNbrModules + " Modules" + " | " + matiere.mNbFavorites + " Favoris");


        // The first non-empty load creates the adapter; later loads only swap the cursor, which
        // keeps the grid's adapter instance stable.
        if (mAdapter == null) {
            mAdapter = new ModuleAdapter(getActivity(), data);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
        // Dropping the cursor here stops the adapter reading a cursor the loader is about to
        // release; with a null cursor getItemCount returns 0.
        if (mAdapter != null) {
            mAdapter.swapCursor(null);
        }
    }

    @Override
    protected String getTitle() {
        return Parcours_TITLE;
    }

    @Override
    public void isConnected() {

    }

    @Override
    public void notConnected() {

    }

    /**
     * Reads rows straight from the loader's cursor: adapter position N is cursor row N, and every
     * bind moves the shared cursor to that row.
     */
    public class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ParcoursHolder> {

        /**
         * Looked up once, from the first cursor only. Any cursor passed later to swapCursor must
         * have the same column layout for this index to stay right.
         */
        private final int mDescColumnIndex;
        private final SimpleDateFormat sDF = UtilDate.getShortFormater();
        private Cursor mCursor;
        /**
         * Caches images on disk in all forms Glide supports and shows the default theme image when
         * a load fails.
         */
        private final RequestOptions requestOptions = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.img_default_theme);

        public ModuleAdapter(Context context, Cursor cursor) {
            mCursor = cursor;

            if (mLayoutInflater == null) {
                mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            mDescColumnIndex = mCursor.getColumnIndex("module_description");
        }

        @NonNull
        @Override
        public ModuleAdapter.ParcoursHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final View view = mLayoutInflater.inflate(R.layout.cellule_adapter_mediastore_module_large_constraint, parent, false);
            ParcoursHolder holder = new ParcoursHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ParcoursHolder holder, int position) {
            // A closed cursor cannot be read, so the holder keeps whatever it showed before.
            if (mCursor.isClosed()) {
                return;
            }

            // The description is read from its raw column before the row is turned into a Module,
            // using the index fixed in the constructor.
            mCursor.moveToPosition(position);
            final String desc = mCursor.getString(mDescColumnIndex);
            holder.mModule = Modules.getModuleFromCursor(mCursor);

            holder.mModuleTitle.setText(holder.mModule.mTitle);

            int percent = holder.mModule.mProgress;
            // Same thresholds as the header (50 and 25), but the top band uses progressionGreen
            // instead of darkGreen.
            if (50 <= percent) {
                holder.mCompletionPercent.setBackgroundColor(ResourcesCompat.getColor(ModuleListFragment.this.getResources(), R.color.progressionGreen, null));
            } else if (25 <= percent) {
                holder.mCompletionPercent.setBackgroundColor(ResourcesCompat.getColor(ModuleListFragment.this.getResources(), R.color.blue, null));
            } else {
                holder.mCompletionPercent.setBackgroundColor(ResourcesCompat.getColor(ModuleListFragment.this.getResources(), R.color.grey, null));
            }

            holder.mCompletionPercent.setText(percent + "%");

            String imgUrl = holder.mModule.mUrlImg;
            // An empty URL or one containing "default.jpg" uses the bundled image instead. Glide
            // is cleared first so an earlier request for this recycled view cannot land in it
            // later and replace that image.
            if (!imgUrl.isEmpty() && !imgUrl.contains("default.jpg")) {
                Glide.with((Context) mContext).load(imgUrl).transition(DrawableTransitionOptions.withCrossFade()).apply(requestOptions).into(holder.mIvModule);
            } else {
                Glide.with((Context) mContext).clear(holder.mIvModule);
                holder.mIvModule.setImageResource(R.drawable.img_default_theme);
            }

            // The plural form is chosen by the theme count, which is also the number formatted
            // into the text.
            String numberOfTheme = mContext.getResources().getQuantityString(R.plurals.plural_theme, holder.mModule.mNumberOfThemes, holder.mModule.mNumberOfThemes);

            holder.mTextViewNumberModule.setText(numberOfTheme);

            // Stays false on the "coming soon" branch, so those cards get the mask and no click
            // listener further down.
            boolean available = false;

            // "Coming soon" when the module has no resources, or when its earliest theme
            // availability time is still in the future.
            boolean noResourcesOrNotYetAvailable = holder.mModule.mResourceCount == 0 || holder.mModule.mLowestThemeAvailabilityDate > System.currentTimeMillis();

            if (noResourcesOrNotYetAvailable) {
                holder.mTvModuleDates.setText(R.string.a_venir);
            } else {
                // Open once the start date has passed, or earlier if the user already has
                // progress. For example, a start date tomorrow with progress 10 is still
                // available.
                available = holder.mModule.mBeginingDate < System.currentTimeMillis() || holder.mModule.mProgress > 0;
                // Both dates must be set (above 0) and some theme must have become available
                // before the module's start. Only then is the from–to range shown instead of
                // "open".
                boolean datesFilled = holder.mModule.mBeginingDate > 0 && holder.mModule.mEndingDate > 0;
                boolean containExtraOutOfDateResources = holder.mModule.mLowestThemeAvailabilityDate < holder.mModule.mBeginingDate;
                final boolean hasLaterDateResources = datesFilled && containExtraOutOfDateResources;


                if (hasLaterDateResources) {
                    final Date moduleBeginingDate = new Date(holder.mModule.mBeginingDate);
                    final Date moduleEndingDate = new Date(holder.mModule.mEndingDate);
                    // Each half fills its own resource pattern with a short-format date, and the
                    // two halves are joined by a space.
                    final String dates = String.format("%s %s", String.format(ModuleListFragment.this.getString(R.string.from_date), sDF.format(moduleBeginingDate)),
                        String.format(ModuleListFragment.this.getString(R.string.to_date), sDF.format(moduleEndingDate)));
                    holder.mTvModuleDates.setText(dates);
                } else if (available) {
                    holder.mTvModuleDates.setText(R.string.open);
                } else {
                    holder.mTvModuleDates.setText(R.string.a_venir);
                }
            }
            long element = holder.mModule.mNbFavorites;
            // INVISIBLE rather than GONE keeps the badge's space in the layout, so cards with and
            // without favorites line up.
            if (element > 0) {
                holder.mNbFav.setVisibility(View.VISIBLE);
                holder.mNbFavText.setText(String.valueOf(element));
            } else {
                holder.mNbFav.setVisibility(View.INVISIBLE);
            }


            // Holders are recycled, so an unavailable card must clear the listener a previous
            // module may have set, then show the mask.
            if (!available) {
                holder.mClicableView.setOnClickListener(null);
                holder.mAvailabilityMask.setVisibility(View.VISIBLE);
            } else {
                holder.mClicableView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // holder.mModule is read at click time, so this always uses the module
                        // bound most recently to this holder.
                        String id = holder.mModule.mDbId;
                        if (id == null || id.isEmpty()) {
                            Toast.makeText(mContext, getString(R.string.toast_chart_fragment_error_message_resource_not_found), Toast.LENGTH_LONG).show();
                            return;
                        }

                        MyLogs.e("Load Click open");
                        Intent detailIntent = new Intent(getActivity(), ModuleDetailActivity.class);
                        // The detail screen receives only the module's database id, under the
                        // "module_id" key.
                        detailIntent.putExtra("module_id", id);
                        startActivity(detailIntent);
                    }
                });
                holder.mAvailabilityMask.setVisibility(View.GONE);

            }


            // The info icon appears only for a non-empty description. Its listener is cleared
            // otherwise because a recycled holder may still carry the previous module's tooltip.
            if (desc == null || desc.isEmpty()) {
                holder.mIvInfo.setVisibility(View.GONE);
                holder.mIvInfo.setOnClickListener(null);
            } else {
                holder.mIvInfo.setVisibility(View.VISIBLE);
                holder.mIvInfo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Tooltip.Builder builder = new Tooltip.Builder(v, R.style.Tooltip);
                        builder.setCornerRadius(10.0F).setGravity(80).setText(desc);
                        builder.show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null cursor, set by onLoaderReset or by an empty load, gives an empty grid.
            return mCursor == null ? 0 : mCursor.getCount();
        }

        /**
         * Accepts null. notifyDataSetChanged rebinds every visible card from the new cursor, since
         * there is no per-row diff.
         */
        public void swapCursor(Cursor data) {
            mCursor = data;

            if (mCursor != null) {
                mCursor.moveToFirst();
            }
            notifyDataSetChanged();
        }

        /**
         * Looks up every card view once when the holder is created, so binding only sets values.
         */
        public class ParcoursHolder extends RecyclerView.ViewHolder {

            /**
             * name of module
             */
            final TextView mModuleTitle;
            final RelativeLayout mRlIvModule;
            final ImageView mIvModule;
            final ImageView mCircleColor;
            /**
             * completion percentage of module for the current user
             */
            final TextView mCompletionPercent;
            /**
             * number of themes for a module
             */
            final TextView mTextViewNumberModule;
            /**
             * availability dates of the module
             */
            final TextView mTvModuleDates;

            /**
             * mask shown when the module is not available
             */
            final ConstraintLayout mAvailabilityMask;

            final ConstraintLayout mNbFav;
            final TextView mNbFavText;


            final View mClicableView;

            /**
             * Set on every bind and read by the card's click listener.
             */
            private Module mModule;

            final ImageView mIvInfo;


            public ParcoursHolder(View itemView) {
                super(itemView);
                mModuleTitle = itemView.findViewById(R.id.tv_module_name);
                mRlIvModule = null;
                mIvModule = itemView.findViewById(R.id.iv_module);
                mCircleColor = itemView.findViewById(R.id.iv_circle_color);
                mCompletionPercent = itemView.findViewById(R.id.tv_completion_percent);
                mTextViewNumberModule = itemView.findViewById(R.id.tv_number_modules);
                mTvModuleDates = itemView.findViewById(R.id.tv_module_date);
                mAvailabilityMask = itemView.findViewById(R.id.layout_unavailable_mask);
                mNbFav = itemView.findViewById(R.id.nb_fav_layout);
                mNbFavText = itemView.findViewById(R.id.tv_nb_fav);
                mIvInfo = itemView.findViewById(R.id.tips_module);
                // The whole card is the click target; onBindViewHolder sets or clears its listener
                // depending on availability.
                mClicableView = itemView;
            }

        }

    }
}
