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
    public final void onFocusChange(View view, boolean bl) {
        // Losing focus is ignored; only a gain of focus with a non-negative position reaches the
        // callback.
        if (bl) {
            int n = this.holder.getBindingAdapterPosition();
            Integer n2 = n;
            if (n < 0) {
                n2 = null;
            }
            if (n2 != null) {
                this.adapter.focusListener.invoke(n2);
            }
        }
    }
}
