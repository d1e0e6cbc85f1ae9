package unnamed;

import java.util.List;
import kotlin.collections.CollectionsKt;

/** Obfuscated name of kotlin.collections.CollectionsKt: hands on to it. */
public final class gi {
    @SafeVarargs
    public static <T> List<T> j(T... items) { return CollectionsKt.mutableListOf(items); }

    public static void l() { CollectionsKt.throwIndexOverflow(); }
}
