/*
 * Lists downloaded documents from a cursor loader, either grouped under per-module header rows or
 * as one list sorted by size, and shows the space they occupy against free storage. Each cursor
 * delivery goes through onLoadFinished. The first one for a view repairs missing sizes, copies the
 * rows into AdapterDocument and wraps it in SimpleSectionedRecyclerViewAdapter, with Section
 * headers built from runs of equal module ids; later deliveries reload rows and headers into those
 * same adapters. The two filter buttons swap which adapter the RecyclerView shows, and the chosen
 * mode lives in mIsFilterbySize, which AdapterDocument also writes. Section positions count rows
 * in cursor order, so headers line up only while AdapterDocument reads its cursor-ordered list.
 */
package com.draledex.lib.ui.download;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.provider.Provider;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.ui.courseopener.CourseOpener;
import com.draledex.module_presentation_base.helpers.AndroidFile;
import com.studilib.R;

import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Serves as its own loader callbacks, so every cursor for the downloaded-documents loader comes
 * back into onLoadFinished.
 */
public class DownloadedDocumentsListFragment extends MyAbstractFragment implements LoaderManager.LoaderCallbacks<Cursor>
{

    /**
     * Null from onCreateView until the first cursor reaches that view; onLoadFinished tests it to
     * decide between building and refreshing.
     */
    private AdapterDocument                         mAdapter;
    private RecyclerView                            mRecyclerView;
    /**
     * Wraps mAdapter and inserts a header row before each module's first document; attached only
     * in module mode.
     */
    private SimpleSectionedRecyclerViewAdapter      mSectionedAdapter;
    /**
     * Used as a gauge: maximum is occupied plus free megabytes, progress is occupied megabytes.
     */
    private ProgressBar                             mSliderAvailableSpace;
    private TextView                                mTvAvailableFreeSpace;
    private Button                                  mBtnFilterSize;
    private Button                                  mBtnFilterModule;
    /**
     * A fragment field, so it outlives view recreation and the next first load restores the last
     * chosen mode.
     */
    private boolean                                 mIsFilterbySize = false;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view  = inflater.inflate(R.layout.downloaded_documents_list_fragment, container, false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView = view.findViewById(R.id.rv_downloaded_documents_list_fragment);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mSliderAvailableSpace = view.findViewById(R.id.slider_available_space);
        mSliderAvailableSpace.setPadding(0, 0, 0, 0);

        mTvAvailableFreeSpace = view.findViewById(R.id.tv_dl_manager_available_space);

        mBtnFilterSize =  view.findViewById(R.id.btn_filter_size);
        mBtnFilterModule =  view.findViewById(R.id.btn_filter_module);

        // Reset for each new view so the next cursor builds adapters bound to these views rather
        // than refreshing ones made for an earlier view.
        mAdapter = null;

        return view;
    }


    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Starts the loader or reconnects to an existing one; its results arrive in
        // onLoadFinished.
        LoaderManager.getInstance(this).initLoader(Provider.CURSOR_LOADER_DOCUMENT_ID, null, this);
    }


    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(final int arg0, final Bundle arg1)
    {
        // The id and bundle are ignored; the loader is always the one for downloaded documents,
        // built with the application context.
        return com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments.getCursorLoaderOfDownloadedDocuments(getActivity().getApplicationContext());
    }


    @Override
    public void onLoadFinished(@NonNull final Loader<Cursor> arg0, final Cursor data)
    {
        // The first delivery to each new view builds both adapters and the filter buttons. Later deliveries only
        // refresh the data, the section headers and the space indicator on the existing adapters.
        if (mAdapter == null)
        {
            // Runs on the first load for each view. Rows whose stored size is missing or "0" get a measured
            // size written back through the content resolver.
            handleBadDocumentSizeInfo(data);

            List<Section> sections =
                    setHeaderSection(data);

            mAdapter = new AdapterDocument(getActivity().getApplicationContext(), data);
            // Carries the saved mode into the new adapter so it reads positions from the matching
            // list.
            mAdapter.setFilterBySize(mIsFilterbySize);
            // Sized to the list so toArray fills this array instead of allocating another.
            Section[]                  dummy = new Section[sections.size()];
            mSectionedAdapter = new SimpleSectionedRecyclerViewAdapter(getActivity().getApplicationContext(),
                                                                       R.layout.cellule_adapter_donloaded_documents_separator,
                                                                       R.id.section_parcours_title,
                                                                       R.id.iv_delete_document,
                                                                       mAdapter);
            mSectionedAdapter.setSections(sections.toArray(dummy));

            // Attaches whichever adapter matches the saved mode: the bare adapter has no header
            // rows.
            if(mIsFilterbySize)
            {
                mRecyclerView.setAdapter(mAdapter);
            }
            else
            {
                mRecyclerView.setAdapter(mSectionedAdapter);
            }

            mSliderAvailableSpace.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(final View v, final MotionEvent event)
                {
                    return true;     // the space indicator is read-only
                }
            });

            handleAvailableSpace(data);

            mBtnFilterModule.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {
                    // Headers index rows in cursor order, so the cursor-ordered list must back the
                    // sectioned view; switching the flag before attaching keeps each header above
                    // its own module's rows.
                    mAdapter.setFilterBySize(false);
                    mRecyclerView.setAdapter(mSectionedAdapter);
                    mSectionedAdapter.notifyDataSetChanged();
                }
            });


            mBtnFilterSize.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(final View v)
                {

                    // Size mode shows the bare adapter, whose rows come from the list sorted by
                    // descending size, with no headers.
                    mAdapter.setFilterBySize(true);
                    mRecyclerView.setAdapter(mAdapter);
                    // Besides the RecyclerView, this also reaches the observer the sectioned
                    // adapter registered, so it updates mValid and notifies too.
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
        else
        {
            handleAvailableSpace(data);

            List<Section> sections =
                    setHeaderSection(data);

            Section[] dummy = new Section[sections.size()];
            // setSections notifies the sectioned adapter itself; setData notifies nothing, so the
            // adapter on screen is notified just below.
            mSectionedAdapter.setSections(sections.toArray(dummy));
            mAdapter.setData(data);

            if(mIsFilterbySize)
            {
                mAdapter.notifyDataSetChanged();
            }
            else
            {
                mSectionedAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * True when any document in the size-sorted list has a null, empty or "0" size; the loop scans
     * every entry without stopping early and needs mAdapter to exist.
     */
    private boolean hasDocSizeZero()
    {
        boolean hasDocSizeZero = false;
        for (DownloadableDocument doc : mAdapter.mListDocBySize)
        {
            if(doc.mSizeInMo == null || doc.mSizeInMo.isEmpty() || "0".equals(doc.mSizeInMo))
            {
                hasDocSizeZero = true;
            }
        }
        return hasDocSizeZero;
    }

    /**
     * Walks every row of the cursor and, for each row whose size column is null or "0", rebuilds
     * the document, measures its folder on disk and updates that row by database id. The cursor is
     * left past its last row, so callers move it back to the first row before reading.
     */
    private void handleBadDocumentSizeInfo(Cursor cursor)
    {
        DownloadableDocument.Builder builder = new DownloadableDocumentBuilder();

        if(cursor.moveToFirst())
        {
            do{
                if(cursor.getString(cursor.getColumnIndex("dow_size_new")) == null ||
                   "0".equals(cursor.getString(cursor.getColumnIndex("dow_size_new"))))
                {
                    // The single builder is reused; cursor(...) makes it read the row the cursor
                    // currently points at.
                    DownloadableDocument document = (DownloadableDocument) builder.cursor(cursor).build();

                    //Compute size !!!!

                    float size = AndroidFile.getFolderSize(new File(document.mFilePath).getParentFile(), false);

                    // The measurement covers the whole parent folder of the file, so anything
                    // stored beside it is counted; the float is passed on as a byte count.
                    document.mSizeInMo = convertBytesToMegaBytes(size);
                    // Sends every value from getContentValues, not just the size, to the row whose
                    // _id is the document's database id.
                    getActivity().getContentResolver()
                                 .update(DownloadableDocument.DownloadableDocuments.CONTENT_URI,
                                         document.getContentValues(),
                                         "_id = ?",
                                         new String[]
                                                 {
                                                         "" + document.mDbId
                                                 });
                }
            }
            while(cursor.moveToNext());
        }
    }

    /**
     * Turns a byte count into a megabyte string with up to three decimals, rounded up. Example:
     * 1,000,000 bytes / 1,048,576 = 0.95367… gives "0.954"; 1,572,864 bytes gives "1.5".
     */
    private String convertBytesToMegaBytes(float bytes)
    {
        float    MEGABYTE = 1024 * 1024;
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        // A fixed '.' keeps the stored string readable by parseSizeInMo's Float.valueOf even where
        // the default locale writes decimals with a comma.
        symbols.setDecimalSeparator('.');
        DecimalFormat df = new DecimalFormat("#.###", symbols);
        // CEILING means any nonzero remainder raises the last kept decimal, so a tiny folder still
        // shows at least "0.001".
        df.setRoundingMode(RoundingMode.CEILING);
        return df.format(bytes/MEGABYTE);
    }

    /**
     * Shared by the space total and the descending sort, so both treat a null size as 0 MB.
     */
    private static float parseSizeInMo(String sizeInMo)
    {
        return sizeInMo == null ? 0f : Float.valueOf(sizeInMo);
    }

    /**
     * Adds up the stored megabyte sizes of all rows, sets the gauge and writes one label that
     * joins an occupied text and an available text, each in MB or GB.
     */
    private void handleAvailableSpace(Cursor data)
    {

        // Treated as megabytes, the same unit as the stored document sizes it is compared with.
        float availableSizeMB = AndroidFile.getAvailableSpace(getContext());
        float sizeOccupied = 0;

        if(data.moveToFirst())
        {
           do{

               // A null size counts as 0. Any other size must parse as a float; Float.valueOf
               // throws on non-numeric text.
               sizeOccupied += parseSizeInMo(data.getString(data.getColumnIndex("dow_size_new")));

           }while(data.moveToNext());
        }

        // Each term is truncated before adding. Example: 2000.5 MB free and 300.7 MB used give max
        // 2300 and progress 300.
        mSliderAvailableSpace.setMax((int) availableSizeMB + (int) sizeOccupied);
        mSliderAvailableSpace.setProgress((int) sizeOccupied);

        String availableSizeGo;
        String occupiedSizeGo;

        // Used only for display: it keeps up to two decimals, truncates, and follows the default
        // locale's separator.
        DecimalFormat df = new DecimalFormat("##.##");
        df.setRoundingMode(RoundingMode.DOWN);

        // A threshold in MB: values strictly above 1024 are shown divided by 1024 with the go_
        // plurals, values up to 1024 in MB with the mo_ plurals.
        double MEGABYTE = 1024;

        if(MEGABYTE < availableSizeMB)
        {
                // The plural count is the integer part of the GB value. Example: 2560 MB gives
                // quantity 2 and text "2.5".
                availableSizeGo =
                    getResources().getQuantityString(R.plurals.go_available, (int)availableSizeMB/1024, df.format(availableSizeMB/1024));
        }else{
                availableSizeGo = getResources().getQuantityString(R.plurals.mo_available, (int)availableSizeMB, df.format(availableSizeMB));
        }

        // Same MB/GB switch as above, applied to the occupied total.
        if(MEGABYTE < sizeOccupied )
        {
                occupiedSizeGo =
                    getResources().getQuantityString(R.plurals.go_occupied, (int)sizeOccupied/1024, df.format(sizeOccupied/1024));
        }else{
                occupiedSizeGo = getResources().getQuantityString(R.plurals.mo_occupied, (int)sizeOccupied, df.format(sizeOccupied));
        }

        // Occupied text comes first, then available, separated by one space.
        String result = occupiedSizeGo + " " + availableSizeGo;

        mTvAvailableFreeSpace.setText(result);

    }

    /**
     * Builds one Section each time dow_module_id differs from the previous row, at that row's
     * index in cursor order. Example: modules A, A, B give sections at 0 (A) and 2 (B). Only
     * adjacent rows merge, so a module appearing in two separate runs gets two headers.
     */
    private List<Section> setHeaderSection(Cursor data)
    {
        List<Section> list    = new ArrayList<>();
        int           counter = 0;
        String        moduleId="";
        if (data.moveToFirst())
        {
            do
            {
                if (!moduleId.equals(data.getString(data.getColumnIndex("dow_module_id"))))
                {
                    moduleId = data.getString(data.getColumnIndex("dow_module_id"));
                    // The header text is the module's title, looked up by id for each new run; the
                    // flag is stored as false.
                    list.add(new Section(counter,
                                         com.draledex.lib.data.provider.Module.Modules.getModuleFromId(getActivity().getApplicationContext(), moduleId).mTitle,
                                         false,
                                         moduleId));
                }
                // Counts every row, not just section starts, so it equals the row index used as
                // firstPosition.
                counter++;
            }
            while (data.moveToNext());
        }

        return list;
    }

    public static DownloadedDocumentsListFragment newInstance()
    {
        return new DownloadedDocumentsListFragment();
    }


    @Override
    protected String getTitle()
    {
        // Fixed title shown for this screen.
        return "Téléchargements";
    }


    @Override
    protected String getPageNameForAnalytics()
    {
        // No page name is given to analytics for this screen.
        return null;
    }


    @Override
    public void getAllViews(@NonNull final View view)
    {
    }


    /**
     * Nothing to release: both adapters copy the rows into lists and keep no reference to the
     * cursor.
     */
    @Override
    public void onLoaderReset(@NonNull final Loader<Cursor> arg0)
    {
    }


    @Override
    protected void isConnected()
    {

    }


    @Override
    protected void notConnected()
    {

    }


    /**
     * Keeps two lists of the same documents, one in cursor order and one by descending size;
     * mFilterBySize picks which one positions index into.
     */
    public class AdapterDocument extends RecyclerView.Adapter<AdapterDocument.DocumentHolder>
    {

        /**
         * Replaced by a fresh sorted copy on every setData, so other code must not hold on to the
         * old instance.
         */
        public       ArrayList<DownloadableDocument> mListDocBySize = new ArrayList<>();
        private      boolean                         mFilterBySize  = false;
        /**
         * Cleared and refilled in place; the delete handlers in this file search it by document or
         * module id.
         */
        public final ArrayList<DownloadableDocument> mListDoc       = new ArrayList<>();
        private final LayoutInflater mLayoutInflater;

        AdapterDocument(final Context context, final Cursor data)
        {
            this.mLayoutInflater = LayoutInflater.from(getActivity());
            setData(data);
        }


        /**
         * Rebuilds both lists from the whole cursor; it moves the cursor and does not notify any
         * observer, so callers notify afterwards.
         */
        public void setData(Cursor data)
        {

            DownloadableDocument.Builder builder = new DownloadableDocumentBuilder();
            mListDocBySize.clear();
            mListDoc.clear();
            if (data.moveToFirst())
            {
                do
                {
                    // The builder reads the current row; one document is built per row.
                    mListDoc.add((DownloadableDocument) builder.cursor(data).build());
                }
                while (data.moveToNext());
            }

            // Copies the cursor order, then sorts the copy. A null mSizeInMo sorts as 0; any other
            // must parse as a float or the sort throws.
            mListDocBySize = new ArrayList<>(mListDoc);

            Collections.sort(mListDocBySize, new Comparator<DownloadableDocument>()
            {
                @Override
                public int compare(final DownloadableDocument doc1, final DownloadableDocument doc2)
                {
                    // Comparing doc2 before doc1 gives descending order. Example: "0.3", "12",
                    // "1.5" become 12, 1.5, 0.3, ordered by number, not as text.
                    return Float.compare(parseSizeInMo(doc2.mSizeInMo), parseSizeInMo(doc1.mSizeInMo));
                }
            });

        }

        @Override
        public DocumentHolder onCreateViewHolder(final ViewGroup parent, final int i)
        {
            View itemView = mLayoutInflater.inflate(R.layout.cellule_adapter_downloaded_documents_manager, parent, false);
            return new DocumentHolder(itemView);
        }


        /**
         * Also writes the fragment's mode so a later first load keeps it; it notifies nothing, so
         * callers must refresh the list.
         */
        public void setFilterBySize(boolean isFilterBySize)
        {
            mFilterBySize                   = isFilterBySize;
            mIsFilterbySize                 = isFilterBySize;

        }

        @Override
        public void onBindViewHolder(final DocumentHolder holder, final int i)
        {
            // Both lists hold the same documents, so an index valid in one is valid in the other.
            final DownloadableDocument doc =
                    (mFilterBySize)?mListDocBySize.get(i):mListDoc.get(i);

            // Shows the stored size string unchanged inside the R.string.mo format.
            holder.mSizeDocument.setText(String.format(getString(R.string.mo), doc.mSizeInMo));

            holder.mDocName.setText(doc.mName);

            // These ids are what the holder's delete button matches against when clicked.
            holder.documentHolderModuleId = doc.mModuleId;
            holder.documentId = doc.mId;


            // A switch on a String dereferences it, so mType must be non-null; any type not listed
            // gets the default icon.
            switch ((doc.mType))
            {
                case "quiz":
                case "qcm_eval":
                    holder.imageTypeDoc.setImageResource(R.drawable.ic_quizz_type);
                    break;
                case "video":
                case "jwplayer":
                case "vimeo":
                    holder.imageTypeDoc.setImageResource(R.drawable.ic_video_type);
                    break;
                case "pdf":
                case "enonce":
                case "corrige":
                    holder.imageTypeDoc.setImageResource(R.drawable.ic_pdf_type);
                    break;
                case "zip":
                    holder.imageTypeDoc.setImageResource(R.drawable.ic_archive_type);
                    break;
                case "externe":
                case "interne":
                    holder.imageTypeDoc.setImageResource(R.drawable.ic_web_type);
                    break;
                default:
                    holder.imageTypeDoc.setImageResource(R.drawable.ic_default_type);
                    break;
            }

            final Resource res;
            // Queries the resource by its database id on every bind; the click listener is set
            // only when a row comes back.
            Cursor cursor =
                    Resource.Resources.getCursorFromDbId(mContext.getContentResolver(), doc.mRessourceDbId);

            if(cursor != null &&
                    !cursor.isClosed() &&
                    cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                res = Resource.Resources.buildFromCursorWithChild(mContext.getContentResolver(), cursor);

                holder.mContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // res and doc are final captures of this bind, so the click opens the
                        // document bound at that moment.
                        new CourseOpener(getActivity(), null).openDownloadableDocument(res.mId, "", false, doc);
                    }
                });

            }
            else
            {
                // Holders are recycled, so without clearing, a row with no resource would keep the
                // listener of a row bound earlier.
                holder.mContainer.setOnClickListener(null);
            }
            // Closed in both branches once the resource has been built or skipped.
            if(cursor != null)
            {
                cursor.close();
            }


        }

        @Override
        public int getItemCount()
        {
            // Counts mListDoc, which has the same length as the sorted list, so this holds in both
            // modes.
            return mListDoc.size();
        }

        /**
         * Holds one row's views plus the module and document ids set during the last bind.
         */
        public class DocumentHolder extends RecyclerView.ViewHolder
        {

            final  ImageView imageTypeDoc;
            final  ImageView mDeleteDoc;
            String           documentHolderModuleId;
            String           documentId;
            final  View mContainer;
            final  TextView mDocName;
            final  TextView mSizeDocument;
            final  View mMask;

            public DocumentHolder(final View itemView) {
                super(itemView);
                imageTypeDoc = itemView.findViewById(R.id.iv_ic_type_document);
                mDeleteDoc = itemView.findViewById(R.id.iv_delete_document);
                // On click, deletes the downloaded content of every document in mListDoc whose id
                // equals this holder's documentId; the lists and the adapter are not updated here.
                mDeleteDoc.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v) {
                        for (DownloadableDocument document : mListDoc) {
                            if (document.mId.equals(documentId))
                            {
                                DownloadableDocument.DownloadableDocuments.deleteDownloadedContent(getActivity().getContentResolver(),
                                        document);
                            }
                        }
                    }
                });
                mContainer = itemView.findViewById(R.id.container);
                mDocName = itemView.findViewById(R.id.tv_cellule_adapter_downloaded_doc_name);
                mSizeDocument = itemView.findViewById(R.id.tv_cellule_adapter_downloaded_doc_size);
                mMask = itemView.findViewById(R.id.layout_unavailable_mask);
            }
        }
    }

    /**
     * A header marker: firstPosition is the index of the first row it precedes in the base
     * adapter, and sectionedPosition is its index once headers are inserted.
     */
    public static class Section
    {
        /**
         * Not final because setSections fills it in after sorting.
         */
        int                 sectionedPosition;
        final int           firstPosition;
        final CharSequence  title;
        final boolean       isChecked;
        final String        idModule;

        public CharSequence getTitle()
        {
            return title;
        }


        // -------------------------------------------------------------------------
        // Constructor
        // -------------------------------------------------------------------------


        public Section(final int      firstPosition,
                       final CharSequence title,
                       final boolean  isChecked,
                       final String   idModule)
        {
            this.firstPosition = firstPosition;
            this.title         = title;
            this.isChecked     = isChecked;
            this.idModule      = idModule;
        }

    }

    /**
     * Wraps a base adapter and shows a header row before each section's first item. mSections maps
     * header positions in the combined list to their Section, and the two conversion methods
     * translate between combined and base positions.
     */
    @SuppressWarnings("ALL")
    public class SimpleSectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        /**
         * View type of header rows; base view types are shifted up by one so the two can be told
         * apart when holders are created.
         */
        private static final int SECTION_TYPE    = 999;
        private final SparseArray<Section>     mSections     = new SparseArray<>();
        private final int                      mSectionResourceId;
        private final int                      mTextResourceId;
        public final  int                      mDeleteId;

        public final  RecyclerView.Adapter     mBaseAdapter;
        /**
         * Goes false when the base adapter is empty, and getItemCount then reports 0, so no orphan
         * headers are shown.
         */
        private       boolean                  mValid        = true;
        private final Context                  mContext;
        private boolean                        isBinder;

        // -------------------------------------------------------------------------
        // Constructor
        // -------------------------------------------------------------------------


        public SimpleSectionedRecyclerViewAdapter(final Context            context,
                                                  final int                sectionResourceId,
                                                  final int                textResourceId,
                                                  final int                deleteId,
                                                  final RecyclerView.Adapter baseAdapter)
        {
            mSectionResourceId = sectionResourceId;
            mTextResourceId    = textResourceId;
            mDeleteId          = deleteId;
            mBaseAdapter  = baseAdapter;
            mContext = context;

            // Mirrors base adapter changes into this adapter and refreshes mValid each time; range
            // positions are passed on as the base adapter reports them.
            mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver()
            {
                @Override
                public void onChanged()
                {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyDataSetChanged();
                }


                @Override
                public void onItemRangeChanged(final int positionStart,
                                               final int itemCount)
                {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeChanged(positionStart, itemCount);
                }


                @Override
                public void onItemRangeInserted(final int positionStart,
                                                final int itemCount)
                {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeInserted(positionStart, itemCount);
                }


                @Override
                public void onItemRangeRemoved(final int positionStart,
                                               final int itemCount)
                {
                    mValid = mBaseAdapter.getItemCount() > 0;
                    notifyItemRangeRemoved(positionStart, itemCount);
                }
            });
        }


        public class SectionViewHolder extends RecyclerView.ViewHolder
        {

            public final TextView title;
            public final ImageView deleteAction;
            public       String id;


            public SectionViewHolder(final View view,
                                     final int  mTextResourceid,
                                     final int  deleteId)
            {
                super(view);
                title   = view.findViewById(mTextResourceid);
                deleteAction = view.findViewById(deleteId);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent,
                                                          final int       typeView)
        {
            if (SECTION_TYPE == typeView)
            {
                final View view = LayoutInflater.from(getActivity()).inflate(mSectionResourceId, parent, false);
                return new SectionViewHolder(view, mTextResourceId, mDeleteId);
            }
            else
            {
                // Undoes the +1 shift applied in getItemViewType before asking the base adapter.
                return mBaseAdapter.onCreateViewHolder(parent, typeView - 1);
            }
        }


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder sectionViewHolder,
                                     final int                     position)
        {
            // Header positions are the keys of mSections, so a header holder was created for them
            // by the matching view type.
            if (isSectionHeaderPosition(position))
            {
                final SectionViewHolder sectionViewH = ((SectionViewHolder) sectionViewHolder);
                sectionViewH.title.setText(mSections.get(position).title);
                // The module id is kept on the holder so the delete dialog knows which documents
                // to remove.
                sectionViewH.id = mSections.get(position).idModule;
                sectionViewH.deleteAction.setOnClickListener(new View.OnClickListener()  {
                    @Override
                    public void onClick(final View v)
                    {
                        // Asks for confirmation; only the positive button deletes, and the
                        // negative one just closes the dialog.
                        new MaterialAlertDialogBuilder(getActivity())
                                .setTitle("Attention")
                                .setMessage("Vous allez supprimer tous les documents de ce module.\n\nSouhaitez-vous vraiment continuer ?")
                                .setPositiveButton("Oui", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    { for (final DownloadableDocument document : ((AdapterDocument)mBaseAdapter).mListDoc) {
                                        // Casts the base adapter to AdapterDocument and deletes
                                        // every listed document whose module id matches this
                                        // header's id; the lists stay as they are until the next
                                        // setData.
                                        if (document.mModuleId.equals(sectionViewH.id)) {
                                            com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument.DownloadableDocuments.deleteDownloadedContent(mContext.getContentResolver(),
                                                                                                                                                                document);
                                        }
                                    }
                                        notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton("Non", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .show();

                    }
                });
            }
            else
            {
                // Item rows are bound by the base adapter at the base position matching this
                // combined position.
                mBaseAdapter.onBindViewHolder(sectionViewHolder, sectionedPositionToPosition(position));

            }
        }


        @Override
        public int getItemViewType(final int position)
        {
            // Base types get +1 so a base type of 0 becomes 1 and onCreateViewHolder can subtract
            // it again.
            return isSectionHeaderPosition(position)
                    ? SECTION_TYPE
                    : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
        }

        /**
         * Sorts the given array in place by firstPosition, gives each section its combined
         * position and replaces all previous headers.
         */
        public void setSections(final Section[] sections)
        {
            mSections.clear();

            Arrays.sort(sections, new Comparator<Section>()
            {
                @Override
                public int compare(final Section section1, final Section section2)
                {
                    return (section1.firstPosition == section2.firstPosition)
                            ? 0
                            : ((section1.firstPosition < section2.firstPosition)
                               ? -1
                               : 1);
                }
            });

            int offset = 0;
            for (final Section section : sections)
            {
                // Each header moves later ones down by one. Example: firstPositions 0 and 2 become
                // combined positions 0 and 3, giving H, d0, d1, H, d2.
                section.sectionedPosition = section.firstPosition + offset;
                // Keys arrive in ascending order, which SparseArray.append handles by adding at
                // the end.
                mSections.append(section.sectionedPosition, section);
                ++offset;
            }

            notifyDataSetChanged();
        }


        /**
         * Adds the number of sections whose firstPosition is at or before the given base position.
         * Example: sections at 0 and 2 map base position 2 to 4.
         */
        public int positionToSectionedPosition(final int position)
        {
            int offset = 0;
            for (int i = 0; i < mSections.size(); i++)
            {
                if (mSections.valueAt(i).firstPosition > position)
                {
                    break;
                }
                ++offset;
            }
            return position + offset;
        }


        /**
         * Returns NO_POSITION for a header; otherwise subtracts the headers at or before it.
         * Example: with headers at 0 and 3, combined position 4 maps to 2 and combined 2 maps to
         * 1.
         */
        public int sectionedPositionToPosition(final int sectionedPosition)
        {
            if (isSectionHeaderPosition(sectionedPosition))
            {
                return RecyclerView.NO_POSITION;
            }

            int offset = 0;
            for (int i = 0; i < mSections.size(); i++)
            {
                if (mSections.valueAt(i).sectionedPosition > sectionedPosition)
                {
                    break;
                }
                --offset;
            }
            return sectionedPosition + offset;
        }


        public boolean isSectionHeaderPosition(final int position)
        {
            return mSections.get(position) != null;
        }


        @Override
        public long getItemId(final int position)
        {
            // Header ids count down from Integer.MAX_VALUE by their index in mSections; item ids
            // come from the base adapter at the mapped position.
            return isSectionHeaderPosition(position)
                    ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                    : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
        }


        @Override
        public int getItemCount()
        {
            // Combined length is base rows plus one row per section, or 0 while mValid is false.
            return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
        }
    }
}
