/*
 * Home screen that loads the device identity, asks for the subscription status, and then either
 * locks the menu or loads the current playlist so the category buttons can show item counts. State
 * passes through PlaylistRepository. applyStatus stores the playlist list, selectPlaylist loads
 * one playlist into library, and updateCategoryButtons and openBrowser read it back.
 * Status checks need session, which is set inside a coroutine in onCreate, so refreshes made
 * before that do nothing.
 */
package com.minelin.playerpro.ui

import app.playlist.CheckResult
import app.playlist.Identity

import app.iptv.StreamIndex
import app.iptv.PlaylistRepository

import app.util.Prefs
import app.util.Utils

import app.main.checkUpdate
import app.main.loadKeyInfo
import app.main.loadPlaylist

import com.minelin.playerpro.R

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    /**
     * Holds only the most recent playlist load, which selectPlaylist cancels and replaces.
     */
    var job: Job? = null

    lateinit var titleV: TextView
    lateinit var macV: TextView
    lateinit var keyV: TextView
    lateinit var hintV: TextView
    lateinit var statusV: TextView
    lateinit var playlistV: TextView
    lateinit var progressV: TextView
    lateinit var menu: View
    lateinit var bLive: Button
    lateinit var bMovies: Button
    lateinit var bSeries: Button
    lateinit var expiredBox: View
    lateinit var expiredBody: TextView

    /**
     * Stays null until the coroutine in onCreate finishes; while it is null, refreshStatus, the
     * reload in onRestart and both copy buttons do nothing.
     */
    @JvmField
    var session: Identity? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(2131558429)
        bindViews()
        // Labels reflect whatever library the repository already holds, and are plain labels when
        // none are loaded.
        updateCategoryButtons()
        lifecycleScope.launch {
            // Sets session and shows it, then runs the first check, which passes false, so no hint
            // line is added; the refresh button passes true.
            loadKeyInfo(this@MainActivity)
        }
    }

    override fun onRestart() {
        super.onRestart()
        if (session != null) {
            // Reloads when nothing is loaded or when the loaded playlist's id no longer matches
            // the current one.
            if (PlaylistRepository.library == null || PlaylistRepository.selected?.id != PlaylistRepository.selectedPl()?.id) {
                val init = PlaylistRepository.initialized
                // The previous initialized flag becomes the forceReload argument, and the flag is
                // cleared before the load starts.
                PlaylistRepository.initialized = false
                selectPlaylist(init)
                // Returns without calling updateCategoryButtons, because selectPlaylist relabels
                // the buttons after its load.
                return
            }
        }
        updateCategoryButtons()
    }

    private fun bindViews() {
        titleV = findViewById(2131361971)
        macV = findViewById(R.id.mac)
        keyV = findViewById(R.id.key)
        hintV = findViewById(2131361964)
        statusV = findViewById(2131362027)
        playlistV = findViewById(2131361991)
        progressV = findViewById(2131361993)
        menu = findViewById(2131361974)
        expiredBox = findViewById(2131361944)
        expiredBody = findViewById(2131361943)
        bLive = findViewById(2131361857)
        bMovies = findViewById(2131361858)
        bSeries = findViewById(2131361860)

        bLive.setOnClickListener { openBrowser("live") }
        bMovies.setOnClickListener { openBrowser("movie") }
        bSeries.setOnClickListener { openBrowser("series") }
        findViewById<Button>(2131361861).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java)) }
        findViewById<Button>(2131361859).setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java)) }
        findViewById<Button>(2131361856).setOnClickListener {
            refreshStatus(true) }
        findViewById<Button>(2131361878).setOnClickListener {
            session?.let { copyToClipboard(getString(2131755061), it.deviceKey) } }
        findViewById<Button>(2131361877).setOnClickListener {
            session?.let { copyToClipboard("MAC", it.mac) } }
    }

    fun applyStatus(info: CheckResult, showHint: Boolean, forceReload: Boolean) {
        val playlists = info.playlists
        // Stored before the status branch, so the list is kept even when the account is locked.
        PlaylistRepository.playlistList = playlists
        val status = info.status
        val statusText = when (status) {
            "trial" -> {
                // Remaining trial days, rounded up
                val expires = Utils.parseLong(info.expiresAt)
                val days = if (expires != null) {
                    // Uses the server's time when it parses, so the count follows the server
                    // clock; otherwise it uses the device clock.
                    val remaining = expires - (Utils.parseLong(info.serverTime) ?: System.currentTimeMillis())
                    // Ceiling division by one day in milliseconds: 1 ms left gives 1 day, exactly
                    // 86400000 gives 1, 86400001 gives 2, and an expired trial gives 0.
                    if (remaining > 0L) ((remaining + 86399999L) / 86400000L).toInt() else 0
                } else {
                    0
                }
                getString(2131755164, days)
            }
            "blocked" -> getString(2131755160)
            "active" -> getString(2131755158)
            else -> getString(2131755162)
        }
        statusV.text = if (showHint) statusText + "\n" + getString(2131755163) else statusText
        // Only these two statuses lock the screen; "trial" and "active" stay unlocked whatever the
        // remaining days.
        val locked = status == "expired" || status == "blocked"
        menu.visibility = if (locked) View.GONE else View.VISIBLE
        expiredBox.visibility = if (locked) View.VISIBLE else View.GONE
        if (locked) {
            expiredBody.setText(if (status == "blocked") 2131755040 else 2131755120)
            // Moves focus to the button that re-checks status, and clears the loaded library so
            // openBrowser ignores category clicks.
            findViewById<View>(2131361856).requestFocus()
            PlaylistRepository.library = null
        } else if (playlists.isEmpty()) {
            playlistV.setText(2131755132)
            // With no playlists, dropping the loaded library makes the category buttons lose
            // their counts.
            PlaylistRepository.library = null
            updateCategoryButtons()
        } else {
            // Keeps the loaded index when no reload is forced and it still belongs to the current
            // playlist; otherwise it loads again.
            if (!forceReload && PlaylistRepository.library != null &&
                PlaylistRepository.selected?.id == PlaylistRepository.selectedPl()?.id) {
                updateCategoryButtons()
            } else {
                selectPlaylist(forceReload)
            }
            bLive.requestFocus()
        }
    }

    fun categoryLabel(index: StreamIndex?, labelRes: Int, kind: String): String =
        if (index == null) {
            getString(labelRes)
        } else {
            // Combines the plain label with the count of items of that kind, for example the live
            // label with 120 when the index holds 120 live items.
            getString(2131755123, getString(labelRes), index.itemsOfKind(kind).size)
        }

    fun openBrowser(kind: String) {
        // Does nothing until a playlist index has been loaded.
        if (PlaylistRepository.library == null) return
        startActivity(Intent(this, BrowseActivity::class.java)
            .putExtra("kind", kind))
    }

    fun copyToClipboard(label: String, text: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        Utils.showToast(this, getString(2131755055))
    }

    fun selectPlaylist(forceReload: Boolean) {
        // Returns without touching the UI when there is no current playlist.
        val playlist = PlaylistRepository.selectedPl() ?: return
        // Remembers the chosen playlist id under "sel_pl".
        Prefs.sp.edit().putLong("sel_pl", playlist.id).apply()
        playlistV.text = getString(2131755144, playlist.name)
        progressV.setText(2131755127)
        progressV.visibility = View.VISIBLE
        // Cancelling the earlier load keeps an older job from finishing later and hiding the
        // progress line or relabeling the buttons.
        job?.cancel()
        job = lifecycleScope.launch {
            // loadPlaylist hides the progress line or shows the failure there, then relabels the
            // buttons; lifecycleScope cancels it if the activity is destroyed first.
            loadPlaylist(this@MainActivity, playlist, forceReload)
        }
    }

    fun refreshStatus(showHint: Boolean) {
        val identity = session ?: return
        // Placeholder text shown until checkUpdate returns.
        statusV.setText(2131755161)
        lifecycleScope.launch {
            // A status refresh never forces a playlist reload.
            checkUpdate(this@MainActivity, showHint, identity)
        }
    }

    fun updateCategoryButtons() {
        val index = PlaylistRepository.library
        bLive.text = categoryLabel(index, 2131755126, "live")
        bMovies.text = categoryLabel(index, 2131755129, "movie")
        bSeries.text = categoryLabel(index, 2131755155, "series")
    }
}
