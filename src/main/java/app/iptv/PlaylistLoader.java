/*
 * Coroutine block that loads a playlist's stream index. It prefers a cache file named
 * lib_<key>.json.gz in app storage, otherwise fetches from the network and rewrites that file.
 * Every successful path passes the index to PlaylistRepository.select before returning it. invoke
 * builds a fresh instance through create and runs invokeSuspend on it.
 */
package app.iptv;

import android.content.Context;
import android.content.SharedPreferences;

import app.playlist.Playlist;
import app.playlist.PlaylistFunction;
import app.util.Prefs;

import java.io.File;
import java.security.MessageDigest;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.ArraysKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;

public final class PlaylistLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public Object result;
    public final Context context;
    public final Playlist source;
    public final boolean forceRefresh;

    public PlaylistLoader(Context context, Playlist source, boolean forceRefresh, Continuation $completion) {
        super(2, $completion);
        this.context = context;
        this.source = source;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public Object invoke(Object obj, Object object0) {
        CoroutineScope coroutineScope = (CoroutineScope)obj;
        return ((PlaylistLoader)this.create(coroutineScope, ((Continuation)object0))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation $completion) {
        PlaylistLoader continuation = new PlaylistLoader(this.context, this.source, this.forceRefresh, $completion);
        continuation.result = value;
        return continuation;
    }

    @Override
    public Object invokeSuspend(Object obj) {
        try {
            Context context = this.context;
            Playlist source = this.source;
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // The key is a SHA-1 digest of type, url, username, password and label joined by |.
            // Changing any of them, even just the label, points to a different cache file.
            byte[] bytes = (source.type + "|" + source.url + "|" + source.username + "|" + source.password + "|" + source.name).getBytes(Charsets.UTF_8);
            byte[] hash = digest.digest(bytes);
            String key = StringsKt.take(ArraysKt.joinToString(hash, "", "", "", -1, "...", new PlaylistFunction(4)), 16);
            File cacheFile = new File(context.getFilesDir(), "lib_" + key + ".json.gz");
            // a cached library younger than 12 hours is reused
            if(!this.forceRefresh && cacheFile.exists() && System.currentTimeMillis() - cacheFile.lastModified() < 43200000L) {
                Object cached;
                try {
                    // Example: a file modified 11 hours ago is 39600000 ms old, under the 43200000
                    // limit, so it is read; forceRefresh skips this check entirely.
                    cached = r2.d_2.readIndex(cacheFile);
                }
                catch(Throwable throwable) {
                    cached = ResultKt.createFailure(throwable);
                }
                // A read failure is wrapped as Result.Failure and discarded, so the code falls
                // through to a network load instead of failing.
                StreamIndex cachedIndex = (StreamIndex)(cached instanceof Result.Failure ? null : cached);
                if(cachedIndex != null) {
                    PlaylistRepository.select(this.source, cachedIndex);
                    return cachedIndex;
                }
            }
            StreamIndex index;
            try {
                if(this.source.type.equals("xtream")) {
                    index = PlaylistRepository.login(this.source);
                }
                else {
                    String url = this.source.url;
                    Intrinsics.checkNotNull(url);
                    // Non-xtream sources must carry a non-null url; xtream sources go through
                    // PlaylistRepository.login instead.
                    index = (StreamIndex)HttpFetcher.fetchWithFallback(url, new PlaylistFunction(3));
                }
            }
            catch(Exception exception) {
                // On a network error any existing cache file is used, however old; with no file
                // the error propagates. A read failure at this point is not caught.
                if(!cacheFile.exists()) {
                    throw exception;
                }
                StreamIndex stored = r2.d_2.readIndex(cacheFile);
                PlaylistRepository.select(this.source, stored);
                return stored;
            }
            int userAgentIndex = HttpFetcher.lastProfile;
            SharedPreferences sp = Prefs.sp;
            // After each successful network load, the current HttpFetcher.lastProfile is
            // persisted under ua_idx in shared preferences.
            sp.edit().putInt("ua_idx", userAgentIndex).apply();
            try {
                // A failed cache write is swallowed, so the freshly loaded index is still selected
                // and returned.
                r2.d_2.writeIndex(index, cacheFile);
            }
            catch(Throwable throwable) {
                ResultKt.createFailure(throwable);
            }
            PlaylistRepository.select(this.source, index);
            return index;
        }
        catch(Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T)thrown;
    }
}
