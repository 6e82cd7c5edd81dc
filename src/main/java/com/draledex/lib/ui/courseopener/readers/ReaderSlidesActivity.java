/*
 * Hosts the slide reader fragment next to an end-side drawer that holds a forum post list, plus a
 * floating button that opens that drawer. onCreate reads the intent extras and installs
 * FragmentReaderSlides. It then looks up the resource to decide whether the drawer and button are
 * enabled; when they are not, the drawer is locked closed and the button only shows a toast. The
 * button hides itself after a countdown on a background thread. Opening the drawer cancels the
 * countdown, closing it restarts it, and touches in ReaderSlidesFragment restart it through
 * resetFabButton. onResume and onPause resume and pause a course session report.
 */
package com.draledex.lib.ui.courseopener.readers;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.draledex.lib.abstracts.MyAbstractCoursesActivity;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.ui.courseopener.ReaderWebContentInterface;
import com.draledex.lib.ui.forum.presentation.postlist.ForumPostsListFragment;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.studilib.R;

/**
 * Activity that shows slides on a specific URL
 * @see ReaderSlidesFragment
 * @see FragmentReaderSlides
 */

public class ReaderSlidesActivity extends MyAbstractCoursesActivity implements ReaderWebContentInterface {

    public static final String ARG_IS_DRAWER = "isDrawer";
    /**
     * Intent extra keys: the resource id feeds the Resource lookup and the session report, and the
     * version id feeds the forum list and the report.
     */
    public static final String ARG_RESSOURCE_ID = "ressource_id";
    public static final String ARG_RESSOURCE_VERSION_ID = "ressource_version_id";
    public static final String ARG_RESSOURCE_OBJECT_ID = "ressource_obj_id";

