/*
 * Loads a stream's short programme guide off the main thread and writes the next two entries into
 * the activity's EPG text view.
 */
package app.main

import android.view.View
import app.iptv.EpgEntry
import app.iptv.ShortEpgLoader
import app.iptv.StreamItem
import com.minelin.playerpro.R
import com.minelin.playerpro.ui.BrowseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext
import java.text.DateFormat
import java.util.Date

/**
 * Any loader failure yields null and shows the no-guide text; otherwise the first remaining entry
 * is shown with its start and end times, and the second with its start time only.
 */
internal suspend fun loadEpg(activity: BrowseActivity, source: StreamItem) {
    // A short pause before requesting the guide, so focus passing quickly over rows (each launch
    // cancels the one before) fetches only where it stops.
    delay(300)
    val program = try { withContext(Dispatchers.IO, ShortEpgLoader(source.id, null) as suspend CoroutineScope.() -> Any?) as List<EpgEntry> } catch (e: CancellationException) { throw e } catch (_: Throwable) { null }
    val now = System.currentTimeMillis()
    // Entries that have already ended are dropped and the one airing now is kept; with now = 1000,
    // an entry ending at 900 is removed and one running from 950 to 1100 becomes the first shown.
    val upcoming = program.orEmpty().filter { it.end > now }
    val fmt = DateFormat.getTimeInstance(DateFormat.SHORT)
    activity.epgView.visibility = View.VISIBLE
    activity.epgView.text = if (upcoming.isEmpty()) activity.getString(R.string.epg_none)
    else buildString {
        // The list order from the loader is used as given; nothing is sorted here.
        val a = upcoming[0]
        append(source.name)
        append('\n')
        append(activity.getString(R.string.epg_next, "${a.title}  (${fmt.format(Date(a.start))}–${fmt.format(Date(a.end))})"))
        val b = upcoming.getOrNull(1)
        if (b != null) {
            append('\n')
            append(activity.getString(R.string.epg_later, "${b.title}  (${fmt.format(Date(b.start))})"))
        }
    }
}
