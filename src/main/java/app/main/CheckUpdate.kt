/*
 * Requests a check for the session and applies it, saving the raw result so a later network
 * failure can reuse it.
 */
package app.main

import android.support.v4.media.session.b_2
import app.util.Prefs
import app.playlist.CheckResult
import app.playlist.Identity
import app.playlist.LoadException
import com.minelin.playerpro.R
import com.minelin.playerpro.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException

suspend fun checkUpdate(activity: MainActivity, forcePlay: Boolean, session: Identity) {
    try {
        val kx = withContext(Dispatchers.IO, FetchStreamCoroutine(session, null) as suspend CoroutineScope.() -> Any?) as CheckResult
        // Saved before applying, so the cached copy exists even if applying fails.
        Prefs.sp.edit().putString("last_check", kx.raw).apply()
        activity.applyStatus(kx, forcePlay, false)
    } catch (e: LoadException) {
        // A load failure shows its message and skips the cached fallback.
        activity.statusV.text = activity.getString(R.string.boot_fail, e.message)
    } catch (e: IOException) {
        // Fall back to the last saved check result; an unreadable one counts as none.
        val cached = Prefs.sp.getString("last_check", null)
            ?.let { runCatching { b_2.A(JSONObject(it), it) }.getOrNull() }
        if (cached != null) {
            // Cached results never force playback, whatever the caller asked.
            activity.applyStatus(cached, false, false)
        } else {
            activity.statusV.setText(R.string.offline)
        }
    }
}
