/*
 * Queues document 9801 through Downloads.download, taps the same title again and picks the
 * open-manager choice, then checks that the intent it starts names DownloadQueueActivity. The
 * manager is built from that very intent through Downloads.manager, so the test follows the real
 * hand-off from the module screen instead of launching the manager on its own.
 */
package com.draledex.lib.ui.download;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.courseopener.Readers;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.google.android.material.tabs.TabLayout;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The download manager, opened from a document being downloaded: its two tabs, the queue first. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueActivityTest {

    @Test
    public void aQueuedDocumentOffersTheManagerWhichListsItInTheRunningTab() throws Exception {
        Readers.logIn();
        ModuleDetailActivity module = Downloads.download("9801", "Le plan de révision");
        Readers.tap(module, "Le plan de révision");
        // The second tap on the title comes after download() already chose the start-download
        // choice, and this time the dialog must offer the manager.
        Readers.choose(module.getString(R.string.course_opener_dialog_choice_OPEN_DOWNLOAD_MANAGER));
        Intent intent = shadowOf(module).getNextStartedActivity();
        assertEquals(DownloadQueueActivity.class.getName(), intent.getComponent().getClassName());

        DownloadQueueActivity manager = Downloads.manager(intent);
        TabLayout tabs = manager.findViewById(R.id.tabLayout);
        assertEquals("EN COURS", tabs.getTabAt(0).getText().toString());
        assertEquals("TÉLÉCHARGÉS", tabs.getTabAt(1).getText().toString());
        // Tab 0 must be selected on opening. Downloads.list then finds the queue fragment among
        // the child fragments of R.id.container.
        assertEquals(0, tabs.getSelectedTabPosition());
        RecyclerView queue = Downloads.list(manager, DownloadQueueFragment.class).getView().findViewById(R.id.dq_lv);
        View row = Downloads.row(queue, R.id.tvName, "Cours - le plan de révision");
        // The row's state text must equal the waiting string. This test never calls
        // Downloads.startService, which the downloaded-list test uses to get documents downloaded.
        assertEquals(manager.getString(R.string.waiting), ((TextView) row.findViewById(R.id.tvState)).getText().toString());
    }
}
