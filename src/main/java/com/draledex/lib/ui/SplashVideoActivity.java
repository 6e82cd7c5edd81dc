/*
 * Runs the app's splash and login screen, choosing one of three paths in onCreate. If the
 * launching intent carries an ERROR_LOGIN message, the login form is shown with an error dialog.
 * If there is no connected user, the login form is wired after a short delay. If a user is
 * connected, MainActivity starts at once and a background re-authentication task is posted. A
 * manual login runs CheckingMailTask off the main thread. On success, update() chains observable
 * tasks (courses, then messenger contacts, then profile) until MainActivity is launched. The
 * firstConnect flag decides which branch of update() handles each callback. Failed logins clear
 * preferences and caches, then restart this activity with an ERROR_LOGIN extra.
 */
package com.draledex.lib.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.transition.Fade;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.data.profile.DeviceInfos;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.connection.MailSubscribeFragment;
import com.draledex.lib.ui.doorbell.DoorbellOpener;
import com.draledex.lib.ui.doorbell.logsExtractor.LogsExtractorForSupport;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.utils.reportConnection.ReportConnection;
import com.draledex.module_cache.Cache;
import com.draledex.module_cache.ReactiveCache;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.components.CircleProgressDialog;
import com.draledex.module_presentation_base.extensions.ConnectivityHelper;
import com.draledex.module_presentation_base.extensions.KeyboardHelper;
import com.draledex.module_presentation_base.extensions.SnackbarHelper;
import com.draledex.module_presentation_base.helpers.PermissionHelper;
import com.studilib.R;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class SplashVideoActivity extends AppCompatActivity implements Observer {
    /**
     * Intent extra key for a login error message. onCreate only takes the error path when this
     * extra is present; a present but empty value is replaced by the UNAUTHORIZED message.
     */
    public static final String ERROR_LOGIN = "ERROR_LOGIN";
    /**
     * Routes update() callbacks. When true, update() follows the first-connection chain that ends
     * in launchMainActivity; when false, it handles notification counters and the
     * re-authentication result.
     */
    boolean firstConnect = false;
    private Context mContext;
    private ProgressDialog mProgressDialog;
    private CircleProgressDialog mCircleProgressDialog;
    private Button mLoginButton;
    private MailSubscribeFragment mFragmentProspect;
    private LogsExtractorForSupport mLogsExtractorForSupport;
    private DoorbellOpener mDoorbellOpener;


    /*
     * Number of notification tasks (read / delete) still running. Task 19 is started
     * once all of them are finished.
     *  @see update()
     *  @see handleNotificationRetreivement()
     */
    private int mPendingTaskNotification = 0;


    /**
     * Picks the startup path from the error extra and the stored user. It also resets some
     * preference flags and locks the screen orientation before any layout is inflated.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // WARNING : DO NOT REMOVE OR CHANGE, this super method call must be done at first.
        super.onCreate(savedInstanceState);

        mLogsExtractorForSupport = new LogsExtractorForSupport(this);
        mDoorbellOpener = new DoorbellOpener(this);
        mCircleProgressDialog = new CircleProgressDialog(this, false);


        // A missing UserLMS instance counts the same as a disconnected one, so both lead to the
        // login form.
        firstConnect = UserLMS.getInstance(getApplicationContext()) == null || !UserLMS.getInstance(getApplicationContext()).isConnected();
        // These two flags are rewritten on every launch, whatever path is taken next.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("is_warned_about_network_status", false).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putBoolean("switch_key_preference_wall", true).apply();

        resetMonthlyFormCache();

        // The isTablet resource value selects landscape for tablets and portrait for everything
        // else.
        if (getResources().getBoolean(R.bool.isTablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        setContentView(R.layout.video_splash_activit);
        // The impersonation field starts hidden; tryToLogInWithMail only reveals it for the dev
        // command. CheckingMailTask reads its text, and an empty value means no impersonation
        // request is sent.
        findViewById(R.id.impersonateEmail).setVisibility(View.GONE);


        // mContext must be set before anything calls getMessageFromErrorCode, which reads strings
        // through it.
        mContext = getApplicationContext();


        // Error path: the login form is built at once, without the delay used in the first-connect
        // path, so the error dialog can appear over it.
        if (getIntent() != null && getIntent().getStringExtra(ERROR_LOGIN) != null) {
            setUpWindowAnimations();
            setUpLoginLayoutActions();
            String errorMessage = getIntent().getStringExtra(ERROR_LOGIN);
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = getString(R.string.dialog_message_login_failed_UNAUTHORIZED);
            }
            showError(errorMessage);
            // Forced true so that a retry from this screen goes through the first-connection chain
            // in update().
            firstConnect = true;
        } else if (firstConnect) {
            setUpWindowAnimations();

            // The login form is wired 1200 ms later. Until then mLoginButton and mProgressDialog
            // are still null.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpLoginLayoutActions();
                }
            }, 1200);
        } else {
            // Connected user: the re-authentication task is posted 1500 ms later with this
            // activity as observer. Its result reaches update() with firstConnect false and is
            // handled by handleLoginBlockedOrSuccess.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new ObservableTask(getApplicationContext(), ObservableTask.POST_USER_EMAIL_AUTH,
                            UserLMS.getInstance(getApplicationContext()).getJSONLoginString(), null)
                            .addObserver(SplashVideoActivity.this);
                }
            }, 1500);

            // Runs right away, before the posted task above fires, so MainActivity opens without
            // waiting for the re-authentication.
            launchMainActivity();
        }
    }

    /**
     * Resets the stored monthly form fail cause and its timestamp.
     */
    private void resetMonthlyFormCache() {
        // 0 for the timestamp and -1 for the cause are the cleared values that this reset writes.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putLong("monthlyform_fail_cause_time_stamp", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putInt("monthlyform_fail_cause", -1).apply();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The upload listener is attached in onStart and removed in onStop, so the progress dialog
        // only follows uploads while the screen is visible.
        mDoorbellOpener.setUploadListener(new DoorbellOpener.Listener() {
            @Override
            public void onUploadStart() {
                mCircleProgressDialog.setMessage(getString(R.string.please_wait));
                mCircleProgressDialog.show();
            }

            @Override
            public void onUploadTerminated(boolean isSuccessful) {
                mCircleProgressDialog.dismiss();
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is dismissed on stop so it is not left showing on a hidden activity.
        mCircleProgressDialog.dismiss();
        mDoorbellOpener.setUploadListener(null);
    }

    /**
     * When the flag is true, sets up a two-tab layout (login / sign-up) with a sliding indicator
     * image under the active tab. When it is false, only the login container is shown and both tab
     * buttons and indicators are hidden.
     */
    private void enableDecouverte(final boolean isDecouverte) {
        final ImageView triImgLeft = findViewById(R.id.iv_test_animation);
        final ImageView triImgRight = findViewById(R.id.iv_test_animation2);
        if (isDecouverte) {
            triImgLeft.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_show_login).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_show_register_prospect).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_container_login).setVisibility(View.VISIBLE);
            findViewById(R.id.background_splash).setBackgroundColor(ContextCompat.getColor(SplashVideoActivity.this, R.color.transparent_login_shadow));
            // The whole container slides up into place as the tabs appear.
            findViewById(R.id.rl_splash_container_movement).startAnimation(getAnimationMoveContainerUp());
            findViewById(R.id.btn_show_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {//show login container
                    // The login tab only acts while the sign-up fragment is visible; a tap while
                    // the login form is already showing does nothing.
                    if (findViewById(R.id.fragment_container).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.fragment_container).setVisibility(View.GONE);
                        findViewById(R.id.rl_login_container_edit).setVisibility(View.VISIBLE);
                        triImgRight.setVisibility(View.VISIBLE);
                        triImgLeft.setVisibility(View.GONE);
                        triImgLeft.clearAnimation();
                        triImgRight.startAnimation(getAnimationToRight(false));
                    }
                }
            });
            findViewById(R.id.btn_show_register_prospect).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {//Show decouverte sign up container
                    findViewById(R.id.rl_login_container_edit).setVisibility(View.GONE);

                    // The sign-up fragment is created and committed only on the first tap. Later
                    // taps just toggle container visibility and move the indicator, which keeps
                    // the fragment's entered state.
                    if (mFragmentProspect == null) {
                        triImgRight.setVisibility(View.GONE);
                        triImgLeft.setVisibility(View.VISIBLE);
                        triImgRight.clearAnimation();
                        triImgLeft.startAnimation(getAnimationToRight(true));
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        mFragmentProspect = MailSubscribeFragment.newInstance(0);

                        findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);

                        findViewById(R.id.fragment_container).setBackgroundColor(ContextCompat.getColor(SplashVideoActivity.this, R.color.white));
                        transaction.replace(R.id.fragment_container, mFragmentProspect);
                        transaction.commit();
                    } else {
                        if (findViewById(R.id.fragment_container).getVisibility() != View.VISIBLE) {
                            triImgRight.setVisibility(View.GONE);
                            triImgLeft.setVisibility(View.VISIBLE);
                            triImgRight.clearAnimation();
                            triImgLeft.startAnimation(getAnimationToRight(true));
                            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                            findViewById(R.id.rl_login_container_edit).setVisibility(View.GONE);
                        }
                    }
                }
            });
        } else {
            findViewById(R.id.ll_container_login).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_show_login).setVisibility(View.GONE);
            findViewById(R.id.btn_show_register_prospect).setVisibility(View.GONE);
            triImgLeft.setVisibility(View.GONE);
            triImgRight.setVisibility(View.GONE);
        }
    }

    /**
     * Computes a horizontal offset for the indicator from the current positions and widths of both
     * tab buttons. Example: sign-up X=400, W=200, login X=0, W=200 gives 400+200-(0+100+200)=300,
     * so right yields +300 and left yields -300. The views must already be laid out, or the X and
     * width values are 0.
     */
    private Animation getAnimationToRight(final boolean right) {
        final float btnDecouverteX = findViewById(R.id.btn_show_register_prospect).getX();
        final float btnDecouverteW = findViewById(R.id.btn_show_register_prospect).getWidth();
        final float btnConnexionX = findViewById(R.id.btn_show_login).getX();
        final float btnConnexionW = findViewById(R.id.btn_show_login).getWidth();
        final float valueToGo = btnDecouverteX + btnDecouverteW - (btnConnexionX + (btnConnexionW / 2) + (btnDecouverteX / 2));
        final TranslateAnimation myanim = new TranslateAnimation(0, right ? valueToGo : valueToGo * -1, 0, 0);
        myanim.setDuration(400);
        // Fill-after keeps the indicator at its end position instead of snapping back when the
        // animation ends.
        myanim.setFillAfter(true);
        return myanim;
    }

    private Animation getAnimationMoveContainerUp() {
        // Slides the container from 300 pixels below its laid-out position to rest over 600 ms.
        final TranslateAnimation myanim = new TranslateAnimation(0, 0, 300, 0);
        myanim.setDuration(600);
        myanim.setFillAfter(true);
        return myanim;
    }

    private void setUpWindowAnimations() {
        // Transitions require API 21+. On older devices the activity exits without this fade.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            final Fade fade = new Fade(Fade.OUT);
            fade.setDuration(1500);
            getWindow().setExitTransition(fade);
        }
    }

    /**
     * Builds the login form: field icons, the show-password touch button, the login button and its
     * enabling rules. It must run before any login attempt, because tryToLogInWithMail and the
     * update chain use the mProgressDialog and mLoginButton created here.
     */
    private void setUpLoginLayoutActions() {
        // Hide the status bar
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        mProgressDialog = new ProgressDialog(this, R.style.MyAlertDialog);
        mProgressDialog.setCancelable(false);

        // Replaces the dialog created in onCreate; the onStart listener reads the field each time,
        // so it uses this new instance.
        mCircleProgressDialog = new CircleProgressDialog(this, false);

        enableDecouverte(getResources().getBoolean(R.bool.is_decouverte_enable));

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        final EditText tvName = findViewById(R.id.userMail);
        tvName.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.account_outline), null, null, null);

        final EditText tvPassword = findViewById(R.id.userPass);
        tvPassword.setCompoundDrawablesWithIntrinsicBounds(AppCompatResources.getDrawable(this, R.drawable.lock_outline), null, null, null);

        // Pressing the keyboard's Done action on the password field runs the same login as the
        // button.
        tvPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tryToLogInWithMail(tvName.getText().toString(), tvPassword.getText().toString());
                    return true;
                }
                return false;
            }
        });
        // Pre-fills the email only for a connected user.
        if (UserLMS.getInstance(getApplicationContext()) != null && UserLMS.getInstance(getApplicationContext()).isConnected()) {
            tvName.setText(UserLMS.getInstance(getApplicationContext()).mEmail);
        }
        ImageView button_show_password = findViewById(R.id.button_show_password);
        button_show_password.setVisibility(View.VISIBLE);
        // Shows the password in clear text only while the icon is held down. ACTION_UP puts the
        // masking back, and returning true consumes both events.
        button_show_password.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // show password
                    tvPassword.setTransformationMethod(null);
                    return true;
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    // hide password
                    tvPassword.setTransformationMethod(new PasswordTransformationMethod());
                    return true;
                }
                return false;
            }
        });

        mLoginButton = (Button) findViewById(R.id.login_button_mail);
        // The button starts disabled because both fields start empty.
        enableLoginButton(false);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                tryToLogInWithMail(tvName.getText().toString(), tvPassword.getText().toString());
            }
        });


        // One watcher is shared by both fields. After any edit it enables the button only when
        // both email and password are non-empty.
        final TextWatcher inputTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                enableLoginButton(tvPassword.getText().length() > 0 && tvName.getText().length() > 0);
            }
        };

        tvName.addTextChangedListener(inputTextWatcher);
        tvPassword.addTextChangedListener(inputTextWatcher);
    }

    /**
     * A disabled button is also drawn at half opacity so its state can be seen.
     */
    private void enableLoginButton(final boolean clickable) {
        if (clickable) {
            mLoginButton.setEnabled(true);
            mLoginButton.setAlpha(1f);
        } else {
            mLoginButton.setEnabled(false);
            mLoginButton.setAlpha(0.5f);
        }
    }

    /**
     * Observer callback for the tasks this activity subscribes to. The result is read from
     * ObservableTask or, in any other case, from ObservableTaskMessagerie. The arg is the task's
     * action id, which selects the next step.
     */
    @Override
    public void update(final Observable o, final Object arg)
    {
        String mResult;

        if (o instanceof ObservableTask) {
            mResult = ((ObservableTask) o).getmResult();
        } else {
            mResult = ((ObservableTaskMessagerie) o).getmResult();
        }

        // First-connection chain: GET_COURSES leads to GET_CONTACTS_FOR_MESSENGER, then
        // GET_MY_PROFILE, then MainActivity. Each step subscribes only to the task that drives the
        // next step.
        if (this.firstConnect) {
            final int action_id = (int) arg;
            if (ObservableTask.GET_COURSES == action_id) {
                Log.e("Studi", "Course Data received");

                // The pedago and official-user tasks have no observer, so their completion never
                // re-enters update(); only the contacts task below moves the chain forward.
                new ObservableTaskMessagerie(this, ObservableTaskMessagerie.GET_USER_PEDAGO, null, null, null);
                new ObservableTaskMessagerie(this, ObservableTaskMessagerie.GET_USERS_OFFICIAL, null, null, null);
                new ObservableTaskMessagerie(getApplicationContext(), ObservableTaskMessagerie.GET_CONTACTS_FOR_MESSENGER, null, null, null).addObserver(this);

            } else if (ObservableTaskMessagerie.GET_CONTACTS_FOR_MESSENGER == action_id) {
                // The forum task is fire-and-forget. The dialog message is only updated if the
                // dialog is still attached.
                new ObservableTaskForum(getApplicationContext(), ObservableTaskForum.GET_FORUM_CATEGORY, "", null, null);
                ProgressDialog mProgressDialog = this.mProgressDialog;
                if (checkProgressDialog(mProgressDialog)) {
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_message_retrieving_profile));
                }
                new ObservableTask(getApplicationContext(), ObservableTask.GET_MY_PROFILE, null, null).addObserver(this);
            } else if (ObservableTask.GET_MY_PROFILE == action_id) {
                // Last step: device info, init and notification tasks are started without
                // observers, the progress dialog is closed and MainActivity is opened.
                new ObservableTask(getApplicationContext(), ObservableTask.POST_DEVICE_INFO, DeviceInfos.getDeviceInfosJsonString(getApplicationContext()), null);
                Dialog mProgressDialog = this.mProgressDialog;
                if (checkProgressDialog(mProgressDialog)) {
                    mProgressDialog.dismiss();
                }
                // This is a cache to get all views and the open modules as accessPermission when a user is on "decouverte"
                new ObservableTask(mContext, ObservableTask.GET_INIT, "", "");

                new ObservableTask(getApplicationContext(), ObservableTask.GET_NOTIFICATIONS, null, null);

                launchMainActivity();
            }
        } else {
            // Each finished read or delete notification task lowers the counter set in
            // handleNotificationRetreivement; when it reaches 0, the notification list is fetched.
            if (ObservableTask.POST_NOTIFICATION_DELETED == (Integer) arg || ObservableTask.POST_NOTIFICATION_READED == (Integer) arg) {
                mPendingTaskNotification--;
                if (mPendingTaskNotification == 0) {
                    new ObservableTask(getApplicationContext(), ObservableTask.GET_NOTIFICATIONS, null, null);
                }
            } else {
                // Any other callback is the re-authentication result. Results starting with the
                // error prefix are ignored, so the user stays on MainActivity.
                if (!mResult.startsWith("{\"ERROR\":")) {
                    handleLoginBlockedOrSuccess(mResult);
                }
            }
        }
    }

    /**
     * Turns a login response into one of three outcomes: a token is stored and data fetches start;
     * a false success flag or any other object restarts this activity with a mapped error message;
     * unparseable text restarts it with the unknown-error message. Each restart first clears
     * preferences and caches.
     */
    private void handleLoginBlockedOrSuccess(final String mResult) {
        JsonObject object;
        try {
            object = new JsonParser().parse(mResult).getAsJsonObject();
        } catch (final JsonSyntaxException | IllegalStateException e) {
            Log.e("SplashVideoActivity", "JsonSyntaxException: Json malformed! Server response -> " + mResult);
            clearAllCaches();
            Intent refresh = new Intent(getApplicationContext(), SplashVideoActivity.class);
            // NEW_TASK with CLEAR_TASK replaces the whole task with a fresh splash, so no screen
            // opened earlier remains behind it.
            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            refresh.putExtra(ERROR_LOGIN, getMessageFromErrorCode("UNKNOWN_ERROR"));
            startActivity(refresh);
            return;
        }
        if (object.get("token") != null) {
            setTokenAndRetreiveData(object);
            handleNotificationRetreivement();
        } else if (object.get("success") != null && !object.get("success").getAsBoolean()) {
            clearAllCaches();
            Intent refresh = new Intent(getApplicationContext(), SplashVideoActivity.class);
            refresh.putExtra(ERROR_LOGIN, getMessageFromErrorCode(object.get("errorCode").getAsString()));
            refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(refresh);
        } else {
            clearAllCaches();
            Intent intent = new Intent(getApplicationContext(), SplashVideoActivity.class);
            intent.putExtra(ERROR_LOGIN, getErrorMessageFromJson(object));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    /**
     * Finds the error code in the object's errorCode member. If there is none, it tries the
     * object's own string value, and any exception leaves the code empty. An empty or unknown code
     * falls to the default unknown-error message.
     */
    private String getErrorMessageFromJson(final JsonObject object) {
        String errorCode = "";

        if (object != null && !object.isJsonNull()) {
            if (object.get("errorCode") != null) {
                errorCode = object.get("errorCode").getAsString();
            } else {
                try {
                    // If error is None of the known responses
                    errorCode = object.getAsString();
                } catch (Exception ex) {
                    // leave the error code empty
                }
            }
        }
        return getMessageFromErrorCode(errorCode);
    }

    /**
     * Maps server error codes to localized messages. UNKNOWN_ERROR and any code not listed,
     * including "", return the same unknown-error text; for example "ACCOUNT_LOCKED" gives the
     * locked message and "FOO" gives the unknown one.
     */
    private String getMessageFromErrorCode(final String errorCode) {
        switch (errorCode) {
            case "ACCOUNT_NOT_ACTIVE":
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_NOT_ACTIVE);
            case "ACCOUNT_DISABLED":
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_DISABLED);
            case "WRONG_SCHOOL":
                return mContext.getString(R.string.dialog_message_login_failed_WRONG_SCHOOL);
            case "ACCOUNT_NOT_FOUND":
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_NOT_FOUND);
            case "ACCOUNT_LOCKED":
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_LOCKED);
            case "UNKNOWN_ERROR":
                return mContext.getString(R.string.dialog_message_login_failed_UNKNOWN_ERROR);
            case "ACCOUNT_TRIAL_OVER":
                return mContext.getString(R.string.dialog_message_login_failed_ACCOUNT_TRIAL_OVER);
            default:
                return mContext.getString(R.string.dialog_message_login_failed_UNKNOWN_ERROR);
        }
    }

    /**
     * Forwards all extras of the intent that launched this activity to MainActivity, then finishes
     * so the splash is not left on the back stack.
     */
    private void launchMainActivity() {
        onBeforeMainActivityLaunch();
        final Intent intent = new Intent(SplashVideoActivity.this, MainActivity.class);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    private void onBeforeMainActivityLaunch() {
        ReportConnection.getInstance().syncReportConnection(); // we sync earlier disconnection attempts
    }

    private void clearAllCaches() {
        // Clear all caches
        if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().clear().commit()) {
            UserLMS.disconnect(getApplicationContext());
            new Cache<>().destroy();
            new ReactiveCache<>().destroy();
        }
    }

    /**
     * Stores the token, with any double quotes removed, in the UserLMS singleton, then starts the
     * data tasks. None of these tasks has an observer, so their results never reach update().
     */
    private void setTokenAndRetreiveData(final JsonObject object) {
        // We save the USER_TOKEN in the singleton.
        String token;
        token = object.get("token").getAsString().replace("\"", "");

        UserLMS.getInstance(this).setNewToken(this, token);

        // Asynchronous tasks for the notifications
        new ObservableTaskMessagerie(this, ObservableTaskMessagerie.GET_CONTACTS_FOR_MESSENGER, null, null, null);
        new ObservableTaskMessagerie(this, ObservableTaskMessagerie.GET_USER_PEDAGO, null, null, null);
        new ObservableTaskMessagerie(this, ObservableTaskMessagerie.GET_USERS_OFFICIAL, null, null, null);

        // Retrieve and initialise the course Data
        new ObservableTask(this, ObservableTask.GET_COURSES, null, null);

        // Asynchronous task for the forum
        new ObservableTaskForum(this, ObservableTaskForum.GET_FORUM_CATEGORY, "", null, null);

        new ObservableTask(this, ObservableTask.GET_MY_PROFILE, null, null);
        new ObservableTask(this, ObservableTask.POST_DEVICE_INFO, DeviceInfos.getDeviceInfosJsonString(getApplicationContext()), null);
    }

    /**
     * Sends locally stored deleted and read notification ids before refreshing the list. Example:
     * both lists non-empty sets the counter to 2 and starts two observed tasks, and update()
     * fetches notifications after the second completes. With both lists empty, the fetch starts at
     * once with no counter.
     */
    private void handleNotificationRetreivement() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        final String deletedNotificationsIds = pref.getString("key_deleted_notifications_ids", "");
        final String readNotificationsIds = pref.getString("key_readed_notifications_ids", "");

        if (!deletedNotificationsIds.isEmpty()) {
            // The counter is raised before each task starts, so an early completion cannot bring
            // it to 0 while a second task is still to be started.
            mPendingTaskNotification++;
            if (!readNotificationsIds.isEmpty()) {
                mPendingTaskNotification++;
                new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_READED, readNotificationsIds, null).addObserver(SplashVideoActivity.this);
            }
            new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_DELETED, deletedNotificationsIds, null).addObserver(SplashVideoActivity.this);
        } else if (deletedNotificationsIds.isEmpty() && !readNotificationsIds.isEmpty()) {
            mPendingTaskNotification++;
            new ObservableTask(getApplicationContext(), ObservableTask.POST_NOTIFICATION_READED, readNotificationsIds, null).addObserver(SplashVideoActivity.this);
        } else if (deletedNotificationsIds.isEmpty() && readNotificationsIds.isEmpty()) {
            new ObservableTask(getApplicationContext(), ObservableTask.GET_NOTIFICATIONS, null, null);
        }
    }

    /**
     * Shows the login layout again and a blocking error dialog. The exact offline string built in
     * tryToLogInWithMail gives the no-network message, any other error-prefixed text gives the
     * connection-error message, and anything else is shown with its double quotes removed.
     */
    private void showError(String result) {
        enableDecouverte(getResources().getBoolean(R.bool.is_decouverte_enable));

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        if (result.equals("{\"ERROR\":\" Connexion impossible. Veuillez vérifier l'état de votre connexion.\"}")) {
            builder.setMessage(R.string.dialog_message_no_network);
        } else if (result.startsWith("{\"ERROR")) {
            builder.setMessage(R.string.dialog_message_login_failed_CONNECTION_ERROR);
        } else {
            builder.setMessage(result.replace("\"", ""));
        }

        builder.setPositiveButton(getString(R.string.dialog_button_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
        // The progress dialog is closed only if it is still attached to a live window.
        Dialog mProgressDialog = this.mProgressDialog;
        if (checkProgressDialog(mProgressDialog)) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Entry point for the login button and the keyboard Done action. The network check comes
     * first. Two special email values act as commands: one reveals the impersonation field, the
     * other runs log support commands given in the password field. Any other non-empty pair starts
     * CheckingMailTask.
     */
    public void tryToLogInWithMail(final String mail, final String password) {
        if (!ConnectivityHelper.isConnectedToNetwork(this)) {
            final String mResult = "{\"ERROR\":\" Connexion impossible. Veuillez vérifier l'état de votre connexion.\"}";
            showError(mResult);
            return;
        }
        if (mail.equalsIgnoreCase("@@@@Dev") && password.equals("DEV_PASSPHRASE_PLACEHOLDER")) {

            // Reveals the impersonation field and clears both inputs, so the next login can name
            // an account in that field.
            findViewById(R.id.impersonateEmail).setVisibility(View.VISIBLE);
            ((EditText) findViewById(R.id.userPass)).setText("");
            ((EditText) findViewById(R.id.userMail)).setText("");
            findViewById(R.id.impersonateEmail).setVisibility(View.VISIBLE);


        } else if (mail.equalsIgnoreCase("@@@@log")) {
            // Hidden support commands for the logs
            new Handler().post(() -> {
                // The support commands run in a posted runnable on the main thread. "start" asks
                // for permissions and then extracts logs; "reset" reports in a snackbar whether
                // the logs were reset; "exception" throws on purpose; any other word shows an
                // error snackbar quoting it.
                final View rootView = mLoginButton.getRootView();
                if (password.equalsIgnoreCase("start")) {
                    mLogsExtractorForSupport.requestUserPermission(mLogExtractorPermissions);
                } else if (password.equalsIgnoreCase("reset")) {
                    final String reset_log_failed_message = getString(R.string.reset_log_failed_message);
                    SnackbarHelper.showSnackbar(rootView, mLogsExtractorForSupport.resetLogs() ? getString(R.string.reset_log_success_message) : reset_log_failed_message, Snackbar.LENGTH_LONG);
                } else if (password.equalsIgnoreCase("exception")) {
                    throw new RuntimeException("!!! Log test exception !!!");
                } else {
                    SnackbarHelper.showSnackbar(rootView, "\"" + password + "\" -> Error command! ", Snackbar.LENGTH_SHORT);
                }
            });
        } else if (!mail.isEmpty() && !password.isEmpty()) {
            // Hides every login control while the request runs. The progress dialog stays up until
            // the update chain or showError closes it.
            KeyboardHelper.hideKeyboard(this);
            findViewById(R.id.iv_test_animation).setVisibility(View.GONE);
            findViewById(R.id.iv_test_animation2).setVisibility(View.GONE);
            findViewById(R.id.btn_show_login).setVisibility(View.GONE);
            findViewById(R.id.btn_show_register_prospect).setVisibility(View.GONE);
            findViewById(R.id.ll_container_login).setVisibility(View.GONE);


            this.mProgressDialog.setMessage(getString(R.string.progress_dialog_message_connection_in_progress));
            this.mProgressDialog.show();

            final UserLMS newUser = getUserFromMail(mail, password);
            new CheckingMailTask().execute(newUser);
        }
    }

    /**
     * Writes the credentials into the shared UserLMS singleton instead of a new object, so the
     * task and later getJSONLoginString calls see them.
     */
    private UserLMS getUserFromMail(final String mail, final String pass) {
        final UserLMS newUser = UserLMS.getInstance(getApplicationContext());
        newUser.mEmail = mail;
        newUser.mPassword = pass;
        return newUser;
    }

    /**
     * Runs the login request, the optional impersonation and the private profile fetch on a
     * background thread. It returns "ok" on success and otherwise a message for showError.
     */
    private class CheckingMailTask extends AsyncTask<UserLMS, Integer/*Progress*/, String/*Result*/> {
        private String impersonateEmail = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The impersonation field is read here on the UI thread, because doInBackground must
            // not touch views.
            impersonateEmail = ((EditText) findViewById(R.id.impersonateEmail)).getText().toString();
        }

        @Override
        protected String doInBackground(final UserLMS... params) {
            MyLogs.d("CheckingMailTask doInBackground()");
            final UserLMS user = params[0];
            final HttpRequestManager getRequestManager = new HttpRequestManager();
            String response = getRequestManager.sendPostRequest(getApplicationContext(), getString(R.string.PREFIX_LMS_URL) + getString(R.string.LMS_LOGIN), getString(R.string.GA_TIMING_EMAIL_AUTH), user.getJSONLoginString());// Use Google Analytics for this Request

            // Error-prefixed responses skip all parsing and are returned unchanged, so showError
            // gives them the connection-error message.
            if (!response.startsWith("{\"ERROR")) {
                final JsonObject object;
                try {
                    object = new JsonParser().parse(response).getAsJsonObject();
                } catch (final JsonSyntaxException | IllegalStateException e) {
                    return getMessageFromErrorCode("UNKNOWN_ERROR");
                }
                if (object.get("token") != null) {
                    String token;
                    token = object.get("token").getAsString().replace("\"", "");
                    UserLMS.getInstance(getApplicationContext()).mToken = token;
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LOGIN), getString(R.string.GA_CATEGORY_LOGIN), getString(R.string.GA_EVENT_LOGIN_SUCCESS));

                    // With an impersonation email, a second request using the new token is sent.
                    // On success, the returned token and email replace the logged-in ones in the
                    // singleton.
                    if (!impersonateEmail.isEmpty()) {
                        response = getRequestManager.sendPostRequest(getApplicationContext(), getString(R.string.PREFIX_LMS_URL) + getString(R.string.LMS_IMPERSONATE) + "?email=" + Uri.encode(impersonateEmail), getString(R.string.GA_TIMING_EMAIL_AUTH), "");// Use Google Analytics for this Request
                        if (response.startsWith("{\"ERROR")) {
                            return response;
                        }
                        final JsonObject impersonateObject;
                        try {
                            impersonateObject = new JsonParser().parse(response).getAsJsonObject();
                        } catch (final JsonSyntaxException | IllegalStateException e) {
                            return getMessageFromErrorCode("UNKNOWN_ERROR");
                        }
                        if (impersonateObject.get("token") == null) {
                            return getErrorMessageFromJson(impersonateObject);
                        }
                        final String impersonateToken = impersonateObject.get("token").getAsString().replace("\"", "");

                        UserLMS.getInstance(getApplicationContext()).mEmail = impersonateEmail;
                        UserLMS.getInstance(getApplicationContext()).mToken = impersonateToken;

                    }

                } else if (object.get("success") != null && !object.get("success").getAsBoolean()) {// this detection is made by the absence of a token and the precence of a succes flag with a false value.
                    final String errorMsg = getMessageFromErrorCode(object.get("errorCode").getAsString());
                    Send_Ga_Timing.sendEvent(mContext, getString(R.string.GA_CATEGORY_LOGIN), getString(R.string.GA_CATEGORY_LOGIN), getString(R.string.GA_EVENT_LOGIN_ERROR));
                    return errorMsg;
                }

                // If the profile request succeeds, its data is saved and the result becomes "ok".
                // An error-prefixed profile response is returned as is.
                response = getRequestManager.sendGetRequest(getApplicationContext(), getString(R.string.PREFIX_LMS_URL) + getString(R.string.LMS_GET_PRIVATE_PROFILE_INFO), getString(R.string.GA_TIMING_GET_MY_INFO));// Use Google Analytics for this Request
                if (!response.startsWith("{\"ERROR")) {
                    UserLMS.getInstance(getApplicationContext()).parseAndSaveUserInfos(response, getApplicationContext());
                    response = "ok";
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(final String result) {

            // "ok" starts GET_COURSES with this activity as observer, which opens the
            // first-connection chain in update(). Any other result goes to showError.
            if ("ok".equals(result)) {
                new ObservableTask(getApplicationContext(), ObservableTask.GET_COURSES, null, null).addObserver(SplashVideoActivity.this);
                final ProgressDialog mProgressDialog = SplashVideoActivity.this.mProgressDialog;
                if (checkProgressDialog(mProgressDialog)) {
                    mProgressDialog.setMessage(getString(R.string.progress_dialog_message_retrieving_parcours));
                }
            } else {
                showError(result);
            }
        }
    }

    /**
     * Returns true only if the dialog exists and is showing and this activity's decor view is
     * still attached, so message changes and dismissals are not applied to a detached window.
     */
    private boolean checkProgressDialog(final Dialog mProgressDialog) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            final Window window = getWindow();
            if (window == null) {
                return false;
            }
            final View decorView = window.getDecorView();
            if (decorView == null) {
                return false;
            }
            return decorView.getParent() != null;
        } else {
            return false;
        }
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result on to the log extractor, which calls back through
        // mLogExtractorPermissions.
        mLogsExtractorForSupport.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Callbacks for the log support "start" command. Full grant extracts the log file and opens
     * the upload dialog. A partial grant or a plain denial asks again. A system denial ("Don't ask
     * again") falls back to the email intent.
     */
    private PermissionHelper.PermissionCallback mLogExtractorPermissions = new PermissionHelper.PermissionCallback() {

        @Override
        public void onPermissionGranted() {
            final File file = mLogsExtractorForSupport.extractFileLog();
            mDoorbellOpener.showDialog(file);
        }

        @Override
        public void onIndividualPermissionGranted(final String[] grantedPermission) {
            mLogsExtractorForSupport.requestUserPermission(this);// check LogsExtractorForSupport
        }


        @Override
        public void onPermissionDenied() {
            // NON "Don't Ask again"
            mLogsExtractorForSupport.requestUserPermission(this);// check LogsExtractorForSupport
        }

        @Override
        public void onPermissionDeniedBySystem() {
            // "Don't Ask again" checked!
            mLogsExtractorForSupport.startEmailIntent();// check LogsExtractorForSupport
        }
    };
}
