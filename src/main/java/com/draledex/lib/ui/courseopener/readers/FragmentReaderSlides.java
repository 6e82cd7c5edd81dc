/*
 * Plays a course video in an embedded JW Player and keeps slides and chapters in step with its
 * playback position. The inflated layout picks one of two modes. If it has a chapter list, a
 * background thread downloads and regex-parses the slide and chapter cue files, and each player
 * time tick walks displaySlides and displayChapters one cue at a time, rendering slide HTML into a
 * WebView and highlighting a chapter row. Otherwise, a two-page ViewPager hosts separate slide and
 * chapter fragments that get each tick through mListeners. In both modes loadVideo starts playback
 * with the chapter file attached as a chapter track, and a floating button shown through
 * onSlidesLoaded is hidden again by a background timer thread.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.longtailvideo.jwplayer.JWPlayerSupportFragment;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.events.TimeEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.captions.CaptionType;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.draledex.lib.abstracts.MyAbstractFragment;
import com.draledex.lib.comm.HttpRequestManager;
import com.studilib.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FragmentReaderSlides extends MyAbstractFragment implements View.OnClickListener {
	/**
	 * Read from the "title" argument in onCreateView and returned by getTitle.
	 */
	private String TITLE_FRAGMENT;
	
	/**
	 * Index into mCaptionsList of the slide displaySlides is tracking; it moves by at most one per
	 * time tick.
	 */
	private int mCaptionDisplayed;
	/**
	 * Index into mChaptersList of the chapter displayChapters is tracking, moving the same way.
	 */
	private int mChapterDisplayed;
	private Context mContext;
	private String VIDEO_URL;
	private String SLIDE_URL;
	private String CHAPTER_URL;
	/**
	 * The newest FAB timer thread. It is volatile so a running timer sees when a newer timer has
	 * replaced it.
	 */
	private volatile Thread mThread;
	private JWPlayerView mPlayer;
	/**
	 * Shared by every FAB timer: startFabVisibilityTimer sets it and interruptThread clears it to
	 * end the count early.
	 */
	private volatile boolean isRunning;
	private boolean isCaptionLoaded;
	/**
	 * Makes sure the current slide is rendered once rather than on every tick; it is cleared
	 * whenever the slide index moves.
	 */
	private boolean isSlideDisplayed;
	/**
	 * Same once-only guard for highlighting the current chapter row.
	 */
	private boolean isChapterDisplayed;
	private LinearLayoutManager mLayoutManager;
	private ChapterAdapter mChapterAdapter;
	/**
	 * Caption tracks handed to the player item; loadVideo puts the chapter file here as a chapters
	 * track.
	 */
	private ArrayList<Caption> mCaptionsVideo;
	/**
	 * Parsed slides in file order, each holding its end time and HTML; appended on the UI thread
	 * once parsing ends.
	 */
	private ArrayList<CaptionSlide> mCaptionsList;
	/**
	 * Parsed chapters. The same list object backs ChapterAdapter, so appending to it and notifying
	 * the adapter updates the rows.
	 */
	private ArrayList<CaptionSlide> mChaptersList;
	private HttpRequestManager mRequestManager;
	private int mTimerVisibility;
	private WebView mWebView;
	private ViewPager mViewPager;
	private FloatingActionButton mFab;
	/**
	 * Pager-mode receivers of the player position: index 0 is the slides page and index 1 the
	 * chapters page.
	 */
	private OnVideoEventHappened[] mListeners;
	
	/**
	 * Packs the three URLs and the title under the keys onCreateView reads back; onCreateView
	 * reads the arguments bundle without a null check.
	 */
	public static FragmentReaderSlides newInstance(String video, String slides, String chapter, String title) {
		FragmentReaderSlides f = new FragmentReaderSlides();
		Bundle b = new Bundle();
		b.putString("title", title);
		b.putString("VIDEO_URL", video);
		b.putString("SLIDE_URL", slides);
		b.putString("CHAPTER_URL", chapter);
		f.setArguments(b);
		return f;
	}
	
	@Override
	protected String getTitle() {
		return TITLE_FRAGMENT;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_reader_slides, container, false);
		// Holds the activity; worker threads later cast it to AppCompatActivity to post work to
		// the UI thread.
		mContext = getActivity();
		Bundle b = getArguments();
		TITLE_FRAGMENT = b.getString("title");
		VIDEO_URL = b.getString("VIDEO_URL");
		SLIDE_URL = b.getString("SLIDE_URL");
		CHAPTER_URL = b.getString("CHAPTER_URL");
		// All playback and cue state is rebuilt each time the view is created, before initViews
		// wires the player to it.
		mTimerVisibility = 0;
		isRunning = false;
		mCaptionsVideo = new ArrayList<>();
		mCaptionsList = new ArrayList<>();
		mChaptersList = new ArrayList<>();
		mRequestManager = new HttpRequestManager();
		mLayoutManager = new LinearLayoutManager(mContext);
		
		initViews(rootView);
		
		return rootView;
	}
	
	/**
	 * Left empty; views are looked up in initViews instead.
	 */
	@Override
	public void getAllViews(final View rootView) {
	}
	
	private void initViews(final View rootView) {
		mWebView = (WebView) rootView.findViewById(R.id.caption);
		RecyclerView chapterList = (RecyclerView) rootView.findViewById(R.id.chapter_list);
		// Looks among child fragments first, then in the manager holding this fragment; one of the
		// two has to return the player, since it is used without a null check.
		JWPlayerSupportFragment mPlayerFragment = (JWPlayerSupportFragment) getChildFragmentManager().findFragmentById(R.id.playerFragment);
		if (mPlayerFragment == null) {
			mPlayerFragment = (JWPlayerSupportFragment) getFragmentManager().findFragmentById(R.id.playerFragment);
		}
		// Rotation does not switch to fullscreen, and the player starts inline.
		mPlayerFragment.setFullscreenOnDeviceRotate(false);
		mPlayer = mPlayerFragment.getPlayer();
		mPlayer.setFullscreen(false, false);
		// The chapter list's presence picks the mode: slide WebView plus chapter list here, the
		// ViewPager otherwise.
		if (chapterList != null) {
			mWebView.setWebViewClient(new HelloWebViewClient());
			chapterList.setLayoutManager(mLayoutManager);
			mChapterAdapter = new ChapterAdapter(mContext, mChaptersList);
			chapterList.setAdapter(mChapterAdapter);
			// Each tick gives the playback position to both stepping methods, which compare it
			// with cue end times in seconds.
			mPlayer.addOnTimeListener(new VideoPlayerEvents.OnTimeListener() {
				@Override
				public void onTime(final TimeEvent timeEvent) {
					displaySlides(timeEvent.getPosition());
					displayChapters(timeEvent.getPosition());
				}
			});
			// Parsing starts only after mChapterAdapter exists, because parsed chapters are posted
			// to it.
			getExplanationSlides();
		} else {
			// Runs first so both mListeners entries are filled before the forwarding listener
			// below is attached.
			initViewsForViewPager(rootView);
			mPlayer.addOnTimeListener(new VideoPlayerEvents.OnTimeListener() {
				@Override
				public void onTime(final TimeEvent timeEvent) {
					mListeners[0].onVideoTimeChanged(timeEvent.getPosition());
					mListeners[1].onVideoTimeChanged(timeEvent.getPosition());
				}
			});
		}
		
		// Playback starts only after a time listener is attached, so the first ticks are not
		// missed.
		loadVideo();
	}
	
	/**
	 * Builds the two pages from the slide and chapter URLs and registers them as time receivers in
	 * the same order VideoInfosAdapter returns them.
	 */
	private void initViewsForViewPager(final View rootView) {
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		mFab = (FloatingActionButton) rootView.findViewById(R.id.fab);
		mListeners = new OnVideoEventHappened[2];
		ReaderSlidesFragment mReaderFragment = ReaderSlidesFragment.newInstance(SLIDE_URL);
		ReaderChaptersFragment mReaderChapters = ReaderChaptersFragment.newInstance(CHAPTER_URL);
		mFab.setOnClickListener(this);
		mListeners[0] = mReaderFragment;
		mListeners[1] = mReaderChapters;
		VideoInfosAdapter adapter = new VideoInfosAdapter(getChildFragmentManager(), mReaderFragment, mReaderChapters);
		mViewPager.setAdapter(adapter);
		// With only two pages, a limit of one keeps both page fragments' views alive while the
		// other page is shown.
		mViewPager.setOffscreenPageLimit(1);
	}
	
	@Override
	public void onClick(final View view) {
		if (view.getId() == R.id.fab) {
			mViewPager.setCurrentItem(1, true);
		}
	}
	
	private void loadVideo() {
		// Nothing is loaded unless all three URLs are present, and the player then stays empty.
		if (VIDEO_URL != null && SLIDE_URL != null && CHAPTER_URL != null) {
			mCaptionsVideo.add(new Caption.Builder()
				  .file(CHAPTER_URL)
				  .kind(CaptionType.CHAPTERS)
				  .build());
			
			PlaylistItem playlistItem = new PlaylistItem(VIDEO_URL);
			playlistItem.setCaptions(mCaptionsVideo);
			
			
			mPlayer.load(playlistItem);
			mPlayer.play();
		}
	}
	
	/**
	 * Resets the stepping indices and display guards so a fresh cue list starts at the first slide
	 * and chapter, then parses both files off the UI thread, slides before chapters.
	 */
	private void getExplanationSlides() {
		isCaptionLoaded = false;
		isSlideDisplayed = false;
		isChapterDisplayed = false;
		mCaptionDisplayed = 0;
		mChapterDisplayed = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				parseFileFromUri(SLIDE_URL, CaptionType.CAPTIONS);
				parseFileFromUri(CHAPTER_URL, CaptionType.CHAPTERS);
				isCaptionLoaded = true;
			}
		}).start();
	}
	
	/**
	 * Downloads a cue file and extracts one end time and text per cue. Both patterns match a cue
	 * number, a start time, " --> ", the end time as group 1, then the next line as group 2:
	 * tag-delimited HTML for slides, any text for chapters. Dot does not cross line breaks, so
	 * "3\n00:00:10.000 --> 00:01:30.500\nIntro" gives group 1 "00:01:30.500" and group 2 "Intro".
	 */
	private void parseFileFromUri(final String _url, final CaptionType type) {
		String response = mRequestManager.sendGetRequest(mContext, _url, "Slides");
		String pattern = "";
		if (CaptionType.CAPTIONS == type) {
			pattern = "\\d+\\s+.*\\s-->\\s(.*)\\s+(<.*>)";
		} else if (CaptionType.CHAPTERS == type) {
			pattern = "\\d+\\s+.*\\s-->\\s(.*)\\s+(.*)";
		}
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(response);
		final ArrayList<CaptionSlide> parsed = new ArrayList<>();
		while (m.find()) {
			// Group 1 is the cue's end time, so each entry records when its slide or chapter
			// stops.
			long time = parseTimestamp(m.group(1));
			String text = m.group(2);
			if (CaptionType.CAPTIONS == type) {
				// The placeholder becomes the slide URL's folder before the slide is stored.
				if (text.contains("{{PathImgVideo}}")) {
					text = text.replace("{{PathImgVideo}}", _url.substring(0, _url.lastIndexOf("/")));
				}
				parsed.add(new CaptionSlide(time, text));
			} else if (CaptionType.CHAPTERS == type) {
				parsed.add(new CaptionSlide(time, text));
			}
		}
		// The whole parsed batch is appended on the UI thread, where the RecyclerView reads the
		// chapter list.
		final ArrayList<CaptionSlide> target = (CaptionType.CAPTIONS == type) ? mCaptionsList : mChaptersList;
		((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				target.addAll(parsed);
				// Only chapters have an adapter; displaySlides reads the new slides on its next
				// tick.
				if (target == mChaptersList) {
					mChapterAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/**
	 * Converts "h:m:s.fraction" to milliseconds, with any number of colon fields. Example:
	 * "00:01:30.500" splits into "00:01:30" and "500"; the loop gives 0, then 1, then 1*60+30 =
	 * 90; times 1000 is 90000, plus 500 is 90500. The fraction is read without a check, so a dot
	 * is expected, and it is added as a raw millisecond count.
	 */
	private static long parseTimestamp(String s) throws NumberFormatException {
		String[] s_array = s.split("\\.", 2);
		String[] hms = s_array[0].split(":");
		long out = 0;
		for (String part : hms) {
			out = out * 60 + Long.parseLong(part);
		}
		out *= 1000;
		out += Long.parseLong(s_array[1].trim());
		return out;
	}
	
	/**
	 * Steps the chapter index at most once per tick. It steps back when time is before the
	 * previous chapter's end, highlights once when time is before the current end, and steps
	 * forward when past it and a later chapter exists. A seek is followed over several ticks, and
	 * past the last chapter's end the index stays on it.
	 */
	private void displayChapters(final double time) {
		if (!mChaptersList.isEmpty()) {
			if (mChaptersList.size() > mChapterDisplayed) {
				CaptionSlide mCurrentChapter = mChaptersList.get(mChapterDisplayed);
				if (mChapterDisplayed - 1 >= 0 && time < mChaptersList.get(mChapterDisplayed - 1).mEndTime) {
					mChapterDisplayed--;
					isChapterDisplayed = false;
				} else if (time < mCurrentChapter.mEndTime) {
					if (!isChapterDisplayed) {
						mChapterAdapter.setSelected(mCurrentChapter);
						isChapterDisplayed = true;
					}
				} else if (time >= mCurrentChapter.mEndTime && (mChapterDisplayed + 1) < mChaptersList.size()) {
					mChapterDisplayed++;
					isChapterDisplayed = false;
				}
			}
		}
	}
	
	/**
	 * Same stepping as displayChapters. Example: slides ending at 10, 20 and 30 s, index 0, seek
	 * to 25: the first tick moves to 1, the second to 2, and the third renders slide 2 because 25
	 * < 30. Seeking back to 5 walks down the same way, using the previous slide's end each time.
	 */
	private void displaySlides(final double time) {
		if (!mCaptionsList.isEmpty()) {
			if (mCaptionsList.size() > mCaptionDisplayed) {
				CaptionSlide mCurrentSlide = mCaptionsList.get(mCaptionDisplayed);
				if (mCaptionDisplayed - 1 >= 0 && time < mCaptionsList.get(mCaptionDisplayed - 1).mEndTime) {
					mCaptionDisplayed--;
					isSlideDisplayed = false;
				} else if (time < mCurrentSlide.mEndTime) {
					if (!isSlideDisplayed) {
						// The slide's HTML replaces the template's single "$SLIDE_CONTENT"
						// placeholder.
						reloadWebview(getMyCss().replace("$SLIDE_CONTENT", mCurrentSlide.mCaption));
						isSlideDisplayed = true;
					}
				} else if (time >= mCurrentSlide.mEndTime && (mCaptionDisplayed + 1) < mCaptionsList.size()) {
					mCaptionDisplayed++;
					isSlideDisplayed = false;
				}
			}
		}
	}
	
	/**
	 * Starts the slide-out animation, then loads the page; HelloWebViewClient.onPageFinished plays
	 * the slide-in once it renders. The page is Base64-encoded with the "base64" encoding
	 * argument, so its UTF-8 bytes reach the WebView unchanged.
	 */
	private void reloadWebview(String myPage) {
		animate(mWebView, android.R.anim.slide_out_right);
		mWebView.loadData(Base64.encodeToString(myPage.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
		mWebView.reload();
	}
	
	/**
	 * Loads an animation resource and starts it on the view; used for both slide-out and slide-in.
	 */
	private void animate(final WebView view, final int animResId) {
		final Animation anima = AnimationUtils.loadAnimation(mContext, animResId);
		view.startAnimation(anima);
	}
	
	/**
	 * Seeks to a chapter's start. Null means the very beginning; otherwise the cue passed is the
	 * previous chapter, whose end time in seconds is where the tapped chapter begins.
	 */
	public void onChapterClicked(final CaptionSlide caption) {
		if (caption == null) {
			mPlayer.seek(0);
		} else {
			mPlayer.seek(caption.mEndTime);
		}
	}
	
	/**
	 * Serves the two prebuilt page fragments: position 0 is slides and any other position is
	 * chapters.
	 */
	private static class VideoInfosAdapter extends FragmentPagerAdapter {
		private final ReaderSlidesFragment mReader;
		private final ReaderChaptersFragment mChapters;
		
		public VideoInfosAdapter(final FragmentManager fm, final ReaderSlidesFragment reader, final ReaderChaptersFragment chapters) {
			super(fm);
			mReader = reader;
			mChapters = chapters;
		}
		
		@Override
		public Fragment getItem(final int position) {
			return (position == 0) ? mReader : mChapters;
		}
		
		@Override
		public int getCount() {
			return 2;
		}
		
		@Override
		public CharSequence getPageTitle(final int position) {
			// Fixed labels; positions other than 0 and 1 get no title.
			switch (position) {
				case 0:
					return "Slides";
				case 1:
					return "Chapitres";
			}
			return null;
		}
	}
	
	@Override
	public void onPause() {
		// Stopping the timer ends its count, so the FAB is hidden when the fragment pauses.
		interruptThread();
		super.onPause();
	}
	
	/**
	 * On success, shows the FAB for ten seconds and starts following page changes. Returning to
	 * the slides page shows it again for five seconds, while leaving that page stops the timer so
	 * the FAB hides promptly. Each call with true adds another page listener.
	 */
	public void onSlidesLoaded(final boolean isLoaded) {
		if (isLoaded) {
			mFab.show();
			startFabVisibilityTimer(10);
			mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(final int i, final float v, final int i2) {
				
				}
				
				@Override
				public void onPageSelected(final int i) {
					if (i == 0) {
						mFab.show();
						startFabVisibilityTimer(5);
					} else {
						interruptThread();
					}
				}
				
				@Override
				public void onPageScrollStateChanged(final int i) {
				
				}
			});
		}
	}
	
	/**
	 * Counts whole seconds up to the given limit and then hides the FAB. Clearing isRunning ends
	 * the loop early but still hides it. An interrupt only cuts the current sleep short: the
	 * exception is caught and counting goes on. Each timer counts on its own, and a timer that has
	 * been replaced by a newer one stops without hiding the FAB.
	 */
	private void startFabVisibilityTimer(final int timer) {
		// Set before the thread starts so the loop's first check passes; this also re-arms a flag
		// interruptThread cleared.
		isRunning = true;
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				final Thread self = Thread.currentThread();
				int elapsed = 0;
				// A newer timer reassigns mThread, so this one stops at its next check instead of
				// counting on.
				while (isRunning && mThread == self && elapsed < timer) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					elapsed++;
				}
				// A replaced timer leaves the FAB to the newer one, so an older ten-second count
				// cannot hide a FAB just re-shown for five.
				if (mThread != self) {
					return;
				}
				mTimerVisibility = 0;
				((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mFab.hide();
					}
				});
			}
		});
		mThread.start();
	}
	
	private void interruptThread() {
		// Clearing the flag ends the loop, and the interrupt wakes the current sleep so the end
		// comes without waiting out the second.
		isRunning = false;
		if (mThread != null) {
			mThread.interrupt();
		}
	}
	
	/**
	 * Implemented by the pager pages to receive each player position.
	 */
	interface OnVideoEventHappened {
		void onVideoTimeChanged(double time);
	}
	
	/**
	 * One parsed cue, holding when its slide or chapter ends and its HTML or text. It keeps
	 * reference equality, which setSelected relies on.
	 */
	static class CaptionSlide {
		final long mEndTime;
		final String mCaption;
		
		CaptionSlide(final long time, final String caption) {
			// Stored in whole seconds, truncated: 90500 ms becomes 90.
			this.mEndTime = time / 1000;
			this.mCaption = caption;
		}
	}
	
	/**
	 * Shows chapter texts with the selected row in red. mSelected starts at 0, so the first row is
	 * highlighted until another is chosen.
	 */
	private class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.ChapterHolder> implements View.OnClickListener {
		private final Context mContext;
		private final ArrayList<CaptionSlide> mList;
		private int mSelected;
		
		ChapterAdapter(final Context context, final ArrayList<CaptionSlide> chaptersList) {
			this.mContext = context;
			this.mList = chaptersList;
		}
		
		@Override
		public ChapterHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.simple_lone_text_view, parent, false);
			return new ChapterHolder(view);
		}
		
		@Override
		public void onBindViewHolder(final ChapterHolder holder, final int position) {
			// Reads the outer list, which is the same object as mList.
			CaptionSlide caption = mChaptersList.get(position);
			if (mSelected == position) {
				holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.red));
			} else {
				holder.mText.setTextColor(ContextCompat.getColor(mContext, R.color.black));
			}
			holder.mText.setText(caption.mCaption);
			// The row position goes in the tag so the one shared click handler knows which row was
			// tapped.
			holder.mText.setTag(Integer.valueOf(position));
			holder.mText.setOnClickListener(this);
		}
		
		@Override
		public int getItemCount() {
			return mList.size();
		}
		
		/**
		 * Ignores taps on the selected row; otherwise it repaints the old and new rows and seeks.
		 * Row 0 seeks to the start, and row n seeks to the end of chapter n-1, where chapter n
		 * begins. Example: with chapters ending at 60 and 120 s, tapping row 1 seeks to 60.
		 */
		@Override
		public void onClick(final View v) {
			int position = (Integer) v.getTag();
			if (mSelected == position) {
				return;
			}
			notifyItemChanged(mSelected);
			mSelected = position;
			notifyItemChanged(position);
			if (position == 0) {
				onChapterClicked(null);
			} else {
				onChapterClicked(mList.get(position - 1));
			}
		}
		
		/**
		 * Finds the row holding this very cue object and moves the highlight there, repainting the
		 * old and new rows.
		 */
		public void setSelected(final CaptionSlide mCurrentChapter) {
			for (int i = 0; i < mList.size(); i++) {
				CaptionSlide chap = mList.get(i);
				if (mCurrentChapter.equals(chap)) {
					notifyItemChanged(mSelected);
					mSelected = i;
					notifyItemChanged(mSelected);
				}
			}
		}
		
		class ChapterHolder extends RecyclerView.ViewHolder {
			final TextView mText;
			
			public ChapterHolder(final View v) {
				super(v);
				mText = (TextView) v;
			}
		}
	}
	
	/**
	 * Returning false lets the WebView follow links itself; the slide-in animation plays once a
	 * page finishes loading.
	 */
	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			animate(view, android.R.anim.slide_in_left);
			super.onPageFinished(view, url);
		}
	}
	
	/**
	 * Connectivity changes take no action in this fragment.
	 */
	@Override
	protected void isConnected() {
	
	}
	
	@Override
	protected void notConnected() {
	
	}
	
	@Override
	protected String getPageNameForAnalytics() {
		// Fixed page name passed to the analytics hook.
		return "Fragment Player Vidéo";
	}
	
	/**
	 * Page template holding CSS for the slide markup classes. Its one placeholder,
	 * "$SLIDE_CONTENT", sits inside the slidePlayer div and is replaced by displaySlides. Font
	 * sizes in vw scale with the WebView width, and images are capped at 95% of it.
	 */
	private String getMyCss() {
		return "<!DOCTYPE html>\n" +
			   "<html>\n" +
			   "\n" +
			   "<head>\n" +
			   "<meta name=\"viewport\" content=\"width=device-width\">\n" +
			   "<meta name=\"viewport\" content=\"initial-scale=1.0\">\n" +
			   "<style type=\"text/css\">\n" +
			   "html,\n" +
			   "body {\n" +
			   "    height: 98%\n" +
			   "}\n" +
			   ".video-single-area {\n" +
			   "    height: 360px\n" +
			   "}\n" +
			   ".single-slide-area {} .slidePlayer {\n" +
			   "    width: 98%;\n" +
			   "    height: 100%;\n" +
			   "    color: #99a2a2;\n" +
			   "    border: 1px solid #cccccc;\n" +
			   "    font-size: 15px;\n" +
			   "    display: block;\n" +
			   "    position: relative;\n" +
			   "    margin-left: auto;\n" +
			   "    margin-right: auto;\n" +
			   "}\n" +
			   ".video-chapters {\n" +
			   "    display: inline-block;\n" +
			   "    float: right;\n" +
			   "    width: 400px;\n" +
			   "    height: 100%;\n" +
			   "    overflow-y: auto;\n" +
			   "    overflow-x: hidden;\n" +
			   "    min-height: 50px;\n" +
			   "    color: #99a2a2;\n" +
			   "    background: #20405C;\n" +
			   "    padding: 5px;\n" +
			   "    font-size: 15px;\n" +
			   "    transition-property: all;\n" +
			   "    transition-duration: .5s;\n" +
			   "    transition-timing-function: cubic-bezier(0, 1, 0.5, 1);\n" +
			   "}\n" +
			   ".video-chapters.ng-hide {\n" +
			   "    width: 0px;\n" +
			   "}\n" +
			   ".video-chapters li {\n" +
			   "    padding: 7px 0px;\n" +
			   "    list-style-type: none;\n" +
			   "    margin-bottom: 10px;\n" +
			   "}\n" +
			   ".custom-counter {\n" +
			   "    list-style-type: none;\n" +
			   "    float: left;\n" +
			   "    list-style-type: none;\n" +
			   "    float: left;\n" +
			   "    padding: 2px;\n" +
			   "    width: 100%;\n" +
			   "}\n" +
			   ".custom-counter li {\n" +
			   "    counter-increment: step-counter;\n" +
			   "}\n" +
			   ".custom-counter li > div.chapter-text::before {\n" +
			   "    content: counter(step-counter, decimal-leading-zero);\n" +
			   "    margin-right: 5px;\n" +
			   "    font-size: 80%;\n" +
			   "    background-color: #666666;\n" +
			   "    color: #333333;\n" +
			   "    font-weight: bold;\n" +
			   "    padding: 3px 8px;\n" +
			   "    border-radius: 3px;\n" +
			   "}\n" +
			   ".video-chapters li:hover {\n" +
			   "    background-color: #333333;\n" +
			   "    cursor: pointer;\n" +
			   "}\n" +
			   ".chapter-text {\n" +
			   "    overflow: hidden;\n" +
			   "    text-overflow: ellipsis;\n" +
			   "    width: auto;\n" +
			   "    color: #AAAAAA;\n" +
			   "    white-space: nowrap;\n" +
			   "    font-size: 15px;\n" +
			   "}\n" +
			   ".chapter-timecode {\n" +
			   "    float: right;\n" +
			   "    width: 50px;\n" +
			   "    color: #999999;\n" +
			   "    font-size: 12px;\n" +
			   "}\n" +
			   ".slidePlayer > span {\n" +
			   "    margin-bottom: 5px;\n" +
			   "}\n" +
			   ".slidePlayer .titreGarde_1 {\n" +
			   "    text-align: center;\n" +
			   "    font-size: 3.2vw;\n" +
			   "    color: #666666;\n" +
			   "    font-weight: bold;\n" +
			   "    margin-top: 10px;\n" +
			   "    width: 100%;\n" +
			   "    display: block;\n" +
			   "}\n" +
			   ".slidePlayer .titreGarde_2 {\n" +
			   "    text-align: left;\n" +
			   "    font-size: 2vw;\n" +
			   "    background: #008DC8;\n" +
			   "    color: #000000;\n" +
			   "    font-weight: bold;\n" +
			   "    padding: 10px 35px;\n" +
			   "    margin: 10px 0px;\n" +
			   "    position: absolute;\n" +
			   "    bottom: 5px;\n" +
			   "    left: 0;\n" +
			   "}\n" +
			   ".slidePlayer .titreGarde_3 {\n" +
			   "    text-align: left;\n" +
			   "    font-size: 2vw;\n" +
			   "    color: #008DC8;\n" +
			   "    background: #ffffff;\n" +
			   "    font-weight: bold;\n" +
			   "    padding: 10px 35px;\n" +
			   "    margin: 10px 0px;\n" +
			   "    position: absolute;\n" +
			   "    bottom: 5px;\n" +
			   "    right: 0px;\n" +
			   "}\n" +
			   ".slidePlayer .titrePartie_courante {\n" +
			   "    text-align: left;\n" +
			   "    font-size: 2.5vw;\n" +
			   "    color: #ffffff;\n" +
			   "    font-weight: bold;\n" +
			   "    padding: 5px 0px;\n" +
			   "    margin: 10px 0px;\n" +
			   "    background-color: #008DC8;\n" +
			   "    width: 100%;\n" +
			   "    display: block;\n" +
			   "}\n" +
			   ".slidePlayer .titrePartie_aVenir,\n" +
			   ".slidePlayer .titrePartie_passee {\n" +
			   "    text-align: left;\n" +
			   "    font-size: 2.5vw;\n" +
			   "    color: #666666;\n" +
			   "    padding: 10px 0px;\n" +
			   "    font-weight: bold;\n" +
			   "    margin: 10px 0px;\n" +
			   "    width: 100%;\n" +
			   "    display: block;\n" +
			   "}\n" +
			   ".slidePlayer .titrePartie_courante:before,\n" +
			   ".slidePlayer .titrePartie_aVenir:before,\n" +
			   ".slidePlayer .titrePartie_passee:before {\n" +
			   "    content: \"\";\n" +
			   "    display: inline-block;\n" +
			   "    width: 35px;\n" +
			   "    height: 15px;\n" +
			   "    background-color: #008DC8;\n" +
			   "    margin-right: 15px\n" +
			   "}\n" +
			   ".slidePlayer .titrePage {\n" +
			   "    text-align: left;\n" +
			   "    font-size: 3vw;\n" +
			   "    color: #008DC8;\n" +
			   "    font-weight: bold;\n" +
			   "    padding: 10px 35px;\n" +
			   "    margin: 0px 0px;\n" +
			   "    background-color: #ffffff;\n" +
			   "    display: block;\n" +
			   "}\n" +
			   ".slidePlayer .titreSousPage {\n" +
			   "    text-align: left;\n" +
			   "    font-size: 2.2vw;\n" +
			   "    color: #ffffff;\n" +
			   "    font-weight: bold;\n" +
			   "    padding: 5px 35px;\n" +
			   "    margin: 0px 0px;\n" +
			   "    background-color: #008DC8;\n" +
			   "    width: 60%;\n" +
			   "    display: block;\n" +
			   "}\n" +
			   ".slidePlayer .txtTitreIB {\n" +
			   "    text-align: left;\n" +
			   "    font-size: 2.5vw;\n" +
			   "    color: #666666;\n" +
			   "    padding: 10px 0px;\n" +
			   "    font-weight: bold;\n" +
			   "    margin: 10px 0px;\n" +
			   "    display: block;\n" +
			   "}\n" +
			   ".slidePlayer .txtTitreIB:before {\n" +
			   "    content: \"\";\n" +
			   "    display: inline-block;\n" +
			   "    width: 35px;\n" +
			   "    height: 15px;\n" +
			   "    background-color: #008DC8;\n" +
			   "    margin-right: 15px\n" +
			   "}\n" +
			   ".slidePlayer .txtListe_2 {\n" +
			   "    text-align: left;\n" +
			   "    font-size: 2.2vw;\n" +
			   "    color: #666666;\n" +
			   "    line-height: 1;\n" +
			   "    margin: 10px 35px;\n" +
			   "    display: block;\n" +
			   "}\n" +
			   ".slidePlayer .resTitle {\n" +
			   "    font-size: 2vw;\n" +
			   "    text-align: center;\n" +
			   "    display: block;\n" +
			   "}\n" +
			   "img {\n" +
			   "    max-width : 95%;\n" +
			   "}\n" +
			   "</style>\n" +
			   "</head>\n" +
			   "\n" +
			   "<body>\n" +
			   "<div class=\"slidePlayer\">\n" +
			   "$SLIDE_CONTENT" +
			   "    </div>\n" +
			   "</body>\n" +
			   "\n" +
			   "</html>";
	}
}
