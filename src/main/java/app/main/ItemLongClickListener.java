/*
 * Dispatches like ItemClickListener, but for long presses, calling the adapter's longClickListener
 * with the row position.
 */
package app.main;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.functions.Function1;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final int action;
    public final RecyclerView.ViewHolder holder;
    public final RecyclerView.Adapter adapter;

    public ItemLongClickListener(RecyclerView.ViewHolder rowHolder, RecyclerView.Adapter rowAdapter, int action) {
        this.action = action;
        this.holder = rowHolder;
        this.adapter = rowAdapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.action) {
            case 0: {
                // A negative position is dropped, as it is for clicks, so the callback never gets
                // an invalid index.
                int position = ((ItemHolder) this.holder).getBindingAdapterPosition();
                Integer boxed = position;
                if (position < 0) {
                    boxed = null;
                }
                if (boxed != null) {
                    ((ItemAdapter) this.adapter).longClickListener.invoke(boxed);
                }
                // Returns true even when the position was dropped, so the long press is always
                // consumed and no ordinary click follows it.
                return true;
            }
            default: {
                // Category rows take this branch; the holder must be a TextViewHolder and the
                // adapter an OptionsAdapter.
                int position = ((TextViewHolder) this.holder).getBindingAdapterPosition();
                Integer boxed = position;
                if (position < 0) {
                    boxed = null;
                }
                if (boxed != null) {
                    ((Function1) ((OptionsAdapter) this.adapter).longClickListener).invoke(boxed);
                }
                return true;
            }
        }
    }
}
