package unnamed;

import java.util.Comparator;
import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt.sortWith under another name: sorts in place. */
public final class ListSorter {
    public static <T> void sort(List<T> list, Comparator<? super T> comparator) { CollectionsKt.sortWith(list, comparator); }
}
