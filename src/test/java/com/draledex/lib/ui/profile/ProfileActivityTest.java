/*
 * Robolectric tests for the user's own profile, its editor and a new avatar, against the stub
 * server. Each test opens the main screen signed in, clicks the user name in the drawer header and
 * builds ProfileActivity from the intent started for result, so that result can be fed back to
 * main. Saved values are read back from the server through MainScreen.get on the private profile
 * endpoint. choosePicture drives the avatar dialog, then the storage permission request if one is
 * made, then the content picker, in the order the activity asks for them.
 */
package com.draledex.lib.ui.profile;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.google.gson.JsonObject;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** The user's own profile, opened from the drawer's header: what it shows, its editor, and a new avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /**
     * The header click must start ProfileActivity for result; the returned intent both builds the
     * profile and, in the avatar test, is the key under which its result is delivered to main.
     */
    private static Intent profileFromHeader(MainActivity main) {
        main.findViewById(R.id.nav_userName).performClick();
        Intent profile = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
        return profile;
    }

    /** Avatar tap, "choose a picture", storage granted, then the picker answers with the file. */
    private static void choosePicture(ProfileActivity profile, File picture) {
        Application app = RuntimeEnvironment.getApplication();
        profile.findViewById(R.id.iv_profile_info_photo).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the avatar dialog is the choose-a-picture entry; performItemClick gets a real
        // row view from the adapter, so any listener that reads the view receives one.
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        ShadowActivity.PermissionsRequest asked = shadowOf(profile).getLastRequestedPermission();
        // The permission step is handled only when the activity actually asked; if nothing was
        // requested, the picker is expected to have started directly.
        if (asked != null) {
            // Permissions are granted in the shadow application and also reported through
            // onRequestPermissionsResult, because Robolectric does not call that callback by
            // itself; the results array holds one PERMISSION_GRANTED per requested permission.
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            profile.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        // The picker must be an ACTION_GET_CONTENT started for result; answering it with RESULT_OK
        // and the file's URI plays the user choosing that file.
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void ownProfileShowsTheUserAndItsEditor() throws Exception {
        MainActivity main = MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileFromHeader(main)).setup().get();

        assertEquals("Nina R.", ((TextView) profile.findViewById(R.id.tv_profile_info_pseudo)).getText().toString());
        // Promotions are child rows of the formation layout, and the last row holds the current
        // promotion.
        LinearLayout promotions = profile.findViewById(R.id.ll_profil_info_formation);
        TextView promotion = promotions.getChildAt(promotions.getChildCount() - 1).findViewById(R.id.tv_profil_formation_promo);
        assertEquals("PROMO BTS MCO 2024-2026", promotion.getText().toString());
        // The edit badge over the photo is shown on one's own profile, while the popup test finds
        // it hidden on someone else's.
        assertTrue(profile.findViewById(R.id.iv_profile_info_photo_edit_visibility).isShown());

        profile.findViewById(R.id.tv_edit_profile).performClick();
        // The editor is started plainly, not for result, and opens filled with the current pseudo
        // and about-me text.
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, edit).setup().get();
        assertEquals("Nina R.", ((EditText) editor.findViewById(R.id.ed_profile_info_pseudo_edition)).getText().toString());
        assertEquals("Alternante en magasin de sport.", ((EditText) editor.findViewById(R.id.ed_profile_info_more_info_edition)).getText().toString());
    }

    /** The editor's save sends the new pseudo and about-me text, then closes; the profile shows them. */
    @Test
    public void savedEditsReachTheServerAndTheProfile() throws Exception {
        MainActivity main = MainScreen.open("manon.faure@ecole.test", "Manon2024!");
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, profileFromHeader(main)).setup().get();
        profile.findViewById(R.id.tv_edit_profile).performClick();
        EditProfileActivity editor = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // The pseudo gets a number from nanoTime modulo 1000, between 0 and 999, so a run usually
        // saves a value different from what the server already holds.
        String pseudo = "Manon " + System.nanoTime() % 1000;
        ((EditText) editor.findViewById(R.id.ed_profile_info_pseudo_edition)).setText(pseudo);
        ((EditText) editor.findViewById(R.id.ed_profile_info_more_info_edition)).setText("En alternance dans une agence de voyages.");
        // Saving is the action_send menu item, and the editor finishing marks the end of the save.
        shadowOf(editor).clickMenuItem(R.id.action_send);

        idleUntil(editor::isFinishing, 10000);
        // The server's private profile must hold both fields, under pseudo and mAboutMe, and the
        // still-open profile must already show the new pseudo.
        JsonObject saved = MainScreen.get(RuntimeEnvironment.getApplication().getString(R.string.LMS_GET_PRIVATE_PROFILE_INFO)).getAsJsonObject();
        assertEquals(pseudo, saved.get("pseudo").getAsString());
        assertEquals("En alternance dans une agence de voyages.", saved.get("mAboutMe").getAsString());
        assertEquals(pseudo, ((TextView) profile.findViewById(R.id.tv_profile_info_pseudo)).getText().toString());
    }

    /** The picked picture goes through the uploader, becomes the avatar on the server, and the drawer's header learns of it. */
    @Test
    public void pickedPictureBecomesTheAvatar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = MainScreen.open("theo.garnier@ecole.test", "Theo2024!");
        Intent opened = profileFromHeader(main);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, opened).setup().get();

        File picture = new File(app.getExternalCacheDir(), "vacances.jpg");
        // A 320 by 240 RGB JPEG is written into the app's external cache to serve as the picked
        // file.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        choosePicture(profile, picture);

        // The upload can be slow, so the wait for the profile to set its result is up to 20
        // seconds.
        idleUntil(() -> shadowOf(profile).getResultIntent() != null, 20000);
        Intent result = shadowOf(profile).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(profile).getResultCode());
        // The result carries PROFILE_PICTURE_RESULT_TYPE as its type and the new avatar URL as its
        // data; that URL must equal the server's profilePicture and start with the uploader
        // prefix.
        assertEquals(ProfileActivity.PROFILE_PICTURE_RESULT_TYPE, result.getType());
        String avatar = MainScreen.get(app.getString(R.string.LMS_GET_PRIVATE_PROFILE_INFO)).getAsJsonObject().get("profilePicture").getAsString();
        assertEquals(avatar, result.getDataString());
        assertTrue(avatar, avatar.startsWith(app.getString(R.string.PREFIX_UPLOADER_MANAGER_URL)));

        // Handing the result to main must store the new avatar URL in the UserLMS singleton.
        shadowOf(main).receiveResult(opened, Activity.RESULT_OK, result);
        assertEquals(avatar, UserLMS.getInstance(app).mProfilePicture);
    }
}
