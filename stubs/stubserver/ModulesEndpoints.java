// Stand-in for the school's upload server and JW Player service, which can't be had here: files sent by the app's uploader, and the JW media of the course resources.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The uploader takes one multipart file per request (part named after the app's task id), keeps it
 * in memory (State.uploads) and serves it back at its fileUrl (.../files/<guid>/<file name>). The JW media (modules.json, by the
 * resource's uniqueId) hand out signed links to their files; a file is served only through a link
 * the server handed out, so an old link fails as an expired one would. The JW routes take the
 * session token as the whole Authorization header, with no "Bearer ".
 */
class ModulesEndpoints {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern DISPOSITION = Pattern.compile(
            "Content-Disposition: form-data; name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?", Pattern.CASE_INSENSITIVE);

    private final SchoolServer server;
    private final State state;
    private final String base;
    private final Map<String, JsonObject> media = new HashMap<>();
    /** Signature of each link handed out -> "mediaId/file" it opens. */
    private final Map<String, String> links = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    ModulesEndpoints(SchoolServer server) {
        this.server = server;
        this.state = server.state;
        this.base = state.baseUrl;
        try {
            for (JsonElement m : state.seed("modules.json").getAsJsonObject().getAsJsonArray("jwMedia")) {
                media.put(m.getAsJsonObject().get("resourceId").getAsString(), m.getAsJsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        String uploader = server.path("PREFIX_UPLOADER_MANAGER_URL");
        server.route("POST", uploader + server.path("ENDPOINT_UPLOADER_MANAGER"), false, this::upload);
        server.route("GET", uploader + server.path("ENDPOINT_UPLOADER_MANAGER"), false, this::myUploads);
        server.route("GET", uploader + "files/([0-9a-f-]+)/[^/]+", true, this::uploadedFile);
        server.route("GET", withId("LMS_GET_JWPLAYER_RESOURCE"), true, this::jwResource);
        server.route("POST", withId("LMS_POST_JWPLAYER_DOWNLOAD_LINK"), true, this::jwDownloadLink);
        server.route("POST", withId("LMS_POST_JWPLAYER_HLS_LINK"), true, this::jwHlsLink);
        server.route("GET", "jwplayer/media/([^/]+)/([^/]+)", true, this::jwFile);
    }

    /** The route of a setting whose "%s" is the resource id (group 1). */
    private String withId(String name) {
        String value = server.settings.get(name);
        int at = value.indexOf("%s");
        return Pattern.quote(value.substring(0, at)) + "([^/]+)" + Pattern.quote(value.substring(at + 2));
    }

    // ---------------------------------------------------------------- uploader

    /** One part with a file, named after a task id; answers {"fileName","fileUrl","guid"}. */
    private SchoolServer.Reply upload(SchoolServer.Request r) {
        String type = r.exchange().getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = BOUNDARY.matcher(type == null ? "" : type);
        if (type == null || !type.startsWith("multipart/form-data") || !boundary.find()) return bad("NOT_MULTIPART");
        byte[] raw = r.raw();
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(raw, delimiter, 0);
        if (start < 0) return bad("NOT_MULTIPART");
        int headersStart = start + delimiter.length + 2;
        int headersEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
        int next = headersEnd < 0 ? -1 : indexOf(raw, ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd + 4);
        if (next < 0) return bad("NOT_MULTIPART");
        Matcher part = DISPOSITION.matcher(new String(raw, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8));
        if (!part.find() || part.group(2) == null || part.group(2).isEmpty()) return bad("NO_FILE");
        if (!part.group(1).matches("\\d+")) return bad("NO_TASK_ID");
        byte[] bytes = new byte[next - headersEnd - 4];
        System.arraycopy(raw, headersEnd + 4, bytes, 0, bytes.length);
        String guid = UUID.randomUUID().toString();
        String url = base + "uploader/files/" + guid + "/" + URLEncoder.encode(part.group(2), StandardCharsets.UTF_8).replace("+", "%20");
        State.Upload upload = new State.Upload(guid, part.group(2), url, r.user().userId, bytes);
        state.uploads.put(guid, upload);
        return SchoolServer.Reply.ok(state.uploaded(guid));
    }

    /** The caller's files, oldest first, with their sizes. */
    private SchoolServer.Reply myUploads(SchoolServer.Request r) {
        JsonArray list = new JsonArray();
        for (State.Upload upload : state.uploads.values()) {
            if (upload.userId() != r.user().userId) continue;
            JsonObject file = state.uploaded(upload.guid());
            file.addProperty("size", upload.bytes().length);
            list.add(file);
        }
        return SchoolServer.Reply.ok(list);
    }

    private SchoolServer.Reply uploadedFile(SchoolServer.Request r) {
        State.Upload upload = state.uploads.get(r.path().group(1));
        if (upload == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        String type = URLConnection.guessContentTypeFromName(upload.fileName());
        return new SchoolServer.Reply(200, type == null ? "application/octet-stream" : type, upload.bytes());
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static SchoolServer.Reply bad(String code) {
        return SchoolServer.Reply.json(400, SchoolServer.error(code));
    }

    // ---------------------------------------------------------------- JW Player

    /** The media of the resource, or null; the session token comes raw in Authorization. */
    private JsonObject jwMedia(SchoolServer.Request r) {
        return media.get(r.path().group(1));
    }

    private boolean signedIn(SchoolServer.Request r) {
        return state.userByToken(r.exchange().getRequestHeaders().getFirst("Authorization")) != null;
    }

    private SchoolServer.Reply jwResource(SchoolServer.Request r) {
        if (!signedIn(r)) return SchoolServer.Reply.json(401, SchoolServer.error("UNAUTHORIZED"));
        JsonObject m = jwMedia(r);
        if (m == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        String id = m.get("mediaId").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("mediaId", id);
        JsonArray images = new JsonArray();
        for (JsonElement width : m.getAsJsonArray("posterWidths")) {
            JsonObject image = new JsonObject();
            image.addProperty("src", base + "media/jwplayer/" + id + "-" + width.getAsInt() + ".png");
            image.addProperty("width", width.getAsInt());
            images.add(image);
        }
        answer.add("images", images);
        JsonArray tracks = new JsonArray();
        for (String kind : new String[]{"thumbnails", "chapters"}) {
            JsonObject track = new JsonObject();
            track.addProperty("file", link(id, kind + ".vtt"));
            track.addProperty("kind", kind);
            tracks.add(track);
        }
        answer.add("tracks", tracks);
        JsonObject hls = new JsonObject();
        hls.addProperty("file", link(id, "manifest.m3u8"));
        answer.add("hlsSource", hls);
        JsonArray videos = new JsonArray();
        for (JsonElement height : m.getAsJsonArray("videoHeights")) {
            JsonObject video = new JsonObject();
            video.addProperty("file", link(id, "video-" + height.getAsInt() + ".mp4"));
            video.addProperty("height", height.getAsInt());
            videos.add(video);
        }
        answer.add("videosSources", videos);
        JsonArray audios = new JsonArray();
        if (m.get("audio").getAsBoolean()) {
            JsonObject audio = new JsonObject();
            audio.addProperty("file", link(id, "audio.m4a"));
            audios.add(audio);
        }
        answer.add("audiosSources", audios);
        return SchoolServer.Reply.ok(answer);
    }

    /** Body {"type": "video"|"audio", "height"}; answers a fresh link, as a JSON string. */
    private SchoolServer.Reply jwDownloadLink(SchoolServer.Request r) {
        if (!signedIn(r)) return SchoolServer.Reply.json(401, SchoolServer.error("UNAUTHORIZED"));
        JsonObject m = jwMedia(r);
        if (m == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        JsonObject body;
        try {
            body = JsonParser.parseString(r.body()).getAsJsonObject();
        } catch (RuntimeException e) {
            return bad("UNKNOWN_ERROR");
        }
        String id = m.get("mediaId").getAsString();
        String type = body.has("type") ? body.get("type").getAsString() : "";
        if (type.equals("audio") && m.get("audio").getAsBoolean()) {
            return SchoolServer.Reply.ok(new JsonPrimitive(link(id, "audio.m4a")));
        }
        if (type.equals("video") && body.has("height") && !body.get("height").isJsonNull()
                && m.getAsJsonArray("videoHeights").contains(body.get("height"))) {
            return SchoolServer.Reply.ok(new JsonPrimitive(link(id, "video-" + body.get("height").getAsInt() + ".mp4")));
        }
        return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
    }

    private SchoolServer.Reply jwHlsLink(SchoolServer.Request r) {
        if (!signedIn(r)) return SchoolServer.Reply.json(401, SchoolServer.error("UNAUTHORIZED"));
        JsonObject m = jwMedia(r);
        if (m == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        return SchoolServer.Reply.ok(new JsonPrimitive(link(m.get("mediaId").getAsString(), "manifest.m3u8")));
    }

    /** A media file, through a link handed out; its bytes are made from its name. */
    private SchoolServer.Reply jwFile(SchoolServer.Request r) {
        String file = r.path().group(1) + "/" + r.path().group(2);
        if (!file.equals(links.get(r.query().get("sig")))) return SchoolServer.Reply.json(403, SchoolServer.error("LINK_EXPIRED"));
        String name = r.path().group(2);
        if (name.endsWith(".m3u8")) {
            // The playlist is the same fixed one-segment list for every media and every request,
            // whereas a JW Player HLS manifest is built from the media's own renditions and
            // length.
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nsegment-0.ts\n#EXT-X-ENDLIST\n";
            return new SchoolServer.Reply(200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        }
        if (name.endsWith(".vtt")) {
            return new SchoolServer.Reply(200, "text/vtt", "WEBVTT\n\n00:00.000 --> 00:10.000\n".concat(file).getBytes(StandardCharsets.UTF_8));
        }
        Matcher height = Pattern.compile("video-(\\d+)\\.mp4").matcher(name);
        // The bytes are made up rather than real media. A name of the form video-<height>.mp4 gets
        // height times 40 bytes (video-720.mp4 gives 28800), and any other name gets 8000. The
        // body repeats the "mediaId/file" line to that size, so nothing served decodes as audio or
        // video the way files from JW Player do.
        int size = height.matches() ? Integer.parseInt(height.group(1)) * 40 : 8000;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] unit = (file + "\n").getBytes(StandardCharsets.UTF_8);
        while (bytes.size() < size) bytes.write(unit, 0, Math.min(unit.length, size - bytes.size()));
        return new SchoolServer.Reply(200, name.endsWith(".mp4") ? "video/mp4" : "audio/mp4", bytes.toByteArray());
    }

    private String link(String mediaId, String file) {
        byte[] bytes = new byte[12];
        random.nextBytes(bytes);
        StringBuilder sig = new StringBuilder();
        for (byte b : bytes) sig.append(String.format("%02x", b));
        // Each signature stays in links for the life of the server, so a link handed out keeps
        // opening its file with no time limit. JW Player's signed links, by contrast, carry an
        // expiry time and stop working once it passes.
        links.put(sig.toString(), mediaId + "/" + file);
        return base + "jwplayer/media/" + mediaId + "/" + file + "?sig=" + sig;
    }
}
