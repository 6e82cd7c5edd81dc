/*
 * Builds a focusable popup anchored to a view and shows a user's avatar, pseudo and first
 * promotion. It offers a button to open ProfileActivity for that user and, when allowed, a button
 * to start a conversation with them. The pseudo's colour and suffix depend on whether the user is
 * internal, a prospect, or neither. The contact button is hidden when a student or prospect views
 * anyone who is not one too.
 */
package com.draledex.lib.ui.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.draledex.lib.abstracts.MyAbstractActivity;
import com.draledex.lib.analytics.Send_Ga_Timing;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.messagerie.NewConversationActivity;
import com.studilib.R;

public class ProfilePopup extends PopupWindow {

    /**
     * Display label kept with the popup's constants.
     */
    private static final String MASKED = "Masqué";

    private Activity mActivityStarter;

    /**
     * Wall type given by the creator and stored with the popup.
     */
    private int mWallType;

    private final ImageView photo;
    private final TextView pseudo;
    private final TextView promotion;
    private final ImageView buttonContact;
    private final ImageView buttonSeeDetailedProfile;

    public ProfilePopup(final MyAbstractActivity activityStarter, final int wallType, final View popupView, final int width, final int height, final User user, final View view) {
        // The final true makes the popup focusable, so it takes input while shown.
        super(popupView, width, height, true);
        // The application context is used to start activities. That is why both intents below add
        // FLAG_ACTIVITY_NEW_TASK.
        final Context context = activityStarter.getApplicationContext();

        mActivityStarter = activityStarter;
        mWallType = wallType;

        photo = popupView.findViewById(R.id.iv_popup_profile_info_photo);
        pseudo = popupView.findViewById(R.id.tv_popup_profile_info_firstname);
        promotion = popupView.findViewById(R.id.promo_name);
        buttonContact = popupView.findViewById(R.id.button_popup_profile_contact);
        buttonSeeDetailedProfile = popupView.findViewById(R.id.button_popup_profile_see_details);

        buttonSeeDetailedProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (user == null) {
                    return;
                }
                final Intent customIntent = new Intent(context, ProfileActivity.class);
                // The id goes as a string because ProfileActivity parses it to detect the
                // signed-in user's own profile. The serialized User is used when it is someone
                // else's.
                customIntent.putExtra(ProfileActivity.ARG_USER_ID, String.valueOf(user.mId));
                customIntent.putExtra(ProfileActivity.ARG_USER, user);
                customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(customIntent);
                dismiss();
            }
        });

        // Remove default background
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), ""));

        // Dismiss the popup window when touched outside
        setOutsideTouchable(true);

        // The popup is shown before its contents are filled, and the views update in place.
        showAsDropDown(view);

        if (user != null) {
            if (user.mIsInterne) {
                pseudo.setTextColor(ContextCompat.getColor(mActivityStarter.getApplicationContext(), R.color.secondaryColor));
                pseudo.setText(user.mPseudo + "  {fa-star} " + context.getString(R.string.offical));
            } else if (user.mUserType != null && user.mUserType.mCode.equals("PROSPECT")){
                pseudo.setTextColor(ContextCompat.getColor(mActivityStarter.getApplicationContext(), R.color.blue));
                pseudo.setText(user.mPseudo + " - " + context.getString(R.string.invited));
            } else {
                pseudo.setTextColor(ContextCompat.getColor(mActivityStarter.getApplicationContext(), R.color.blue));
                pseudo.setText(user.mPseudo);
            }

            if (user.mPromotions != null && !user.mPromotions.isEmpty()) {
                // Only the first promotion is shown, as its parcours name followed by its session.
                promotion.setText(user.mPromotions.get(0).mParcoursName + " " + user.mPromotions.get(0).mSession);
            }

            // A student (or prospect) may only contact other students (or prospects)
            final boolean meEleve = !UserLMS.getInstance(context).mIsInterne && (UserLMS.getInstance(context).mUserType == null || UserLMS.getInstance(context).mUserType.mCode.equals("ELEVE") || UserLMS.getInstance(context).mUserType.mCode.equals("PROSPECT"));
            final boolean heEleve = !user.mIsInterne && user.mUserType != null && (user.mUserType.mCode.equals("ELEVE") || user.mUserType.mCode.equals("PROSPECT"));

            if (meEleve && !heEleve) {
                buttonContact.setVisibility(View.GONE);
            } else {
                buttonContact.setVisibility(View.VISIBLE);
                buttonContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final String actionName = mActivityStarter.getString(R.string.GA_EVENT_OPEN_WALL);
                        Send_Ga_Timing.sendEvent(mActivityStarter, mActivityStarter.getString(R.string.GA_CATEGORY_SOCIAL), mActivityStarter.getString(R.string.GA_ACTION_MESSAGING), actionName);

                        final Intent customIntent = new Intent(mActivityStarter.getApplicationContext(), NewConversationActivity.class);
                        // The target's id is passed under "ProfileId" for the new conversation
                        // screen.
                        customIntent.putExtra("ProfileId", user.mId);
                        customIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        mActivityStarter.getApplicationContext().startActivity(customIntent);
                        dismiss();
                    }
                });
            }

            // With an empty image URL no load is made and the layout's default image stays.
            if (!user.mUrlProfileImg.isEmpty()) {
                final RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.ic_user_default)
                        .error(R.drawable.ic_user_default);

                Glide.with(activityStarter)
                        .load(user.mUrlProfileImg)
                        .apply(options)
                        .into(photo);
            }
        }
    }
}
