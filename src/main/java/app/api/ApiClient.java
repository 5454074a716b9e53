/*
 * Client of the licence server: asks for the status of one device identity and returns the
 * answer as a CheckResult. The server's base address is the "api_base" setting, so a run can point
 * it at another machine. Each request carries the device time corrected by timeOffset, learned from
 * the server_time of every answer, and a digest over the identity and that time; an answer with an
 * "error" member fails with a LoadException of that text (e.g. "bad_signature" for a stale time).
 */
package app.api;

import android.support.v4.media.session.b_2;

import app.playlist.CheckResult;
import app.playlist.Identity;
import app.playlist.LoadException;
import app.util.Prefs;
import app.util.Utils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public final class ApiClient {
    public static final String DEFAULT_BASE = "https://vendor.example";
    public static volatile long timeOffset = 0L;
    public final OkHttpClient client;

    public ApiClient(OkHttpClient client) {
        this.client = client;
    }

    public CheckResult fetch(Identity identity) {
        try {
            String ts = String.valueOf(System.currentTimeMillis() + timeOffset);
            String sig = Utils.sha256(identity.mac + "|" + identity.deviceKey + "|" + ts);
            HttpUrl url = HttpUrl.get(Prefs.sp.getString("api_base", DEFAULT_BASE) + "/api/check").newBuilder()
                    .addQueryParameter("mac", identity.mac).addQueryParameter("key", identity.deviceKey)
                    .addQueryParameter("source", identity.source).addQueryParameter("ts", ts)
                    .addQueryParameter("sig", sig).build();
            String body;
            int code;
            try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                code = response.code();
                body = response.body().string();
            }
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (Exception e) {
                throw new IOException("HTTP " + code + ": not a check answer");
            }
            if (!json.isNull("server_time")) {
                timeOffset = json.getLong("server_time") - System.currentTimeMillis();
            }
            String error = r2.d_2.optStringOrNull(json, "error");
            if (error != null) throw new LoadException(error);
            return b_2.A(json, body);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as IOException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
