/*
 * A single Function1 class whose kind field picks one of several unrelated callbacks. They cover
 * byte-to-hex formatting, turning a text playlist stream into categories and stream items, handing
 * a stream reader to another routine, and per-item favourite predicates. invoke switches on kind
 * at every call and casts its argument to the type that branch expects, so callers must pair each
 * kind with the matching argument type. Any throwable from a branch, checked ones included, leaves
 * invoke unchanged.
 */
package app.playlist;

import app.iptv.Category;
import app.iptv.M3uParser;
import app.iptv.PlaylistEntry;
import app.iptv.PlaylistRepository;
import app.iptv.StreamIndex;
import app.iptv.StreamItem;

import app.util.Prefs;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.sequences.Sequence;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public final class PlaylistFunction implements Function1 {
    /**
     * Fixed at construction. Values 0 to 7 select a branch, and any other value takes the default
     * branch.
     */
    public final int kind;

    public PlaylistFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object obj) {
        try {
            switch (this.kind) {
                case 0:
                    // Masking with 255 maps a signed byte into 0 to 255. For example, byte -1
                    // becomes 255 and prints as "FF".
                    byte bByteValue = ((Byte) obj).byteValue();
                    Locale locale = Locale.US;
                    return String.format(locale, "%02X", Arrays.copyOf(new Object[]{Integer.valueOf(bByteValue & 255)}, 1));
                case 1:
                    byte bByteValue2 = ((Byte) obj).byteValue();
                    Locale locale2 = Locale.US;
                    // Same as kind 0 but in lower case, so -1 prints as "ff".
                    return String.format(locale2, "%02x", Arrays.copyOf(new Object[]{Integer.valueOf(bByteValue2 & 255)}, 1));
                case 2:
                    byte bByteValue3 = ((Byte) obj).byteValue();
                    Locale locale3 = Locale.US;
                    // The Byte is formatted unmasked. Formatter prints a negative Byte as unsigned
                    // 8-bit hex, so -1 still gives "ff", the same as kind 1.
                    return String.format(locale3, "%02x", Arrays.copyOf(new Object[]{Byte.valueOf(bByteValue3)}, 1));
                case 3: {
                    InputStream input = (InputStream) obj;
                    Intrinsics.checkNotNullParameter(input, "it");
                    Charset utf8 = Charsets.UTF_8;
                    InputStreamReader streamReader = new InputStreamReader(input, utf8);
                    // Lines are decoded as UTF-8 through an 8192-char buffer.
                    BufferedReader reader = new BufferedReader(streamReader, 8192);
                    ArrayList entries = new ArrayList<>();
                    Ref.ObjectRef attributesRef = new Ref.ObjectRef();
                    attributesRef.element = EmptyList.INSTANCE;
                    Ref.ObjectRef titleRef = new Ref.ObjectRef();
                    Ref.ObjectRef groupRef = new Ref.ObjectRef();
                    // The same parser gets every line in turn, along with the three ObjectRef
                    // holders and the entries list. Whatever it keeps in those holders therefore
                    // lasts from one line to the next. Afterwards entries is read back as
                    // PlaylistEntry objects.
                    M3uParser parser = new M3uParser(attributesRef, titleRef, groupRef, entries);
                    try {
                        Sequence lines = TextStreamsKt.lineSequence(reader);
                        for (Iterator iterator = lines.iterator(); iterator.hasNext();) {
                            Object line = iterator.next();
                            parser.invoke(line);
                        }
                    } catch (Throwable error) {
                        // On failure the reader is closed with the original error passed along,
                        // and that error is rethrown. On success it is closed with no pending
                        // error.
                        CloseableKt.closeFinally(reader, error);
                        throw error;
                    }
                    CloseableKt.closeFinally(reader, null);
                    // A stream that yields no entries is rejected with an IOException rather than
                    // returning an empty index.
                    if (entries.isEmpty()) {
                        throw new IOException("empty playlist");
                    }
                    // LinkedHashMap keeps categories in first-seen order. Only the first entry for
                    // each type|group pair creates a Category.
                    LinkedHashMap categories = new LinkedHashMap<>();
                    ArrayList items = new ArrayList<>(entries.size());
                    int index = 0;
                    for (Object element : entries) {
                        int next = index + 1;
                        // Guards against the counter wrapping past Integer.MAX_VALUE.
                        if (index < 0) {
                            throw new ArithmeticException("Index overflow has happened.");
                        }
                        PlaylistEntry entry = (PlaylistEntry) element;
                        // Lower-casing with Locale.ROOT makes the path test case-insensitive.
                        // "/movie/" is tested before "/series/", so a URL containing both counts
                        // as movie.
                        String lowerUrl = entry.url.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerUrl, "toLowerCase(...)");
                        // The stream type is taken from the URL path.
                        String type;
                        if (StringsKt.contains(lowerUrl, "/movie/", false)) {
                            type = "movie";
                        } else if (StringsKt.contains(lowerUrl, "/series/", false)) {
                            type = "series";
                        } else {
                            type = "live";
                        }
                        String group = entry.group;
                        String categoryKey = type + "|" + group;
                        if (categories.get(categoryKey) == null) {
                            categories.put(categoryKey, new Category(group, group, type));
                        }
                        // The item id is the entry's position as a string. Example: index 0 with
                        // URL .../MOVIE/7.mp4 and group Action becomes type movie, category key
                        // "movie|Action" and id "0".
                        items.add(new StreamItem(type, String.valueOf(index), entry.name, entry.logo, group, entry.url, entry.tvgId, null));
                        index = next;
                    }
                    Collection values = categories.values();
                    Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                    List categoryList = CollectionsKt.toList(values);
                    // Items keep the playlist order, and categories are copied out of the map into
                    // a list.
                    return new StreamIndex(categoryList, items);
                }
                case 4:
                    byte bByteValue4 = ((Byte) obj).byteValue();
                    Locale locale4 = Locale.US;
                    // Produces the same output as kind 2.
                    return String.format(locale4, "%02x", Arrays.copyOf(new Object[]{Byte.valueOf(bByteValue4)}, 1));
                case 5:
                    InputStream input2 = (InputStream) obj;
                    Intrinsics.checkNotNullParameter(input2, "it");
                    Charset charset = Charsets.UTF_8;
                    InputStreamReader inputStreamReader = new InputStreamReader(input2, charset);
                    // Reads the whole body as text through a UTF-8 reader with an 8192-char buffer.
                    return TextStreamsKt.readText(new BufferedReader(inputStreamReader, 8192));
                case 6:
                    StreamItem item = (StreamItem) obj;
                    Intrinsics.checkNotNullParameter(item, "it");
                    String key = PlaylistRepository.itemKey(item);
                    Intrinsics.checkNotNullParameter(key, "key");
                    SharedPreferences sharedPreferences = Prefs.sp;
                    if (sharedPreferences == null) {
                        // Prefs.sp must be set before this branch runs; otherwise an
                        // uninitialized-property exception is thrown.
                        Intrinsics.throwUninitializedPropertyAccessException("sp");
                        throw null;
                    }
                    // Favourites are read as a string set under "favs". A missing set counts as
                    // empty, so the item is then not a favourite.
                    Set<String> stringSet = sharedPreferences.getStringSet("favs", EmptySet.INSTANCE);
                    Intrinsics.checkNotNull(stringSet);
                    // The result is true when the key from PlaylistRepository.itemKey is in that
                    // set.
                    return Boolean.valueOf(stringSet.contains(key));
                case 7:
                    StreamItem it = (StreamItem) obj;
                    Intrinsics.checkNotNullParameter(it, "it");
                    // Always false for any non-null item.
                    return Boolean.FALSE;
                // This branch only unboxes the argument, so a non-Integer argument throws
                // ClassCastException. Otherwise the result is always Unit.
                default:
                    ((Integer) obj).intValue();
                    return Unit.INSTANCE;
            }
        } catch (Throwable thrown) {
            // The exception is rethrown rather than wrapped, so callers can catch the same
            // IOException or other type the branch raised.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as IOException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
