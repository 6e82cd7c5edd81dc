/*
 * Hosts a course document reader and an optional forum drawer beside it. onCreate picks a reader
 * fragment from the document type extra and places it in the main container. The forum drawer and
 * floating button are enabled only when the resource's forum is on and it is not an annale. A
 * background thread counts seconds and hides the floating button when the count runs out; drawer
 * events and web view touches stop or restart that count. The window stays in immersive full
 * screen, and onResume and onPause open and close a course session through ReportConnection.
 */
package com.draledex.lib.ui.courseopener.readers;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

public class ReaderWebContentActivity extends MyAbstractCoursesActivity implements ReaderWebContentInterface {

	/**
	 * Intent extra keys read in onCreate; ARG_DOCUMENT_TYPE chooses the reader fragment and
	 * ARG_RESSOURCE_VERSION_ID also feeds the forum list.
	 */
	public static final String ARG_DOCUMENT_ID = "id";
	public static final String ARG_DOCUMENT_TYPE = "document_type";
	public static final String ARG_RESSOURCE_ID = "ressource_id";
	public static final String ARG_RESSOURCE_VERSION_ID = "ressource_version_id";
	public static final String ARG_IS_DRAWER = "isDrawer";

	/**
	 * Stays null for the "Evaluations" type, in which case getCurrentPageUrl returns null and
	 * setDrawer does not flag any fragment.
	 */
	private ReaderWebContentFragment mReaderFragment;
	private TextView mNbQuestionsForum;
	private FloatingActionButton mFab;
	private DrawerLayout mDrawerLayout;
	private Resource mResource;
	private String mDocumentId = "";
	private Toolbar toolbar;

	/**
	 * These fields are shared between the UI thread and the timer thread. mTimerVisibility counts
	 * the elapsed seconds and is reset to 0 whenever the thread ends.
	 */
	private Thread mThread;
	private boolean isRunning;
	private int mTimerVisibility;
	private boolean mIsDrawerAndFabEnabled = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		View view = getLayoutInflater().inflate(R.layout.web_content_reader_activity, null);
		view.setKeepScreenOn(true);
		setContentView(view);


		mNbQuestionsForum = (TextView) findViewById(R.id.nb_questions_forum);
		mFab = (FloatingActionButton) findViewById(R.id.fab_drawer);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDocumentId = getIntent().getStringExtra(ARG_DOCUMENT_ID);
		mResource = Resource.getResourceWithId(this.getApplicationContext().getContentResolver(),getIntent().getStringExtra(ARG_RESSOURCE_ID),true);

		// For example, a resource whose forum is enabled but which is an annale gives false, so
		// the drawer is locked and the button is dimmed.
		mIsDrawerAndFabEnabled = mResource.isForumEnabled(this.getApplicationContext()) && !mResource.isAnnale(this.getApplicationContext());

