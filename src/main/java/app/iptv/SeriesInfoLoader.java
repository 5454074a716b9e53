/*
 * Coroutine block that returns the seasons of one series as Season objects built from a
 * get_series_info response. Parsed results are memoised by series id in
 * PlaylistRepository.seriesCache with no expiry, so once an answer parses that id no longer hits
 * the network. invoke creates a fresh instance through create and runs invokeSuspend.
 * PlaylistRepository.selected must be set before a fetch.
 */
package app.iptv;

import app.playlist.Playlist;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SeriesInfoLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String seriesId;

    public SeriesInfoLoader(String $seriesId, Continuation $completion) {
        super(2, $completion);
        this.seriesId = $seriesId;
    }

    @Override
    public Object invoke(Object obj, Object object0) {
        CoroutineScope coroutineScope = (CoroutineScope)obj;
        return ((SeriesInfoLoader)this.create(coroutineScope, ((Continuation)object0))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation $completion) {
        return new SeriesInfoLoader(this.seriesId, $completion);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        HashMap seriesCache = PlaylistRepository.seriesCache;
        String seriesId = this.seriesId;
        List list = (List)seriesCache.get(seriesId);
        // Errors from fetchBody are not caught here, so they propagate and nothing is cached for
        // this id.
        if(list == null) {
            Playlist playlist = PlaylistRepository.selected;
            Intrinsics.checkNotNull(playlist);
            String json;
            try {
                json = PlaylistRepository.fetchBody(XtreamApi.buildActionUrl(playlist, "get_series_info", "&series_id=".concat(seriesId)));
            } catch(HttpException e) {
                throw sneakyThrow(e);
            }
            JSONObject root;
            try {
                root = new JSONObject(json);
            }
            catch(Exception e) {
                // Unparseable JSON gives an empty list. That list is not cached, so the next
                // call asks the server again.
                list = EmptyList.INSTANCE;
                return list;
            }
            JSONObject info = root.optJSONObject("info");
            String cover;
            if(info != null) {
                // The series cover, possibly null, is passed to every addEpisode call.
                cover = r2.d_2.optStringOrNull(info, "cover");
            }
            else {
                cover = null;
            }
            LinkedHashMap episodesBySeason = new LinkedHashMap<>();
            Object episodes = root.opt("episodes");
            // Episodes come in two shapes: an object mapping season keys to episode arrays, or
            // an array handled below. Any other value yields no seasons.
            if(episodes instanceof JSONObject) {
                JSONObject seasons = (JSONObject)episodes;
                Iterator<String> keys = seasons.keys();
                while(keys.hasNext()) {
                    String season = keys.next();
                    JSONArray array = seasons.optJSONArray(season);
                    // Season keys whose value is not an array are skipped, as are array
                    // elements that are not objects.
                    if(array == null) {
                        continue;
                    }
                    int length = array.length();
                    for(int i = 0; i < length; i++) {
                        JSONObject episode = array.optJSONObject(i);
                        if(episode != null) {
                            Intrinsics.checkNotNull(season);
                            XtreamApi.addEpisode(cover, episodesBySeason, season, episode);
                        }
                    }
                }
            }
            else if(episodes instanceof JSONArray) {
                JSONArray array = (JSONArray)episodes;
                int length = array.length();
                for(int i = 0; i < length; i++) {
                    Object element = array.opt(i);
                    // Nested arrays are seasons by position. With no season field,
                    // [[e1,e2],[e3]] puts e1 and e2 in season 1 and e3 in season 2, since i
                    // counts from zero.
                    if(element instanceof JSONArray) {
                        JSONArray seasonArray = (JSONArray)element;
                        int seasonLength = seasonArray.length();
                        for(int j = 0; j < seasonLength; j++) {
                            JSONObject episode = seasonArray.optJSONObject(j);
                            if(episode != null) {
                                String season = r2.d_2.optStringOrNull(episode, "season");
                                if(season == null) {
                                    season = String.valueOf(i + 1);
                                }
                                XtreamApi.addEpisode(cover, episodesBySeason, season, episode);
                            }
                        }
                    }
                    else if(element instanceof JSONObject) {
                        // In a flat array of episode objects, any episode lacking a season
                        // field goes into season 1.
                        JSONObject episode = (JSONObject)element;
                        String season = r2.d_2.optStringOrNull(episode, "season");
                        if(season == null) {
                            season = "1";
                        }
                        XtreamApi.addEpisode(cover, episodesBySeason, season, episode);
                    }
                }
            }
            Set entries = episodesBySeason.entrySet();
            // Season groups are ordered with OrderComparator(0), then each becomes a Season of
            // its key and episode list. An empty map gives an empty list.
            Iterable sorted = CollectionsKt.sortedWith(entries, new OrderComparator(0));
            int size = CollectionsKt.collectionSizeOrDefault(sorted, 10);
            ArrayList seasonList = new ArrayList<>(size);
            for(Map.Entry entry : (Iterable<Map.Entry>)sorted) {
                String season = (String)entry.getKey();
                List episodeList = (List)entry.getValue();
                seasonList.add(new Season(season, episodeList));
            }
            list = seasonList;
            PlaylistRepository.seriesCache.put(seriesId, list);
        }
        return list;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
