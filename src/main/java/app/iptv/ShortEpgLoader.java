/*
 * Coroutine block that returns up to three programme-guide listings for one stream from the
 * get_short_epg call. Results are cached in PlaylistRepository.epgCache by stream id, as a
 * pair of fetch time and entry list. invoke creates a fresh instance through create and runs
 * invokeSuspend. PlaylistRepository.selected must be set whenever the cache misses.
 */
package app.iptv;

import android.util.Base64;

import app.playlist.Playlist;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.IntIterator;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShortEpgLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String streamId;

    public ShortEpgLoader(String $streamId, Continuation $completion) {
        super(2, $completion);
        this.streamId = $streamId;
    }

    @Override
    public Object invoke(Object obj, Object object0) {
        CoroutineScope coroutineScope = (CoroutineScope)obj;
        return ((ShortEpgLoader)this.create(coroutineScope, ((Continuation)object0))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation $completion) {
        return new ShortEpgLoader(this.streamId, $completion);
    }

    @Override
    public Object invokeSuspend(Object obj) {
        HashMap epgCache = PlaylistRepository.epgCache;
        String streamId = this.streamId;
        // Example: an entry cached at time T is returned up to T+599999 ms; at T+600000 it is
        // fetched again.
        Pair cached = (Pair)epgCache.get(streamId);
        // cached listings stay valid for 10 minutes
        if(cached != null && System.currentTimeMillis() - ((Number)cached.getFirst()).longValue() < 600000L) {
            return cached.getSecond();
        }
        Playlist playlist = PlaylistRepository.selected;
        Intrinsics.checkNotNull(playlist);
        // Errors from fetchBody are not caught here and leave the cache unchanged.
        String json;
        try {
            json = PlaylistRepository.fetchBody(XtreamApi.buildActionUrl(playlist, "get_short_epg", "&stream_id=" + streamId + "&limit=3"));
        } catch(HttpException e) {
            throw sneakyThrow(e);
        }
        JSONArray listings = null;
        try {
            listings = new JSONObject(json).optJSONArray("epg_listings");
        }
        catch(Exception e) {
            // malformed JSON yields no listings
        }
        List entries;
        // A missing epg_listings array or unparseable JSON gives an empty list, which is still
        // cached with a fresh timestamp.
        if(listings == null) {
            entries = EmptyList.INSTANCE;
        }
        else {
            IntRange range = RangesKt.until(0, listings.length());
            ArrayList list = new ArrayList<>();
            Iterator iterator = range.iterator();
            while(iterator.hasNext()) {
                JSONObject item = listings.optJSONObject(((IntIterator)iterator).nextInt());
                EpgEntry entry;
                // Elements that are not objects, and listings without a title, are dropped rather
                // than failing the whole response.
                if(item != null) {
                    String rawTitle = r2.d_2.optStringOrNull(item, "title");
                    Object title = rawTitle;
                    if(title != null) {
                        Object decoded;
                        try {
                            // Flag 0 is Base64.DEFAULT; the decoded bytes are read as UTF-8.
                            byte[] bytes = Base64.decode(rawTitle, Base64.DEFAULT);
                            Charset charset = Charsets.UTF_8;
                            decoded = new String(bytes, charset);
                        }
                        catch(Throwable e) {
                            decoded = ResultKt.createFailure(e);
                        }
                        // titles that are not Base64 are kept as they are
                        if(!(decoded instanceof Result.Failure)) {
                            title = decoded;
                        }
                        String titleText = (String)title;
                        String startText = r2.d_2.optStringOrNull(item, "start_timestamp");
                        long stop = 0L;
                        Long parsedStart;
                        long startSeconds;
                        // Timestamps arrive in seconds and are scaled to milliseconds. A missing
                        // or unparseable value becomes 0, so start_timestamp 120 gives 120000 but
                        // a bad stop value gives an end of 0.
                        if(startText != null && (parsedStart = StringsKt.toLongOrNull(startText)) != null) {
                            startSeconds = parsedStart;
                        }
                        else {
                            startSeconds = 0L;
                        }
                        long millis = 1000;
                        long start = startSeconds * millis;
                        String stopText = r2.d_2.optStringOrNull(item, "stop_timestamp");
                        if(stopText != null) {
                            Long parsedStop = StringsKt.toLongOrNull(stopText);
                            if(parsedStop != null) {
                                stop = parsedStop;
                            }
                        }
                        // EpgEntry takes start, end and title in that order.
                        entry = new EpgEntry(start, millis * stop, titleText);
                    }
                    else {
                        entry = null;
                    }
                }
                else {
                    entry = null;
                }
                if(entry != null) {
                    list.add(entry);
                }
            }
            // Kept entries are ordered with OrderComparator(1) before they are cached and
            // returned.
            entries = CollectionsKt.sortedWith(list, new OrderComparator(1));
        }
        HashMap cache = PlaylistRepository.epgCache;
        long currentTimeMillis = System.currentTimeMillis();
        Long timestamp = Long.valueOf(currentTimeMillis);
        // The stamp is the time of this fetch, which restarts the window in which later calls
        // reuse the cached entries.
        cache.put(streamId, new Pair(timestamp, entries));
        return entries;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
