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

    public ItemLongClickListener(RecyclerView.ViewHolder rowHolder, RecyclerView.Adapter rowAdapter, int n) {
        this.action = n;
        this.holder = rowHolder;
        this.adapter = rowAdapter;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.action) {
            case 0: {
                // A negative position is dropped, as it is for clicks, so the callback never gets
                // an invalid index.
                int n = ((ItemHolder) this.holder).getBindingAdapterPosition();
                Integer n2 = n;
                if (n < 0) {
                    n2 = null;
                }
                if (n2 != null) {
                    ((ItemAdapter) this.adapter).longClickListener.invoke(n2);
                }
                // Returns true even when the position was dropped, so the long press is always
                // consumed and no ordinary click follows it.
                return true;
            }
            default: {
                // Category rows take this branch; the holder must be a TextViewHolder and the
                // adapter an OptionsAdapter.
                int n = ((TextViewHolder) this.holder).getBindingAdapterPosition();
                Integer n2 = n;
                if (n < 0) {
                    n2 = null;
                }
                if (n2 != null) {
                    ((Function1) ((OptionsAdapter) this.adapter).second).invoke(n2);
                }
                return true;
            }
        }
    }
}
