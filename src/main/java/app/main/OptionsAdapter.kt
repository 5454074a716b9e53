/*
 * Provides row count, row creation and row binding for a selectable text list. getItemCount
 * counts rows, onCreateViewHolder creates a holder, and onBindViewHolder fills it and marks the row
 * at selectedIndex. select moves that mark and passes both affected positions on for refreshing.
 */
package app.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.minelin.playerpro.R

/**
 * Adapter of a selectable text list with click and long-click callbacks (mode 0), which get the
 * row position.
 */
internal class OptionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Always 0 here: the text list is the only mode this adapter builds.
     */
    @JvmField
    val mode: Int
    /** Click callback, given the row position. */
    @JvmField
    val clickListener: Any?
    /** Long-click callback, given the row position. */
    @JvmField
    val longClickListener: Any?
    /** Text items, initially empty. */
    @JvmField
    var content: Any?
    @JvmField
    var selectedIndex: Int

    /**
     * content starts as an empty list, so getItemCount returns 0 until a list of CharSequence items is
     * assigned; selectedIndex -1 means no row is marked.
     */
    constructor(onClick: ((Int) -> Unit)?, onLong: (Int) -> Unit) : super() {
        mode = 0
        clickListener = onClick
        longClickListener = onLong
        content = emptyList<String>()
        selectedIndex = -1
    }

    override fun getItemCount(): Int = when (mode) {
        0 -> (content as List<*>).size
        else -> throw IllegalStateException("mode $mode")
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val textHolder = holder as TextViewHolder
                // Each element must be a CharSequence, or the cast fails while binding.
                val item = (content as List<*>)[position] as CharSequence
                val t = textHolder.label
                t.text = item
                t.isSelected = position == selectedIndex
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> {
                // Listeners are attached once per holder at creation and get the holder and
                // adapter rather than a position.
                val t = LayoutInflater.from(parent.context).inflate(R.layout.tv_item_row, parent, false) as TextView
                val textHolder = TextViewHolder(t)
                t.setOnClickListener(ItemClickListener(textHolder, this, 1))
                t.setOnLongClickListener(ItemLongClickListener(textHolder, this, 1))
                textHolder
            }
            else -> throw IllegalStateException("mode $mode")
        }
    }

    /** Moves the selection to [index] and refreshes the old and new rows. */
    fun select(index: Int) {
        // The old index is kept so that both rows are refreshed; negative indices are skipped, so
        // select(-1) only clears the old mark.
        val previous = selectedIndex
        selectedIndex = index
        if (previous >= 0) notifyItemChanged(previous)
        if (index >= 0) notifyItemChanged(index)
    }
}
