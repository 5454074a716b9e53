/*
 * Loads the session off the calling context, stores it on the activity, shows its mac and key,
 * then refreshes.
 */
package app.main

import com.minelin.playerpro.ui.MainActivity
import app.playlist.Identity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

suspend fun loadKeyInfo(activity: MainActivity) {
    val session = withContext(Dispatchers.IO, LoadSourceCoroutine(activity, null) as suspend CoroutineScope.() -> Any?) as Identity
    activity.session = session
    activity.macV.text = session.mac
    activity.keyV.text = session.deviceKey
    activity.refreshStatus(showHint = false)
}
