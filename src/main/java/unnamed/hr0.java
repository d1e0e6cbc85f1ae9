package unnamed;

import kotlin.jvm.internal.Intrinsics;

/** Obfuscated name of kotlin.jvm.internal.Intrinsics: hands on to it. */
public final class hr0 {
    public static boolean a(Object x, Object y) { return Intrinsics.areEqual(x, y); }

    public static void c(Object o) { Intrinsics.checkNotNull(o); }

    public static void e(Object o, String expression) { Intrinsics.checkNotNullExpressionValue(o, expression); }

    public static void f(Object o, String parameter) { Intrinsics.checkNotNullParameter(o, parameter); }
}
