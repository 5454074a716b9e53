/*
 * Runs the playlist loader on the IO dispatcher and reports the outcome in the activity's progress
 * view. Failures are mapped to messages by HTTP code first and then by exception type, and the
 * category buttons are refreshed afterwards either way.
 */
package app.main

import android.view.View
import app.iptv.HttpException
import app.iptv.PlaylistException
import app.iptv.PlaylistLoader
import app.playlist.Playlist
import app.util.Utils
import com.minelin.playerpro.R
import com.minelin.playerpro.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal suspend fun loadPlaylist(activity: MainActivity, request: Playlist, announce: Boolean) {
    try {
        // The progress view is hidden only when the loader returns without throwing.
        withContext(Dispatchers.IO, PlaylistLoader(activity.applicationContext, request, announce, null) as suspend CoroutineScope.() -> Any?)
        activity.progressV.visibility = View.GONE
        if (announce) Utils.showToast(activity, activity.getString(R.string.alert_playlist_saved))
    } catch (e: CancellationException) {
        // A cancelled load (a newer one started, or the screen closed) leaves the views alone.
        throw e
    } catch (e: Exception) {
        val tv = activity.progressV
        // code is null for anything but an HttpException, so non-HTTP failures fall through to the
        // type checks below.
        val code = (e as? HttpException)?.code
        // Prefer the diagnostic carried by the loader's exception.
        val diag = (e as? HttpException)?.details ?: (e as? PlaylistException)?.details
        // A blank diagnostic adds nothing; otherwise it goes on its own line under the main
        // message.
        val diagSuffix = diag?.takeIf { it.isNotBlank() }?.let { "\n" + activity.getString(R.string.diag_line, it) } ?: ""
        // The HTTP code checks come before the type checks; a 503 gives the 5xx message, and a 400
        // reaches the generic branch with the exception's message.
        tv.text = when {
            // Auth refusals (401/403/456); m3u get.php links get an extra hint.
            code == 401 || code == 403 || code == 456 -> {
                // The extra hint appears only for an m3u request whose URL contains get.php.
                val webhint = if (request.type == "m3u" && (request.url?.contains("get.php") == true))
                    "\n" + activity.getString(R.string.err_auth_retry_hint) else ""
                activity.getString(R.string.err_auth, code) + webhint
            }
            code == 404 -> activity.getString(R.string.err_http_404)
            code != null && code >= 500 -> activity.getString(R.string.err_http_5xx, code)
            e is UnknownHostException -> activity.getString(R.string.err_dns)
            e is SocketTimeoutException -> activity.getString(R.string.err_timeout)
            else -> activity.getString(R.string.err_generic, e.message ?: e::class.java.simpleName)
        } + diagSuffix
    }
    // This runs after both success and failure, because the catch does not rethrow.
    activity.updateCategoryButtons()
}
