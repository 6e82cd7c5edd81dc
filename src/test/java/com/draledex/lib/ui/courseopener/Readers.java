package com.draledex.lib.ui.courseopener;

import static com.studilib.TestSupport.idleUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.comm.ObservableTask.ObservableTaskForum;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentResolverImpl;
import com.draledex.lib.ui.courseopener.readers.ReaderWebContentActivity;
import com.draledex.lib.ui.mediastore.detail.ModuleDetailActivity;
import com.studilib.R;
import com.studilib.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

/**
 * What the readers' tests share: Nina, a learner whose workshop parcours holds one resource per kind of course document
 * (stubs/stubserver/readers.json), and the module screen from which she opens them.
 */
public final class Readers {

    private Readers() {
    }

    public static void logIn() throws Exception {
        TestSupport.logIn("nina.lecteur@ecole.test", "Nina2024!", true);
    }

    /** A document of the provider, by its server id. */
    public static DownloadableDocument document(String id) {
        return new DownloadableDocumentResolverImpl(new DownloadableDocumentBuilder())
                .getDocumentWithId(RuntimeEnvironment.getApplication().getContentResolver(), id);
    }

    /** The module screen holding the document, opened as the course list opens it, once its rows are shown. */
    public static ModuleDetailActivity moduleOf(String documentId) {
        TestSupport.bindAppServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleDetailActivity.class)
                .putExtra(ModuleDetailActivity.ARG_MODULE_ID, document(documentId).mModuleId);
        ModuleDetailActivity module = Robolectric.buildActivity(ModuleDetailActivity.class, intent).setup().get();
        RecyclerView list = module.findViewById(R.id.recycler_view_modules);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0, 10000);
        return module;
    }

    /** Taps the resource row of that title, as the learner does. */
    public static void tap(ModuleDetailActivity module, String title) {
        RecyclerView list = module.findViewById(R.id.recycler_view_modules);
        int position = -1;
        for (int i = 0; i < module.getMList().size(); i++) {
            Object item = module.getMList().get(i);
            if (item instanceof Resource && title.equals(((Resource) item).mTitle)) position = i;
        }
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of that text in the choice dialog on screen. */
    public static void choose(String item) {
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 5000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = ((AlertDialog) dialog).getListView();
        ListAdapter adapter = choices.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                choices.performItemClick(adapter.getView(i, null, choices), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no choice " + item);
    }

    /** The reader the module screen starts for the resource of that title, streamed when the choice is asked. */
    public static Intent readerOf(String documentId, String title) {
        ModuleDetailActivity module = moduleOf(documentId);
        tap(module, title);
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            choose(module.getString(R.string.course_opener_dialog_choice_PLAY_STREAM_MEDIA));
        }
        return shadowOf(module).getNextStartedActivity();
    }

    /** The web reader started so, with its document loaded. */
    public static ReaderWebContentActivity webReader(String documentId, String title) {
        ReaderWebContentActivity reader = Robolectric.buildActivity(ReaderWebContentActivity.class, readerOf(documentId, title)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        stopFabTimer(reader);
        return reader;
    }

    /**
     * The reader hides its button after 10 s from a thread of its own, which would post into a later
     * test: it is stopped as opening the drawer stops it.
     */
    public static void stopFabTimer(Activity reader) {
        ReflectionHelpers.callInstanceMethod(reader, "interruptThread");
    }

    /** Asks a question in the reader drawer's forum, as the learner does, with the categories that the login stores. */
    public static void askInDrawer(AppCompatActivity reader, String title, String body) {
        new ObservableTaskForum(RuntimeEnvironment.getApplication(), ObservableTaskForum.GET_FORUM_CATEGORY, "", null, null);
        idleUntil(() -> PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).contains("shared_pref_category_forum"), 10000);
        reader.findViewById(R.id.newpostbutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) reader.findViewById(R.id.et_forum_new_question_title)).setText(title);
        ((EditText) reader.findViewById(R.id.et_activity_forum_new_question_content)).setText(body);
        reader.findViewById(R.id.buttonsend).performClick();
        idleUntil(() -> reader.getSupportFragmentManager().findFragmentByTag("ForumNewPostFragment") == null, 10000);
    }

    public static WebView webView(Activity reader) {
        return reader.findViewById(R.id.wv_web_reader_fragment);
    }
}
