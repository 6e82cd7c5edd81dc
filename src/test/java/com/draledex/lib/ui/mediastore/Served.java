package com.draledex.lib.ui.mediastore;

import android.content.Context;

import com.draledex.lib.comm.HttpRequestManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.studilib.R;

import org.robolectric.RuntimeEnvironment;

/** What the stub server now holds for the logged-in user, read back through its GET endpoints. */
public final class Served {

    private Served() {
    }

    /** The resource of the user's planning (LMS_GET_ALL_COURSES), with its progress, favourite and ratings. */
    public static JsonObject resource(int ressourceId) {
        return node("ressourceId", ressourceId);
    }

    /** The node of the user's planning whose key (matiereId, moduleId...) has that value. */
    public static JsonObject node(String key, int id) {
        return find(JsonParser.parseString(get(R.string.LMS_GET_ALL_COURSES, "")), key, id);
    }

    /** A GET under PREFIX_LMS_URL with the user's token. */
    public static String get(int path, String query) {
        Context c = RuntimeEnvironment.getApplication();
        return new HttpRequestManager().sendGetRequest(c, c.getString(R.string.PREFIX_LMS_URL) + c.getString(path) + query, "");
    }

    private static JsonObject find(JsonElement e, String key, int id) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsInt() == id) return o;
            for (String child : o.keySet()) {
                JsonObject found = find(o.get(child), key, id);
                if (found != null) return found;
            }
        } else if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                JsonObject found = find(child, key, id);
                if (found != null) return found;
            }
        }
        return null;
    }
}