    private DrawerLayout mDrawerLayout;
    private FloatingActionButton mFab;
    private TextView mNbQuestionsForum;
    /**
     * Volatile because the UI thread clears it in interruptThread while a countdown thread reads
     * it between sleeps; every countdown thread shares this one flag.
     */
    private volatile boolean isRunning;
    /**
     * Refers only to the most recently started countdown thread, so interruptThread can only
     * interrupt that one.
     */
    private Thread mThread;
    /**
     * Decided once in onCreate and read again by showFab to choose full or dimmed display.
     */
    private boolean mIsDrawerAndFabEnabled = true;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader_slides);

        Bundle bundle = getIntent().getExtras();
        // The document name becomes both the toolbar title and the name passed to the slide
        // fragment.
        String name = bundle.getString("DOC_NAME");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(name);
        // Keeps the screen on while the activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mNbQuestionsForum = (TextView) findViewById(R.id.nb_questions_forum);
        mFab = (FloatingActionButton) findViewById(R.id.fab_drawer);
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // Get parameters
        String mVideoUrl = bundle.getString("VIDEO_URL");
        String mSlideUrl = bundle.getString("SLIDE_URL");
        String mChapterUrl = bundle.getString("CHAPTER_URL");
        // Replaces the content container with a FragmentReaderSlides built from the three URLs and
        // the name, tagged "FragmentReaderSlides".
        getSupportFragmentManager().beginTransaction().replace(R.id.container_mctivity_module, FragmentReaderSlides.newInstance(mVideoUrl, mSlideUrl, mChapterUrl, name), "FragmentReaderSlides").commit();

        Resource r = Resource.getResourceWithId(this.getApplicationContext().getContentResolver(), getIntent().getStringExtra(ARG_RESSOURCE_ID), true);

        // The drawer and button are enabled only when the forum is enabled and the resource is not
        // an annale; either condition alone disables both.
        mIsDrawerAndFabEnabled = r.isForumEnabled(getApplicationContext()) && !r.isAnnale(getApplicationContext());

        if (mIsDrawerAndFabEnabled) {
            mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(final View drawerView, final float slideOffset) {
                }

                @Override
                public void onDrawerOpened(final View drawerView) {
                    // Stops the pending hide so the button does not vanish while the drawer is
                    // open.
                    interruptThread();
                }

                @Override
                public void onDrawerClosed(final View drawerView) {
                    // Closing the drawer starts a fresh 5-second countdown, which first shows the
                    // button again.
                    startFabVisibilityTimer(5);
                }

                @Override
                public void onDrawerStateChanged(final int newState) {
                }
            });
            mNbQuestionsForum.setVisibility(View.VISIBLE);
            mFab.setAlpha(1f);
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    openDrawer();
                }
            });

            // Loads the forum list into the drawer, and may open the drawer if a question id was
            // passed.
            setDrawer();
        } else {
            // Locking the drawer closed stops swipes from opening it; the dimmed button and the
            // toast are the only feedback left.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mNbQuestionsForum.setVisibility(View.GONE);
            mFab.setAlpha(0.5f);
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), R.string.forum_locked_for_annale, Toast.LENGTH_LONG).show();
                }
            });
        }
        // The first countdown is 10 seconds and starts in both branches; showFab inside it applies
        // the enabled or dimmed look.
        startFabVisibilityTimer(10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResumeReportConnection();
    }

    @Override
    protected void onPause() {
        // The session is paused before the superclass pause runs.
        onPauseReportConnection();
        super.onPause();
    }


    @Override
    protected String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_VIDEO_PLAYER_VTT);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow simply finishes this activity.
                finish();
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void openDrawer() {
        mDrawerLayout.openDrawer(GravityCompat.END);
    }

    /** Required method to implement ReaderWebContentInterface */
    @Override
    public String getCurrentPageUrl() {
        // Always returns an empty string.
        return "";
    }


    @Override
    public void setDrawer() {
        // Optional extra; when it holds a non-empty id, the forum list is built for that question
        // and the drawer is opened to show it.
        String forumQuestionId = getIntent().getStringExtra("forum_question_id");

        ForumPostsListFragment forumFragment = ForumPostsListFragment.newInstance(true, getIntent().getStringExtra(ARG_RESSOURCE_VERSION_ID), false, forumQuestionId);

        getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, forumFragment).commit();

        if (forumQuestionId != null && !forumQuestionId.isEmpty()) {
            // Tablets open the drawer at once. Other devices open it after 1500 ms through a
            // Handler created on the main thread in onCreate.
            if (getResources().getBoolean(R.bool.isTablet)) {
                openDrawer();
            } else {
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {
                    public void run() {
                        openDrawer();
                    }
                }, 1500);
            }
        }
    }

    @Override
    public void setNumberQuestions(final int nb) {
        // Shows the count in the counter view next to the button.
        mNbQuestionsForum.setText(String.valueOf(nb));
    }


    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the activity when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Called by ReaderSlidesFragment on every WebView touch: it cancels the current countdown and
     * starts a 5-second one, which shows the button again.
     */
    public void resetFabButton() {
        interruptThread();
        startFabVisibilityTimer(5);
    }


    private void hideFab() {
        // The counter is hidden together with the button so it never floats alone.
        mNbQuestionsForum.setVisibility(View.GONE);
        mFab.hide();
    }


    private void showFab() {
        // Enabled: the counter is visible and the button is fully opaque. Disabled: the counter
        // stays hidden and the button is dimmed.
        if (mIsDrawerAndFabEnabled) {
            mNbQuestionsForum.setVisibility(View.VISIBLE);
            mFab.setAlpha(1f);
            mFab.show();
        } else {
            mNbQuestionsForum.setVisibility(View.GONE);
            mFab.show(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onShown(final FloatingActionButton fab) {
                    super.onShown(fab);
                    // The 0.5 alpha is applied once the show has completed, so the dimmed look is
                    // what remains after it.
                    fab.setAlpha(0.5f);
                }

                @Override
                public void onHidden(final FloatingActionButton fab) {
                    super.onHidden(fab);
                }
            });
        }
    }


    /**
     * One tick per second until this countdown's own counter reaches timer, e.g. timer 5 gives about 5 s
     * before hiding.
     */
    private void startFabVisibilityTimer(final int timer) {
        showFab();
        // Overwrites mThread without stopping any earlier thread; the caller must use
        // interruptThread first if an older countdown has to stop.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Setting the flag at the start of the new thread re-enables it after an earlier
                // interruptThread cleared it.
                isRunning = true;
                int elapsed = 0;
                // Example: timer 5 means five one-second sleeps, elapsed reaches 5, the loop ends
                // and the button hides about 5 s after the start.
                while (isRunning && elapsed < timer) {
                    try {
                        Thread.sleep(1000);
                    } catch (final InterruptedException e) {
                        // An interrupt during a sleep ends the thread without hiding the button.
                        return;
                    }
                    elapsed++;
                }
                // Each countdown keeps its own counter, so the next countdown starts from zero.
                // Skips hiding when interruptThread cleared the flag during the last sleep.
                if (isRunning && !Thread.currentThread().isInterrupted()) {
                    // The views must be changed on the UI thread, so the hide is posted there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideFab();
                        }
                    });
                }
            }
        });
        mThread.start();
    }


    private void interruptThread() {
        // The flag is cleared first so that a thread between sleeps also stops; the interrupt
        // wakes a thread that is sleeping.
        isRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    private void onResumeReportConnection() {
        String id = getIntent().getStringExtra(ARG_RESSOURCE_ID);
        String idOrg = getIntent().getStringExtra(ARG_RESSOURCE_OBJECT_ID);
        String idVersion = getIntent().getStringExtra(ARG_RESSOURCE_VERSION_ID);

        // The session is only reported when all three ids are present and the object id is
        // non-empty; otherwise resume does nothing.
        if (id == null || idOrg == null || idVersion == null || idOrg.isEmpty()) {
            return;
        }

        ReportConnection.getInstance().onResumeCourseSession(this, id, idOrg, idVersion); // To report connection
    }

    private void onPauseReportConnection() {
        // Called on every pause, even when resume reported nothing.
        ReportConnection.getInstance().onPauseCourseSession();
    }
}
