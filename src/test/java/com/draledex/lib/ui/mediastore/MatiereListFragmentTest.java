/*
 * Robolectric tests of the catalogue screen, run on a w411dp-h2400dp configuration against a stub
 * server started once for the class. catalogue() logs a learner in, taps the drawer's courses
 * entry, and waits for the fragment and its first bound rows. The tests find rows by shown text
 * through Views and check the intents that taps start. chosen() unwraps a chooser intent to its
 * VIEW target.
 */
package com.draledex.lib.ui.mediastore;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mediastore.elephorm.ElephormActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The catalogue ("Médiathèque") that the drawer opens: the learner's matières by parcours, and the library services. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class MatiereListFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /** Logs in, opens the main screen and taps the drawer's "Médiathèque"; returns the catalogue list. */
    private static RecyclerView catalogue(String mail, String password) throws Exception {
        TestSupport.logIn(mail, password, true);
        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExpandableListView drawer = main.findViewById(R.id.navigationmenu);
        // The drawer fills after setup, so the helper waits for at least one group.
        idleUntil(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() > 0, 10000);
        ExpandableListAdapter groups = drawer.getExpandableListAdapter();
        for (int i = 0; i < groups.getGroupCount(); i++) {
            View row = groups.getGroupView(i, false, null, drawer);
            // withText only sees visible text views in the row; the loop does not stop at a match,
            // so every row with that label is clicked.
            if (!Views.withText(row, MainActivity.MENU_NAME_COURSES).isEmpty()) {
                drawer.performItemClick(row, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(i)), groups.getGroupId(i));
            }
        }
        // The fragment swap is asynchronous, and the list then needs an adapter and at least one
        // bound child before it is read.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(MainActivity.CONTAINER_ID) instanceof MatiereListFragment, 10000);
        RecyclerView list = main.findViewById(R.id.recycler_view_parcours);
        idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 10000);
        return list;
    }

    @Test
    public void drawerShowsTheLearnersMatieresAndOneOpensItsModules() throws Exception {
        RecyclerView list = catalogue("lea.martin@ecole.test", "Lea2024!");
        // Views.text throws, listing all shown texts, when the label is missing, so these lines
        // act as assertions.
        Views.text(list, "BTS MCO 2024-2026 - BTS Management Commercial Opérationnel");
        Views.text(list, "2 Matières | 3 Modules | 1 Favoris");
        // itemOf climbs from the label to the RecyclerView's direct child, the row that takes the
        // click.
        Views.itemOf(Views.text(list, "Culture économique, juridique et managériale")).performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ModuleListActivity.class.getName(), next.getComponent().getClassName());
        // The matière's string id is passed on with a module count of 2.
        assertEquals("1BTS MCO 2024-2026_11", next.getStringExtra("id_matiere"));
        assertEquals(2, next.getIntExtra("nbr_module", 0));
    }

    @Test
    public void libraryServiceCardsOpenTheirService() throws Exception {
        RecyclerView list = catalogue("hugo.bernard@ecole.test", "Hugo2024!");
        String base = RuntimeEnvironment.getApplication().getString(R.string.PREFIX_LMS_URL);

        // These services open through a chooser; chosen() checks that wrapping and returns the
        // inner VIEW intent.
        Views.itemOf(Views.text(list, "Annales DCG")).performClick();
        assertEquals(base + "services/annales-dcg", chosen().getDataString());

        Views.itemOf(Views.text(list, "Bibliothèque en ligne")).performClick();
        // This service's intent starts only after more work, so it is polled for; the address it
        // opens carries the user id 102.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
        assertEquals(base + "scholarvox/home?user=102", chosen().getDataString());

        Views.itemOf(Views.text(list, "Elephorm")).performClick();
        // This service starts ElephormActivity directly, with no chooser.
        assertEquals(ElephormActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachParcoursHeadsItsOwnMatieres() throws Exception {
        RecyclerView list = catalogue("claire.moreau@ecole.test", "Claire2024!");
        // The texts are joined by | in view-tree order, so the regex checks order: each parcours
        // title comes before its own matières and Ressources Complémentaires last, with .*
        // allowing other texts in between.
        String shown = Views.all(list);
        assertTrue(shown, shown.matches("BTS MCO 2024-2026 - BTS Management Commercial Opérationnel\\|.*"
                + "Culture économique, juridique et managériale\\|.*Gestion opérationnelle\\|.*"
                + "Bachelor RH 2025 - Bachelor Ressources Humaines\\|.*Droit du travail\\|.*OPTION : Paie\\|.*"
                + "Ressources Complémentaires\\|.*"));
    }

    /** The intent the user was asked to choose an app for. */
    private static Intent chosen() {
        // getNextStartedActivity consumes the intent, so each call reads the next one started.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        return view;
    }
}
