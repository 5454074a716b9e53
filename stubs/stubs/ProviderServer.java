/*
 * Stand-in for an IPTV provider, on loopback, serving everything from its data file
 * (stubs/provider.json): the Xtream player API (player_api.php: user_info, categories, streams per
 * kind and per category, get_series_info, get_short_epg with Base64 titles), an M3U playlist at
 * get.php reached through one redirect, stream files (a generated 50 s WAV tone under any
 * extension) and logo images (a generated solid PNG). Wrong credentials answer 401, and so does
 * any request whose User-Agent contains one of the data file's "blocked_agents", as some providers
 * do. Every request's User-Agent and path are kept in `requests` and printed.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ProviderServer {
    public final HttpServer server;
    public final JSONObject data;
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ProviderServer() throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/provider.json")), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String agent = ex.getRequestHeaders().getFirst("User-Agent");
        requests.add(agent + " " + path);
        System.out.println("[provider] " + agent + " " + ex.getRequestURI());
        Map<String, String> q = LicenceServer.query(ex.getRequestURI().getRawQuery());
        try {
            if (path.startsWith("/logo/")) {
                send(ex, 200, "image/png", png());
                return;
            }
            for (Object blocked : items(data.getJSONArray("blocked_agents"))) {
                if (agent == null || agent.contains((String) blocked)) {
                    send(ex, 401, "text/html", "<h1>401 Unauthorized</h1>".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            String[] parts = path.split("/");
            boolean stream = parts.length == 5 && (parts[1].equals("live") || parts[1].equals("movie") || parts[1].equals("series"));
            String user = stream ? parts[2] : q.get("username");
            String pass = stream ? parts[3] : q.get("password");
            if (path.startsWith("/playlist/")) {
                String[] up = path.substring(10).replace(".m3u", "").split("/");
                user = up[0];
                pass = up.length > 1 ? up[1] : null;
            }
            if (!data.getString("username").equals(user) || !data.getString("password").equals(pass)) {
                send(ex, 401, "application/json", "{\"user_info\":{\"auth\":0}}".getBytes(StandardCharsets.UTF_8));
            } else if (stream) {
                String id = parts[4].substring(0, parts[4].lastIndexOf('.'));
                boolean known = parts[1].equals("series") ? episode(id) != null : find(parts[1], id) != null;
                if (known) send(ex, 200, "audio/wav", wav());
                else send(ex, 404, "text/plain", "no such stream".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/get.php")) {
                // The stub ignores get.php's type and output parameters; a real Xtream panel uses
                // them to pick the playlist format and the extension of live links.
                ex.getResponseHeaders().set("Location", "/playlist/" + user + "/" + pass + ".m3u");
                send(ex, 302, "text/plain", new byte[0]);
            } else if (path.startsWith("/playlist/")) {
                send(ex, 200, "audio/x-mpegurl", m3u(user, pass).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/player_api.php")) {
                send(ex, 200, "application/json", api(q).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String api(Map<String, String> q) throws Exception {
        String action = q.get("action");
        String cat = q.get("category_id");
        long now = System.currentTimeMillis() / 1000;
        if (action == null) {
            // Without an action the stub answers user_info alone, always active and expiring
            // thirty days from now; a real Xtream panel also sends server_info and reports the
            // account's own expiry date.
            return new JSONObject().put("user_info", new JSONObject().put("username", data.getString("username"))
                    .put("auth", 1).put("status", "Active").put("exp_date", String.valueOf(now + 30 * 86400))).toString();
        }
        switch (action) {
            case "get_live_categories": return categories("live").toString();
            case "get_vod_categories": return categories("movie").toString();
            case "get_series_categories": return categories("series").toString();
            case "get_live_streams": return streams("live", cat).toString();
            case "get_vod_streams": return streams("movie", cat).toString();
            case "get_series": return streams("series", cat).toString();
            case "get_series_info": {
                JSONObject series = find("series", q.get("series_id"));
                if (series == null) return "[]";
                JSONObject seasons = series.getJSONObject("seasons");
                JSONObject episodes = new JSONObject();
                for (String season : names(seasons)) {
                    JSONArray list = new JSONArray();
                    for (Object o : items(seasons.getJSONArray(season))) {
                        JSONObject e = (JSONObject) o;
                        list.put(new JSONObject().put("id", e.getString("id")).put("episode_num", e.getInt("num"))
                                .put("title", e.getString("title")).put("container_extension", e.getString("ext"))
                                .put("season", Integer.parseInt(season)).put("info", new JSONObject()));
                    }
                    episodes.put(season, list);
                }
                return new JSONObject().put("info", new JSONObject().put("name", series.getString("name"))
                        .put("cover", logo(series.getString("id")))).put("episodes", episodes).toString();
            }
            case "get_short_epg": {
                JSONArray listings = new JSONArray();
                JSONArray epg = data.getJSONObject("epg").optJSONArray(q.get("stream_id"));
                int limit = Integer.parseInt(q.getOrDefault("limit", "4"));
                for (int i = 0; epg != null && i < epg.length() && i < limit; i++) {
                    JSONObject e = epg.getJSONObject(i);
                    listings.put(new JSONObject()
                            .put("title", Base64.getEncoder().encodeToString(e.getString("title").getBytes(StandardCharsets.UTF_8)))
                            .put("start_timestamp", String.valueOf(now + e.getLong("from")))
                            .put("stop_timestamp", String.valueOf(now + e.getLong("to"))));
                }
                return new JSONObject().put("epg_listings", listings).toString();
            }
            default: return "[]";
        }
    }

    private JSONArray categories(String kind) throws Exception {
        JSONArray out = new JSONArray();
        for (Object o : items(data.getJSONObject("categories").getJSONArray(kind))) {
            JSONObject c = (JSONObject) o;
            out.put(new JSONObject().put("category_id", c.getString("id")).put("category_name", c.getString("name")).put("parent_id", 0));
        }
        return out;
    }

    private JSONArray streams(String kind, String category) throws Exception {
        JSONArray out = new JSONArray();
        for (Object o : items(data.getJSONArray(kind))) {
            JSONObject s = (JSONObject) o;
            if (category != null && !category.equals(s.getString("category"))) continue;
            JSONObject item = new JSONObject().put("name", s.getString("name")).put("category_id", s.getString("category"));
            if (kind.equals("series")) {
                item.put("series_id", Integer.parseInt(s.getString("id"))).put("cover", logo(s.getString("id")));
            } else {
                item.put("stream_id", Integer.parseInt(s.getString("id"))).put("stream_icon", logo(s.getString("id")))
                        .put("stream_type", kind).put("epg_channel_id", s.optString("epg", null))
                        .put("container_extension", s.optString("ext", null));
            }
            out.put(item);
        }
        return out;
    }

    private String m3u(String user, String pass) throws Exception {
        StringBuilder sb = new StringBuilder("#EXTM3U\n");
        for (String kind : new String[]{"live", "movie", "series"}) {
            for (Object o : items(data.getJSONArray(kind))) {
                JSONObject s = (JSONObject) o;
                String group = null;
                for (Object c : items(data.getJSONObject("categories").getJSONArray(kind))) {
                    if (((JSONObject) c).getString("id").equals(s.getString("category"))) group = ((JSONObject) c).getString("name");
                }
                if (kind.equals("series")) {
                    JSONObject seasons = s.getJSONObject("seasons");
                    for (String season : names(seasons)) {
                        for (Object e : items(seasons.getJSONArray(season))) {
                            JSONObject ep = (JSONObject) e;
                            String title = s.getString("name") + " S" + season + " E" + ep.getInt("num");
                            sb.append("#EXTINF:-1 tvg-id=\"\" tvg-name=\"").append(title).append("\" tvg-logo=\"").append(logo(s.getString("id")))
                                    .append("\" group-title=\"").append(group).append("\",").append(title).append('\n')
                                    .append(url()).append("/series/").append(user).append('/').append(pass).append('/')
                                    .append(ep.getString("id")).append('.').append(ep.getString("ext")).append('\n');
                        }
                    }
                } else {
                    sb.append("#EXTINF:-1 tvg-id=\"").append(s.optString("epg", "")).append("\" tvg-name=\"").append(s.getString("name"))
                            .append("\" tvg-logo=\"").append(logo(s.getString("id"))).append("\" group-title=\"").append(group).append("\",")
                            .append(s.getString("name")).append('\n').append(url()).append('/').append(kind).append('/').append(user)
                            .append('/').append(pass).append('/').append(s.getString("id")).append('.')
                            .append(kind.equals("live") ? "ts" : s.getString("ext")).append('\n');
                }
            }
        }
        return sb.toString();
    }

    private JSONObject find(String kind, String id) throws Exception {
        for (Object o : items(data.getJSONArray(kind))) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        return null;
    }

    private JSONObject episode(String id) throws Exception {
        for (Object o : items(data.getJSONArray("series"))) {
            JSONObject seasons = ((JSONObject) o).getJSONObject("seasons");
            for (String season : names(seasons)) {
                for (Object e : items(seasons.getJSONArray(season))) {
                    if (((JSONObject) e).getString("id").equals(id)) return (JSONObject) e;
                }
            }
        }
        return null;
    }

    private static List<Object> items(JSONArray array) {
        List<Object> out = new java.util.ArrayList<>();
        for (int i = 0; i < array.length(); i++) out.add(array.opt(i));
        return out;
    }

    private static List<String> names(JSONObject object) {
        List<String> out = new java.util.ArrayList<>();
        object.keys().forEachRemaining(out::add);
        return out;
    }

    private String logo(String id) {
        return url() + "/logo/" + id + ".png";
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Server", "stub-provider");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // Fifty seconds of a 440 Hz tone, 8 kHz mono 8-bit PCM in a WAV container.
    static byte[] wav() {
        int rate = 8000, samples = rate * 50;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return b.array();
    }

    // A 32x32 solid teal PNG.
    static byte[] png() throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 32; y++) {
            raw.write(0);
            for (int x = 0; x < 32; x++) raw.write(new byte[]{0x20, (byte) 0x90, (byte) 0x90});
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[8192];
        int n = deflater.deflate(buf);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", java.nio.ByteBuffer.allocate(13).putInt(32).putInt(32).put(new byte[]{8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", java.util.Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
