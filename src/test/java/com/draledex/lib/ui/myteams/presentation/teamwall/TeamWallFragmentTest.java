/*
 * Posts two unique texts through the server API, one to team 1 and one to team 2, then logs in as
 * another user and opens one team's wall. That wall must list only the first post. Tapping its
 * like button twice must move the shown count to 1 and back to 0, while the server's liked flag
 * turns on and off. The helpers read the like text from the row and the liked flag from the
 * server.
 */
package com.draledex.lib.ui.myteams.presentation.teamwall;

import static com.draledex.lib.ui.forum.ForumScreens.api;
import static com.studilib.TestSupport.row;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.forum.ForumScreens;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** T3: a team's wall shows the posts of that team only, and likes on them. */
@RunWith(RobolectricTestRunner.class)
public class TeamWallFragmentTest {

    /** Posts on the team's wall as the logged-in user, as the new-post screen sends it. */
    private static int post(int teamId, String text) {
        // The body has the same keys the new-post screen sends, with empty workgroup and file
        // arrays.
        JsonObject post = new JsonObject();
        post.addProperty("Body", text);
        post.add("workgroups", new JsonArray());
        post.addProperty("teamId", teamId);
        post.add("files", new JsonArray());
        post.addProperty("notity", true);
        // The new post's id is read from `items.posts[0].postId` in the response; any other shape
        // throws.
        return api("POST", RuntimeEnvironment.getApplication().getString(R.string.LMS_NEW_POST_WALL), post.toString()).getAsJsonObject()
                .getAsJsonObject("items").getAsJsonArray("posts").get(0).getAsJsonObject().get("postId").getAsInt();
    }

    @Test
    public void theWallShowsThePostsOfItsTeamOnlyWhichTakeLikes() throws Exception {
        // Every media source is given a 300 ms duration. Robolectric's media player shadow fails
        // on a source it has no info for, so this keeps media in wall rows from breaking the test.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        TestSupport.logIn("lea.martin@ecole.test", "Lea2024!", false);
        String mine = "Maquette de la vitrine prête " + System.nanoTime();
        String other = "Révisions du chapitre 2 " + System.nanoTime();
        // `mine` goes to team 1 and `other` to team 2. Only `mine` may show on the opened wall,
        // and its id is kept for the server checks.
        int id = post(1, mine);
        post(2, other);
        MainActivity main = ForumScreens.openFromDrawer("claire.moreau@ecole.test", "Claire2024!", "My Teams");
        View wall = ForumScreens.teamPage(main, "Projet vitrine connectée", TeamWallFragment.class);
        RecyclerView posts = wall.findViewById(R.id.rv_fragment_wall);
        idleUntil(() -> row(posts, mine) != null, 10000);
        // This check runs only after `mine` is shown, so the absence of `other` is read from a
        // loaded wall.
        assertNull(row(posts, other));

        row(posts, mine).findViewById(R.id.tv_wall_post_like).performClick();
        // The like text begins with the count, so after the first tap it must start with "1".
        idleUntil(() -> like(posts, mine).startsWith("1"), 10000);
        assertTrue(liked(id));
        row(posts, mine).findViewById(R.id.tv_wall_post_like).performClick();
        // A second tap takes the like back, so the text starts with "0" and the server flag is
        // false.
        idleUntil(() -> like(posts, mine).startsWith("0"), 10000);
        assertFalse(liked(id));
    }

    private static String like(RecyclerView posts, String text) {
        // Reads the label of the row's like button, which carries the like count.
        return ((TextView) row(posts, text).findViewById(R.id.tv_wall_post_like)).getText().toString();
    }

    private static boolean liked(int postId) {
        // The post id is formatted into the detail path, and the flag is read from
        // `items.posts[0].liked`.
        String path = String.format(RuntimeEnvironment.getApplication().getString(R.string.LMS_GET_POST_WALL_DETAIL), postId);
        return api("GET", path, null).getAsJsonObject().getAsJsonObject("items").getAsJsonArray("posts").get(0).getAsJsonObject().get("liked").getAsBoolean();
    }
}
