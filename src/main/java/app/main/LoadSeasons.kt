/*
 * Fills the series screen's season list, then selects the first season or shows an empty or failure
 * message.
 */
package app.main

import android.view.View
import android.widget.TextView
import app.iptv.Season
import app.iptv.SeriesInfoLoader
import com.minelin.playerpro.R
import com.minelin.playerpro.ui.SeriesActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.withContext

suspend fun loadSeasons(activity: SeriesActivity, emptyView: TextView) {
    // Any failure, including a missing id extra, becomes an empty list and its message is shown;
    // a cancellation (the screen closed) is passed on and touches no view.
    var failure: Throwable? = null
    activity.seasons = try {
        val seriesId = activity.intent.getStringExtra("id")!!
        withContext(Dispatchers.IO, SeriesInfoLoader(seriesId, null) as suspend CoroutineScope.() -> Any?) as List<Season>
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        failure = e
        emptyList()
    }
    activity.seasonAdapter.content = activity.seasons.map { activity.getString(R.string.season_fmt, it.number) }
    activity.seasonAdapter.notifyDataSetChanged()
    if (activity.seasons.isEmpty()) {
        emptyView.text = if (failure == null) activity.getString(R.string.loading_empty)
            else activity.getString(R.string.err_series, failure.message ?: failure::class.java.simpleName)
    } else {
        emptyView.visibility = View.GONE
        // Reached only with at least one season, so index 0 exists.
        activity.selectSeason(0)
    }
}
