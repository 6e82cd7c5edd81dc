/*
 * Drives the four-page rating dialog from a module's detail screen. ratingDialog reuses the detail
 * and prompt helpers to mark a resource in progress and then done, runs a hook, accepts the
 * prompt, and returns the dialog window once the fragment shows. page moves the ViewPager2 forward
 * one step when needed and returns the page's view once scrolling stops. One test picks a value on
 * each page and checks the card's new average and the last rating stored on the server. The other
 * breaks the token before sending, and checks that quitting the error closes the dialog with
 * nothing stored.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.ratingDialog;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.mediastore.Served;
import com.draledex.lib.ui.mediastore.Views;
import com.draledex.lib.ui.mediastore.rating.ShadowGifInfoHandle;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivityTest;
import com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog.RequestRatingFragmentTest;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ramotion.fluidslider.FluidSlider;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The four-page rating dialog: what the learner picks is sent, and the resource shows the new average. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp", shadows = ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")
public class DialogRatingFragmentTest {

    /** Marks the resource in progress then done, and accepts the prompt; returns the rating dialog's window. */
    private static View ratingDialog(RecyclerView list, String title, Runnable beforeOk) {
        ModuleDetailActivityTest.pickProgress(ModuleDetailActivityTest.card(list, title), "En cours");
        // The test waits for the label so that the next pick, "Terminé", starts from the updated
        // card.
        idleUntil(() -> !Views.withText(ModuleDetailActivityTest.card(list, title), "En cours").isEmpty(), 5000);
        View prompt = RequestRatingFragmentTest.prompt(ModuleDetailActivityTest.card(list, title));
        // The hook runs after the progress marks and before OK, so a test can break only the
        // rating send.
        beforeOk.run();
        prompt.findViewById(R.id.rating_bottom_dialog_bottom_positive_button).performClick();
        FragmentActivity activity = (FragmentActivity) list.getContext();
        // The tag ends with a space, the same as in RequestRatingFragmentTest.RATING; without it
        // the lookup finds nothing.
        idleUntil(() -> RequestRatingFragmentTest.shown(activity, "TAG_RATING_DIALOG_FRAGMENT ") != null, 10000);
        return RequestRatingFragmentTest.shown(activity, "TAG_RATING_DIALOG_FRAGMENT ").getDialog().getWindow().getDecorView();
    }

    /** The page of the dialog now shown, once the pager is at it. */
    public static View page(View dialog, int position) {
        ViewPager2 pager = dialog.findViewById(R.id.rating_pageview_component_viewpager2);
        // next is clicked at most once, so callers must visit the pages in order, 0, 1, 2 and then
        // 3.
        if (pager.getCurrentItem() != position) dialog.findViewById(R.id.rating_pageview_component_next_button).performClick();
        // The pager's only child is its internal RecyclerView, which holds the page views.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // A page is returned only once scrolling has stopped and the page's holder is bound;
        // before that, findViewHolderForAdapterPosition would return null.
        idleUntil(() -> pager.getScrollState() == ViewPager2.SCROLL_STATE_IDLE
                && pages.findViewHolderForAdapterPosition(position) != null, 5000);
        return pages.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void ratingPickedOnEachPageIsSentAndTheNewAverageShows() throws Exception {
        RecyclerView list = ModuleDetailActivityTest.detail("hugo.bernard@ecole.test", "Hugo2024!", "1BTS MCO 2024-2026_11_111");
        View dialog = ratingDialog(list, "La valeur ajoutée en 5 minutes", () -> { });
        page(dialog, 0).findViewById(R.id.level3_gif_button).performClick();
        page(dialog, 1).findViewById(R.id.level2_gif_button).performClick();
        ((FluidSlider) page(dialog, 2).findViewById(R.id.rating_duration_slider)).setPosition(0.1f);
        ((EditText) page(dialog, 3).findViewById(R.id.rating_comment_edittext)).setText("Clair et utile.");
        dialog.findViewById(R.id.rating_pageview_component_done_button).performClick();

        // The card shows the new average only after the rating has been sent and read back.
        idleUntil(() -> !Views.withText(ModuleDetailActivityTest.card(list, "La valeur ajoutée en 5 minutes"), "3.0/4").isEmpty(), 10000);
        // Asks the server for the last rating stored for promotion 10 and resource version 15002.
        JsonObject last = JsonParser.parseString(Served.get(R.string.LMS_GET_LAST_RATING_RESSOURCE, "?promotionId=10&resourceVersionId=15002")).getAsJsonObject();
        // The level 3 button on the first page is stored as satisfaction 3, and the level 2 button
        // on the second page as difficulty 2.
        assertEquals(3, last.get("satisfaction").getAsInt());
        assertEquals(2, last.get("difficulty").getAsInt());
        // The slider set to 0.1 is stored as a duration of 120.
        assertEquals(120, last.get("duration").getAsInt());
        assertEquals("Clair et utile.", last.get("comment").getAsString());
    }

    @Test
    public void refusedSendOffersRetryOrQuit() throws Exception {
        RecyclerView list = ModuleDetailActivityTest.detail("ines.petit@ecole.test", "Ines2024!", "2Bachelor RH 2025_21_211");
        UserLMS user = UserLMS.getInstance(RuntimeEnvironment.getApplication());
        String token = user.mToken;
        // The token is made invalid only just before OK, so marking the resource and opening the
        // dialog still work.
        View dialog = ratingDialog(list, "La période d'essai expliquée", () -> user.mToken = "expired");
        page(dialog, 0).findViewById(R.id.level4_gif_button).performClick();
        // Pages 1 to 3 are passed through without picking anything; only page 0 gets a value.
        for (int p = 1; p <= 3; p++) page(dialog, p);
        dialog.findViewById(R.id.rating_pageview_component_done_button).performClick();

        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
        Dialog error = ShadowDialog.getLatestDialog();
        // The error must offer retry as well as quit.
        Views.text(error.getWindow().getDecorView(), "Réessayer");
        ((Button) Views.text(error.getWindow().getDecorView(), "Quitter")).performClick();
        FragmentActivity activity = (FragmentActivity) list.getContext();
        idleUntil(() -> RequestRatingFragmentTest.shown(activity, "TAG_RATING_DIALOG_FRAGMENT ") == null, 5000);
        // The real token is restored only after the dialog has closed, so the failed send is never
        // retried.
        user.mToken = token;
        // Resource 6002 has no userRating on the server, so the refused send stored nothing.
        assertNull(Served.resource(6002).get("userRating"));
    }
}
