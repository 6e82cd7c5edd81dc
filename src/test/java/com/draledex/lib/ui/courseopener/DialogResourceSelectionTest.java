/*
 * Opens the module screen of document 9809 as a logged-in learner and taps the resource "La
 * lecture active", which shows a DialogResourceSelection found by its fragment tag. The test
 * checks the dialog's title and, for each of its two document rows, the document name and the
 * download status. It then taps the quiz row and checks the intent that starts the web reader. The
 * rows are filled after the dialog's view exists, so the test waits for them before reading any.
 */
package com.draledex.lib.ui.courseopener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draledex.lib.ui.courseopener.readers.ReaderWebContentActivity;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Picking one document of a resource that has several. */
@RunWith(RobolectricTestRunner.class)
public class DialogResourceSelectionTest {

    @Test
    public void theDialogListsEachDocumentWithItsStateAndOpensThePickedOne() throws Exception {
        // The login must come first, because moduleOf binds the app services and reads the
        // document from the provider to get its module id.
        Readers.logIn();
        ModuleDetailActivity module = Readers.moduleOf("9809");
        // tap scrolls the list to the row and lays it out before clicking, so that the row's view
        // holder exists.
        Readers.tap(module, "La lecture active");

        DialogResourceSelection dialog = (DialogResourceSelection) module.getSupportFragmentManager().findFragmentByTag(DialogResourceSelection.TAG);
        View content = dialog.getView();
        // Waits up to 5000 ms until exactly 2 rows are present, so the assertions never read a
        // half-filled list.
        com.studilib.TestSupport.idleUntil(() -> ((LinearLayout) content.findViewById(R.id.dialog_content_resource)).getChildCount() == 2, 5000);
        assertEquals("La lecture active", ((TextView) content.findViewById(R.id.tv_resource_title)).getText().toString());
        LinearLayout rows = content.findViewById(R.id.dialog_content_resource);
        assertEquals("Fiche - la lecture active", text(rows.getChildAt(0), R.id.tv_resource_type));
        // The status strings are compared through the string resources, so the check follows
        // whatever text the app ships. The first document reads as not downloaded but viewable
        // online, and the second as available online.
        assertEquals(module.getString(R.string.non_telecharge_consultable_en_ligne), text(rows.getChildAt(0), R.id.tv_resource_download_status));
        assertEquals("Quiz - la lecture active", text(rows.getChildAt(1), R.id.tv_resource_type));
        assertEquals(module.getString(R.string.available_online), text(rows.getChildAt(1), R.id.tv_resource_download_status));

        // Row 1 is the quiz. The started intent must target ReaderWebContentActivity, with
        // document_type "quiz" and the provider id of document 9810.
        rows.getChildAt(1).performClick();
        Intent reader = shadowOf(module).getNextStartedActivity();
        assertEquals(ReaderWebContentActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("quiz", reader.getStringExtra("document_type"));
        assertEquals(Readers.document("9810").mDbId, reader.getStringExtra("id"));
    }

    /**
     * Reads the text of the TextView with that id inside one row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
