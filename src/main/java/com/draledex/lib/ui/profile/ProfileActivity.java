/*
 * Shows a user's profile in a collapsing-toolbar screen: header images, pseudo, promotions, and an
 * avatar that fades as the app bar collapses. onCreate compares the requested id with the
 * signed-in user's id to choose between the signed-in user's own data and a serialized User passed
 * in the intent. Only on the own profile do the images become clickable. A click records whether
 * the avatar or the cover is targeted, then the picture goes through the UploadableController. The
 * returned document id is posted to the server through an ObservableTask, and update() applies the
 * new URL and sets the activity result.
 */
package com.draledex.lib.ui.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.draledex.lib.abstracts.MyAbstractUploadableActivity;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.provider.Promotion;
import com.draledex.lib.data.provider.UploadableDocument;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.common.uploadableController.UploadableController;
import com.draledex.belvonex.uploaderManager.presentation.UploadFileValidity;
import com.draledex.module_features_base.utils.MyLogs;
import com.draledex.module_presentation_base.extensions.TextUtils;
import com.studilib.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import belvonex.loaderManager.tasks.LoaderTask;

public class ProfileActivity extends MyAbstractUploadableActivity implements AppBarLayout.OnOffsetChangedListener, UploadableController.Listener, Observer {

    public static final String PROFILE_COVER_RESULT_TYPE = "cover";

    public static final String PROFILE_PICTURE_RESULT_TYPE = "profile";

    /**
     * Request code available to callers that start this screen expecting its RESULT_OK intent.
     */
    public static final int PROFILE_UPDATED_REQUEST = 5623;

    public static final String ARG_USER_ID = "arg_profileId";

    public static final String ARG_USER = "arg_user";

    // View
    private TextView mPseudo;

    private TextView mPhone;

    private TextView mBirthday;

    private TextView mCountry;

    private TextView mCity;

    private TextView mComplement;

    private TextView mEditProfile;

    private LinearLayout mPromotionsLayout;

    private ImageView mIvAvatar;

    private ImageView mIvBackground;

    private View mIvAvatarLayout;

    private View mArrowComplement;

    /**
     * Fraction of the app bar's collapse after which the avatar layout starts fading. Below it the
     * avatar stays fully opaque.
     */
    private static final float THRESHOLD_PERCENTAGE = 0.4F;

    // Given / Picked user
    private boolean myOwnProfile;

    /**
     * Set from the intent only when the profile is not the user's own. It stays null if no User
     * extra was passed.
     */
    private User mCurrentUser;

    // Handle possible upload with activity recreating
    private UploadableController mUploadableController;

    // Is the current being uploaded image should replace avatar (true), or background (false)
    private boolean mIsCurrentUploadAvatar;


    /**
     * Upload state is saved only while a document is pending. The avatar-or-cover choice is always
     * saved, as the picker may be open when the activity is recreated.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("is_current_upload_avatar", mIsCurrentUploadAvatar);
        if (mUploadableController != null && !mUploadableController.getListUploadableDocuments().isEmpty()) {
            mUploadableController.saveUploadInstance(outState);
        }
    }


    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Falls back to the current field value when the key is absent. onRestoreInstanceState
        // runs after onCreate, so the controller already exists here.
        mIsCurrentUploadAvatar = savedInstanceState.getBoolean("is_current_upload_avatar", mIsCurrentUploadAvatar);
        if (mUploadableController != null) {
            mUploadableController.restoreUploadInstanceState(savedInstanceState);
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the layout so that a restore of a pending upload finds a listener in
        // place.
        mUploadableController = new UploadableController(this);
        mUploadableController.setListener(this);

        setContentView(R.layout.detailed_profile);
        final String profileID = getIntent().getStringExtra(ARG_USER_ID);

        // A null or non-numeric id means "someone else's profile". Example: id "42" with signed-in
        // id 42 makes this true, while "abc" makes it false without parsing.
        myOwnProfile = profileID != null && TextUtils.isDigits(profileID) && Integer.parseInt(profileID) == mUserLMS.mId;
        if (!myOwnProfile) {
            mCurrentUser = (User) getIntent().getSerializableExtra(ARG_USER);
        }

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ((CollapsingToolbarLayout) findViewById(R.id.collapsing_layout)).setExpandedTitleColor(Color.TRANSPARENT);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Profil");

        initTextViewAndcreateListViewPrivate();

        // For another user with no User extra, nothing is bound and the layout's defaults remain.
        if (myOwnProfile || mCurrentUser != null) {
            updateView();
        }

        // Own profile uses the signed-in user's promotions, otherwise the passed user's. A null
        // list adds no rows.
        updatePromoList(myOwnProfile ? mUserLMS.mPromotions : mCurrentUser != null ? mCurrentUser.mPromotions : null);
    }


    @Override
    public void onDestroy() {
        // Releases the upload controller before the activity is torn down.
        if (mUploadableController != null) {
            mUploadableController.destroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void userDataUpdated() {
        // The user's own profile shows what the edit screen saved.
        updateView();
    }


    /**
     * Requierd implementation for Analytics
     * @return the Google screen name in GA
     */
    @Override
    public String getPageNameForAnalytics() {
        return getString(R.string.GA_SCREEN_PROFIL);
    }


