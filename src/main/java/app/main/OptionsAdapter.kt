/*
 * Provides row count, row creation and row binding for two kinds of list, chosen by which
 * constructor runs. The mode set there decides how first, second and content are cast in every
 * method. a() counts rows, c() creates a holder for the mode, and b() fills it and marks the row
 * at selectedIndex. select moves that mark and passes both affected positions on for refreshing.
 */
package app.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.minelin.playerpro.R

import g1.U_2

/**
 * Adapter with two modes: a selectable text list with click and long-click
 * callbacks (mode 0), and labelled values shown for a [d1.r_2] (mode 1).
 */
internal class OptionsAdapter : g1.y_2<U_2> {
    /**
     * Only 0 is checked explicitly; every other value takes the mode-1 branches.
     */
    @JvmField
    val mode: Int
    /** Click callback (mode 0) or item labels (mode 1). */
    @JvmField
    val first: Any?
    /** Long-click callback (mode 0) or item values (mode 1). */
    @JvmField
    val second: Any?
    /** Text items, initially empty (mode 0), or the owning view (mode 1). */
    @JvmField
    var content: Any?
    @JvmField
    var selectedIndex: Int

    /**
     * content starts as an empty list, so a() returns 0 until a list of CharSequence items is
     * assigned; selectedIndex -1 means no row is marked.
     */
    constructor(onClick: ((String) -> Unit)?, onLong: (String) -> Unit) : super() {
        mode = 0
        first = onClick
        second = onLong
        content = emptyList<String>()
        selectedIndex = -1
    }

    /**
     * The first label starts out selected.
     */
    constructor(view: d1.r_2, labels: Array<String>, values: FloatArray) : super() {
        mode = 1
        content = view
        first = labels
        second = values
        selectedIndex = 0
    }

    /**
     * In mode 1 the count comes from labels only; the values array is not consulted here.
     */
    override fun a(): Int = when (mode) {
        0 -> (content as List<*>).size
        else -> (first as Array<*>).size
    }

    override fun b(holder: U_2, position: Int) {
        when (mode) {
            0 -> {
                val textHolder = holder as TextViewHolder
                // Each element must be a CharSequence, or the cast fails while binding.
                val item = (content as List<*>)[position] as CharSequence
                val t = textHolder.textView
                t.text = item
                t.isSelected = position == selectedIndex
            }
            else -> {
                val rowHolder = holder as d1.n_2
                @Suppress("UNCHECKED_CAST")
                val labels = first as Array<String>
                if (position < labels.size) {
                    rowHolder.t.text = labels[position]
                }
                val check = rowHolder.u
                val row = rowHolder.a
                // Unselected rows use INVISIBLE rather than GONE, so the check keeps its space and
                // labels stay aligned.
                if (position == selectedIndex) {
                    row.isSelected = true
                    check.visibility = View.VISIBLE
                } else {
                    row.isSelected = false
                    check.visibility = View.INVISIBLE
                }
                // A new listener carrying this position is attached on every bind.
                row.setOnClickListener(d1.j_2(this, position))
            }
        }
    }

    override fun c(parent: ViewGroup): U_2 {
        return when (mode) {
            0 -> {
                // Listeners are attached once per holder at creation and get the holder and
                // adapter rather than a position.
                val t = LayoutInflater.from(parent.context).inflate(R.layout.tv_item_row, parent, false) as TextView
                val textHolder = TextViewHolder(t)
                t.setOnClickListener(RowClickListener(textHolder, this, 1))
                t.setOnLongClickListener(RowLongClickListener(textHolder, this, 1))
                textHolder
            }

            else -> {
                // Inflation uses the context of the view stored in content, not the parent's
                // context.
                val view = LayoutInflater.from((content as d1.r_2).context).inflate(2131558441, parent, false)
                d1.n_2(view)
            }
        }
    }

    /** Moves the selection to [index] and refreshes the old and new rows. */
    fun select(index: Int) {
        // The old index is kept so that both rows are refreshed; negative indices are skipped, so
        // select(-1) only clears the old mark.
        val previous = selectedIndex
        selectedIndex = index
        val observable = this.a
        if (previous >= 0) observable.b(previous)
        if (index >= 0) observable.b(index)
    }
}
