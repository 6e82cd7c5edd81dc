/*
 * Plays a course video in a JW Player fragment next to an optional forum drawer opened by a
 * floating button. The downloadable document comes from an intent extra, and the resource comes
 * from the document's own resource id. The playlist is built from a JwPlayerDataConfig extra when
 * there is one, and from the document's local file or URL otherwise. A background timer thread
 * shows the button and hides it after a number of seconds, and each tap on the player display
 * restarts it with 4 seconds. The forum check decides whether the drawer opens or stays locked.
 * Lifecycle calls are forwarded to the player fragment by hand.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.longtailvideo.jwplayer.JWPlayerSupportFragment;
import com.longtailvideo.jwplayer.configuration.PlaybackRateConfig;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.media.captions.Caption;
import com.longtailvideo.jwplayer.media.captions.CaptionType;
import com.longtailvideo.jwplayer.media.playlists.PlaylistItem;
import com.draledex.lib.abstracts.MyAbstractCoursesActivity;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.data.provider.downloadableDocument.JwPlayerDownloadableDocument;
import com.draledex.lib.patches.PatchedJWPlayerSupportFragment;
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface;
import com.draledex.lib.ui.forum.presentation.postlist.ForumPostsListFragment;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.draledex.belvonex.jwPlayerDataProvider.presentation.entities.JwPlayerDataConfig;
import com.studilib.R;

import java.util.ArrayList;
import java.util.List;

public class ReaderVideoJWActivity extends MyAbstractCoursesActivity implements ReaderWebContentInterface {

    public static final String ARG_DOCUMENT_ID = "arg_document_id";

    public static final String ARG_RESSOURCE_DB_ID = "arg_ressource_id";

    public static final String ARG_JWPLAYER_DATA_CONFIG = "arg_jwplayer_data_config";

    private Resource mResource;

    private DownloadableDocument mDownloadbleDocument;

    private JWPlayerSupportFragment mPlayerFragment;

    private DrawerLayout mDrawerLayout;
    private TextView mNbQuestionsForum;

    private FloatingActionButton mFab;

    /**
     * Volatile so every timer thread sees when it has been replaced; a thread keeps acting only
     * while this field still points at itself.
     */
    private volatile Thread mThread;
    /**
     * Seconds counted by the current timer thread, written from that thread and reset to 0 by each
     * new timer.
     */
    private int mTimerVisibility;

    /**
     * Cleared by interruptThread so a running timer loop stops at its next check.
     */
    private volatile boolean isRunning;

    /**
     * Set from the forum check in onCreate; showFab uses it to choose the opaque or
     * half-transparent button.
     */
    private boolean mIsDrawerAndFabEnabled = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.web_content_reader_activity);
        DownloadableDocumentResolverImpl provider = new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder());
        mDownloadbleDocument = provider.getDocumentWithDbId(getContentResolver(), getIntent().getStringExtra(ARG_DOCUMENT_ID));
        // The resource is found through the document's mRessourceDbId, so the ARG_RESSOURCE_DB_ID
        // extra is not used here; the title set just below is read from it.
        mResource =
                Resource.getResourceWithDbId(getContentResolver(), mDownloadbleDocument.mRessourceDbId, true);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(mResource.mTitle);

        // Keeps the display on while the reader is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mNbQuestionsForum = findViewById(R.id.nb_questions_forum);
        mFab = findViewById(R.id.fab_drawer);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        JwPlayerDataConfig jwPlayerDataConfig = null;
        if (getIntent().hasExtra(ARG_JWPLAYER_DATA_CONFIG)) {
            // The extra is a parcelable list and only its first element is used as the player
            // config.
            jwPlayerDataConfig = (JwPlayerDataConfig) getIntent().getParcelableArrayListExtra(ARG_JWPLAYER_DATA_CONFIG).get(0);
        }

        initPlayer(jwPlayerDataConfig);
        // mPlayerFragment exists only after initPlayer, so this listener must follow it; a tap on
        // the video restarts the button timer with 4 seconds.
        mPlayerFragment.getPlayer().addOnDisplayClickListener(displayClickEvent -> resetFabButton());

        // The resource is fetched again by mId; the forum counts as enabled only when
        // isForumEnabled is true and isAnnale is false.
        Resource resource = Resource.getResourceWithId(getApplicationContext().getContentResolver(), mResource.mId, true);
        boolean isForumEnabled =
                resource.isForumEnabled(getApplicationContext()) && !resource.isAnnale(getApplicationContext());
        mIsDrawerAndFabEnabled = isForumEnabled;

        if (isForumEnabled) {
            mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {

                }

                @Override
                public void onDrawerClosed(View drawerView) {

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
            // With the forum on, the question counter shows, the button is fully opaque, a click
            // opens the drawer, and setDrawer loads the forum list.
            mNbQuestionsForum.setVisibility(View.VISIBLE);
            mFab.setAlpha(1f);
            mFab.setOnClickListener(view -> openDrawer());
            setDrawer();
        } else {
            // With the forum off, the drawer stays locked closed, the counter hides, the button is
            // drawn at half opacity, and a click only shows a toast.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mNbQuestionsForum.setVisibility(View.GONE);
            mFab.setAlpha(0.5f);
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(ReaderVideoJWActivity.this.getApplicationContext(), R.string.forum_locked_for_annale, Toast.LENGTH_LONG).show();
                }
            });
        }

        // The first timer keeps the button visible for 10 seconds.
        startFabVisibilityTimer(10);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player fragment receives resume, pause and destroy from these callbacks, in addition
        // to its own lifecycle.
        mPlayerFragment.onResume();
        if (mResource != null) {
            ReportConnection.getInstance().onResumeCourseSession(this, mResource.mId, ((DownloadableDocument) mDownloadbleDocument).mId, mResource.mVersionId);
        }
    }

    @Override
    public void onPause() {
        if (mPlayerFragment != null) {
            mPlayerFragment.onPause();
        }
        if (mResource != null) {
            ReportConnection.getInstance().onPauseCourseSession();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mPlayerFragment.onDestroy();
        super.onDestroy();
    }

    /**
     * Stops the running timer, then starts a 4-second one, which shows the button again at once.
     */
    public void resetFabButton() {
        interruptThread();
        startFabVisibilityTimer(4);
    }

    private void interruptThread() {
        // The flag ends a loop that is between sleeps, and the interrupt wakes a sleeping thread
        // so it returns through the InterruptedException path without hiding the button.
        isRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private void hideFab() {
        mNbQuestionsForum.setVisibility(View.GONE);
        mFab.hide();
    }

    private void showFab() {
        if (mIsDrawerAndFabEnabled) {
            mNbQuestionsForum.setVisibility(View.VISIBLE);
            mFab.setAlpha(1f);
            mFab.show();
        } else {
            mNbQuestionsForum.setVisibility(View.GONE);
            // In the disabled state the button is shown with a listener that sets 0.5 alpha in
            // onShown, once the show has finished.
            mFab.show(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onShown(FloatingActionButton fab) {
                    super.onShown(fab);
                    fab.setAlpha(0.5f);
                }

                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                }
            });
        }
    }

    /**
     * Shows the button, then starts a thread that sleeps one second per loop pass; with timer 4
     * the count goes 0 to 4 over about 4 s, then hideFab is posted to the UI thread if this thread
     * is still current.
     */
    private void startFabVisibilityTimer(final int timer) {
        showFab();
        mTimerVisibility = 0;
        isRunning = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Thread current = Thread.currentThread();
                // The loop ends when the flag is cleared, when a newer timer has replaced this
                // thread in mThread, or when the count reaches the limit.
                while (isRunning && mThread == current && mTimerVisibility < timer) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // An interrupted timer exits at once, leaving the counter and the button
                        // to the timer that replaced it.
                        return;
                    }
                    mTimerVisibility++;
                }

                // Only the current thread resets the shared counter, so a replaced thread cannot
                // clear the new timer's count.
                if (mThread == current) {
                    mTimerVisibility = 0;
                }
                if (isRunning && mThread == current) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because a new timer may have started
                            // between posting and running, and that timer owns the button then.
                            if (mThread == current) {
                                hideFab();
                            }
                        }
                    });
                }
            }
        });
        mThread.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }


    public void initPlayer(JwPlayerDataConfig jwPlayerDataConfig) {

        List<PlaylistItem> playlist = new ArrayList<PlaylistItem>();
        // The config path adds a thumbnails track and a poster to a single playlist item for the
        // resource URL.
        if (jwPlayerDataConfig != null) {
            List<Caption> captions = new ArrayList<Caption>();
            captions.add(new Caption.Builder()
                    .file(jwPlayerDataConfig.getThumbnailsUrl())
                    .kind(CaptionType.THUMBNAILS).build());

            PlaylistItem video1 = new PlaylistItem.Builder()
                    .file(jwPlayerDataConfig.getResourceUrl())
                    .tracks(captions)
                    .description("")
                    .image(jwPlayerDataConfig.getPosterUrl())
                    .build();

            playlist.add(video1);

        } else {
            // Without a config the video is the local file when the document is downloaded, else
            // its download URL; only a JwPlayerDownloadableDocument has a poster, otherwise the
            // image is "".
            String videoUrl = mDownloadbleDocument.mDownloaded ?
                    "file:///" + mDownloadbleDocument.mFilePath
                    : mDownloadbleDocument.mDownloadUrl;
            String image = mDownloadbleDocument instanceof JwPlayerDownloadableDocument ? ((JwPlayerDownloadableDocument) mDownloadbleDocument).mJwPlayerPosterUrl : "";
            PlaylistItem videoItem = new PlaylistItem.Builder()
                    .file(videoUrl)
                    .description("")
                    .image(image)
                    .build();
            playlist.add(videoItem);
        }

        // Offers playback at 1x, 1.25x, 1.5x and 2x and starts unmuted.
        PlayerConfig playerConfig = new PlayerConfig.Builder()
                .playlist(playlist)
                .playbackRates(PlaybackRateConfig.Factory.createPlaybackRateConfig(new float[]{1.0f, 1.25f, 1.5f, 2.0f}))
                .mute(false)
                .build();

        // commitNow runs the transaction immediately instead of queuing it, so the fragment is
        // already added when onCreate goes on to use mPlayerFragment.
        mPlayerFragment =  PatchedJWPlayerSupportFragment.newInstance(playerConfig);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container_mctivity_module, mPlayerFragment);
        transaction.commitNow();
        // Turning the device does not switch the player to full screen.
        mPlayerFragment.setFullscreenOnDeviceRotate(false);

    }

    @Override
    protected String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_VIDEO_PLAYER);
    }

    @Override
    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.END);
    }

    @Override
    public void setDrawer() {
        // An optional question id from the intent is given to the forum fragment so it can open on
        // that question.
        String questionId = getIntent().getStringExtra("forum_question_id");
        ForumPostsListFragment questionsAnswersFragment = ForumPostsListFragment.newInstance(true, mResource.mVersionId, false, questionId);
        getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, questionsAnswersFragment).commit();

        // If a question id is given, open the drawer on that question
        if (questionId != null && !questionId.isEmpty()) {
            // Tablets open the drawer at once; other devices open it after 1.5 s through a Handler
            // created on this thread.
            if (this.getResources().getBoolean(R.bool.isTablet)) {
                openDrawer();
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        openDrawer();
                    }
                }, 1500);
            }
        }
    }

    @Override
    public void setNumberQuestions(int nb) {
        // Shows the forum question count in the badge beside the floating button.
        mNbQuestionsForum.setText(String.valueOf(nb));
    }

    @Override
    public String getCurrentPageUrl() {
        return "";
    }
}
