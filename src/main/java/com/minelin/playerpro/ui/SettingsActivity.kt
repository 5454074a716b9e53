/*
 * Settings screen shown as a vertical list of buttons that populateList clears and rebuilds from
 * the current preferences and repository state. Toggle items flip a boolean preference and rebuild
 * the list so their labels show the new value. Other items run a SettingsAction (a dialog, or a
 * reload) or open the system locale settings, and a final disabled item shows device identity details.
 */
package com.minelin.playerpro.ui

import app.main.SettingsAction

import app.playlist.DeviceIdentityProvider

import app.iptv.PlaylistRepository

import app.util.Prefs

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate

class SettingsActivity : AppCompatActivity() {

    /**
     * The container that populateList empties and fills again.
     */
    lateinit var list: LinearLayout

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(2131558431)
        list = findViewById(2131361967)
        populateList()
    }

    fun populateList() {
        // Clearing first stops the repeated calls after each toggle from adding duplicate items.
        list.removeAllViews()

        // Shows a dash when there is no current playlist.
        val currentName = PlaylistRepository.selectedPl()?.name ?: "—"
        addItem(getString(2131755144, currentName)) { SettingsAction(this, 0).invoke() }
        addItem(getString(2131755148)) { SettingsAction(this, 1).invoke() }

        // Application locales chosen through the locale delegate; empty when none were set
        val appLocale = AppCompatDelegate.getApplicationLocales()
        val tag = appLocale.toLanguageTags()
        // An empty language tag means no app locale is set, so "auto" is shown.
        addItem(getString(2131755124) + ": " + (tag.ifEmpty { "auto" })) { startActivity(Intent(Settings.ACTION_LOCALE_SETTINGS)) }

        addItem(getString(2131755053)) { SettingsAction(this, 3).invoke() }

        val bufLabel = getString(if (Prefs.sp.getBoolean("buf_large", false))
                2131755042 else 2131755043)
        addItem(getString(2131755041) + ": " + bufLabel) {
            // Reads, negates and writes the flag, so with the default false the first click sets
            // it true; the rebuild then updates the label.
            Prefs.sp.edit().putBoolean("buf_large", !Prefs.sp.getBoolean("buf_large", false)).apply()
            populateList()
        }

        val decoderLabel = getString(if (Prefs.sp.getBoolean("sw_dec", false))
                2131755059 else 2131755058)
        addItem(getString(2131755057) + ": " + decoderLabel) {
            Prefs.sp.edit().putBoolean("sw_dec", !Prefs.sp.getBoolean("sw_dec", false)).apply()
            populateList()
        }

        // These labels are literal text, not resources.
        val liveFmtLabel = if (Prefs.sp.getBoolean("live_hls", false)) "HLS (.m3u8)" else "MPEG-TS (.ts)"
        addItem(getString(2131755125) + ": " + liveFmtLabel) {
            Prefs.sp.edit().putBoolean("live_hls", !Prefs.sp.getBoolean("live_hls", false)).apply()
            populateList()
        }

        // The identity is read again on every rebuild.
        val identity = DeviceIdentityProvider.loadIdentity(this)
        val attribution = getString(2131755060) +
                "\nMAC " + identity.mac + " · " +
                getString(2131755061) + " " + identity.deviceKey +
                " · " + identity.source + "\n" +
                getString(2131755165, "1.0.2") +
                " · vendor.example"
        // A null handler makes the item disabled, so it only displays information.
        addItem(attribution, onClick = null)

        // After each rebuild focus goes back to the first item, not to the item that was toggled.
        list.getChildAt(0)?.requestFocus()
    }

    fun addItem(text: String, onClick: (() -> Unit)?) {
        val item = layoutInflater.inflate(2131558448, list, false) as Button
        item.text = text
        if (onClick == null) {
            item.isEnabled = false
        } else {
            item.setOnClickListener { onClick() }
        }
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        list.addView(item, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }
}
