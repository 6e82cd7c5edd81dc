/*
 * Robolectric tests for the post comments screen against the stub server, with media playback
 * shadowed before each test. Comments are opened either from the feed's comments link or, as a
 * notification would, with only arg_post_id. Actions by other users, or straight on the server, go
 * through SocialScreens.call with a token. The list is polled until a row with the expected text
 * appears. A post deleted on the server makes the next comment fail and raise an alert.
 */
package com.draledex.lib.ui.wall;

import static com.draledex.lib.ui.wall.SocialScreens.call;
import static com.studilib.TestSupport.row;
import static com.draledex.lib.ui.wall.SocialScreens.text;
import static com.studilib.TestSupport.texts;
import static com.draledex.lib.ui.wall.SocialScreens.token;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.fullscreenViewer.ViewPagerActivity;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.google.gson.JsonObject;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** A post's comments, opened from the feed or, with the post id only, from a notification. */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Before
    public void player() {
        // Every media source is reported as 300 ms long with no preparation delay, so any
        // MediaPlayer the screen creates can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /**
     * setup runs create, start and resume, but comments load asynchronously, so callers poll the
     * list afterwards.
     */
    private static CommentsActivity open(Intent intent) {
        return Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
    }

    @Test
    public void feedOpensThePostsCommentsWhichTakeANewCommentAndLikes() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("hugo.bernard@ecole.test", "Hugo2024!", "Mon fil");
        RecyclerView feed = PostListFragmentTest.feed(main);
        row(feed, "Projet vitrine").findViewById(R.id.tv_wall_post_comments).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());

        CommentsActivity comments = open(intent);
        RecyclerView list = comments.findViewById(R.id.recycler_view_comments_wall);
        idleUntil(() -> row(list, "Super, je regarde ce soir.") != null, 5000);
        // The list's first child is the post itself, shown above its comments.
        assertTrue(texts(list.getChildAt(0)).contains("Projet vitrine : la maquette est en ligne"));
        assertTrue(text(row(list, "Super, je regarde"), R.id.author_post).startsWith("Léa M."));

        // nanoTime makes the comment text unique, so the row lookup and the server check match
        // only this run's comment.
        String body = "Je prends les photos " + System.nanoTime();
        ((EditText) comments.findViewById(R.id.myCom)).setText(body);
        comments.findViewById(R.id.sendMyCom).performClick();
        idleUntil(() -> row(list, body) != null, 10000);
        assertTrue(text(row(list, body), R.id.author_post).startsWith("Hugo B."));
        // The comment is confirmed on the server by fetching post 903 and searching its comments
        // JSON for the text.
        JsonObject post = call(token("hugo.bernard@ecole.test", "Hugo2024!"), "GET", "api/wall/posts/903", null)
                .getAsJsonObject().getAsJsonObject("items").getAsJsonArray("posts").get(0).getAsJsonObject();
        assertTrue(post.getAsJsonArray("comments").toString().contains(body));

        String fromLea = "Les photos du rayon sont prêtes " + System.nanoTime();
        // A comment posted by another user straight to the server must appear in the open list by
        // itself, within ten seconds.
        call(token("lea.martin@ecole.test", "Lea2024!"), "POST", "api/wall/posts/903/comments", "{\"body\":\"" + fromLea + "\",\"files\":[]}");
        idleUntil(() -> row(list, fromLea) != null, 10000);
        assertTrue(text(row(list, fromLea), R.id.author_post).startsWith("Léa M."));

        row(list, "Super, je regarde").findViewById(R.id.buttonLikeComment_post).performClick();
        // Liking changes the button to 1, the thumbs-up icon and the unlike label; a second click
        // must bring the count back to 0.
        idleUntil(() -> text(row(list, "Super, je regarde"), R.id.buttonLikeComment_post).equals("1 " + FontAwesomeIcons.fa_thumbs_o_up.character() + " Je n'aime plus"), 10000);
        row(list, "Super, je regarde").findViewById(R.id.buttonLikeComment_post).performClick();
        idleUntil(() -> text(row(list, "Super, je regarde"), R.id.buttonLikeComment_post).startsWith("0"), 10000);
    }

    @Test
    public void notificationOpensThePostByItsIdAndAFailedCommentIsReported() throws Exception {
        TestSupport.logIn("ines.petit@ecole.test", "Ines2024!", false);
        TestSupport.bindAppServices();
        String ines = token("ines.petit@ecole.test", "Ines2024!");
        String body = "Question du jour " + System.nanoTime();
        // The post is created through the API in workgroup 3, and its id is read from
        // items.posts[0].postId.
        String id = call(ines, "POST", "api/wall/posts", "{\"Body\":\"" + body + "\",\"workgroups\":[3],\"files\":[]}")
                .getAsJsonObject().getAsJsonObject("items").getAsJsonArray("posts").get(0).getAsJsonObject().get("postId").getAsString();
        // Only the post id is passed, as from a notification, so the screen must load the post
        // itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class).putExtra("arg_post_id", id);

        CommentsActivity comments = open(intent);
        RecyclerView list = comments.findViewById(R.id.recycler_view_comments_wall);
        idleUntil(() -> row(list, body) != null, 10000);
        assertTrue(text(row(list, body), R.id.author_post).startsWith("Inès P."));

        // Deleting the post on the server first makes the next comment fail, which must show an
        // alert with the comment-failed message.
        call(ines, "DELETE", "api/wall/posts/" + id, null);
        ((EditText) comments.findViewById(R.id.myCom)).setText("Trop tard ?");
        comments.findViewById(R.id.sendMyCom).performClick();
        // The wait requires the latest dialog to be an AlertDialog that is also showing, not just
        // created.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertEquals(comments.getString(R.string.dialog_message_wall_post_comment_failed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void anImageOfThePostOpensTheFullScreenViewer() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("ines.petit@ecole.test", "Ines2024!", "Mon fil");
        row(PostListFragmentTest.feed(main), "examens blancs").findViewById(R.id.tv_wall_post_comments).performClick();
        CommentsActivity comments = open(shadowOf(main).getNextStartedActivity());
        RecyclerView list = comments.findViewById(R.id.recycler_view_comments_wall);
        idleUntil(() -> row(list, "examens blancs") != null, 5000);

        RecyclerView images = row(list, "examens blancs").findViewById(R.id.recycler_attached_documents_comment_post_top);
        // The post's top area has exactly one attachment; clicking its icon opens
        // ViewPagerActivity with the image URL list and start position 0, where the -1 default
        // catches a missing extra.
        assertEquals(1, images.getChildCount());
        images.getChildAt(0).findViewById(R.id.attached_document_icon).performClick();
        Intent viewer = shadowOf(comments).getNextStartedActivity();
        assertEquals(ViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringArrayListExtra("url_img").get(0).contains("calendrier-examens"));
        assertEquals(0, viewer.getIntExtra("position_photo", -1));
    }
}
