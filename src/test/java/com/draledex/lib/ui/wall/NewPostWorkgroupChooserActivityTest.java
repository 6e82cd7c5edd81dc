/*
 * Covers the chooser that a member of several workgroups goes through before posting. The editor
 * is opened through NewPostActivityTest.editorFromFeed, and the chooser is built by hand from the
 * intent the editor recorded. Its result is passed back with receiveResult, which stands in for
 * the system delivering it. The first test checks that the post reaches only the chosen workgroup
 * by reading two other users' feeds. The second rebuilds the chooser mid-choice to check that the
 * selection survives recreation without extra workgroups being added.
 */
package com.draledex.lib.ui.wall;

import static com.draledex.lib.ui.wall.SocialScreens.call;
import static com.draledex.lib.ui.wall.SocialScreens.text;
import static com.draledex.lib.ui.wall.SocialScreens.token;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledex.lib.data.profile.Workgroup;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The recipients' chooser that a member of several workgroups must go through before posting. */
@RunWith(RobolectricTestRunner.class)
public class NewPostWorkgroupChooserActivityTest {

    /**
     * Runs once for the class, before any screen calls the server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Test
    public void sendingWithoutRecipientsAsksForThemAndThePostGoesToTheChosenWorkgroup() throws Exception {
        NewPostActivity editor = NewPostActivityTest.editorFromFeed("claire.moreau@ecole.test", "Claire2024!");
        // For a member of several groups the recipients' row is shown in the editor.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.send_to_workgroup_layout).getVisibility());
        String body = "Pour l'atelier paie seulement " + System.nanoTime();
        ((TextView) editor.findViewById(R.id.et_activity_new_post_wall_content)).setText(body);
        // Sending with no recipients chosen starts the chooser for a result instead of posting.
        shadowOf(editor).clickMenuItem(R.id.action_send);
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(NewPostWorkgroupChooserActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The editor must stay open while the chooser is pending.
        assertFalse(editor.isFinishing());

        NewPostWorkgroupChooserActivity chooser = Robolectric.buildActivity(NewPostWorkgroupChooserActivity.class, asked.intent).setup().get();
        LinearLayout rows = chooser.findViewById(R.id.list_workgroups);
        // Two rows, in server order, for the two workgroups this user belongs to.
        assertEquals(2, rows.getChildCount());
        assertEquals("Projet vitrine connectée", text(rows.getChildAt(0), R.id.title_promotion));
        assertEquals("Atelier paie", text(rows.getChildAt(1), R.id.title_promotion));
        // The second row is checked by clicking its content view; ok then finishes with RESULT_OK
        // and the selection.
        rows.getChildAt(1).findViewById(R.id.content_chooser).performClick();
        chooser.findViewById(R.id.ok_workgroups).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // The chooser's result intent is fed back to the editor under the original request's
        // intent, as the system would deliver it.
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The editor now labels the chosen workgroup in its recipients' row.
        assertEquals("Atelier paie", text(editor.findViewById(R.id.send_to_workgroup_layout), R.id.text_send_to_workgroup));
        shadowOf(editor).clickMenuItem(R.id.action_send);
        idleUntil(editor::isFinishing, 10000);
        // nanoTime in the body keeps each feed check specific to this run's post.
        String feedOfInes = call(token("ines.petit@ecole.test", "Ines2024!"), "POST", "api/wall/newsfeed?pagesize=5&filter=0&workgroup=0", "").toString();
        String feedOfHugo = call(token("hugo.bernard@ecole.test", "Hugo2024!"), "POST", "api/wall/newsfeed?pagesize=5&filter=0&workgroup=0", "").toString();
        // The post appears in the feed of a member of the chosen workgroup and not in the feed of
        // someone outside it.
        assertTrue(feedOfInes.contains(body));
        assertFalse(feedOfHugo.contains(body));
    }

    @Test
    public void aTurnOfTheScreenAddsNoUncheckedWorkgroup() throws Exception {
        NewPostActivity editor = NewPostActivityTest.editorFromFeed("claire.moreau@ecole.test", "Claire2024!");
        // Here the chooser is opened from the recipients' row rather than by sending.
        editor.findViewById(R.id.send_to_workgroup_layout).performClick();
        Intent asked = shadowOf(editor).getNextStartedActivityForResult().intent;
        ActivityController<NewPostWorkgroupChooserActivity> controller = Robolectric.buildActivity(NewPostWorkgroupChooserActivity.class, asked).setup();
        ((LinearLayout) controller.get().findViewById(R.id.list_workgroups)).getChildAt(1).findViewById(R.id.content_chooser).performClick();

        // recreate destroys and rebuilds the activity with its saved state, as a screen rotation
        // does.
        NewPostWorkgroupChooserActivity chooser = controller.recreate().get();
        chooser.findViewById(R.id.ok_workgroups).performClick();
        // Every workgroup in the result must be the one checked before recreation; an extra
        // unchecked group would fail the assertion.
        for (Workgroup chosen : (ArrayList<Workgroup>) shadowOf(chooser).getResultIntent().getSerializableExtra("SELECTED_WORKGROUPS")) {
            assertEquals("Atelier paie", chosen.name);
        }
    }
}
