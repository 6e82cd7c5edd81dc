/*
 * Syncs the planning with GET_COURSES and checks the course tables against it. One test checks a
 * resource's title, its single document's download URL, local path and not-downloaded state, and
 * compares each resource's stored user rating with the raw server answer found by a recursive JSON
 * search. Another marks a document as downloaded, syncs again and expects that state kept. A third
 * syncs for two users in turn and expects the first user's resource gone and the second's present,
 * with one parcours left.
 */
package com.draledex.lib.data.parser;

import static com.studilib.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.comm.ObservableTask.ObservableTask;
import com.draledex.lib.data.provider.Resource;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

/** The planning sync (GET_COURSES) into the course tables. */
@RunWith(RobolectricTestRunner.class)
public class PlanningParserTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * Waits up to 20000 ms for any observer notification from the sync task.
     */
    private void syncCourses() {
        AtomicBoolean done = new AtomicBoolean();
        new ObservableTask(context, ObservableTask.GET_COURSES, null, null).addObserver((o, arg) -> done.set(true));
        idleUntil(done::get, 20000);
    }

    /** The resource of this id in the server's planning. */
    private static JsonObject find(JsonElement node, int id) {
        if (node.isJsonArray()) {
            for (JsonElement child : node.getAsJsonArray()) {
                JsonObject found = find(child, id);
                if (found != null) return found;
            }
        } else if (node.isJsonObject()) {
            JsonObject o = node.getAsJsonObject();
            if (o.has("ressourceId") && o.get("ressourceId").getAsInt() == id) return o;
            for (String key : o.keySet()) {
                JsonObject found = find(o.get(key), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void coursesAreStoredWithTheirDocuments() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        syncCourses();
        Resource resource = Resource.getResourceByIdWithChild(resolver, "5001", false);
        assertEquals("Introduction à la création de valeur", resource.mTitle);
        assertEquals(1, resource.mDocumentsList.size());
        DownloadableDocument document = resource.mDocumentsList.get(0);
        // The download URL is the LMS prefix followed by the document's relative path.
        assertEquals(context.getString(R.string.PREFIX_LMS_URL) + "files/cours/cejm-creation-valeur.pdf", document.mDownloadUrl);
        // Only the end is compared because the leading storage directory depends on the
        // environment; the path ends in the COURS folder, the document id folder, then the file
        // name.
        assertTrue(document.mFilePath, document.mFilePath.endsWith("/COURS/9001/cejm-creation-valeur.pdf"));
        assertEquals(DownloadableDocument.DownloadStatus.STATUS_NOT_DOWNLOADED, document.mDownloadStatus);
        // Each resource keeps its own rating (none reads back as 0), never the one of the row inserted before it.
        JsonElement planning = JsonParser.parseString(new HttpRequestManager().sendGetRequest(context,
                context.getString(R.string.PREFIX_LMS_URL) + context.getString(R.string.LMS_GET_ALL_COURSES), ""));
        for (String id : new String[]{"5001", "5002", "5003"}) {
            JsonObject served = find(planning, Integer.parseInt(id));
            // A missing userRating counts as 0, which is how a resource with no rating reads back.
            int rating = served.has("userRating") ? served.get("userRating").getAsInt() : 0;
            assertEquals(id, Integer.valueOf(rating), Resource.getResourceWithId(resolver, id, false).mUserRating);
        }
    }

    @Test
    public void aRefreshKeepsTheDownloadStateOfADocument() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        syncCourses();
        DownloadableDocument document = Resource.getResourceByIdWithChild(resolver, "5001", false).mDocumentsList.get(0);
        // The document is marked downloaded and written through updateDownloadTerminated, so the
        // second sync must merge into this row rather than reset it.
        document.mDownloadStatus = DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED;
        document.mDownloaded = true;
        document.mDownloadProgress = 100;
        DownloadableDocument.DownloadableDocuments.updateDownloadTerminated(resolver, document);
        syncCourses();
        DownloadableDocument again = Resource.getResourceByIdWithChild(resolver, "5001", false).mDocumentsList.get(0);
        assertEquals(DownloadableDocument.DownloadStatus.STATUS_DOWNLOADED, again.mDownloadStatus);
        assertTrue(again.mDownloaded);
    }

    @Test
    public void whatLeftThePlanningIsRemoved() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", false);
        syncCourses();
        // Logging in as another user and syncing again replaces the planning, so the first user's
        // resource must be deleted and the second's stored.
        TestSupport.logIn("ines.petit@ecole.test", "Ines2024!", false);
        syncCourses();
        assertNull(Resource.getResourceWithId(resolver, "5001", false));
        assertNotNull(Resource.getResourceWithId(resolver, "6001", false));
        assertEquals(1, com.draledex.lib.data.provider.Parcours.ParcoursM.getAllParcours(context).size());
    }
}
