/*
 * Queues two documents from their module screens, opens the manager with an explicit intent, and
 * works the queue's pause, resume and cancel buttons. Because state() finds the row again by name
 * on every call, each check reads the row as it is currently laid out, not a view that has been
 * rebound since. Check boxes narrow pause to one row, and the label then falls back to the all
 * string so later buttons act on both.
 */
package com.draledex.lib.ui.download;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.ui.courseopener.Readers;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The queue's buttons act on the checked downloads, or on all of them when none is checked. */
@RunWith(RobolectricTestRunner.class)
public class DownloadQueueFragmentTest {

    private static String state(RecyclerView queue, String name) {
        return ((TextView) Downloads.row(queue, R.id.tvName, name).findViewById(R.id.tvState)).getText().toString();
    }

    @Test
    public void pauseActsOnTheCheckedDownloadThenResumeAndCancelOnAll() throws Exception {
        Readers.logIn();
        Downloads.download("9801", "Le plan de révision");
        Downloads.download("9808", "La mémorisation");
        DownloadQueueActivity manager = Downloads.manager(new Intent(RuntimeEnvironment.getApplication(), DownloadQueueActivity.class));
        View queueView = Downloads.list(manager, DownloadQueueFragment.class).getView();
        RecyclerView queue = queueView.findViewById(R.id.dq_lv);
        String waiting = manager.getString(R.string.waiting);
        String paused = manager.getString(R.string.in_pause);

        // Ticking one row's box must switch the selection label to the selection string.
        Downloads.row(queue, R.id.tvName, "Cours - le plan de révision").findViewById(R.id.checkBox).performClick();
        assertEquals(manager.getString(R.string.selection), ((TextView) queueView.findViewById(R.id.dq_tv_selection)).getText().toString());
        queueView.findViewById(R.id.dq_bt_pause).performClick();
        // Only the checked download turns paused, and the other stays waiting. Once the pause has
        // been applied, the label returns to the all string, so resume and cancel below act on
        // both documents.
        idleUntil(() -> paused.equals(state(queue, "Cours - le plan de révision")), 5000);
        assertEquals(waiting, state(queue, "Vidéo - la mémorisation"));
        assertEquals(manager.getString(R.string.all), ((TextView) queueView.findViewById(R.id.dq_tv_selection)).getText().toString());

        queueView.findViewById(R.id.dq_bt_resume).performClick();
        idleUntil(() -> waiting.equals(state(queue, "Cours - le plan de révision")), 5000);

        // Cancel with nothing checked must empty the list and leave both documents'
        // mDownloadStatus at 1, unlike the 0 that the downloaded-list test waits for once a
        // download ends.
        queueView.findViewById(R.id.dq_bt_cancel).performClick();
        idleUntil(() -> queueView.findViewById(R.id.dq_empty_view).getVisibility() == View.VISIBLE, 5000);
        assertEquals(1, Readers.document("9801").mDownloadStatus);
        assertEquals(1, Readers.document("9808").mDownloadStatus);
    }
}
