/*
 * Helpers shared by the forum attachment tests, meant to be called in order. upload logs in
 * without courses and posts the file to the uploader as a multipart form. ask posts a question
 * that refers to the file by the guid from upload's answer. open starts the question's detail
 * screen and lays out its comment list until a given view shows up. Each step reads its URLs from
 * the app's string resources, and ask can only run on an object that upload returned.
 */
package com.draledex.module_presentation_base;

import static com.studilib.TestSupport.idleUntil;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.draledex.lib.comm.HttpRequestManager;
import com.draledex.lib.data.profile.UserLMS;
import com.draledex.lib.ui.forum.presentation.ForumPostDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studilib.R;
import com.studilib.TestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A forum question of Léa's with files attached, sent through the uploader as the app sends them, and its detail screen. */
public final class ForumAttachments {

    /**
     * Only static helpers here; no instance is ever made.
     */
    private ForumAttachments() {
    }

    /** Logs Léa in and uploads the file; answers the uploader's {"fileName","fileUrl","guid"}. */
    public static JsonObject upload(String name, byte[] content) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The false skips fetching courses, so only the token and the profile are set, and that
        // token goes into the Authorization header below.
        TestSupport.logIn("lea.martin@ecole.test", "Lea2024!", false);
        // The file travels as a single form part named "1", and its body is given no media type.
        RequestBody file = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("1", name, RequestBody.create(content, null)).build();
        Request upload = new Request.Builder().url(app.getString(R.string.PREFIX_UPLOADER_MANAGER_URL) + app.getString(R.string.ENDPOINT_UPLOADER_MANAGER))
                .header("Authorization", "Bearer " + UserLMS.getInstance(app).mToken).post(file).build();
        // Try-with-resources closes the response once its body has been read as a string. An
        // answer that is not a JSON object throws while being parsed.
        try (Response response = new OkHttpClient().newCall(upload).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** Léa's question in her parcours' "Cours" category with the uploaded file; answers its id. */
    public static int ask(JsonObject uploaded) {
        Context app = RuntimeEnvironment.getApplication();
        JsonObject question = new JsonObject();
        // nanoTime makes the title differ from one call to the next.
        question.addProperty("Title", "Le seuil de rentabilité " + System.nanoTime());
        question.addProperty("Body", "Je joins ce que j'ai préparé, je n'arrive pas à conclure.");
        question.addProperty("Tags", "BTS-MCO;GO;GO-1");
        question.addProperty("CategoryId", "1");
        question.addProperty("ParcoursId", "1");
        JsonObject entity = new JsonObject();
        entity.add("Question", question);
        JsonArray files = new JsonArray();
        // Only the guid from the uploader's answer is sent; fileName and fileUrl stay out of the
        // question.
        files.add(uploaded.get("guid"));
        entity.add("Files", files);
        String answer = new HttpRequestManager().sendPostRequest(app,
                app.getString(R.string.PREFIX_LMS_URL) + app.getString(R.string.LMS_POST_ASK_QUESTION_FORUM_TEST), "", entity.toString());
        // Expects a JSON object with a numeric Id; any other answer throws here.
        return JsonParser.parseString(answer).getAsJsonObject().get("Id").getAsInt();
    }

    /** The question's detail screen as the forum list opens it; answers its list once the view holding viewId is laid out. */
    public static RecyclerView open(int questionId, int viewId) {
        // Binding happens before the activity is built, so its bindService calls get the services'
        // binders.
        TestSupport.bindAppServices();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumPostDetailActivity.class).putExtra(ForumPostDetailActivity.ARG_POST_ID, questionId);
        ForumPostDetailActivity detail = Robolectric.buildActivity(ForumPostDetailActivity.class, intent).setup().get();
        RecyclerView list = detail.findViewById(R.id.recycler_view_activity_forum_detail_comments_and_answer);
        idleUntil(() -> {
            // Robolectric gives the list no real size on its own, so it is measured 1080 px wide
            // and up to 20000 px tall, then laid out, which lets RecyclerView create its rows.
            // This runs again on every poll because rows appear only after the detail's data
            // arrives. The wait fails after 10 s.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewById(viewId) != null;
        }, 10000);
        return list;
    }
}
