// Stand-in for the school's LMS server, which can't be had here: the course documents and the ePub reader, the device list and the usage-time reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The documents are the resource objects of the parcours whose url lies under files/, and the
 * files attached to lives and campus events: each is made from its name and type (a one-page PDF,
 * an EPUB, an MP4 header), and a "Range: bytes=N-" request gets the rest from N (206). The ePub
 * reader shows a book's chapters. The reports add to the user's connections (read back by
 * GET_STATS), to the resources' last-open dates (read back by the courses) and to the lives whose
 * replay the user watched.
 */
class DataEndpoints {

    private final SchoolServer server;
    private final PlanningEndpoints planning;

    DataEndpoints(SchoolServer server, PlanningEndpoints planning) {
        this.server = server;
        this.planning = planning;
        server.route("GET", "files/.+", true, this::document);
        server.route("GET", "epub/reader", true, this::epubReader);
        server.route("GET", server.path("LMS_REG_DEVICE"), false, r -> {
            JsonArray list = new JsonArray();
            r.user().devices.values().forEach(list::add);
            return SchoolServer.Reply.ok(list);
        });
        server.route("POST", server.path("LMS_SEND_REPPORT_GLOBAL_TIMER"), false, r -> report(r, false));
        server.route("POST", server.path("LMS_SEND_REPPORT_ACTIVITY_COURSES"), false, r -> report(r, true));
    }

    private SchoolServer.Reply document(SchoolServer.Request r) throws IOException {
        String url = server.state.baseUrl + r.path().group();
        JsonObject object = resourceObject(url);
        if (object == null) object = planning.attachedFile(url);
        if (object == null) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        String name = object.has("name") ? object.get("name").getAsString() : object.get("label").getAsString();
        byte[] content;
        String type;
        switch (object.get("type").getAsString()) {
            case "pdf", "enonce", "corrige", "documentation" -> {
                content = pdf(name);
                type = "application/pdf";
            }
            case "epub" -> {
                content = epub(name);
                type = "application/epub+zip";
            }
            default -> {
                content = mp4(name);
                type = "video/mp4";
            }
        }
        return ranged(r, type, content);
    }

