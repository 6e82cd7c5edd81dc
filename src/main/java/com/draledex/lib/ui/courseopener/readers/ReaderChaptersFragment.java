/*
 * Lists the chapters of a video as red-highlighted rows and keeps the highlight in step with
 * playback. onCreateView reads the chapter URL from the arguments and starts a worker thread. That
 * thread fetches the caption text, turns each cue into a CaptionSlide and hands the list to the UI
 * thread. The fragment and its ChapterAdapter share one list instance. Once loading has finished,
 * each onVideoTimeChanged call moves a chapter cursor at most one step and selects the matching
 * row. Tapping a row selects it and reports to the parent FragmentReaderSlides.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.comm.HttpRequestManager;
import com.studilib.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReaderChaptersFragment extends Fragment implements FragmentReaderSlides.OnVideoEventHappened {

    private Context mContext;
    private String                   CHAPTER_URL;
    private ArrayList<FragmentReaderSlides.CaptionSlide> mChaptersList;

    /**
     * isCaptionLoaded gates onVideoTimeChanged until the worker thread has finished.
     * isChapterDisplayed records whether the cursor's chapter has already been highlighted, so
     * setSelected runs once per cursor move rather than on every time tick.
     */
    private boolean isCaptionLoaded, isChapterDisplayed;
    /**
     * Index into mChaptersList of the chapter the playback cursor is on; it starts at 0 and
     * displayChapters changes it by one at a time.
     */
    private int mChapterDisplayed;

    private ChapterAdapter       mAdapter;
    private HttpRequestManager   mRequestManager;

    //---------------------------------------------------------------------------------------------
    // Static functions
    //---------------------------------------------------------------------------------------------

    public static ReaderChaptersFragment newInstance(final String _chapters_url) {
        ReaderChaptersFragment newFragment = new ReaderChaptersFragment();
        Bundle args = new Bundle();
        // The URL travels under the key "CHAPTER_URL", which onCreateView reads back, so the
        // fragment must be built through this method.
        args.putString("CHAPTER_URL", _chapters_url);
        newFragment.setArguments(args);
        return newFragment;
    }

    //---------------------------------------------------------------------------------------------
    // Fragment implementation
    //---------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.reader_chapters_fragment, container, false);
        mRequestManager = new HttpRequestManager();
        // getArguments() is only non-null when the fragment was created through newInstance.
        CHAPTER_URL = getArguments().getString("CHAPTER_URL");
        mContext = getActivity();
        isCaptionLoaded = false;

        mChaptersList = new ArrayList<>();
        // The adapter keeps this same list instance, so entries added later on the UI thread
        // appear after notifyDataSetChanged without giving the adapter a new list.
        mAdapter = new ChapterAdapter(mContext, mChaptersList);

        RecyclerView recycler = (RecyclerView) rootView.findViewById(R.id.recycler_chapters);
        recycler.setLayoutManager(new LinearLayoutManager(mContext));
        recycler.setAdapter(mAdapter);

        // Loading starts only after the adapter is attached, so the posted notifyDataSetChanged
        // has a RecyclerView to refresh.
        getExplanationSlides();
        return rootView;
    }
    //---------------------------------------------------------------------------------------------
    // Class implementation
    //---------------------------------------------------------------------------------------------

    private void parseFileFromUri(final String _url) {
        // Runs on the worker thread started in getExplanationSlides, so it parses into a local list
        // and hands it to mChaptersList and the adapter on the UI thread at the end.
        String file_format = mRequestManager.sendGetRequest(mContext, _url, "Slides");
        // Each match covers a cue number, a start time, "-->", the end time in group 1 and the
        // first following line of text in group 2. Because "." does not cross a newline, only the
        // first text line of a cue is captured.
        Pattern p = Pattern.compile("\\d+\\s+.*\\s-->\\s(.*)\\s+(.*)");
        Matcher m = p.matcher(file_format);
        final ArrayList<FragmentReaderSlides.CaptionSlide> parsed = new ArrayList<>();

        while (m.find()) {
            // The end timestamp is converted to milliseconds and becomes the first CaptionSlide
            // argument; displayChapters compares playback time against mEndTime.
            final long tik =  parseTimestamp(m.group(1));
            final String subs = m.group(2);
            FragmentReaderSlides.CaptionSlide currentSlide = new FragmentReaderSlides.CaptionSlide(tik, subs);
            parsed.add(currentSlide);
        }//End while

        ((AppCompatActivity)mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mChaptersList.addAll(parsed);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getExplanationSlides() {
        // Clearing the flag makes the first chapter reached after loading get highlighted.
        isChapterDisplayed = false;

            final String url = CHAPTER_URL;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Connect with the server
                    parseFileFromUri(url);

                    // This is set once the UI runnable has been posted, which may be before it has
                    // run. In that window mChaptersList can still be empty, and displayChapters
                    // then does nothing.
                    isCaptionLoaded = true;
                }
            }).start();
    }

    /**
     * Folds the colon-separated fields before the dot as base-60 digits, scales to milliseconds
     * and adds the fraction as written. For example "00:01:05.250" gives 0, then 1, then 65, then
     * 65000, then 65250. The input must contain a dot, and non-numeric fields throw
     * NumberFormatException.
     */
    private static long parseTimestamp(final String _time) throws NumberFormatException {
        long multiplier = 1000;
        long result = 0;
        String[] umas = _time.split("\\.", 2);
        for (final String s : umas[0].split(":")) {
            result = (result * 60) + Long.parseLong(s);
        }
        result *= multiplier;
        result += Long.parseLong(umas[1]);
        return result;
    }

    @Override
    public void onVideoTimeChanged(final double _currentTimeMillisec) {
        // Time ticks that arrive before loading has finished are dropped.
        if (isCaptionLoaded) {
            displayChapters(_currentTimeMillisec);
        }
    }
    /**
     * One call makes one move. It steps back if the time is before the previous chapter's end,
     * highlights the cursor chapter if the time is before its end, or otherwise steps forward
     * unless this is the last chapter. With ends of 60000 and 120000 and the cursor at 0, a time
     * of 70000 advances to 1. The next tick at 70500 highlights row 1. A seek to 30000 steps back
     * to 0, and the following tick highlights row 0.
     */
    private void displayChapters(final double _currentTime) {
        if (!mChaptersList.isEmpty() && mChaptersList.size() > mChapterDisplayed) {
            final FragmentReaderSlides.CaptionSlide current_caption = mChaptersList.get(mChapterDisplayed);

            if (mChapterDisplayed - 1 >= 0 && _currentTime < mChaptersList.get(mChapterDisplayed - 1).mEndTime) {
                mChapterDisplayed--;
                isChapterDisplayed = false;
            } else {
                if (_currentTime < current_caption.mEndTime) {
                    if (!isChapterDisplayed) {
                        mAdapter.setSelected(current_caption);
                        isChapterDisplayed = true;
                    }
                } else if (_currentTime >= current_caption.mEndTime && mChapterDisplayed + 1 < mChaptersList.size()) {
                    mChapterDisplayed++;
                    isChapterDisplayed = false;

                }
            }
        }
    }


    //---------------------------------------------------------------------------------------------
    // Class Adapter
    //---------------------------------------------------------------------------------------------

    private class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterHolder> implements View.OnClickListener {
        private final Context                                 mContext;
        private final ArrayList<FragmentReaderSlides.CaptionSlide> mList;
        /**
         * Row drawn in red. It starts at 0, so the first row is red before any selection.
         */
        private int                                           mSelected;

        //-----------------------------------------------------------------------------------------
        // Constructor
        //-----------------------------------------------------------------------------------------
        ChapterAdapter(final Context context, final ArrayList<FragmentReaderSlides.CaptionSlide> _data) {
            mContext = context;
            mList = _data;
        }

        //-----------------------------------------------------------------------------------------
        // RecyclerView.Adapter override methods
        //-----------------------------------------------------------------------------------------

        @Override
        public ChapterHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_lone_text_view, parent, false);
            return new ChapterHolder(view);
        }

        @Override
        public void onBindViewHolder(final ChapterHolder holder, final int position) {
            // mChaptersList is the same instance as mList, passed in by onCreateView.
            FragmentReaderSlides.CaptionSlide currentChapter = mChaptersList.get(position);
            if (mSelected == position) {
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.red));
            } else {
                holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
            }
            holder.mText.setText(currentChapter.mCaption);
            // The position is stored in the tag so the shared onClick can tell which row was
            // tapped.
            holder.mText.setTag(position);
            holder.mText.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        @Override
        public void onClick(final View v) {
            int position = (int)v.getTag();

            // Re-tapping the selected row neither redraws it nor notifies the parent.
            if (mSelected == position) {
                return;
            }


            // Both the old and the new rows are redrawn so that only one stays red.
            notifyItemChanged(mSelected);
            mSelected = position;
            notifyItemChanged(position);

            // Position 0 sends null to the parent, and any other position sends the list item one
            // before it. The parent fragment must be a FragmentReaderSlides for the cast.
            if (position == 0) {
                ((FragmentReaderSlides) getParentFragment()).onChapterClicked(null);
            } else {
                ((FragmentReaderSlides) getParentFragment()).onChapterClicked(mList.get(position - 1));
            }

        }
        //-----------------------------------------------------------------------------------------
        // Methods
        //-----------------------------------------------------------------------------------------

        /**
         * Update the current selected element from current FragmentReaderSlides.CaptionSlide
         * @param _caption current FragmentReaderSlides.CaptionSlide displayed
         */
        public void setSelected(final FragmentReaderSlides.CaptionSlide _caption) {
            // Finds the row by equals and moves the highlight there. If no item matches, the
            // selection is left unchanged.
            for (int i = 0; i < mList.size(); ++i) {
                if (_caption.equals(mList.get(i))) {
                    notifyItemChanged(mSelected);
                    mSelected = i;
                    notifyItemChanged(i);
                }
            }
        }

        //-----------------------------------------------------------------------------------------
        // Inner classes
        //-----------------------------------------------------------------------------------------
        /**
         * Chapter ViewHolder
         */
        class ChapterHolder extends RecyclerView.ViewHolder {
            final TextView mText;

            //---------------------------------------------------------------------------------------
            // Constructor
            //---------------------------------------------------------------------------------------
            public ChapterHolder(final View v) {
                super(v);
                mText = (TextView)v;
            }
        }
    }
}
