/*
 * Starts a stub server, logs in a learner, binds the app services and builds the main activity,
 * then opens Planning from the drawer's expandable menu. `rows` reads every position into strings,
 * with section headers in brackets, so the whole order is compared at once. The test checks
 * modules grouped under date sections, a toast for a closed module, and the detail screen for an
 * open one. After the matière filter, the same modules must be regrouped under subject sections.
 */
package com.draledex.lib.ui.planning;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mainActivity.MainActivity;
import com.draledex.lib.ui.mainActivity.expandableListAdapter.ExpandedMenuModel;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The planning of the learner's modules, opened from the drawer entry Planning. */
@RunWith(RobolectricTestRunner.class)
public class NewPlanningFragmentTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startStubServer();
    }

    /**
     * Waits for the drawer's menu to have groups, clicks the Planning group, and returns the
     * planning list once it has items.
     */
    private static RecyclerView openPlanning(MainActivity main) {
        ExpandableListView drawer = main.findViewById(R.id.navigationmenu);
        idleUntil(() -> drawer.getExpandableListAdapter() != null && drawer.getExpandableListAdapter().getGroupCount() > 0, 10000);
        ExpandableListAdapter menu = drawer.getExpandableListAdapter();
        // The loop does not stop at a match, so every group named Planning gets clicked.
        for (int g = 0; g < menu.getGroupCount(); g++) {
            if (((ExpandedMenuModel) menu.getGroup(g)).getIconName().equals("Planning")) {
                // The group's packed position is turned into the flat list position that
                // `performItemClick` expects.
                drawer.performItemClick(menu.getGroupView(g, false, null, drawer), drawer.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g)), g);
            }
        }
        // The wait checks the fragment in `R.id.container` and lasts up to 10000 ms.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NewPlanningFragment, 10000);
        RecyclerView list = main.findViewById(R.id.rv_planning_fragment);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        return list;
    }

    /** The texts of the rows, a module as its title, a section as [its title]. */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            // Scrolling to each position and idling makes the RecyclerView bind that row. Without
            // it, rows off screen have no view holder and the lookup gives null.
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(p).itemView;
            TextView section = row.findViewById(R.id.section_title);
            // Rows with a section title are headers, so a header "En cours" becomes "[En cours]";
            // other rows give their module title.
            rows.add(section != null ? "[" + section.getText() + "]" : ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        }
        return rows;
    }

    /**
     * Returns the view of the first module row with this exact title, scrolling row by row as
     * `rows` does.
     */
    private static View module(RecyclerView list, String title) {
        for (int p = 0; p < list.getAdapter().getItemCount(); p++) {
            list.scrollToPosition(p);
            shadowOf(Looper.getMainLooper()).idle();
            // Header rows have no `tv_title`, so `t` is null for them and they are skipped.
            TextView t = list.findViewHolderForAdapterPosition(p).itemView.findViewById(R.id.tv_title);
            if (t != null && t.getText().toString().equals(title)) return list.findViewHolderForAdapterPosition(p).itemView;
        }
        // No match fails with the missing title instead of returning null.
        throw new AssertionError("no module " + title);
    }

    @Test
    public void modulesByDateThenByMatiereAndAnOpenModuleOpens() throws Exception {
        TestSupport.logIn("nora.lefevre@ecole.test", "Nora2024!", true);
        TestSupport.bindAppServices();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = openPlanning(main);
        // The expected default order has modules under date sections, and a section can start with
        // no module under it.
        assertEquals(List.of("[Devrait être terminé]", "[En cours]", "Le contexte économique", "Les indicateurs de gestion",
                "[À venir]", "Le cadre juridique"), rows(list));

        module(list, "Le cadre juridique").performClick();
        // A module that is not open only shows this toast and starts no screen.
        assertEquals("Ce module n'est pas ouvert", ShadowToast.getTextOfLatestToast());
        module(list, "Le contexte économique").performClick();
        // An open module must start the module detail screen.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ModuleDetailActivity.class.getName(), detail.getComponent().getClassName());

        // The matière filter regroups the same three modules under their subject sections.
        main.findViewById(R.id.btn_filter_matiere).performClick();
        assertEquals(List.of("[Culture économique, juridique et managériale]", "Le contexte économique", "Le cadre juridique",
                "[Gestion opérationnelle]", "Les indicateurs de gestion"), rows(list));
    }
}
