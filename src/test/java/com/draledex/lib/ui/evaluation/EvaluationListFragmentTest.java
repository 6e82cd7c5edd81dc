/*
 * Logs in through MainScreen against a stub server started once for the class, opens the
 * evaluation entry of the drawer, and checks the list, its waiting filter and the detail screen a
 * row leads to. Rows are found by their text through TestSupport.row, which the test expects to
 * give null when the text is absent, so assertNull can show that a graded evaluation was filtered
 * out.
 */
package com.draledex.lib.ui.evaluation;

import static com.studilib.TestSupport.idleUntil;
import static com.studilib.TestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.MainScreen;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The learner's evaluations, from the drawer to one evaluation's detail. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationListFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    @Test
    public void drawerListsTheEvaluationsByMatiereFiltersThemAndOpensOne() throws Exception {
        MainActivity main = MainScreen.open("lea.martin@ecole.test", "Lea2024!");
        MainScreen.click(main, MainActivity.MENU_NAME_EVALUATION);
        // The list view may not exist yet when the drawer click returns, so the wait checks it for
        // null before searching it for the graded assignment.
        idleUntil(() -> main.findViewById(R.id.rv_evaluation_list_fragment) != null
                && row(main.findViewById(R.id.rv_evaluation_list_fragment), "Devoir 1 : le contrat de vente") != null, 10000);
        RecyclerView list = main.findViewById(R.id.rv_evaluation_list_fragment);
        assertNotNull(row(list, "BTS MCO Gestion opérationnelle"));
        assertNotNull(row(list, "Corrigé : 14"));

        // The same RecyclerView reference is queried after the click, so the waiting filter must
        // update that list in place: the ungraded assignment appears and the graded one goes.
        main.findViewById(R.id.btn_eval_waiting).performClick();
        assertNotNull(row(list, "Devoir 2 : l'entreprise et son environnement"));
        assertNull(row(list, "Devoir 1 : le contrat de vente"));

        row(list, "Devoir 2 : l'entreprise et son environnement").performClick();
        // The detail activity is built from the intent the row click started, and its items list
        // is then waited on until the heading row shows.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EvaluationDetailedActivity.class.getName(), detail.getComponent().getClassName());
        EvaluationDetailedActivity screen = Robolectric.buildActivity(EvaluationDetailedActivity.class, detail).setup().get();
        RecyclerView items = screen.findViewById(R.id.evaluation_detailed_frament);
        idleUntil(() -> row(items, "Titre du devoir") != null, 5000);
    }
}
