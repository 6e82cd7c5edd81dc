/*
 * Plays one course video in a plain VideoView, from a local file when the document is downloaded
 * and from its download URL otherwise. onCreate resolves the downloadable document and the
 * resource from two intent extras, then calls initPlayer, which looks up the views, so it must run
 * after setContentView. A full-screen icon hides itself 3.5 seconds after start or after the last
 * touch on the video, and tapping it switches the video container between the root layout's size
 * and fixed dimension resources. onResume and onPause open and close a course session through
 * ReportConnection.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;

import com.draledex.lib.abstracts.MyAbstractCoursesActivity;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.studilib.R;

public class ReaderVideoActivity extends MyAbstractCoursesActivity {

    public static final String ARG_DOCUMENT_ID = "arg_document_id";

    public static final String ARG_RESSOURCE_DB_ID = "arg_ressource_id";

    /**
     * Picks the branch of switchVideoViewFullScreen and is flipped at the end of each call;
     * starting false means the first tap enlarges the video.
     */
    private boolean mIsFullScreen = false;

    /**
     * Static, so every instance of this activity shares one Handler; the hide runnable is both
     * posted and removed on it.
     */
    public static final Handler mHandler = new Handler();

    private VideoView mVideoView;

    /**
     * Replaced by a new MediaController each time the player reports a video size change.
     */
    public MediaController mMediaController;

    private ImageView mIVFullScreen;

    private RelativeLayout mRlRootView;

    private RelativeLayout mRLVideoView;

    private TextView mTvDescription;

    private View mToolBar;

    private Resource mResource;

    private DownloadableDocument mDownloadbleDocument;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reader_video);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Vidéo");

        DownloadableDocumentResolverImpl provider = new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder());
        mDownloadbleDocument = provider.getDocumentWithDbId(getContentResolver(), getIntent().getStringExtra(ARG_DOCUMENT_ID));
        // initPlayer reads mResource.mDescription without a null check, so the resource must be
        // resolved here before initPlayer runs.
        mResource = Resource.getResourceWithDbId(getContentResolver(), getIntent().getStringExtra(ARG_RESSOURCE_DB_ID), true);

        initPlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a resolved resource starts session reporting; the call passes the resource id, the
        // document id and the resource version id.
        if (mResource != null) {
            ReportConnection.getInstance().onResumeCourseSession(this, mResource.mId, ((DownloadableDocument) mDownloadbleDocument).mId, mResource.mVersionId);
        }
    }

    @Override
    public void onPause() {
        // Closes the session before super.onPause, and does it even when no session was opened in
        // onResume.
        ReportConnection.getInstance().onPauseCourseSession();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the reader; the item is still passed on to super.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void initPlayer() {
        mVideoView = findViewById(R.id.video_view);
        mRLVideoView = findViewById(R.id.rl_video_view);
        mTvDescription = findViewById(R.id.tv_video_view);
        mIVFullScreen = findViewById(R.id.iv_full_screen);
        mRlRootView = findViewById(R.id.rl_video_activity);
        mToolBar = findViewById(R.id.bar_layout);

        mIVFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchVideoViewFullScreen();
            }
        });

        // A null description is shown as empty text instead of being passed to setText.
        mTvDescription.setText(mResource.mDescription == null ? "" : mResource.mDescription);

        //This Runnable hide mIVFullScreen
        mHandler.postDelayed(mHideIvFullScreenRunnable, 3500);

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The size listener can only be set on the MediaPlayer, which exists once
                // preparation finishes, so it is registered from onPrepared.
                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                    // Attach the media controller once the video size is known
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
                        mMediaController = new MediaController(ReaderVideoActivity.this);
                        mVideoView.setMediaController(mMediaController);
                        mMediaController.setAnchorView(mVideoView);
                        mMediaController.show();
                    }

                });
            }
        });

        // Each touch shows the icon again, cancels the pending hide and schedules a new one 3.5 s
        // later; returning false leaves the touch to the VideoView's own handling.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mIVFullScreen.setVisibility(View.VISIBLE);
                mHandler.removeCallbacks(mHideIvFullScreenRunnable);
                mHandler.postDelayed(mHideIvFullScreenRunnable, 3500);

                return false;
            }
        });

        Uri videoUri;
        if (mDownloadbleDocument.mDownloaded) {
            String file_path = mDownloadbleDocument.mFilePath;
            videoUri = Uri.parse("file:///" + mDownloadbleDocument.mFilePath);
        } else {
            videoUri = Uri.parse(mDownloadbleDocument.mDownloadUrl);
        }

        mVideoView.setVideoURI(videoUri);
        // VideoView holds a start request made before preparation and begins playback once the
        // media is prepared.
        mVideoView.start();
    }


    private final Runnable mHideIvFullScreenRunnable = new Runnable() {

        @Override
        public void run() {
            // The runnable can fire 3.5 s after it is posted, when the activity may already be
            // finishing or destroyed, so the icon is left alone then.
            if (!isFinishing() && !isDestroyed())
                mIVFullScreen.setVisibility(View.GONE);
        }

    };

    @Override
    protected String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_VIDEO_PLAYER);
    }

    private void switchVideoViewFullScreen() {


        // Enlarging hides the toolbar and description, then sizes the video container to the root
        // layout's measured size, which is known because the tap happens after layout.
        if (!mIsFullScreen) {
            mToolBar.setVisibility(View.GONE);
            mTvDescription.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mRLVideoView.getLayoutParams();

            params.width = mRlRootView.getMeasuredWidth();
            params.height = mRlRootView.getMeasuredHeight();
            mRLVideoView.setLayoutParams(params);
        } else {
            DisplayMetrics outMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mRLVideoView.getLayoutParams();

            // Leaving full screen gives the container its fixed width and height from dimension
            // resources, then shows the toolbar and description again.
            params.width = (int) getResources().getDimension(R.dimen.video_view_width);
            params.height = (int) getResources().getDimension(R.dimen.video_view_height);

            mRLVideoView.setLayoutParams(params);

            mToolBar.setVisibility(View.VISIBLE);
            mTvDescription.setVisibility(View.VISIBLE);
        }

        mIsFullScreen = !mIsFullScreen;
    }
}