		if (mIsDrawerAndFabEnabled) {
			mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerSlide(final View drawerView, final float slideOffset) {
				}

				@Override
				public void onDrawerOpened(final View drawerView) {
					interruptThread();
				}

				@Override
				public void onDrawerClosed(final View drawerView) {
					startFabVisibilityTimer(5);
				}

				@Override
				public void onDrawerStateChanged(final int newState) {
				}
			});

			mNbQuestionsForum.setVisibility(View.VISIBLE);
			mFab.setAlpha(1.f);
			mFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {

					openDrawer();
				}
			});
		} else {
			mNbQuestionsForum.setVisibility(View.GONE);
			mFab.setAlpha(.5f);
			// Locking closed also stops the drawer from being swiped open, so the forum can only
			// be reached on the enabled path.
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mFab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					Toast.makeText(getApplicationContext(), R.string.forum_locked_for_annale, Toast.LENGTH_LONG).show();
				}
			});
		}

		// The first countdown is 10 seconds; later restarts from drawer close or a touch use 5.
		startFabVisibilityTimer(10);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//Important to do this before getting the Immersive mode flag
		setWindowToFullScreen();

		//Important => Only listens when authorized = System UI visible
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
				new View.OnSystemUiVisibilityChangeListener() {
					@Override
					public void onSystemUiVisibilityChange(int visibility) {
						// slide up animation
						Animation slideUp =
								AnimationUtils.loadAnimation(ReaderWebContentActivity.this,
										R.anim.slide_up);

						// slide down animation
						Animation slideDown =
								AnimationUtils.loadAnimation(ReaderWebContentActivity.this,
										R.anim.slide_down);

						// Very Important, to hide / show toolbar
						if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
							toolbar.setVisibility(View.VISIBLE);
							toolbar.startAnimation(slideDown);
							switchToImmersiveMode(5000);
						}
					}
				});

		// The type extra must be present, because a switch on a null String throws
		// NullPointerException.
		switch (getIntent().getStringExtra(ARG_DOCUMENT_TYPE)) {
			case "enonce":
			case "pdf":
			case "corrige":
				mReaderFragment = ReaderPDFFragment.newInstance(mDocumentId);
				break;
			case "quiz":
			case "scorm":
				mReaderFragment = ReaderQuizFragment.newInstance(mDocumentId, getIntent().getStringExtra(ARG_RESSOURCE_VERSION_ID));
				break;
			case "epub":
				mReaderFragment = ReaderEPubOnlineFragment.newInstance(mDocumentId);
				break;
			case "opale":
				mReaderFragment = ReaderOpaleFragment.newInstance(mDocumentId);
				break;
			case "scholarvox":
				mReaderFragment = ReaderScholarVoxFragment.newInstance(mDocumentId);
				break;
			case "vimeo":
				mReaderFragment = ReaderVimeoFragment.newInstance(mDocumentId);
				break;
			case "Evaluations":
				mReaderFragment = null;
				break;
			// Unknown types fall back to DefaultReaderFragment.
			default:
				mReaderFragment = DefaultReaderFragment.newInstance(mDocumentId);
		}

		if (mReaderFragment != null) {
			getSupportFragmentManager().beginTransaction().replace(R.id.container_mctivity_module, mReaderFragment).commit();
		} else {
			// The "Evaluations" case gets a ReaderEvaluationFragment built from the URL extra
			// instead of a document id.
			getSupportFragmentManager().beginTransaction().replace(R.id.container_mctivity_module, ReaderEvaluationFragment.newInstance(getIntent().getStringExtra(ReaderWebContentFragment.ARG_DOCUMENT_URL))).commit();
		}
	}

	/**
	 * Ajout de la notion de session ouverte / fermée
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A session is reported only when a non-empty document id and a loaded resource are both
		// present.
		if (mDocumentId != null && !mDocumentId.isEmpty() && mResource != null) {
			ReportConnection.getInstance().onResumeCourseSession(this, mResource.mId, mDocumentId, mResource.mVersionId);
		}
	}

	@Override
	protected void onPause() {
		// Closes the session before the superclass pause, mirroring onResume, which opens it after
		// the superclass resume.
		ReportConnection.getInstance().onPauseCourseSession();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Back closes an open forum drawer first and only leaves the activity when it is already
		// closed.
		if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
			mDrawerLayout.closeDrawer(GravityCompat.END);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void openDrawer() {
		mDrawerLayout.openDrawer(GravityCompat.END);
	}

	@Override
	public String getCurrentPageUrl() {
		return mReaderFragment != null ? mReaderFragment.mCurrentPage : null;
	}

	@Override
	public void setDrawer() {

		// A question id arriving from a notification is passed to the forum list, and the drawer
		// then opens on its own: at once on tablets, after 1500 ms on phones.
		String idQuestionFromNotification = getIntent().getStringExtra("forum_question_id");

		ForumPostsListFragment forumFragment = ForumPostsListFragment.newInstance(true, getIntent().getStringExtra(ARG_RESSOURCE_VERSION_ID), false, idQuestionFromNotification);

		getSupportFragmentManager().beginTransaction().replace(R.id.container_activity, forumFragment).commit();

		if(idQuestionFromNotification != null && !idQuestionFromNotification.isEmpty()) {
			if (getResources().getBoolean(R.bool.isTablet)) {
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

		if(mReaderFragment != null){
			// Tells the reader fragment that the forum drawer has been installed.
			mReaderFragment.mIsSetDrawer = true;
		}
	}

	@Override
	public void setNumberQuestions(final int nb) {
		mNbQuestionsForum.setText(String.valueOf(nb));
	}

	@Override
	public String getPageNameForAnalytics() {
		return getResources().getString(R.string.GA_SCREEN_READER);
	}

	/**
	 * Called from the reader fragment's web view touch listener. It stops the running countdown
	 * and starts a fresh 5-second one, so the button stays visible while the user interacts.
	 */
	public void resetFabButton() {
		interruptThread();
		startFabVisibilityTimer(5);
	}

	private void hideFab() {
		mNbQuestionsForum.setVisibility(View.GONE);
		mFab.hide();
	}

	/**
	 * In the disabled case the half alpha is applied once the show has completed, keeping the
	 * button dimmed.
	 */
	private void showFab() {
		if (mIsDrawerAndFabEnabled) {
			mNbQuestionsForum.setVisibility(View.VISIBLE);
			mFab.setAlpha(1f);
			mFab.show();
		} else {
			mNbQuestionsForum.setVisibility(View.GONE);
			mFab.show(new FloatingActionButton.OnVisibilityChangedListener() {
				@Override
				public void onShown(FloatingActionButton fab) {
					super.onShown(fab);
					fab.setAlpha(.5f);
				}

				@Override
				public void onHidden(FloatingActionButton fab) {
					super.onHidden(fab);
				}
			});
		}
	}

	/**
	 * Each loop iteration sleeps one second, then increments the counter. With timer 5 the loop
	 * exits after five iterations, resets the count and posts hideFab to the UI thread. An
	 * interrupt resets the count and returns without hiding. A false isRunning also skips the
	 * hide.
	 */
	private void startFabVisibilityTimer(final int timer) {
		showFab();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				isRunning = true;
				//Stop mThread if not running or if timer reached the given number of seconds
				while (isRunning && mTimerVisibility < timer) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						mTimerVisibility = 0;
						return;
					}
					mTimerVisibility++;
				}
				mTimerVisibility = 0;
				if (isRunning) {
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

	/**
	 * isRunning is cleared before interrupting, so a thread that wakes from sleep just after this
	 * still skips hideFab.
	 */
	private void interruptThread() {
		isRunning = false;
		if (mThread != null) {
			mThread.interrupt();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * The Handler binds to the calling thread's looper. After the delay it reapplies full screen
	 * and drops any other callbacks still queued on that handler.
	 */
	public void switchToImmersiveMode(int timeInMilli) {
		final Handler handler = new Handler();
		handler.postDelayed(() -> {
			setWindowToFullScreen();
			handler.removeCallbacksAndMessages(null);
		}, timeInMilli);
	}

	/**
	 * Sets SYSTEM_UI_FLAG_FULLSCREEN, the bit the visibility listener tests, so revealing the bars
	 * triggers the toolbar slide-in.
	 */
	private void setWindowToFullScreen(){
		toolbar.setVisibility(View.GONE);
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
				//Set the content to appear under the system bars so that the
				//content doesn't resize when the system bars hide and show
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				//Hide navigation bar
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}
}
