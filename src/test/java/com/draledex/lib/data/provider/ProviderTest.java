/*
 * Queries the themes join URI for one module, with literal marker columns between the themes,
 * resources and docs columns, ordered by theme order. Each row is rebuilt into a theme, a resource
 * and a document, and their links are checked: the resource points to the theme's db id and the
 * document to the resource's db id. The document db id of resource 5001 must be the resource's db
 * id followed by "_9001".
 */
package com.draledex.lib.data.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocument;
import com.draledex.lib.data.provider.downloadableDocument.DownloadableDocumentBuilder;
import com.studilib.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** The provider's join of a module's themes, resources and documents, read as the module screen reads it. */
@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Test
    public void eachRowOfAModuleCarriesItsThemeResourceAndDocumentApart() throws Exception {
        TestSupport.logIn("hugo.bernard@ecole.test", "Hugo2024!", true);
        Resource lesson = Resource.getResourceWithId(resolver, "5001", false);
        // The module id is reached through the lesson's theme because the join is filtered on
        // theme_module_id.
        String module = Theme.Themes.getThemeFromIdWithoutResources(resolver, lesson.mThemeId, false).mModuleId;

        // LinkedHashMap keeps row order; a later row for the same resource id replaces the earlier
        // entry.
        Map<String, String> documentOfResource = new LinkedHashMap<>();
        // The three readers below are called on the same row in theme, resource, document order,
        // matching the order of the projection.
        try (Cursor c = resolver.query(Theme.Themes.CONTENT_URI_JOIN,
                new String[]{"themes.*", "\"DELIMITER\"", "resources.*", "\"DELIMITER_\"", "docs.*"},
                "themes.theme_module_id = ?", new String[]{module}, "themes.theme_order ASC")) {
            assertTrue(c.moveToFirst());
            do {
                Theme theme = Theme.Themes.getThemeFromCursorWithDelimiter(c);
                Resource resource = Resource.buildFromCursorWithDelimiter(c);
                DownloadableDocument document = new DownloadableDocumentBuilder().cursor(c).build();
                assertEquals(theme.mDbId, resource.mThemeId);
                assertEquals(resource.mDbId, document.mRessourceDbId);
                documentOfResource.put(resource.mId, document.mDbId);
            } while (c.moveToNext());
        }
        // Worked example: a resource db id X gives the document db id X_9001.
        assertEquals(lesson.mDbId + "_9001", documentOfResource.get("5001"));
    }
}
