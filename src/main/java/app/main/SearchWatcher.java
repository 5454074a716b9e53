/*
 * Filters the browse screen's items each time the search field changes. Only afterTextChanged does
 * any work; the other two TextWatcher hooks are empty.
 */
package app.main;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import app.iptv.StreamIndex;
import app.iptv.StreamItem;

import com.minelin.playerpro.ui.BrowseActivity;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class SearchWatcher implements TextWatcher {
    public final BrowseActivity activity;

    public SearchWatcher(BrowseActivity browseActivity) {
        this.activity = browseActivity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        BrowseActivity activity = this.activity;
        EditText search = activity.search;
        // The query is trimmed, so input made only of spaces counts as empty and brings back the
        // full item list.
        String query = StringsKt.trim((CharSequence) search.getText().toString()).toString();
        if (query.length() == 0) {
            activity.showItems((List) activity.items);
        } else {
            StreamIndex lib = activity.library;
            String kind = activity.kind;
            // The search scans every item of the current kind in the index, not only the list on
            // screen, and keeps items that pass isAllowed and whose name contains the query.
            Iterable iterable = lib.itemsOfKind(kind);
            ArrayList list = new ArrayList();
            for (Object element : iterable) {
                StreamItem item = (StreamItem) element;
                if (activity.isAllowed(item) && StringsKt.contains(item.name, query, true)) {
                    list.add(element);
                }
            }
            // At most 500 matches are shown; for example, 1200 hits display only the first 500 in
            // iteration order.
            activity.showItems(CollectionsKt.take(list, 500));
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
