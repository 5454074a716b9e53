/*
 * Searches every kind of the loaded library by name: items whose name contains the query, items
 * of locked categories left out, at most 500. A result opens like a click in the browse screen:
 * a series without a URL opens the series screen, anything else plays with the results as list.
 */
package com.minelin.playerpro.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.iptv.PlaylistRepository
import app.iptv.StreamItem
import app.main.ItemAdapter
import app.playlist.PlaylistFunction
import app.util.Prefs

import com.minelin.playerpro.R

class SearchActivity : AppCompatActivity() {
    lateinit var adapter: ItemAdapter

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val library = PlaylistRepository.library ?: run { finish(); return }
        setContentView(R.layout.activity_list)
        findViewById<TextView>(R.id.title).setText(R.string.search)
        findViewById<View>(R.id.episodes).visibility = View.GONE
        val empty = findViewById<TextView>(R.id.empty)
        adapter = ItemAdapter(false, { open(it as Int) }, PlaylistFunction(8), PlaylistFunction(8))
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<EditText>(R.id.search).doAfterTextChanged { text ->
            val query = text.toString().trim()
            val locks = Prefs.sp.getStringSet("locks", emptySet())!!
            adapter.items = if (query.isEmpty()) emptyList<StreamItem>() else library.items.filter {
                it.name.contains(query, true) && PlaylistRepository.categoryKey(it.kind, it.category) !in locks
            }.take(500)
            adapter.notifyDataSetChanged()
            empty.visibility = if (adapter.items.isEmpty() && query.isNotEmpty()) View.VISIBLE else View.GONE
        }
    }

    fun open(position: Int) {
        val item = adapter.items[position] as StreamItem
        if (item.kind == "series" && item.url == null) {
            startActivity(Intent(this, SeriesActivity::class.java).putExtra("id", item.id)
                .putExtra("name", item.name).putExtra("cover", item.logo))
        } else {
            PlaylistRepository.playQueue = adapter.items
            PlaylistRepository.playIndex = position
            startActivity(Intent(this, PlayerActivity::class.java))
        }
    }
}
