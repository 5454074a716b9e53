/*
 * Builds Xtream player API URLs from a playlist's host and credentials and turns the JSON bodies
 * into lists of StreamItem. parseJsonArray and describeBody pass the body through stripBom first.
 * parseJsonArray yields a flat array whatever the top-level shape, and parseStreams or addEpisode
 * map each object to a StreamItem, skipping entries without an id. describeBody produces the short
 * text that PlaylistRepository puts into its error details and summaries.
 */
package app.iptv;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

import app.playlist.Playlist;

import kotlin.collections.CollectionsKt;
import kotlin.sequences.SequencesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helper operations over the Xtream Codes API (URLs and response parsing). */
public final class XtreamApi {
    /** Player API URL of an Xtream line: host/player_api.php?... + action + extra. */
    public static String buildActionUrl(Playlist pl, String action, String extra) {
        // Username and password are encoded, but action and extra are appended as given, so extra
        // must already be a valid query fragment such as "&category_id=12".
        return normalizeServerUrl(pl) + "/player_api.php?username=" + urlEncode(pl.username) + "&password=" + urlEncode(pl.password) + "&action=" + action + extra;
    }

    /** Xtream Player API URL without action (the server returns login info / user_info). */
    public static String buildApiUrl(Playlist pl) {
        return normalizeServerUrl(pl) + "/player_api.php?username=" + urlEncode(pl.username) + "&password=" + urlEncode(pl.password);
    }

    /** Convert Xtream JSON response to a linear JSONArray.
 * An object response is turned into an array of its object values; anything else gives an empty array.
 */
    public static JSONArray parseJsonArray(String fetched) {
        String body = stripBom(fetched);
        JSONArray result;
        try {
            // An array body is used as it stands.
            if (StringsKt.startsWith(body, "[", false)) {
                result = new JSONArray(body);
            } else if (StringsKt.startsWith(body, "{", false)) {
                JSONObject obj = new JSONObject(body);
                result = new JSONArray();
                // Values come out in the JSONObject's key iteration order; values that are not
                // objects, such as numbers or strings, are dropped.
                for (Iterator keys = obj.keys(); keys.hasNext(); ) {
                    JSONObject it = obj.optJSONObject((String) keys.next());
                    if (it != null) result.put(it);
                }
            } else {
                result = new JSONArray();
            }
        } catch (Exception e) {
            // Any parse error gives an empty array instead of an exception, so callers see a
            // broken body as an empty list.
            result = new JSONArray();
        }
        return result;
    }

    /** Trimmed host without known endpoint suffixes and trailing slashes. */
    public static String normalizeServerUrl(Playlist pl) {
        String raw = StringsKt.trimEnd(StringsKt.trim((CharSequence) pl.host).toString(), '/');
        Iterator it = CollectionsKt.listOf("/player_api.php", "/get.php", "/panel_api.php", "/c", "/portal.php").iterator();
        while (it.hasNext()) {
            String suffix = (String) it.next();
            if (StringsKt.endsWith(raw, suffix, true)) {
                int length = suffix.length();
                // keep is clamped at zero, and trailing slashes left after the cut are removed
                // again before the next suffix is checked.
                int keep = raw.length() - length;
                if (keep < 0) keep = 0;
                raw = StringsKt.trimEnd(StringsKt.take(raw, keep), '/');
            }
        }
        return raw;
    }

    /** category_id of a stream, else the first element of "category_ids", else an empty string. */
    public static String categoryIdOf(JSONObject obj) {
        String id = r2.d_2.optStringOrNull(obj, "category_id");
        if (id == null) {
            JSONArray ids = obj.optJSONArray("category_ids");
            // Only the first id counts, e.g. "category_ids": [12, 5] gives "12"; an empty or
            // absent array leaves id null.
            Object firstId = (ids != null && ids.length() > 0) ? ids.opt(0) : null;
            if (firstId != null) id = firstId.toString();
        }
        String result = id;
        // A stream with no category at all gets "" rather than null.
        return result == null ? "" : result;
    }

    /** URL encoding for query string values; spaces become %20. */
    public static String urlEncode(String value) {
        try {
            String v = value == null ? "" : value;
            // URLEncoder writes a space as '+' and a literal '+' as "%2B", so this replacement
            // changes only the spaces: "a b+c" becomes "a%20b%2Bc".
            return StringsKt.replace(URLEncoder.encode(v, "UTF-8"), "+", "%20", false);
        } catch (Throwable th) {
            // Every Java platform supports UTF-8, so this path is not expected; the throwable is
            // rethrown without wrapping.
            throw sneakyThrow(th);
        }
    }

    /** Trims the body and strips a leading UTF-8 BOM (U+FEFF). */
    public static String stripBom(String json) {
        // Trimming runs both before and after the BOM is removed, so whitespace on either side of
        // the BOM goes too.
        return StringsKt.trim((CharSequence) StringsKt.removePrefix(StringsKt.trim((CharSequence) json).toString(), "\uFEFF")).toString();
    }

