/*
 * Covers the new-conversation screen under Robolectric, against the stub server started once for
 * the class. Tests reach the screen either from the conversation list's button, building the
 * activity from the intent that click recorded, or directly with a profile id extra. They then
 * drive the recipient autocomplete, whose suggestions load asynchronously and are located with the
 * `position` helper. The contact chips, the send menu item and the error dialog are checked on the
 * screen, and another account's token confirms on the server what was sent.
 */
package com.draledex.lib.ui.messagerie;

import static com.draledex.lib.ui.wall.SocialScreens.call;
import static com.studilib.TestSupport.row;
import static com.draledex.lib.ui.wall.SocialScreens.token;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.draledex.lib.comm.ObservableTask.ObservableTaskMessagerie;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.wall.SocialScreens;
import com.draledex.lib.ui.widget.CustomAutoCompleteTextView;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A new conversation, written in the screen the conversation list's button opens. */
@RunWith(RobolectricTestRunner.class)
public class NewConversationFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Test
    public void newConversationGoesToTheChosenContactAndJoinsTheList() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("hugo.bernard@ecole.test", "Hugo2024!", "Messagerie");
        // Waiting for a known conversation in the list ensures the list has loaded, so the new
        // conversation can later be seen joining it.
        ConversationsListFragmentTest.conversations(main, "Projet vitrine : planning");
        main.findViewById(R.id.bt_new_conversation).performClick();
        // The button's click only records an intent; the test asserts its target before building
        // that activity itself.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewConversationActivity.class.getName(), intent.getComponent().getClassName());
        NewConversationActivity screen = Robolectric.buildActivity(NewConversationActivity.class, intent).setup().get();

        CustomAutoCompleteTextView to = screen.findViewById(R.id.et_new_conversation_receiver);
        // Suggestions arrive asynchronously, so the adapter is polled until the expected contact's
        // pseudo appears in it.
        idleUntil(() -> position(to.getAdapter(), "Léa M.") >= 0, 10000);
        assertTrue(position(to.getAdapter(), "Administration") >= 0);
        int lea = position(to.getAdapter(), "Léa M.");
        // The item-click listener is called directly with the found position as both position and
        // id, and null parent and view. Choosing a suggestion must therefore work from the
        // position alone.
        to.getOnItemClickListener().onItemClick(null, null, lea, lea);
        ChipGroup chips = screen.findViewById(R.id.iv_added_contact_chipgroup);
        // Choosing one suggestion adds exactly one chip, labelled with the suggestion's text.
        assertEquals(1, chips.getChildCount());
        assertEquals("Léa M.", ((Chip) chips.getChildAt(0)).getText().toString());

        // The nanoTime suffix makes the subject unique, so it identifies this conversation in the
        // recipient's messages and in the list.
        String subject = "Révisions " + System.nanoTime();
        ((EditText) screen.findViewById(R.id.et_new_conversation_object)).setText(subject);
        ((EditText) screen.findViewById(R.id.et_new_conversation_content)).setText("On révise ensemble samedi ?");
        // Sending is a toolbar menu action, so it is triggered through the shadow's clickMenuItem,
        // not a view click.
        shadowOf(screen).clickMenuItem(R.id.action_send);
        // The screen finishing is the sign of a successful send; a failure keeps it open, as the
        // next test shows.
        idleUntil(screen::isFinishing, 10000);
        // The recipient's own messages, read with that recipient's token, must contain both the
        // subject and the body.
        String ofLea = call(token("lea.martin@ecole.test", "Lea2024!"), "GET", "api/messenger/messages?from=", null).toString();
        assertTrue(ofLea.contains(subject) && ofLea.contains("On révise ensemble samedi ?"));
        // Back on the main activity, the conversation list picks up the new conversation without
        // being reopened.
        idleUntil(() -> row(main.findViewById(R.id.recycler_view_conversations), subject) != null, 10000);
    }

    /**
     * Returns the first index whose adapter item equals the pseudo, or -1 when the adapter is
     * still null or has no such item. For items "Administration" and the wanted pseudo, in that
     * order, it returns 1. The comparison is pseudo.equals(item), so only an item that is an equal
     * String matches.
     */
    private static int position(ListAdapter adapter, String pseudo) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (pseudo.equals(adapter.getItem(i))) return i;
        }
        return -1;
    }

    @Test
    public void conversationWithoutRecipientIsRefusedWithAMessage() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("hugo.bernard@ecole.test", "Hugo2024!", "Messagerie");
        main.findViewById(R.id.bt_new_conversation).performClick();
        // No recipient is chosen; only the content is filled in before sending.
        NewConversationActivity screen = Robolectric.buildActivity(NewConversationActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.et_new_conversation_content)).setText("Bonjour à tous");
        shadowOf(screen).clickMenuItem(R.id.action_send);

        // A missing recipient is refused with an AlertDialog, polled for up to 5000.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 5000);
        assertEquals(screen.getString(R.string.dialog_message_conversation_error_no_recipient),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // After the refusal the screen stays open with its input.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void contactFromAProfileIsTheChosenRecipient() throws Exception {
        // Logs in without going through the login screen, then binds the app services the activity
        // relies on, before the activity is built by hand.
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        new ObservableTaskMessagerie(RuntimeEnvironment.getApplication(), 207, null, null, null);
        TestSupport.bindAppServices();
        // A profile id extra opens the screen with that profile's user already chosen as
        // recipient, as the members list would.
        Intent fromMembers = new Intent(RuntimeEnvironment.getApplication(), NewConversationActivity.class).putExtra(NewConversationActivity.PROFILE_ID, 101);
        ActivityController<NewConversationActivity> controller = Robolectric.buildActivity(NewConversationActivity.class, fromMembers).setup();

        ChipGroup chips = controller.get().findViewById(R.id.iv_added_contact_chipgroup);
        // The chip for the given profile is added asynchronously, so the test waits until exactly
        // one chip exists.
        idleUntil(() -> chips.getChildCount() == 1, 10000);
        assertEquals("Léa M.", ((Chip) chips.getChildAt(0)).getText().toString());

        // A turn of the screen keeps the one chosen contact, and the suggestions stay whole.
        controller.recreate();
        ChipGroup turned = controller.get().findViewById(R.id.iv_added_contact_chipgroup);
        CustomAutoCompleteTextView to = controller.get().findViewById(R.id.et_new_conversation_receiver);
        // After recreation the suggestions are loaded again. Waiting on them also lets the
        // restored state settle before the chips are counted.
        idleUntil(() -> position(to.getAdapter(), "Léa M.") >= 0, 10000);
        // Recreation must neither drop the chip nor add a second one for the same profile.
        assertEquals(1, turned.getChildCount());
        assertEquals("Léa M.", ((Chip) turned.getChildAt(0)).getText().toString());
    }
}
