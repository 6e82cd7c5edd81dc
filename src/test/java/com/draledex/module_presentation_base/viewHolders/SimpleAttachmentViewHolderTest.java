/*
 * Uploads a small PDF, posts a forum question with it and opens its detail screen until the
 * attached document's name view is laid out. It checks that the name view shows the uploaded file
 * name. It also checks that clicking the name's parent view starts an ACTION_VIEW intent whose
 * data is exactly the fileUrl from the uploader's answer.
 */
package com.draledex.module_presentation_base.viewHolders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.module_presentation_base.ForumAttachments;
import com.google.gson.JsonObject;
import com.studilib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** A document attached to a forum question: a row with its name, which opens the file. */
@RunWith(RobolectricTestRunner.class)
public class SimpleAttachmentViewHolderTest {

    @Test
    public void theAttachedDocumentIsShownByNameAndOpensItsFile() throws Exception {
        JsonObject sheet = ForumAttachments.upload("fiche-revision.pdf", "%PDF-1.4 fiche de révision".getBytes(StandardCharsets.UTF_8));
        RecyclerView list = ForumAttachments.open(ForumAttachments.ask(sheet), R.id.tv_attached_document_name);
        TextView name = list.findViewById(R.id.tv_attached_document_name);
        assertEquals("fiche-revision.pdf", name.getText().toString());

        ((View) name.getParent()).performClick();
        // The click goes to the name's parent view, not to the TextView itself, and the
        // application's shadow records the activity that the click started.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(sheet.get("fileUrl").getAsString(), open.getDataString());
    }
}
