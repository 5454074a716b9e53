/*
 * Process-wide network pieces: the one shared OkHttpClient (built in App.onCreate), the TLS trust
 * manager for old Android versions, and the reader of a licence check answer.
 */
package android.support.v4.media.session;

import android.content.Context;

import app.playlist.CheckResult;
import app.playlist.FallbackTrustManager;
import app.playlist.Playlist;

import com.minelin.playerpro.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class b_2 {
    public static OkHttpClient a;

    // The system's trust manager first, then one that trusts the bundled root CA, which Android
    // before 7.1 lacks.
    public static FallbackTrustManager i(Context context) throws Exception {
        KeyStore bundled = KeyStore.getInstance(KeyStore.getDefaultType());
        bundled.load(null, null);
        try (InputStream in = context.getResources().openRawResource(R.raw.isrg_root_x1)) {
            bundled.setCertificateEntry("root", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        return new FallbackTrustManager(trustManager(null), trustManager(bundled));
    }

    private static X509TrustManager trustManager(KeyStore store) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return (X509TrustManager) factory.getTrustManagers()[0];
    }

    // The check answer: status, optional times, the transfer flag and the playlists it grants.
    public static CheckResult A(JSONObject json, String raw) throws JSONException {
        ArrayList<Playlist> playlists = new ArrayList<>();
        JSONArray list = json.optJSONArray("playlists");
        for (int n = 0; list != null && n < list.length(); n++) {
            JSONObject p = list.getJSONObject(n);
            playlists.add(new Playlist(p.getLong("id"), p.optString("name"), p.optString("type", "m3u"), r2.d_2.optStringOrNull(p, "url"),
                    r2.d_2.optStringOrNull(p, "host"), r2.d_2.optStringOrNull(p, "username"), r2.d_2.optStringOrNull(p, "password"),
                    p.optBoolean("protected")));
        }
        return new CheckResult(json.optString("status", "unknown"), r2.d_2.optStringOrNull(json, "trial_end"),
                r2.d_2.optStringOrNull(json, "expires_at"), r2.d_2.optStringOrNull(json, "server_time"),
                json.optBoolean("transfer_used"), playlists, raw);
    }
}