    /** The content, or its rest from N for a "Range: bytes=N-" request (206). */
    static SchoolServer.Reply ranged(SchoolServer.Request r, String type, byte[] content) {
        String range = r.exchange().getRequestHeaders().getFirst("Range");
        if (range == null || !range.matches("bytes=\\d+-")) return new SchoolServer.Reply(200, type, content);
        int from = Integer.parseInt(range.substring(6, range.length() - 1));
        if (from >= content.length) return SchoolServer.Reply.json(416, SchoolServer.error("RANGE_NOT_SATISFIABLE"));
        r.exchange().getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (content.length - 1) + "/" + content.length);
        byte[] rest = new byte[content.length - from];
        System.arraycopy(content, from, rest, 0, rest.length);
        return new SchoolServer.Reply(206, type, rest);
    }

    /** ?book=<an EPUB document's url>: the book's chapters, read from the EPUB that files/ serves. */
    private SchoolServer.Reply epubReader(SchoolServer.Request r) throws IOException {
        JsonObject book = resourceObject(r.query().getOrDefault("book", ""));
        if (book == null || !book.get("type").getAsString().equals("epub")) return SchoolServer.Reply.json(404, SchoolServer.error("NOT_FOUND"));
        StringBuilder chapters = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(epub(book.get("name").getAsString())))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.getName().endsWith(".xhtml")) continue;
                String chapter = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                chapters.append(chapter, chapter.indexOf("<body>") + 6, chapter.indexOf("</body>"));
            }
        }
        return SchoolServer.page(SchoolServer.escape(book.get("name").getAsString()), chapters.toString());
    }

    /** The resource object of any parcours whose url is this one. */
    private JsonObject resourceObject(String url) {
        for (JsonObject parcours : server.state.parcours) {
            JsonObject found = find(parcours, url);
            if (found != null) return found;
        }
        return null;
    }

    private static JsonObject find(JsonObject node, String url) {
        if (node.has("url") && url.equals(node.get("url").getAsString())) return node;
        for (String key : new String[]{"matieres", "modules", "themes", "ressources", "ressourceObjects"}) {
            if (!node.has(key)) continue;
            for (JsonElement child : node.getAsJsonArray(key)) {
                JsonObject found = find(child.getAsJsonObject(), url);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Body {"uniqueID": "...", "sessions": [{"time": ms, "date": "<ISO>"}...]} for the app time, with
     * "resourceId", "resObjectId", "resVersionId", "eventId" and "type" in each session for the courses.
     */
    private SchoolServer.Reply report(SchoolServer.Request r, boolean courses) {
        JsonArray sessions;
        try {
            JsonObject body = JsonParser.parseString(r.body()).getAsJsonObject();
            if (body.get("uniqueID").getAsString().isEmpty()) throw new IllegalArgumentException();
            sessions = body.getAsJsonArray("sessions");
            for (JsonElement e : sessions) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("time").getAsLong() < 0) throw new IllegalArgumentException();
                State.parseDate(s.get("date").getAsString());
                if (courses) s.get("resourceId").getAsString();
            }
        } catch (RuntimeException e) {
            return SchoolServer.Reply.json(400, SchoolServer.error("UNKNOWN_ERROR"));
        }
        for (JsonElement e : sessions) {
            JsonObject s = e.getAsJsonObject();
            String date = s.get("date").getAsString();
            if (courses) {
                String resourceId = s.get("resourceId").getAsString();
                if (!resourceId.isEmpty()) r.user().lastOpened.merge(resourceId, date, (a, b) -> a.compareTo(b) > 0 ? a : b);
                String eventId = s.has("eventId") ? s.get("eventId").getAsString() : "";
                if (resourceId.isEmpty() && eventId.matches("\\d+")) r.user().livesViewed.add(Integer.valueOf(eventId));
            } else {
                State.Connection connection = new State.Connection();
                connection.date = date;
                connection.mobileSeconds = (int) (s.get("time").getAsLong() / 1000);
                r.user().connections.add(connection);
            }
        }
        return SchoolServer.Reply.ok(SchoolServer.success());
    }

    // ---------------------------------------------------------------- the documents' bytes

    /** A one-page PDF showing the document's name. */
    private static byte[] pdf(String name) {
        String text = name.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String stream = "BT /F1 18 Tf 50 780 Td (" + text + ") Tj ET";
        String[] objects = {
                "<</Type/Catalog/Pages 2 0 R>>",
                "<</Type/Pages/Kids[3 0 R]/Count 1>>",
                "<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Contents 4 0 R/Resources<</Font<</F1 5 0 R>>>>>>",
                "<</Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + ">>\nstream\n" + stream + "\nendstream",
                "<</Type/Font/Subtype/Type1/BaseFont/Helvetica/Encoding/WinAnsiEncoding>>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.toString().getBytes(StandardCharsets.ISO_8859_1).length;
        pdf.append(xref).append("trailer\n<</Size 6/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** An EPUB of one chapter titled with the document's name. */
    private static byte[] epub(String name) throws IOException {
        String title = name.replace("&", "&amp;").replace("<", "&lt;");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            byte[] mimetype = "application/epub+zip".getBytes(StandardCharsets.US_ASCII);
            ZipEntry entry = new ZipEntry("mimetype");
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(mimetype.length);
            CRC32 crc = new CRC32();
            crc.update(mimetype);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(mimetype);
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>" + title + "</dc:title><dc:language>fr</dc:language>"
                    + "<dc:identifier id=\"id\">" + title.hashCode() + "</dc:identifier></metadata>"
                    + "<manifest><item id=\"c1\" href=\"chapter.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><head/>"
                    + "<docTitle><text>" + title + "</text></docTitle><navMap><navPoint id=\"p1\" playOrder=\"1\"><navLabel><text>" + title
                    + "</text></navLabel><content src=\"chapter.xhtml\"/></navPoint></navMap></ncx>");
            put(zip, "OEBPS/chapter.xhtml", "<?xml version=\"1.0\" encoding=\"utf-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>"
                    + title + "</title></head><body><h1>" + title + "</h1></body></html>");
        }
        return bytes.toByteArray();
    }

    private static void put(ZipOutputStream zip, String path, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(path));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    /** An MP4 header (ftyp box) followed by a free box holding the document's name. */
    static byte[] mp4(String name) {
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        box(out, "ftyp", "isom\0\0\2\0isomiso2mp41".getBytes(StandardCharsets.ISO_8859_1));
        box(out, "free", text);
        return out.toByteArray();
    }

    private static void box(ByteArrayOutputStream out, String type, byte[] payload) {
        int size = 8 + payload.length;
        out.write(size >>> 24);
        out.write(size >>> 16);
        out.write(size >>> 8);
        out.write(size);
        out.writeBytes(type.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(payload);
    }
}
