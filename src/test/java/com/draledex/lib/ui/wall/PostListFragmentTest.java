/*
 * Exercises the wall feed fragment opened from the drawer against the stub server: ordering,
 * paging, likes, pins, filters, deletes, live arrivals and the cached feed. feed() waits until the
 * first page is shown and the refresh spinner has stopped, and the editor tests reuse it. Posts
 * are often created or checked directly through SocialScreens.call under another user's token, so
 * the server's state is verified apart from the UI. Bodies carry nanoTime because posts created by
 * one test can still be on the server for the next. Rows are found by row, which matches the start
 * of their text.
 */
package com.draledex.lib.ui.wall;

import static com.draledex.lib.ui.wall.SocialScreens.call;
import static com.studilib.TestSupport.row;
import static com.draledex.lib.ui.wall.SocialScreens.text;
import static com.draledex.lib.ui.wall.SocialScreens.token;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.mainActivity.MainActivity;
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

/** "Mon fil" as the drawer opens it: the workgroups' feed, its pages, filters, likes and deletes. */
@RunWith(RobolectricTestRunner.class)
public class PostListFragmentTest {

    /**
     * Runs once for the class, before any screen calls the server.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /** The device plays the like sound (Robolectric's player needs to be told the sound's length). */
    @Before
    public void player() {
        // Each media source reports a 300 ms duration with no preparation delay, so playback of
        // the like sound can proceed under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    /** The feed once the server's first page is shown. */
    static RecyclerView feed(MainActivity main) {
        // The fragment's list exists only after the drawer's fragment transaction has run.
        idleUntil(() -> main.findViewById(R.id.rv_fragment_wall) != null, 5000);
        RecyclerView list = main.findViewById(R.id.rv_fragment_wall);
        // The list's parent is the swipe layout; requiring it to have stopped refreshing means the
        // first load has finished, not just that an adapter is attached.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0 && !swipe.isRefreshing(), 15000);
        return list;
    }

    @Test
    public void feedShowsTheWorkgroupsPostsNewestFirstAndLoadsOlderPagesAtTheEnd() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("ines.petit@ecole.test", "Ines2024!", "Mon fil");
        RecyclerView list = feed(main);
        // A post in the user's workgroup, written by the trainer, whose author line carries the
        // role in brackets.
        View welcome = row(list, "Bienvenue dans l'atelier paie");
        assertEquals("Claire Moreau (Formateur)", text(welcome, R.id.tv_wall_post_author));
        // Newest first is checked by on-screen position: the newer post's row lies above the older
        // one's.
        assertTrue(welcome.getTop() < row(list, "examens blancs").getTop());
        // A post from a workgroup the user is not in must not appear, and a post on an older page
        // is not loaded yet.
        assertNull(row(list, "Projet vitrine"));
        assertNull(row(list, "fiche 1 :"));

        // Scrolling to the last item makes the feed load the next page, which brings in the older
        // post.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> row(list, "fiche 1 :") != null, 15000);
    }

    @Test
    public void likingAPostCountsItAndTheServerKeepsIt() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("ines.petit@ecole.test", "Ines2024!", "Mon fil");
        RecyclerView list = feed(main);
        // The like label starts with the like count.
        assertTrue(text(row(list, "examens blancs"), R.id.tv_wall_post_like).startsWith("0"));

        row(list, "examens blancs").findViewById(R.id.tv_wall_post_like).performClick();
        // After a like, the label shows the count, the thumbs-up icon and the wording for taking
        // the like back.
        idleUntil(() -> text(row(list, "examens blancs"), R.id.tv_wall_post_like).equals("1 " + FontAwesomeIcons.fa_thumbs_o_up.character() + " Je n'aime plus"), 10000);
        String ines = token("ines.petit@ecole.test", "Ines2024!");
        // Reading post 902 back shows the server recorded the like, not just the UI.
        assertTrue(call(ines, "GET", "api/wall/posts/902", null).getAsJsonObject().getAsJsonObject("items").getAsJsonArray("posts").get(0).getAsJsonObject().get("liked").getAsBoolean());

