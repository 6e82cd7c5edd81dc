/*
 * Tests the profile popup by building it by hand on the main activity, anchored to the toolbar,
 * for the user the server returns as the pedagogy official. A learner's session hides the contact
 * button but lets the details button open that user's ProfileActivity. A trainer's session lets
 * the contact button open a new conversation with the same user.
 */
package com.draledex.lib.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draledex.lib.data.provider.User;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.draledex.lib.ui.messagerie.NewConversationActivity;
import com.google.gson.Gson;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The popup a wall author's name opens, here on the pedagogy service's official as the server describes it. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePopupTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /**
     * The user is parsed with Gson from the LMS_GET_USER_PEDAGO response and the popup layout is
     * inflated without a parent; ProfilePopup fills that view, and only the view is kept because
     * the tests read nothing else.
     */
    private static View popupOfTheOfficial(MainActivity main) {
        User official = new Gson().fromJson(MainScreen.get(main.getString(R.string.LMS_GET_USER_PEDAGO)), User.class);
        View popup = main.getLayoutInflater().inflate(R.layout.popup_users_infos, null);
        new ProfilePopup(main, 0, popup, 600, 200, official, main.findViewById(R.id.toolbar));
        return popup;
    }

    /** A learner may not write to an official, but sees the official's profile. */
    @Test
    public void learnerSeesTheOfficialsProfileButCannotWrite() throws Exception {
        MainActivity main = MainScreen.open("nina.roussel@ecole.test", "Nina2024!");
        View popup = popupOfTheOfficial(main);
        assertTrue(((TextView) popup.findViewById(R.id.tv_popup_profile_info_firstname)).getText().toString().startsWith("Service pédagogique"));
        // For a learner the contact button is GONE, so writing to the official is not offered.
        assertEquals(View.GONE, popup.findViewById(R.id.button_popup_profile_contact).getVisibility());

        popup.findViewById(R.id.button_popup_profile_see_details).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The details intent carries the user id as the string "301", while the conversation
        // screen below receives it as the int extra ProfileId.
        assertEquals("301", details.getStringExtra(ProfileActivity.ARG_USER_ID));
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, details).setup().get();
        assertTrue(((TextView) profile.findViewById(R.id.tv_profile_info_pseudo)).getText().toString().startsWith("Service pédagogique"));
        // Viewing someone else's profile keeps the photo edit badge hidden.
        assertFalse(profile.findViewById(R.id.iv_profile_info_photo_edit_visibility).isShown());
    }

    @Test
    public void trainerCanWriteToTheOfficial() throws Exception {
        MainActivity main = MainScreen.open("julien.fabre@ecole.test", "Julien2024!");
        View popup = popupOfTheOfficial(main);
        popup.findViewById(R.id.button_popup_profile_contact).performClick();
        Intent write = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewConversationActivity.class.getName(), write.getComponent().getClassName());
        // getIntExtra defaults to 0, so a missing ProfileId extra fails the comparison with 301.
        assertEquals(301, write.getIntExtra("ProfileId", 0));
    }
}
