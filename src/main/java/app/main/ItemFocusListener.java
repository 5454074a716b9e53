/*
 * Reports to the item adapter's focusListener each time an item row gains focus.
 */
package app.main;

import android.view.View;

public final class ItemFocusListener implements View.OnFocusChangeListener {
    public final ItemHolder holder;
    public final ItemAdapter adapter;

    public ItemFocusListener(ItemHolder itemHolder, ItemAdapter itemAdapter) {
        this.holder = itemHolder;
        this.adapter = itemAdapter;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Losing focus is ignored; only a gain of focus with a non-negative position reaches the
        // callback.
        if (hasFocus) {
            int position = this.holder.getBindingAdapterPosition();
            Integer boxed = position;
            if (position < 0) {
                boxed = null;
            }
            if (boxed != null) {
                this.adapter.focusListener.invoke(boxed);
            }
        }
    }
}
