package com.draledex.lib.ui.download;

import static com.studilib.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.services.downloads.DocumentDownloadService;
import com.draledex.lib.ui.courseopener.Readers;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.studilib.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

/** What the download manager's tests share: documents queued from the module screen, and the manager's screen. */
final class Downloads {

    private Downloads() {
    }

    /** The download service as the main screen starts it, so that queued documents get downloaded. */
    static void startService() {
        Robolectric.buildService(DocumentDownloadService.class, new Intent(RuntimeEnvironment.getApplication(), DocumentDownloadService.class))
                .create().startCommand(0, 1);
    }

    /** Asks for the download of a resource's document from the module screen; returns that screen. */
    static ModuleDetailActivity download(String documentId, String title) {
        ModuleDetailActivity module = Readers.moduleOf(documentId);
        Readers.tap(module, title);
        Readers.choose(module.getString(R.string.course_opener_dialog_choice_START_DOWNLOAD));
        return module;
    }

    /** The manager's screen, started by the intent given, with its two lists shown. */
    static DownloadQueueActivity manager(Intent intent) {
        // A device has a primary storage volume, which Robolectric lacks; the list shows its free space.
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder("primary",
                app.getExternalFilesDir(null), "Stockage interne", Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        DownloadQueueActivity manager = Robolectric.buildActivity(DownloadQueueActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    static <T extends Fragment> T list(DownloadQueueActivity manager, Class<T> type) {
        Fragment container = manager.getSupportFragmentManager().findFragmentById(R.id.container);
        for (Fragment f : container.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row of the list showing that text, laid out. */
    static View row(RecyclerView list, int textId, String text) {
        idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
            return find(list, textId, text) != null;
        }, 10000);
        return find(list, textId, text);
    }

    private static View find(RecyclerView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(textId);
            if (name != null && text.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