        // A second click undoes the like and the count returns to 0.
        row(list, "examens blancs").findViewById(R.id.tv_wall_post_like).performClick();
        idleUntil(() -> text(row(list, "examens blancs"), R.id.tv_wall_post_like).startsWith("0"), 10000);
    }

    @Test
    public void officialAndPinnedFiltersShowTheirPostsAndStaffPins() throws Exception {
        String body = "Compte rendu de la réunion " + System.nanoTime();
        // A post created through the API by one user; a staff member then opens the feed and pins
        // it.
        call(token("hugo.bernard@ecole.test", "Hugo2024!"), "POST", "api/wall/posts", "{\"Body\":\"" + body + "\",\"workgroups\":[1],\"files\":[]}");
        MainActivity main = SocialScreens.openFromDrawer("sophie.laurent@ecole.test", "Sophie2024!", "Mon fil");
        RecyclerView list = feed(main);
        View post = row(list, body);
        // The pinned marker is hidden until the post is pinned.
        assertEquals(View.GONE, post.findViewById(R.id.tv_wall_post_pinned).getVisibility());
        post.findViewById(R.id.tv_wall_post_pin).performClick();
        idleUntil(() -> row(list, body).findViewById(R.id.tv_wall_post_pinned).getVisibility() == View.VISIBLE, 10000);

        main.findViewById(R.id.btn_filter_pinned).performClick();
        // The pinned filter hides unpinned posts and shows both the newly pinned post and one that
        // was already pinned.
        idleUntil(() -> row(list, "atelier paie") == null && row(list, body) != null && row(list, "fermé lundi") != null, 15000);
        main.findViewById(R.id.btn_filter_official).performClick();
        // The official filter drops the pinned post that is not official and shows official posts,
        // pinned or not.
        idleUntil(() -> row(list, body) == null && row(list, "examens blancs") != null && row(list, "fermé lundi") != null, 15000);
    }

    @Test
    public void authorDeletesOwnPostOnlyAndTheServerDropsIt() throws Exception {
        String ines = token("ines.petit@ecole.test", "Ines2024!");
        String body = "À supprimer " + System.nanoTime();
        // The new post's id is read from the creation response so its deletion can be checked on
        // the server later.
        int id = call(ines, "POST", "api/wall/posts", "{\"Body\":\"" + body + "\",\"workgroups\":[3],\"files\":[]}")
                .getAsJsonObject().getAsJsonObject("items").getAsJsonArray("posts").get(0).getAsJsonObject().get("postId").getAsInt();
        MainActivity main = SocialScreens.openFromDrawer("ines.petit@ecole.test", "Ines2024!", "Mon fil");
        RecyclerView list = feed(main);
        // The delete button is hidden on someone else's post, and the pin button is hidden even on
        // the user's own post.
        assertEquals(View.GONE, row(list, "examens blancs").findViewById(R.id.tv_wall_post_delete).getVisibility());
        assertEquals(View.GONE, row(list, body).findViewById(R.id.tv_wall_post_pin).getVisibility());

        row(list, body).findViewById(R.id.tv_wall_post_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> row(list, body) == null, 10000);
        // call turns a non-200 response into a status object, so 404 shows the server no longer
        // has the post.
        assertEquals(404, call(ines, "GET", "api/wall/posts/" + id, null).getAsJsonObject().get("status").getAsInt());
    }

    @Test
    public void anotherMembersNewPostArrivesLiveOnTopWithTheBanner() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("ines.petit@ecole.test", "Ines2024!", "Mon fil");
        RecyclerView list = feed(main);
        String body = "En direct " + System.nanoTime();
        // Another user posts to the same workgroup through the API while the feed is open.
        call(token("claire.moreau@ecole.test", "Claire2024!"), "POST", "api/wall/posts", "{\"Body\":\"" + body + "\",\"workgroups\":[3],\"files\":[]}");

        idleUntil(() -> row(list, body) != null, 10000);
        // Position 0 is the top of the feed, where the live post must land.
        assertEquals(0, list.getChildAdapterPosition(row(list, body)));
        idleUntil(() -> main.findViewById(R.id.fl_tv_new_post).getVisibility() == View.VISIBLE, 5000);
        // The banner counts live posts that have arrived since the feed was shown.
        assertEquals("1 nouvelle publication", text(main.getWindow().getDecorView(), R.id.tv_notif_new_post));

        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idleUntil(() -> row(list, "fiche 1 :") != null, 15000);
        // Loading older pages must not move the live post from the top.
        assertEquals(0, list.getChildAdapterPosition(row(list, body)));
        call(token("claire.moreau@ecole.test", "Claire2024!"), "POST", "api/wall/posts", "{\"Body\":\"Suite " + System.nanoTime() + "\",\"workgroups\":[3],\"files\":[]}");
        // A second live post raises the banner to the plural count.
        idleUntil(() -> "2 nouvelles publications".equals(text(main.getWindow().getDecorView(), R.id.tv_notif_new_post)), 10000);
    }

    @Test
    public void withTheServerUnreachableTheLastFeedShownIsShownAgain() throws Exception {
        MainActivity main = SocialScreens.openFromDrawer("ines.petit@ecole.test", "Ines2024!", "Mon fil");
        feed(main);
        main.finish();
        // The stored token is replaced by one the server refuses, so the next load fails and only
        // what the app kept from the first load can fill the feed.
        UserLMS.getInstance(RuntimeEnvironment.getApplication()).mToken = "expired-session";

        // The new main screen is built without logging in again, so it keeps the refused token.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        SocialScreens.tapDrawer(again, "Mon fil");
        RecyclerView list = feed(again);
        assertTrue(row(list, "Bienvenue dans l'atelier paie") != null);
    }
}
