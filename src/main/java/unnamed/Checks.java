package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** kotlin.jvm.internal.Intrinsics under another name: hands on to it. */
public final class Checks {
    public static boolean areEqual(Object x, Object y) { return Intrinsics.areEqual(x, y); }

    public static void checkNotNull(Object o) { Intrinsics.checkNotNull(o); }
}