    @Override
    public void isConnected() {

    }


    @Override
    public void notConnected() {

    }

    /**
     * Called after successful upload of the current document to server
     * @param guuid document's unic ID
     * @param isAvatarUpload make server avatar url for profile picture if true, cover image url else
     */
    private void sendImageToServer(final String guuid, final boolean isAvatarUpload) {
        // Gson turns the id into a JSON string literal, so the request body is the quoted id.
        try {
            final Gson gson = new Gson();
            final String json = gson.toJson(guuid);

            // Two possible upload call
            if (isAvatarUpload) {
                final ObservableTask task30 = new ObservableTask(getApplicationContext(), ObservableTask.POST_PROFILE_AVATAR, json, null);
                // Registering as observer routes the task's completion to update() with
                // POST_PROFILE_AVATAR or POST_PROFILE_COVER as the code.
                task30.addObserver(this);
            } else {
                final ObservableTask task29 = new ObservableTask(getApplicationContext(), ObservableTask.POST_PROFILE_COVER, json, null);
                task29.addObserver(this);
            }
        } catch (Exception e) {
            // Drops the pending document so a later pick starts from an empty controller.
            mUploadableController.clear();
        }
    }

    /**
     * Initiate listeners and views
     */
    private void initTextViewAndcreateListViewPrivate() {
        ((AppBarLayout) findViewById(R.id.bar_layout)).addOnOffsetChangedListener(this);

        mIvAvatar = findViewById(R.id.iv_profile_info_photo);
        mIvBackground = findViewById(R.id.iv_parallax);

        mIvAvatarLayout = findViewById(R.id.iv_profile_avatar_layout);
        mPseudo = findViewById(R.id.tv_profile_info_pseudo);
        mPhone = findViewById(R.id.tv_profile_info_phone);
        mCity = findViewById(R.id.tv_profile_info_city);
        mCountry = findViewById(R.id.tv_profile_info_country);
        mBirthday = findViewById(R.id.tv_profile_age);
        findViewById(R.id.rl_profile_loading_mask);
        mPromotionsLayout = findViewById(R.id.ll_profil_info_formation);
        mEditProfile = findViewById(R.id.tv_edit_profile);

        mComplement = findViewById(R.id.iv_profil_info_about_me);
        mArrowComplement = findViewById(R.id.arrow2);
    }


