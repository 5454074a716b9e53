/*
 * Keeps the app-wide playlist state in static fields and builds a StreamIndex for one playlist
 * from an Xtream server. login first checks the account through the bare API URL. It then fetches
 * the categories for live, movie and series, then the streams for the same three kinds, and merges
 * them. Every request goes through fetchEndpoint, so an HTTP failure names the action that failed.
 * select swaps the current playlist and clears both caches when the playlist changes, and
 * categoryKey and itemKey build cache keys from the selected playlist's id.
 */
package app.iptv;

import app.playlist.Playlist;
import app.playlist.PlaylistFunction;
import app.util.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/** Holds the playlists, the selected one and its caches, and loads a playlist from an Xtream server. */
public final class PlaylistRepository {
    public static boolean initialized = false;
    public static List playQueue = EmptyList.INSTANCE;
    /**
     * Declared as Object, but selectedPl reads it both as an Iterable of Playlist and as a List,
     * so whatever is stored here must be a List of Playlist.
     */
    public static Object playlistList = EmptyList.INSTANCE;
    /**
     * Also read by categoryKey and itemKey, so keys built before any select get "null" as their
     * playlist part.
     */
    public static Playlist selected = null;
    public static StreamIndex library = null;
    public static int playIndex = 0;
    /**
     * Shared by all playlists; keys carry the playlist id (see itemKey and categoryKey), and
     * select empties the map whenever the playlist changes.
     */
    public static final HashMap seriesCache = new HashMap();
    public static final HashMap epgCache = new HashMap();

    /** Selects a playlist; switching to another playlist drops the cached entries. */
    public static void select(Playlist pl, StreamIndex index) {
        Playlist previous = selected;
        // Selecting the same playlist again keeps the caches; the first selection or a different
        // id clears them before the new playlist is stored.
        if (previous == null || previous.id != pl.id) {
            seriesCache.clear();
            epgCache.clear();
        }
        selected = pl;
        library = index;
    }

    public static String categoryKey(String kind, String catId) {
        // String concatenation turns a missing selection into the text "null": playlist 7, kind
        // "live", category "12" gives "7|live|12", and with no selection it gives "null|live|12".
        return (selected == null ? null : selected.id) + "|" + kind + "|" + catId;
    }

    public static StreamIndex login(Playlist pl) throws HttpException, PlaylistException {
        // Every PlaylistException below appends this host description to its details.
        String host = HttpFetcher.describeHost(XtreamApi.buildApiUrl(pl));
        String loginBody = fetchEndpoint("login", XtreamApi.buildApiUrl(pl));
        Integer parsedAuth = null;
        JSONObject userInfo = null;
        try {
            // Only the user_info member is used; a body that parses but has no object there also
            // leaves userInfo null.
            userInfo = new JSONObject(XtreamApi.stripBom(loginBody)).optJSONObject("user_info");
        } catch (Exception e) {
            // not a JSON object: treated as a response without user_info
        }
        AuthResult auth;
        if (userInfo == null) {
            auth = new AuthResult(null, null, null, false);
        } else {
            // "auth" may be a number, a boolean or a numeric string
            Object rawAuth = userInfo.opt("auth");
            if (rawAuth instanceof Number) {
                parsedAuth = ((Number) rawAuth).intValue();
            } else if (rawAuth instanceof Boolean) {
                // true counts as 1 and false as 0, so a false value is rejected by the auth check
                // below.
                parsedAuth = ((Boolean) rawAuth).booleanValue() ? 1 : 0;
            } else if (rawAuth instanceof String) {
                parsedAuth = StringsKt.toIntOrNull((String) rawAuth);
            }
            // hasUserInfo is true even when auth, status or exp_date are missing, which keeps the
            // summary below in the "auth=? status=?" form.
            auth = new AuthResult(parsedAuth, r2.d_2.optStringOrNull(userInfo, "status"), r2.d_2.optStringOrNull(userInfo, "exp_date"), true);
        }
        Integer authVal = auth.auth;
        String loginSummary;
        if (auth.hasUserInfo) {
            // Server answered with user_info JSON → use data from response.
            loginSummary = "auth=" + (authVal == null ? "?" : authVal) + " status=" + (auth.status != null ? auth.status : "?");
        } else {
            // Without user_info the summary describes the raw body instead, e.g. "empty body" or
            // "array(0)".
            loginSummary = XtreamApi.describeBody(loginBody);
        }
        String loginInfo = "login: " + loginSummary;
        // Only an explicit 0 rejects; a missing or unreadable auth value lets login continue.
        if (authVal != null && authVal.intValue() == 0)
            throw new PlaylistException("login rejected by the server", loginInfo + " · " + host);
        // The match ignores case, so "Expired" also stops here; the message carries the lowercased
        // status and exp_date when present.
        if (auth.status != null && CollectionsKt.listOf("expired", "banned", "disabled").contains(auth.status.toLowerCase(Locale.ROOT))) {
            throw new PlaylistException("account " + auth.status.toLowerCase(Locale.ROOT) + " (" + (auth.expDate != null ? ("exp_date=" + auth.expDate) : "no date") + ")", loginInfo + " · " + host);
        }
        ArrayList summary = new ArrayList();
        // All three category lists are fetched before any stream list because fetchStreams needs
        // them for its per-category fallback; an HttpException from any request aborts login.
        ArrayList liveCats = fetchCategories(pl, "live", "get_live_categories");
        ArrayList vodCats = fetchCategories(pl, "movie", "get_vod_categories");
        ArrayList seriesCats = fetchCategories(pl, "series", "get_series_categories");
        List live = fetchStreams(pl, summary, "live", "get_live_streams", liveCats);
        List vod = fetchStreams(pl, summary, "movie", "get_vod_streams", vodCats);
        List series = fetchStreams(pl, summary, "series", "get_series", seriesCats);
        // summary holds one entry per fetchStreams call, in the order live, movie, series.
        String sum = CollectionsKt.joinToString(summary, " · ", "", "", -1, "...", null);
        // Only all three kinds being empty is an error; one or two empty kinds are accepted.
        if (live.isEmpty() && vod.isEmpty() && series.isEmpty())
            throw new PlaylistException("the server returned no channels, movies or series", loginInfo + " · " + sum + " · categories live " + liveCats.size() + " movie " + vodCats.size() + " series " + seriesCats.size() + " · " + host);
        ArrayList categories = (ArrayList) CollectionsKt.plus(CollectionsKt.plus(liveCats, vodCats), seriesCats);
        ArrayList streams = (ArrayList) CollectionsKt.plus(CollectionsKt.plus(live, vod), series);
        return new StreamIndex(categories, streams);
    }

