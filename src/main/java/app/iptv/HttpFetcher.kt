/*
 * Downloads a playlist URL and passes the open response stream to a caller-supplied parser, trying
 * client profiles one after another. The shared lastProfile index decides which profile goes
 * first, and a 2xx answer updates it for the next call. Redirects are followed by hand within each
 * attempt, refusals move on to the next profile, and other non-2xx codes end the fetch.
 * describeFailure and describeHost turn the last code, Server header and body into the message
 * carried by HttpException.
 */
package app.iptv

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.max

/**
 * HTTP downloader for playlist files. Each URL is tried with a sequence of
 * client profiles until one returns 2xx, and a successful profile is tried
 * first on the next fetch.
 */
internal object HttpFetcher {
    /** Download profiles: name, User-Agent (null keeps the platform default UA) and extra headers. */
    @JvmField
    val PROFILES: List<ExtrasHolder> = run {
        val base = mapOf("Accept" to "*/*", "Connection" to "close")
        listOf(
            ExtrasHolder("Dalvik", null, emptyMap()),
            ExtrasHolder("VLC", "VLC/3.0.20 LibVLC/3.0.20", base + ("Icy-MetaData" to "1")),
            ExtrasHolder("IPTVSmartersPro", "IPTVSmartersPro", base),
            ExtrasHolder("Lavf", "Lavf/60.3.100", base + ("Icy-MetaData" to "1")),
            ExtrasHolder("okhttp", "okhttp/4.12.0", mapOf("Accept" to "*/*")),
        )
    }

    /** Index of the profile that answered 2xx last (session-sticky).
     *  Volatile: written by IO worker threads, read by the next fetch. */
    @Volatile
    @JvmField
    var lastProfile: Int = 0

    /**
     * Download [raw] and hand the live stream to [parser], starting with the
     * sticky [lastProfile] and then walking the other profiles until one is
     * accepted (2xx). The return value of [parser] is returned.
     *
     * A 401/403/456 answer moves on to the next profile; any other failure
     * is thrown at once as an [HttpException].
     */
    @JvmStatic
    fun fetchWithFallback(raw: String, parser: (InputStream) -> Any?): Any? {
        // The sticky profile goes first, then the rest in list order; for example, lastProfile = 2
        // gives [2, 0, 1, 3, 4].
        // lastProfile is read once, as another fetch may store a new one meanwhile.
        val first = lastProfile.coerceAtMost(PROFILES.size - 1)
        val order = listOf(first) +
            PROFILES.indices.filter { it != first }
        // These hold the most recent failure so the final exception can describe it after every
        // profile has refused.
        var lastCode = 0
        var lastServer: String? = null
        var lastBody: String? = null
        val tried = ArrayList<String>()
        for ((attempt, profileIdx) in order.withIndex()) {
            // The pause happens only before the second and later profiles, never before the first.
            if (attempt > 0) {
                try {
                    // Short pause between profiles.
                    Thread.sleep(250)
                } catch (_: InterruptedException) {
                    // An interrupt during the pause ends the whole fetch instead of trying the
                    // remaining profiles.
                    throw IOException("cancelled")
                }
            }
            val p = PROFILES[profileIdx]
            tried.add(p.name)
            // Follow up to 8 redirects by hand so every hop carries the profile's headers.
            var cur = URL(raw.trim())
            var redirects = 0
            lateinit var conn: HttpURLConnection
            while (true) {
                conn = cur.openConnection() as HttpURLConnection
                // Automatic redirects are off so each hop is reopened with this profile's
                // User-Agent and extra headers.
                conn.instanceFollowRedirects = false
                conn.connectTimeout = 15000
                conn.readTimeout = 45000
                p.userAgent?.let { conn.setRequestProperty("User-Agent", it) }
                for ((k, v) in p.headers) conn.setRequestProperty(k, v)
                // Reading responseCode sends the request; any code that is not a redirect,
                // including errors, leaves the loop with conn still open.
                if (conn.responseCode !in listOf(301, 302, 303, 307, 308)) break
                val loc = conn.getHeaderField("Location").orEmpty()
                conn.disconnect()
                // The counter is incremented before the comparison, so eight redirects are
                // followed and a ninth throws; this IOException is not an HttpException and skips
                // the other profiles.
                if (loc.isBlank() || ++redirects > 8) throw IOException("bad redirect")
                cur = java.net.URL(cur, loc) // resolves relative Location headers
            }
            val code = conn.responseCode
            lastCode = code
            if (code in 200..299) {
                // The index is stored before parsing, so it stays sticky even if the parser
                // throws.
                lastProfile = profileIdx
                val result = conn.inputStream.use { parser(it) }
                conn.disconnect()
                return result
            }
            lastServer = conn.getHeaderField("Server")
            lastBody = try {
                conn.errorStream?.use { ins ->
                    val buf = ByteArrayOutputStream(max(8 * 1024, ins.available()))
                    val cache = ByteArray(8192)
                    var r = ins.read(cache)
                    while (r >= 0) {
                        buf.write(cache, 0, r)
                        r = ins.read(cache)
                    }
                    String(buf.toByteArray(), Charsets.UTF_8)
                }
            } catch (_: Exception) {
                null
            }
            conn.disconnect()
            // Auth-style refusals: try the next profile.
            if (code in listOf(401, 403, 456)) continue
            // Anything else (404, 5xx): surface immediately.
            throw HttpException(code, describeFailure(tried, code, raw, lastServer, lastBody, single = true))
        }
        // Every profile was refused.
        throw HttpException(lastCode, describeFailure(tried, lastCode, raw, lastServer, lastBody, single = false))
    }

    /**
     * Message for a failure: the profiles tried, the HTTP code, host:port,
     * the Server header and the start of the response body.
     */
    private fun describeFailure(
        tried: ArrayList<String>,
        lastCode: Int, url: String,
        server: String?, body: String?,
        single: Boolean,
    ): String {
        val hostPort = describeHost(url)
        // A single failure reads like "HTTP 404"; the all-refused case reads like "all HTTP 403".
        val codeStr = if (single) "HTTP $lastCode" else "all HTTP $lastCode"
        val serverStr = if (server.isNullOrBlank()) "" else " \u00b7 Server: ${server.take(30)}"
        val bodyStr = body?.let {
            // Collapse to one line, strip HTML tags, then truncate — tags inside the
            // first 60 chars would otherwise leave "<p" junk in the message.
            val flat = it.replace(Regex("[\\r\\n\\t]+"), " ").replace(Regex("<[^>]*>"), "").trim().take(60)
            // A body that is empty after stripping tags and whitespace is dropped from the
            // message.
            if (flat.isBlank()) null else flat
        }
        val bodyStr2 = if (bodyStr.isNullOrEmpty()) "" else " \u00b7 \"$bodyStr\""
        val triedList = tried.joinToString(", ")
        return "tried $triedList \u2013 $codeStr \u00b7 $hostPort$serverStr$bodyStr2"
    }

    /** "host:port" for a diagnostic line. Falls back to "?" on a malformed URL. */
    @JvmStatic
    fun describeHost(raw: String): String = try {
        // URL reports port -1 when none is given, so the scheme default is used instead; an https
        // URL without a port gives host:443.
        URL(raw).let { "${it.host}:${if (it.port > 0) it.port else it.defaultPort}" }
    } catch (_: Exception) { "?" }
}
