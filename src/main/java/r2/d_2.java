/*
 * JSON helpers of the playlist code: a string reader for optional members, and the gzip JSON cache
 * file of a StreamIndex (its categories and items) that PlaylistLoader reads and writes.
 */
package r2;

import app.iptv.Category;
import app.iptv.StreamIndex;
import app.iptv.StreamItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kotlin.io.TextStreamsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only a type line in this file takes a comment, so both helpers are covered here: the readers
 * hand back a fresh StreamIndex each call, and nothing is shared between calls.
 */
public final class d_2 {
    // The member as text, or null when it is missing or JSON null.
    public static String optStringOrNull(JSONObject obj, String name) {
        // isNull is true both for a missing member and for JSON null, so both give null here; any
        // other value goes through optString, which gives its text, so 42 becomes "42".
        return obj.isNull(name) ? null : obj.optString(name);
    }

    /**
     * Reads what writeIndex wrote back into a StreamIndex, in the stored order. Every category
     * member and an item's kind, id, name and category are required, and a missing one throws
     * JSONException; logo, url, epg and ext may be absent and come back as null.
     */
    public static StreamIndex readIndex(File file) throws Exception {
        JSONObject root;
        // The whole gzip text is read into memory before parsing; closing the reader also closes
        // the gzip and file streams, even when reading throws.
        try (Reader reader = new InputStreamReader(new GZIPInputStream(new FileInputStream(file)), StandardCharsets.UTF_8)) {
            root = new JSONObject(TextStreamsKt.readText(reader));
        }
        JSONArray cats = root.getJSONArray("categories");
        ArrayList<Category> categories = new ArrayList<>();
        for (int i = 0; i < cats.length(); i++) {
            JSONObject c = cats.getJSONObject(i);
            categories.add(new Category(c.getString("id"), c.getString("name"), c.getString("kind")));
        }
        JSONArray its = root.getJSONArray("items");
        ArrayList<StreamItem> items = new ArrayList<>();
        for (int i = 0; i < its.length(); i++) {
            JSONObject o = its.getJSONObject(i);
            items.add(new StreamItem(o.getString("kind"), o.getString("id"), o.getString("name"), optStringOrNull(o, "logo"),
                    o.getString("category"), optStringOrNull(o, "url"), optStringOrNull(o, "epg"), optStringOrNull(o, "ext")));
        }
        return new StreamIndex(categories, items);
    }

    public static void writeIndex(StreamIndex index, File file) throws Exception {
        JSONArray cats = new JSONArray();
        for (Category c : index.list) {
            cats.put(new JSONObject().put("id", c.id).put("name", c.name).put("kind", c.kind));
        }
        JSONArray items = new JSONArray();
        for (StreamItem s : index.items) {
            // JSONObject.put drops a member whose value is null, so an item without a logo is
            // stored without that key and readIndex turns it back into null.
            items.put(new JSONObject().put("kind", s.kind).put("id", s.id).put("name", s.name).put("logo", s.logo)
                    .put("category", s.category).put("url", s.url).put("epg", s.epg).put("ext", s.ext));
        }
        // The gzip trailer is written only when the writer closes, so readIndex can read the file
        // only after this block ends.
        try (Writer writer = new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(file)), StandardCharsets.UTF_8)) {
            writer.write(new JSONObject().put("categories", cats).put("items", items).toString());
        }
    }
}
