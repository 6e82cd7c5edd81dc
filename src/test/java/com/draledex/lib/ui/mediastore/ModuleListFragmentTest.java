/*
 * One Robolectric test of ModuleListActivity, started directly with the extras the catalogue
 * passes, on a w411dp-h2400dp configuration. The percentages on screen are checked against the
 * progress the stub server holds, read back through Served. An open module starts
 * ModuleDetailActivity, while an upcoming one is masked and starts nothing.
 */
package com.draledex.lib.ui.mediastore;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The modules of one matière, as the catalogue opens them (ModuleListActivity hosting this fragment). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class ModuleListFragmentTest {

    @Test
    public void matiereListsItsModulesAndAnOpenOneOpensItsDetail() throws Exception {
        TestSupport.logIn("lea.martin@ecole.test", "Lea2024!", true);
        TestSupport.bindAppServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleListActivity.class)
                .putExtra("id_matiere", "1BTS MCO 2024-2026_11")
                .putExtra("nbr_module", 2)
                .putExtra("matiere_name", "Culture économique, juridique et managériale");
        ModuleListActivity activity = Robolectric.buildActivity(ModuleListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view_parcours);
        // Waits until both modules, matching nbr_module 2, are bound.
        idleUntil(() -> list.getChildCount() == 2, 10000);
        View header = activity.findViewById(R.id.containerTitleMatiere);
        Views.text(header, "2 Modules | 1 Favoris");
        // The expected percentage is read from the server's progress for matière 11 when the test
        // runs, not fixed in the test.
        Views.text(header, Served.node("matiereId", 11).get("progress").getAsInt() + "%");

        View open = Views.itemOf(Views.text(list, "Le contexte économique"));
        Views.text(open, "Ouvert");
        Views.text(open, Served.node("moduleId", 111).get("progress").getAsInt() + "%");
        View upcoming = Views.itemOf(Views.text(list, "Le cadre juridique"));
        Views.text(upcoming, "À venir");
        // An upcoming module is covered by its unavailable mask.
        assertEquals(View.VISIBLE, upcoming.findViewById(R.id.layout_unavailable_mask).getVisibility());
        upcoming.performClick();
        // A null next intent means the tap on the upcoming module started nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        open.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ModuleDetailActivity.class.getName(), next.getComponent().getClassName());
        // The module id is the matière id with the module number 111 appended after an underscore.
        assertEquals("1BTS MCO 2024-2026_11_111", next.getStringExtra("module_id"));
    }
}
