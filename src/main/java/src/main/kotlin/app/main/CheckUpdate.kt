/*
 * Requests a check for the session and applies it, saving the raw result so a later network
 * failure can reuse it.
 */
package app.main

import android.support.v4.media.session.b_2
import app.playlist.Identity
import app.playlist.LoadException
import b2.D_2
import com.minelin.playerpro.R
import com.minelin.playerpro.ui.MainActivity
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException

suspend fun checkUpdate(activity: MainActivity, forcePlay: Boolean, session: Identity) {
    try {
        val kx = withContext(D_2.b) { requestCheck(session) }
        // Saved before applying, so the cached copy exists even if applying fails.
        sp.edit().putString("last_check", kx.raw).apply()
        MainActivity.applyState(activity, kx, cached = false, forcePlay = forcePlay)
    } catch (e: LoadException) {
        // A load failure shows its message and skips the cached fallback.
        activity.statusV.text = activity.getString(R.string.boot_fail, e.message)
    } catch (e: IOException) {
        // Fall back to the last saved check result; an unreadable one counts as none.
        val cached = sp.getString("last_check", null)
            ?.let { runCatching { b_2.A(JSONObject(it), it) }.getOrNull() }
        if (cached != null) {
            // Cached results never force playback, whatever the caller asked.
            MainActivity.applyState(activity, cached, cached = true, forcePlay = false)
        } else {
            activity.statusV.setText(R.string.offline)
        }
    }
}