    /**
     * Update the display according to either UserLMS or {@link User} fields
     */
    private void updateView() {
        // For the own profile, a User is built from the signed-in user's data, so one code path
        // binds both cases.
        final User usr = myOwnProfile ? User.Users.getUserFromUserLms(mUserLMS) : mCurrentUser;

        // Internal users get the "Officiel" badge under the pseudo and have their promotions
        // section and its arrow hidden.
        if (usr.mIsInterne) {
            mPromotionsLayout.setVisibility(View.GONE);
            findViewById(R.id.arrow).setVisibility(View.GONE);

            mPseudo.setText(usr.mPseudo + "\n {fa-star} \n" + "Officiel");
        } else {
            mPseudo.setText(usr.mPseudo);
        }

        // Phone, birthday, country, city and complement are all hidden on every call, whatever the
        // user's data.
        mPhone.setVisibility(View.GONE);
        mBirthday.setVisibility(View.GONE);
        mCountry.setVisibility(View.GONE);
        mCity.setVisibility(View.GONE);
        mComplement.setVisibility(View.GONE);

        // The complement was just set to GONE, so this test holds and the arrow beside it is
        // hidden too.
        if (mComplement.getText().length() == 0 || mComplement.getVisibility() != View.VISIBLE) {
            mArrowComplement.setVisibility(View.GONE);
        }

        if (myOwnProfile) {
            findViewById(R.id.iv_profile_info_photo_edit_visibility).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_profile_info_photo_bk_edit_visibility).setVisibility(View.VISIBLE);

            mIvAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View pView) {
                    // Set before the dialog opens, so the upload finished later is routed to the
                    // avatar endpoint.
                    mIsCurrentUploadAvatar = true;
                    // Clearing first keeps a single document in the controller, and the callbacks
                    // rely on reading it at index 0.
                    mUploadableController.clear();
                    buildAndShowChoiceDialog();
                }
            });

            mIvBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View pView) {
                    // False targets the cover endpoint and the background image once the upload
                    // completes.
                    mIsCurrentUploadAvatar = false;
                    mUploadableController.clear();
                    buildAndShowChoiceDialog();
                }
            });

            mEditProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final Intent edit = new Intent(getApplicationContext(), EditProfileActivity.class);
                    startActivity(edit);
                }
            });
        }

        // Load background picture from url ( from server )
        Glide.with(this)
             .load(usr.mUrlCoverImg)
             .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL))
             .into(mIvBackground);

        // Load pictures from url ( from server )
        final RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_user_default)
                .error(R.drawable.ic_user_default);

        Glide.with(this)
             .load(usr.mUrlProfileImg)
             .apply(options)
             .into(mIvAvatar);
    }


    private void buildAndShowChoiceDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final CharSequence[] choice = {
                getString(R.string.dialog_choicer_profile_take_picture),
                getString(R.string.dialog_choicer_profile_choose_picture)
        };

        // No item is preselected (-1). Index 1 opens the document picker, and any other index, in
        // practice 0, opens the camera. The dialog closes after either choice.
        builder.setSingleChoiceItems(choice, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (1 == which) {
                    startDocumentIntent(true);
                } else {
                    startCameraIntent();
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }


    private void updatePromoList(final List<Promotion> promos) {
        if (promos == null)
            return;

        // Rows are inflated without a parent, so the match-parent width is applied explicitly
        // before each row is appended.
        final LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        for (final Promotion p : promos) {
            final View v = layoutInflater.inflate(R.layout.cellule_adapter_profile_promotion, null, false);
            ((TextView) v.findViewById(R.id.tv_profil_formation_promo)).setText(getString(R.string.promo).toUpperCase() + " " + p.mName.toUpperCase());
            ((TextView) v.findViewById(R.id.tv_profil_formation_parcours)).setText(p.mParcoursName);
            v.setLayoutParams(params);
            mPromotionsLayout.addView(v);
        }
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's "home" button
            case android.R.id.home:
                // The Up button simply closes this screen rather than navigating to a parent.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }


    /**
     * Counts whole years, subtracting one when today's day-of-year is before the birth
     * day-of-year. Example: years differing by 20 with today at day 100 and birth at day 200 give
     * "19".
     */
    private String getAge(final Calendar nascim) {
        final Calendar today = Calendar.getInstance();
        int vAge = today.get(Calendar.YEAR) - nascim.get(Calendar.YEAR);
        if (today.get(Calendar.DAY_OF_YEAR) < nascim.get(Calendar.DAY_OF_YEAR)) {
            vAge--;
        }
        return String.valueOf(vAge);
    }


    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int i) {
        // The offset i is zero when fully expanded and reaches minus the total range when
        // collapsed, so its absolute value over the range gives progress from 0 to 1.
        final int totalScrollRange  = appBarLayout.getTotalScrollRange();
        final float scrollProgress = (float) Math.abs(i) / (float) totalScrollRange;
        MyLogs.i("Scroll progress : " + totalScrollRange + " - " + Math.abs(i) + " -> " + scrollProgress);
        MyLogs.i("Report : " + (scrollProgress / THRESHOLD_PERCENTAGE));

        // Example: range 200 and offset -120 give progress 0.6, then (0.6-0.4)/0.6 ≈ 0.33, so
        // alpha ≈ 0.67. At full collapse alpha reaches 0.
        if (THRESHOLD_PERCENTAGE <= scrollProgress) {
            final float alphaProgress = (scrollProgress - THRESHOLD_PERCENTAGE) / (1 - THRESHOLD_PERCENTAGE);
            mIvAvatarLayout.setAlpha(1 - alphaProgress);
            MyLogs.e("Alpha : " + (1 - alphaProgress));
        } else if (1.F > mIvAvatarLayout.getAlpha()) {
            mIvAvatarLayout.setAlpha(1.F);
        }
    }


    @Override
    public void update(final Observable o, final Object codeId) {
        // Only the two profile-image task codes are handled, and the code argument must be an
        // Integer.
        if (ObservableTask.POST_PROFILE_AVATAR == (Integer) codeId || ObservableTask.POST_PROFILE_COVER == (Integer) codeId) {
            // A result beginning with an ERROR key is treated as a server failure. Only a toast is
            // shown and the controller keeps its document.
            if (((ObservableTask) o).getmResult().startsWith("{\"ERROR\":")) {
                Toast.makeText(this, getString(R.string.toast_message_profile_error_take_picture), Toast.LENGTH_LONG).show();
            } else {
                // Skips the UI work while the activity is closing, but the controller is still
                // cleared below.
                if (!isFinishing() && !isDestroyed()) {
                    if (mUploadableController.getListUploadableDocuments().isEmpty()) {
                        return;
                    }
                    // The single uploaded document holds the file URL shown locally and returned
                    // to the caller.
                    final UploadableDocument uploadableDocument = mUploadableController.getListUploadableDocuments().get(0);
                    if (uploadableDocument == null) {
                        return;
                    }

                    switch ((Integer) codeId) {
                        case ObservableTask.POST_PROFILE_AVATAR:
                            Glide.with(this)
                                 .load(uploadableDocument.getFileUrl())
                                 .into(mIvAvatar);
                            notifyUpdate(ObservableTask.POST_PROFILE_AVATAR, uploadableDocument.getFileUrl());
                            break;
                        case ObservableTask.POST_PROFILE_COVER:
                            Glide.with(this)
                                 .load(uploadableDocument.getFileUrl())
                                 .into(mIvBackground);
                            notifyUpdate(ObservableTask.POST_PROFILE_COVER, uploadableDocument.getFileUrl());
                            break;
                    }
                }

                // Clearing here ends the upload cycle, so the next image click starts without a
                // leftover document.
                mUploadableController.clear();
            }
        }
    }

    /**
     * Use to update earlier activity UI
     */
    private void notifyUpdate(final int imageType, final String url) {
        // The result intent carries the new image URL as data and "profile" or "cover" as its
        // type. A caller uses that type to decide which image to refresh.
        final Intent intent = new Intent();
        final String type;

        // Set activity 'result', to notice prior activity of update
        if (imageType == ObservableTask.POST_PROFILE_AVATAR)
            type = PROFILE_PICTURE_RESULT_TYPE;
        else if (imageType == ObservableTask.POST_PROFILE_COVER)
            type = PROFILE_COVER_RESULT_TYPE;
        else
            throw new RuntimeException("notifyUpdate() - ERROR - Unknown pictureType");

        intent.setDataAndType(Uri.parse(url), type);
        // Only sets the result; the activity stays open and the caller receives it when this
        // screen finishes.
        setResult(RESULT_OK, intent);
    }


    @Override
    public final void onNewDocumentReadyForUpload(final File file) {
        // Each picked or captured file is handed straight to the controller, which drives the
        // upload callbacks below.
        mUploadableController.uploadFile(file);
    }


    @Override
    public void onUploadManagerStart() {
        // Nothing to do
    }


    @Override
    public void onUploadManagerDone(final int successCount, final int canceledCount, final int failedCount, final int totalCount) {
        // One (and only one) UploadableDocument being managed here so we have to get index 0
        if (mUploadableController.getListUploadableDocuments().size() > 0 && !mUploadableController.getListUploadableDocuments().get(0).getGuuid().isEmpty()) {
            // The saved avatar-or-cover flag picks the endpoint, so a recreation mid-upload still
            // targets the image the user chose.
            sendImageToServer(mUploadableController.getListUploadableDocuments().get(0).getGuuid(), mIsCurrentUploadAvatar);
        } else {
            Toast.makeText(this, getString(R.string.toast_message_profile_error_take_picture), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onUploadCanceled(final String fileName, final UploadableDocument uploadableDocument) {
        // Nothing to do
    }


    @Override
    public void onUploadFailed(final String fileName, final LoaderTask.TaskFailureCause failureCause, final UploadableDocument uploadableDocument) {
        // Ensure document has be removed from controller array list
        mUploadableController.removeUpload(uploadableDocument);

        // Dialog message dedicated for upload failure.
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.dialog_title_profil_upload_message_failed))
                .setMessage(getString(R.string.dialog_message_profil_upload_message_failed))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }


    @Override
    public void onUploadRejected(final String fileName, final UploadFileValidity.UploadRejectionCause rejectionCause, final UploadableDocument uploadableDocument) {
        // Defaults to the generic failure text. Only the size-limit causes get a specific message,
        // and any other cause keeps the default.
        String message = getString(R.string.dialog_message_profil_upload_message_failed);
        switch (rejectionCause) {
            case MAX_SIZE_LIMIT:
                message = getString(R.string.dialog_message_upload_document_failed_max_size);
                break;

            case MIN_SIZE_LIMIT:
                message = getString(R.string.dialog_message_upload_document_failed_min_size);
                break;
        }

        // Dialog message dedicated for upload rejection.
        new MaterialAlertDialogBuilder(this)
                .setTitle(getString(R.string.dialog_title_profil_upload_message_failed))
                .setMessage(message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.cancel();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }



    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returning true with no items inflated shows an empty options menu.
        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        return true;
    }
}
