/*
 * Loads the session off the calling context, stores it on the activity, shows its mac and key,
 * then refreshes.
 */
package app.main

import b2.D_2
import com.minelin.playerpro.ui.MainActivity
import kotlinx.coroutines.withContext

suspend fun loadKeyInfo(activity: MainActivity) {
    val session = withContext(D_2.b) { loadSource(activity) }
    activity.session = session
    activity.macV.text = session.mac
    activity.keyV.text = session.deviceKey
    activity.refreshSession(hadIpTvHint = false)
}
