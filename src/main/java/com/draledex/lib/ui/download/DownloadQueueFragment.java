/*
 * Lists the documents from the download queue and lets the user pause, cancel or resume them
 * through DocumentDownloadService. A CursorLoader queries the downloadable-documents provider;
 * each result reaches onLoadFinished, which creates the adapter once and afterwards swaps its
 * cursor. The adapter holds the selection as a list of id strings. The three buttons send that
 * selection, or the whole queue when nothing is selected, to the bound service, then clear it. The
 * service is bound in onAttach and unbound in onDestroy. Until onServiceConnected has run, the
 * buttons do nothing.
 */
package com.draledex.lib.ui.download;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.services.downloads.DocumentDownloadService;
import com.draledex.module_features_base.utils.MyLogs;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadQueueFragment extends MyAbstractFragment implements LoaderManager.LoaderCallbacks<Cursor>, DocumentDownloadService.DownloadServiceCallback {

    /**
     * Loader id, unique only within this fragment's LoaderManager.
     */
    private static final int DOWNLOAD_QUEUE_LOADER = 1;

    private TextView mTvEmpty;
    private TextView mTvSelection;
    private RecyclerView mListView;
    private DownloadQueueAdapter mDownloadQueueAdapter;

    /**
     * Records that bindService was called, so doUnbindService unbinds at most once per binding.
     */
    private Boolean mIsBound = false;
    /**
     * Null until onServiceConnected runs and again after an unexpected disconnect; every button
     * handler checks it before use.
     */
    private DocumentDownloadService mDownloadService;

    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast expects the IBinder handed to this connection to be a
            // DocumentDownloadServiceBinder.
            mDownloadService = ((DocumentDownloadService.DocumentDownloadServiceBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName componentName) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected.
            mDownloadService = null;
        }
    };

    @Override
    protected String getPageNameForAnalytics() {
        return null;
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    @Override
    public void fromService() {

    }

    public DownloadQueueFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment DownloadQueueFragment.
     */
    public static DownloadQueueFragment newInstance() {
        return new DownloadQueueFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_queue_fragment, container, false);

        mListView = (RecyclerView) view.findViewById(R.id.dq_lv);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());

        // Tells RecyclerView its own size does not change with the adapter contents, which saves
        // layout passes on updates.
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(llm);


        mTvEmpty = (TextView) view.findViewById(R.id.dq_empty_view);
        mTvSelection = (TextView) view.findViewById(R.id.dq_tv_selection);

        Button button = (Button) view.findViewById(R.id.dq_bt_pause);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks matter: the service may not be connected yet, and the adapter only
                // exists after the first load finishes.
                if (mDownloadService != null && mDownloadQueueAdapter != null) {
                    // When nothing is selected, getDocumentListSelected returns every id in the
                    // queue, so the button pauses the whole queue.
                    mDownloadService.pauseDownloadForDocumentsWithIds(mDownloadQueueAdapter.getDocumentListSelected());

                    // Clearing the selection, then relabelling and rebinding, resets the label to
                    // "all" and unchecks every visible checkbox.
                    mDownloadQueueAdapter.mDocIdSelected.clear();
                    CheckedStateChange();
                    mDownloadQueueAdapter.notifyDataSetChanged();
                }
            }
        });
        button = (Button) view.findViewById(R.id.dq_bt_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownloadService != null && mDownloadQueueAdapter != null) {
                    // Same flow as pause: with no selection the whole queue is cancelled, then the
                    // selection is reset.
                    mDownloadService.cancelDownloadForDocumentsWithIds(mDownloadQueueAdapter.getDocumentListSelected());
                    mDownloadQueueAdapter.mDocIdSelected.clear();
                    CheckedStateChange();
                    mDownloadQueueAdapter.notifyDataSetChanged();
                }
            }
        });

        button = (Button) view.findViewById(R.id.dq_bt_resume);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownloadService != null && mDownloadQueueAdapter != null) {
                    // Same flow as pause: with no selection every queued document is resumed.
                    mDownloadService.resumeDownloadsForDocumentWithIds(mDownloadQueueAdapter.getDocumentListSelected());
                    mDownloadQueueAdapter.mDocIdSelected.clear();
                    CheckedStateChange();
                    mDownloadQueueAdapter.notifyDataSetChanged();
                }
            }
        });


        return view;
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initLoader reuses an existing loader with this id when the fragment is recreated, so an
        // already loaded cursor is delivered again without a new query.
        LoaderManager.getInstance(this).initLoader(DOWNLOAD_QUEUE_LOADER, null, this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Binding here ties the service's lifetime on this fragment's side to the span between
        // attach and onDestroy.
        doBindService();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bind in onAttach; onDestroy runs before detach, so the activity needed
        // for unbinding is still available.
        doUnbindService();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

            // The application context keeps the loader from holding the activity. The null
            // projection returns every column, which the adapter needs for its index lookups. Only
            // rows whose dow_status is at least the bound value are loaded, and the provider's
            // default order is used.
            return new CursorLoader(
                    getActivity().getApplicationContext(),
                    DownloadableDocument.DownloadableDocuments.CONTENT_URI,
                    null,
                    "dow_status >= ?",
                    new String[]{"2"},
                    null);

    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        MyLogs.d("DownloadQueue cursor size : " + data.getCount());
        // The empty view is shown only when the query returned no rows, and it is hidden again as
        // soon as one appears.
        if (data.getCount() > 0) {
            mTvEmpty.setVisibility(View.GONE);
        } else {
            mTvEmpty.setVisibility(View.VISIBLE);
        }

        // The adapter reads column indexes from the first cursor it gets. Later cursors replace
        // the data, and a recreated list view is given the existing adapter.
        if (mDownloadQueueAdapter == null) {
            mDownloadQueueAdapter = new DownloadQueueAdapter(getActivity(), data);
            mListView.setAdapter(mDownloadQueueAdapter);
        } else {
            mDownloadQueueAdapter.setData(data);
            if (mListView.getAdapter() != mDownloadQueueAdapter) {
                mListView.setAdapter(mDownloadQueueAdapter);
            }
        }
        // Runs for both branches, so the list redraws after either the first cursor or a
        // replacement one.
        mDownloadQueueAdapter.notifyDataSetChanged();

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    public class DownloadQueueAdapter extends RecyclerView.Adapter<DownloadQueueAdapter.ViewHolder> {


        private final LayoutInflater mInflater;
        /**
         * Column indexes are looked up once from the constructor's cursor and reused for every
         * later cursor passed to setData.
         */
        public final int mColumnIndexDocId;
        private final int mColumnIndexDocName;
        private final int mColumnIndexDownloadState;
        private final int mColumnIndexDownloadProgress;
        private final int mColumnIndexType;


        private Cursor mCursor;
        private final Context mContext;

        /**
         * Selection kept as id strings rather than positions, so it survives cursor swaps; setData
         * drops ids that leave the queue.
         */
        private final ArrayList<String> mDocIdSelected = new ArrayList<String>();


        public DownloadQueueAdapter(Context context, Cursor c) {
            mInflater = LayoutInflater.from(context);
            mColumnIndexDocId = c.getColumnIndex("_id");
            mColumnIndexDocName = c.getColumnIndex("dow_name");
            mColumnIndexDownloadState = c.getColumnIndex("dow_status");
            mColumnIndexDownloadProgress = c.getColumnIndex("dow_progress");
            mColumnIndexType = c.getColumnIndex("dow_type");
            mCursor = c;
            mContext = context;
        }

        /**
         * Replaces the cursor, then prunes the selection to ids still present. Example: selected
         * {3, 7} and a new cursor with ids {3, 5} leaves {3}; an empty cursor clears the selection
         * entirely. The scan moves the cursor, which is harmless because binding repositions it.
         */
        public void setData(Cursor c) {
            mCursor = c;

            List<String> ids=new ArrayList<>();

            if(mCursor.moveToFirst()){
                do{
                    ids.add(mCursor.getString(mColumnIndexDocId));
                }while(mCursor.moveToNext());

                // Drop selected ids that are no longer in the queue
                ArrayList<String> old=(ArrayList<String>)mDocIdSelected.clone();

                // Iterating the clone lets entries be removed from mDocIdSelected without a
                // ConcurrentModificationException.
                for(String selectedId:old){
                    if(!ids.contains(selectedId)){
                        mDocIdSelected.remove(selectedId);
                    }
                }

            }else{
                mDocIdSelected.clear();
            }
        }


        @Override
        public DownloadQueueAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            View view = mInflater.inflate(R.layout.item_download_queue, null);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            final View mContainer;
            final TextView mTvDocumentName;
            final TextView mTvDownloadState;
            final ImageView mIcFileType;
            final CheckBox mCheckBox;
            final ProgressBar mPbDownloadProgress;
            /**
             * Captured before any color change so a recycled holder can go back to the layout's
             * original text color.
             */
            final ColorStateList mDefaultStateColors;

            public ViewHolder(View itemView) {
                super(itemView);
                mContainer = itemView;
                mTvDocumentName = (TextView) itemView.findViewById(R.id.tvName);
                mTvDownloadState = (TextView) itemView.findViewById(R.id.tvState);
                mDefaultStateColors = mTvDownloadState.getTextColors();
                mIcFileType = (ImageView) itemView.findViewById(R.id.iv_ic_file_type);
                mCheckBox = (CheckBox) itemView.findViewById(R.id.checkBox);
                mPbDownloadProgress = (ProgressBar) itemView.findViewById(R.id.progressBar);
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // setDocState and setDocIcon read from the cursor's current row, so they must run
            // after this move.
            if (mCursor.moveToPosition(position)) {

                holder.mTvDocumentName.setText(mCursor.getString(mColumnIndexDocName));
                // The id is captured per bind; rebinding a recycled holder installs new listeners,
                // so they always act on the row now shown.
                final String id = mCursor.getString(mColumnIndexDocId);

                setDocState(holder);

                setDocIcon(holder);

                // Holders are recycled, so the checked state is re-derived from the selection on
                // every bind rather than kept in the view.
                if (mDocIdSelected.contains(id)) {
                    holder.mCheckBox.setChecked(true);
                } else {
                    holder.mCheckBox.setChecked(false);
                }

                holder.mCheckBox.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        // By the time this listener runs the CheckBox has already toggled itself,
                        // so the list is synced by membership rather than by the box state.
                        if (mDocIdSelected.contains(id)) {
                            mDocIdSelected.remove(id);
                        } else {
                            mDocIdSelected.add(id);
                        }
                        CheckedStateChange();
                    }
                });

                holder.mContainer.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {

                        // A row click reads the box state before toggling it: checked means the id
                        // leaves the selection, unchecked means it joins.
                        if (holder.mCheckBox.isChecked()) {
                            mDocIdSelected.remove(id);
                        } else {
                            mDocIdSelected.add(id);
                        }
                        holder.mCheckBox.toggle();
                        CheckedStateChange();
                    }
                });

            }
        }


        private void setDocIcon(ViewHolder holder) {
            // Several type strings share an icon through fall-through; "scorm" and any unlisted
            // type get the default icon.
            switch (mCursor.getString(mColumnIndexType)) {
                case "video":
                case "vimeo":
                case "jwplayer":
                    holder.mIcFileType.setImageResource(R.drawable.ic_video_type);
                    break;

                case "pdf":
                case "enonce":
                case "corrige":
                    holder.mIcFileType.setImageResource(R.drawable.ic_pdf_type);

                    break;

                case "quiz":
                case "qcm_eval":
                    holder.mIcFileType.setImageResource(R.drawable.ic_quizz_type);

                    break;

                case "zip":
                    holder.mIcFileType.setImageResource(R.drawable.ic_archive_type);
                    break;

                case "externe":
                case "interne":
                    holder.mIcFileType.setImageResource(R.drawable.ic_web_type);
                    break;

                case "scorm":
                default:
                    holder.mIcFileType.setImageResource(R.drawable.ic_default_type);

                    break;

            }
        }

        private void setDocState(ViewHolder holder) {
            // Each branch sets text, color and progress visibility together, so a recycled holder
            // shows no leftovers from its previous row.
            int downloadState = mCursor.getInt(mColumnIndexDownloadState);

            switch (downloadState) {
                case DownloadableDocument.DownloadStatus.STATUS_DOWNLOADING:
                    holder.mTvDownloadState.setText(R.string.download_on_going);
                    holder.mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.forum_validated_background));
                    holder.mPbDownloadProgress.setVisibility(View.VISIBLE);
                    // The progress bar is shown and filled only while downloading; it is hidden in
                    // every other listed state.
                    holder.mPbDownloadProgress.setProgress(mCursor.getInt(mColumnIndexDownloadProgress));
                    break;

                case DownloadableDocument.DownloadStatus.STATUS_UPDATE_AVAILABLE:
                    holder.mTvDownloadState.setText(R.string.update_available);
                    holder.mTvDownloadState.setTextColor(holder.mDefaultStateColors);
                    holder.mPbDownloadProgress.setVisibility(View.GONE);
                    break;

                case DownloadableDocument.DownloadStatus.STATUS_IN_DOWNLOAD_QUEUE:
                    holder.mTvDownloadState.setText(R.string.waiting);
                    holder.mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.progress_orange));
                    holder.mPbDownloadProgress.setVisibility(View.GONE);
                    break;

                case DownloadableDocument.DownloadStatus.STATUS_PAUSED:
                    holder.mTvDownloadState.setText(R.string.in_pause);
                    holder.mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.progress_orange));
                    holder.mPbDownloadProgress.setVisibility(View.GONE);
                    break;

                case DownloadableDocument.DownloadStatus.STATUS_ERROR:
                    holder.mTvDownloadState.setText(R.string.error_try_later);
                    holder.mTvDownloadState.setTextColor(ContextCompat.getColor(mContext, R.color.red));
                    holder.mPbDownloadProgress.setVisibility(View.GONE);
                    break;

            }
        }

        /**
         * Row count follows the current cursor, so getItemCount changes after every setData.
         */
        @Override
        public int getItemCount() {
            return mCursor.getCount();
        }

        // Returns the selected ids, or every id in the queue when nothing is selected
        public ArrayList<String> getDocumentListSelected() {
            // When some are selected the adapter's own list is returned, not a copy. Otherwise a
            // new list of every queued id is built; for example, ids 4 and 9 give [4, 9], and an
            // empty cursor gives an empty list.
            if (mDocIdSelected.size() > 0) {
                return mDocIdSelected;
            } else {
                ArrayList<String> docsId = new ArrayList<String>();
                if(mCursor.moveToFirst()){
                    do{
                        docsId.add(mCursor.getString(mColumnIndexDocId));
                    }while(mCursor.moveToNext());
                    return docsId;
                }else{
                    return new ArrayList<String>();
                }
            }
        }
    }

    private void doBindService() {

        Activity activity = getActivity();
        // Without an activity nothing is bound and mIsBound stays false, so a later unbind is
        // skipped.
        if (activity == null) return;

        // Establish a connection with the service.
        activity.bindService(new Intent(activity, DocumentDownloadService.class), mConnection,
                Context.BIND_AUTO_CREATE);
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback later
        // fills mDownloadService.
        mIsBound = true;
    }

    private void doUnbindService() {
        Activity activity = getActivity();
        if (activity == null) return;
        if (mIsBound) {
            // Detach our existing connection.
            activity.unbindService(mConnection);
            // Reset so a second call does nothing.
            mIsBound = false;
        }

    }

    private void CheckedStateChange() {
        // Reads the adapter's selection without a null check, so it is only called once the
        // adapter exists: from its listeners and from the button handlers after their check.
        if (mDownloadQueueAdapter.mDocIdSelected.size() > 0) {
            mTvSelection.setText(R.string.selection);
        } else {
            mTvSelection.setText(R.string.all);
        }
    }


}