    /** Adds the endpoint name to an HTTP error; the HTTP code stays. */
    public static String fetchEndpoint(String name, String url) throws HttpException {
        try {
            return fetchBody(url);
        } catch (HttpException e) {
            // The status code is kept and only the details gain the action prefix, e.g. "endpoint
            // get_vod_streams · " followed by the original details.
            throw new HttpException(e.code, "endpoint " + name + " · " + e.details);
        }
    }

    /** Fetches and parses the categories of one kind. */
    public static ArrayList fetchCategories(Playlist pl, String kind, String action) throws HttpException {
        String fetched = fetchEndpoint(action, XtreamApi.buildActionUrl(pl, action, ""));
        JSONArray mapped = XtreamApi.parseJsonArray(fetched);
        // Entries that are not objects or lack category_id are skipped, and a missing
        // category_name falls back to the id.
        ArrayList categories = new ArrayList();
        Iterator indices = RangesKt.until(0, mapped.length()).iterator();
        while (indices.hasNext()) {
            Category category
             = null;
            JSONObject obj = mapped.optJSONObject(((IntIterator) indices).nextInt());
            if (obj != null) {
                String id = r2.d_2.optStringOrNull(obj, "category_id");
                if (id != null) {
                    String name = r2.d_2.optStringOrNull(obj, "category_name");
                    category
                     = new Category(id, name == null ? id : name, kind);
            }
            }
            if (category
             != null) categories.add(category
            );
        }
        return categories;
    }

    public static ArrayList fetchStreams(Playlist pl, ArrayList summary, String kind, String action, ArrayList categories) throws HttpException {
        // The full-list request is always made first; bodyInfo describes it even when the fallback
        // below replaces the result.
        String json = fetchEndpoint(action, XtreamApi.buildActionUrl(pl, action, ""));
        ArrayList parsed = XtreamApi.parseStreams(json, kind);
        String bodyInfo = XtreamApi.describeBody(json);
        // No streams in the full list: fetch the first 40 categories one by one.
        if (parsed.isEmpty() && !categories.isEmpty()) {
            ArrayList byCategory = new ArrayList();
            Iterator iterator = ((List) CollectionsKt.take(categories, 40)).iterator();
            while (iterator.hasNext()) {
                Category category = (Category) iterator.next();
                // Each request appends its extra as a raw query part, and a failure in any single
                // category aborts the whole call.
                CollectionsKt.addAll(byCategory, (Iterable) XtreamApi.parseStreams(fetchEndpoint(action, XtreamApi.buildActionUrl(pl, action, "&category_id=" + category.id)), kind));
            }
            // If every category also comes back empty, the empty first result is kept and the
            // summary shows no per-category count.
            if (!byCategory.isEmpty()) {
                parsed = byCategory;
                bodyInfo += " → per-category " + parsed.size();
            }
        }
        // An entry reads like "live: array(0) → per-category 120, parsed 120".
        summary.add(kind + ": " + bodyInfo + ", parsed " + parsed.size());
        return parsed;
    }

    /** GET request returning the response body. */
    public static String fetchBody(String url) throws HttpException {
        return (String) HttpFetcher.fetchWithFallback(url, new PlaylistFunction(5));
    }

    public static String itemKey(StreamItem item) {
        Playlist playlist = selected;
        // Same key form as categoryKey with the item id in place of the category id, e.g.
        // "7|movie|5501".
        return (playlist == null ? null : playlist.id) + "|" + item.kind + "|" + item.id;
    }

    /** The playlist whose id is stored under "sel_pl", else the first playlist. */
    public static Playlist selectedPl() {
        Iterator it = ((Iterable) playlistList).iterator();
        Object playlist = null;
        while (it.hasNext()) {
            Object candidate = it.next();
            // The loop stops at the first match, so with duplicate ids the earliest playlist in
            // the list is returned.
            if (((Playlist) candidate).id == Prefs.sp.getLong("sel_pl", -1L)) {
                playlist = candidate;
                break;
            }
        }
        Playlist pl = (Playlist) playlist;
        return pl != null ? pl : (Playlist) CollectionsKt.firstOrNull((List) playlistList);
    }
}
