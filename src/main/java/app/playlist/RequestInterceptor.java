/*
 * Interceptor of the shared OkHttpClient: every request goes out with the User-Agent of the
 * current HttpFetcher profile (the one that answered last); a profile without one keeps OkHttp's.
 */
package app.playlist;

import app.iptv.ExtrasHolder;
import app.iptv.HttpFetcher;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class RequestInterceptor implements Interceptor {
    public final int kind;

    public RequestInterceptor(int kind) {
        this.kind = kind;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        ExtrasHolder profile = HttpFetcher.PROFILES.get(Math.min(HttpFetcher.lastProfile, HttpFetcher.PROFILES.size() - 1));
        Request request = chain.request();
        if (profile.userAgent != null) {
            request = request.newBuilder().header("User-Agent", profile.userAgent).build();
        }
        return chain.proceed(request);
    }
}
