/*
 * Tests the forum's first screen, reached from the drawer through ForumScreens. It lists a
 * learner's parcours as expandable rows whose children are the forum categories. Tapping a
 * category must replace the container's fragment with the question list, and that list must be
 * filtered to the category. Expanding a second parcours must collapse the first, which the test
 * checks through the adapter's item count and the order of the row texts.
 */
package com.draledex.lib.ui.forum.presentation.categoryselect;

import static com.studilib.TestSupport.row;
import com.studilib.TestSupport;
import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.forum.ForumScreens;
import com.draledex.lib.ui.forum.presentation.postlist.ForumPostsListFragment;
import com.draledex.lib.ui.mainActivity.MainActivity;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** F1: the drawer's Forum shows the learner's parcours with the forum categories; a category opens its questions. */
@RunWith(RobolectricTestRunner.class)
public class ForumCategorySelectFragmentTest {

    @Test
    public void aCategoryOfTheParcoursOpensItsQuestionsOnly() throws Exception {
        MainActivity main = ForumScreens.openFromDrawer("hugo.bernard@ecole.test", "Hugo2024!", "Forum");
        RecyclerView categories = main.findViewById(R.id.expandable_category_list);
        idleUntil(() -> categories.getVisibility() == View.VISIBLE, 10000);

        // Category rows appear only after their parcours row is expanded, so the test waits for
        // one before tapping it.
        row(categories, "BTS Management Commercial Opérationnel").performClick();
        idleUntil(() -> row(categories, "Examens") != null, 5000);
        row(categories, "Examens").performClick();

        // The container's fragment must become the question list before its rows are read.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof ForumPostsListFragment, 5000);
        RecyclerView questions = main.findViewById(R.id.recycler_view_forum_global);
        idleUntil(() -> row(questions, "Date de l'examen blanc de gestion") != null, 10000);
        // A question of the chosen category is shown with its category label. A question of
        // another category must be absent.
        assertTrue(TestSupport.texts(row(questions, "Date de l'examen blanc de gestion")).contains("Examens"));
        assertNull(row(questions, "Valeur ajoutée et marge commerciale"));
    }

    @Test
    public void openingAParcoursClosesTheOneOpenBefore() throws Exception {
        MainActivity main = ForumScreens.openFromDrawer("claire.moreau@ecole.test", "Claire2024!", "Forum");
        RecyclerView categories = main.findViewById(R.id.expandable_category_list);
        idleUntil(() -> categories.getVisibility() == View.VISIBLE, 10000);
        row(categories, "BTS Management Commercial Opérationnel").performClick();
        // The count with one parcours expanded, used below to show that the count does not grow.
        idleUntil(() -> categories.getAdapter().getItemCount() == 2 + 4, 5000);

        row(categories, "Bachelor Ressources Humaines").performClick();
        // After the second parcours is expanded, the count is unchanged. "Examens" follows the
        // second parcours' header, so the first parcours has closed.
        idleUntil(() -> row(categories, "Examens") != null && categories.getAdapter().getItemCount() == 2 + 4, 5000);
        assertTrue(TestSupport.texts(categories).indexOf("Bachelor Ressources Humaines") < TestSupport.texts(categories).indexOf("Examens"));
    }
}
