package unnamed;

import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt under another name: hands on to it. */
public final class CollectionHelper {
    public static void throwIndexOverflow() { CollectionsKt.throwIndexOverflow(); }
}