    /** Short diagnostic summary of an Xtream JSON response for errors; for non-JSON bodies
 * the first 50 characters of the text without tags. */
    public static String describeBody(String body) {
        String clean = stripBom(body);
        if (clean.length() == 0)
            return "empty body";
        try {
            // A body that looks like JSON but fails to parse ends in the catch below; any other
            // body falls through to the text description.
            if (StringsKt.startsWith(clean, "[", false)) return "array(" + new JSONArray(clean).length() + ")";
            if (StringsKt.startsWith(clean, "{", false)) {
                Iterator<String> keys = new JSONObject(clean).keys();
                return "object[" + SequencesKt.joinToString(SequencesKt.take(SequencesKt.asSequence(keys), 3), ",", "", "", -1, "...", null) + "]";
            }
        } catch (Exception e) {
            return "invalid JSON (" + clean.length() + " chars)";
        }
        // Tags become spaces and runs of whitespace collapse, so "<h1>403 Forbidden</h1>" reads as
        // "403 Forbidden" before it is cut.
        String cleaned = Pattern.compile("<[^>]*>").matcher(clean).replaceAll(" ");
        String flattened = Pattern.compile("\\s+").matcher(cleaned).replaceAll(" ");
        return "not JSON: \"" + StringsKt.take(StringsKt.trim((CharSequence) flattened).toString(), 50) + "\"";
    }

    /**
     * Adds one episode to the list for its season and creates that list on first use; the
     * LinkedHashMap keeps seasons in the order they first appear.
     */
    public static void addEpisode(String seriesCover, LinkedHashMap bySeason, String season, JSONObject ep) {
        String id = r2.d_2.optStringOrNull(ep, "id");
        // An episode without an id is dropped without any error.
        if (id == null) return;
        String number = r2.d_2.optStringOrNull(ep, "episode_num");
        if (number == null) number = "";
        String title = r2.d_2.optStringOrNull(ep, "title");
        // A missing title becomes "Episode " plus the number, e.g. "Episode 3", or just "Episode "
        // when episode_num is missing too.
        if (title == null) title = "Episode " + number;
        JSONObject info = ep.optJSONObject("info");
        String cover = info != null ? r2.d_2.optStringOrNull(info, "movie_image") : null;
        // An episode without its own movie_image inherits the series cover.
        if (cover == null) cover = seriesCover;
        Object list = bySeason.get(season);
        if (list == null) {
            Object obj = new ArrayList();
            bySeason.put(season, obj);
            list = obj;
        }
        ((Collection) list).add(new StreamItem("episode", id, title, cover, season, null, null, r2.d_2.optStringOrNull(ep, "container_extension")));
    }

    /** Parses a stream list of the given kind (live, movie or series). */
    public static ArrayList parseStreams(String json, String kind) {
        JSONArray arr = parseJsonArray(json);
        // Capacity is the raw array length, but objects lacking their id field are skipped, so the
        // result can be shorter.
        ArrayList result = new ArrayList(arr.length());
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            if (obj != null) {
                // Any kind other than these three adds nothing, so the result is empty; a null
                // kind makes the string switch throw NullPointerException.
                switch (kind) {
                    case "live": {
                        String id = r2.d_2.optStringOrNull(obj, "stream_id");
                        if (id != null) {
                            String name = r2.d_2.optStringOrNull(obj, "name");
                            // Live items carry epg_channel_id and no extension; a missing name
                            // falls back to the stream id.
                            result.add(new StreamItem("live", id, name == null ? id : name, r2.d_2.optStringOrNull(obj, "stream_icon"), categoryIdOf(obj), null, r2.d_2.optStringOrNull(obj, "epg_channel_id"), null));
                        }
                        break;
                    }
                    case "movie": {
                        String id = r2.d_2.optStringOrNull(obj, "stream_id");
                        if (id != null) {
                            String name = r2.d_2.optStringOrNull(obj, "name");
                            result.add(new StreamItem("movie", id, name == null ? id : name, r2.d_2.optStringOrNull(obj, "stream_icon"), categoryIdOf(obj), null, null, r2.d_2.optStringOrNull(obj, "container_extension")));
                        }
                        break;
                    }
                    case "series": {
                        // Series use series_id and cover instead of stream_id and stream_icon, and
                        // carry no extension.
                        String id = r2.d_2.optStringOrNull(obj, "series_id");
                        if (id != null) {
                            String name = r2.d_2.optStringOrNull(obj, "name");
                            result.add(new StreamItem("series", id, name == null ? id : name, r2.d_2.optStringOrNull(obj, "cover"), categoryIdOf(obj), null, null, null));
                        }
                        break;
                    }
                }
            }
        }
        return result;
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so a checked exception escapes
        // without a throws clause; the return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
