/*
 * Tests the prompt that appears after a resource is marked "Terminé". prompt picks that entry on a
 * card, waits for the fragment tagged REQUEST to show, and returns the root of its dialog view.
 * shown returns a fragment only while its dialog is on screen, so tests use it to wait both for a
 * dialog to open and for one to close. The tests check the average shown in the prompt, that OK
 * opens the rating dialog with the learner's last comment, that declining opens nothing, and that
 * a disabled rating config stops the prompt.
 */
package com.draledex.lib.ui.mediastore.rating.presentation.screens.requestRatingDialog;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mediastore.Views;
import com.draledex.lib.ui.mediastore.rating.ShadowGifInfoHandle;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivityTest;
import com.draledex.lib.ui.mediastore.rating.datasource.cache.RatingUiConfigCacheDataSourceImpl;
import com.draledex.lib.ui.mediastore.rating.domain.entities.DomainRatingUiConfig;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The prompt that follows "Terminé" on a resource: it shows the average and opens the rating dialog with the last rating. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp", shadows = ShadowGifInfoHandle.class, instrumentedPackages = "pl.droidsonroids.gif")
public class RequestRatingFragmentTest {

    static final String REQUEST = "FRAG_RATING_REQUEST_BOTTOM_DIALOG";
    /**
     * The trailing space is part of the fragment tag.
     */
    static final String RATING = "TAG_RATING_DIALOG_FRAGMENT ";

    /** Marks the card's resource done and waits for the prompt; returns its view. */
    public static View prompt(View card) {
        ModuleDetailActivityTest.pickProgress(card, "Terminé");
        FragmentActivity activity = (FragmentActivity) card.getContext();
        idleUntil(() -> shown(activity, REQUEST) != null, 10000);
        // Taking the root view of a button inside the dialog gives the dialog's whole view tree.
        return shown(activity, REQUEST).getDialog().findViewById(R.id.rating_bottom_dialog_bottom_positive_button).getRootView();
    }

    public static DialogFragment shown(FragmentActivity activity, String tag) {
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Returns null if no fragment has the tag, if it has no dialog, or if its dialog is
        // hidden.
        return f != null && f.getDialog() != null && f.getDialog().isShowing() ? f : null;
    }

    @Test
    public void okOpensTheRatingDialogWithTheLearnersLastRating() throws Exception {
        RecyclerView list = ModuleDetailActivityTest.detail("lea.martin@ecole.test", "Lea2024!", "1BTS MCO 2024-2026_11_111");
        View card = ModuleDetailActivityTest.card(list, "Introduction à la création de valeur");
        View prompt = prompt(card);
        // The average is written with a decimal comma.
        Views.text(prompt, "3,5/4 par les apprenants.");
        prompt.findViewById(R.id.rating_bottom_dialog_bottom_positive_button).performClick();

        FragmentActivity activity = (FragmentActivity) card.getContext();
        // Waits until the rating dialog shows and the prompt has closed.
        idleUntil(() -> shown(activity, RATING) != null && shown(activity, REQUEST) == null, 10000);
        View dialog = shown(activity, RATING).getDialog().getWindow().getDecorView();
        // Three clicks on next go from page 0 to page 3, where the comment field is.
        for (int page = 0; page < 3; page++) {
            dialog.findViewById(R.id.rating_pageview_component_next_button).performClick();
            idleUntil(() -> true, 0);
        }
        idleUntil(() -> dialog.findViewById(R.id.rating_comment_edittext) != null
                && dialog.findViewById(R.id.rating_comment_edittext).isShown(), 5000);
        // The comment field is filled in advance with the learner's last rating.
        assertEquals("Très clair, merci.", ((EditText) dialog.findViewById(R.id.rating_comment_edittext)).getText().toString());
    }

    @Test
    public void declinedPromptClosesWithoutRating() throws Exception {
        RecyclerView list = ModuleDetailActivityTest.detail("ines.petit@ecole.test", "Ines2024!", "2Bachelor RH 2025_21_211");
        View card = ModuleDetailActivityTest.card(list, "Les types de contrat");
        View prompt = prompt(card);
        Views.text(prompt, "Cette ressource n'a pas encore été notée.");
        prompt.findViewById(R.id.rating_bottom_dialog_bottom_negative_button).performClick();
        FragmentActivity activity = (FragmentActivity) card.getContext();
        idleUntil(() -> shown(activity, REQUEST) == null, 5000);
        // Declining never adds the rating fragment at all.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(RATING));
    }

    @Test
    public void noPromptWhileTheRatingConfigIsDisabled() throws Exception {
        RecyclerView list = ModuleDetailActivityTest.detail("ines.petit@ecole.test", "Ines2024!", "2Bachelor RH 2025_21_211");
        // Writes a rating config to the cache after the detail has loaded and before the resource
        // is marked done; with this config no prompt fragment is added.
        new RatingUiConfigCacheDataSourceImpl(RuntimeEnvironment.getApplication())
                .put(new DomainRatingUiConfig(false, 0, 0, true, true, 20));
        View card = ModuleDetailActivityTest.card(list, "Les types de contrat");
        ModuleDetailActivityTest.pickProgress(card, "Terminé");
        // Waiting for the label ensures that the moment when the prompt would have appeared has
        // passed before checking.
        idleUntil(() -> !Views.withText(ModuleDetailActivityTest.card(list, "Les types de contrat"), "Terminé").isEmpty(), 5000);
        assertNull(((FragmentActivity) card.getContext()).getSupportFragmentManager().findFragmentByTag(REQUEST));
    }
}
