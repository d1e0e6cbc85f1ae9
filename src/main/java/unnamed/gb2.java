package unnamed;

import kotlin.text.StringsKt;

/** Obfuscated name of kotlin.text.StringsKt (contains with its default mask): hands on to it. */
public final class gb2 {
    public static boolean t(CharSequence s, CharSequence other, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.contains(s, other, ignoreCase);
    }
}
