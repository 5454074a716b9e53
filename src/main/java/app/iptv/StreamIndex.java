/*
 * Pairs a category list with the full item list. At construction it also buckets the items by
 * kind, so callers can fetch one kind without scanning every item.
 */
package app.iptv;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import kotlin.collections.EmptyList;

public final class StreamIndex {
    public final List<Category> list;
    public final ArrayList<StreamItem> items;
    public final LinkedHashMap<String, List<StreamItem>> itemsByKind;

    public StreamIndex(List<Category> list, ArrayList<StreamItem> items) {
        this.list = list; this.items = items;
        // LinkedHashMap keeps kinds in first-seen order and each group keeps item order: kinds
        // live, vod, live give {live=[1st,3rd], vod=[2nd]}. Items added to the list later are not
        // reflected here.
        LinkedHashMap<String, List<StreamItem>> map = new LinkedHashMap<String, List<StreamItem>>(); for (StreamItem element : items) { String key = element.kind; List<StreamItem> group = map.get(key); if (group == null) { group = new ArrayList<StreamItem>(); map.put(key, group); } group.add(element); } this.itemsByKind = map;
    }

    /**
     * Returns the stored group itself, not a copy, or a shared empty list for an unknown kind, so
     * callers never get null.
     */
    public List<StreamItem> itemsOfKind(String kind) { List<StreamItem> list = this.itemsByKind.get(kind); return list == null ? (List) EmptyList.INSTANCE : list;
    }
}
