package unnamed;

import java.util.List;
import kotlin.collections.ArraysKt;

/** kotlin.collections.ArraysKt.toList under another name: hands on to it. */
public final class ArrayHelper {
    public static <T> List<T> toList(T[] array) { return ArraysKt.toList(array); }
}
