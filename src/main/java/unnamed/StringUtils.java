package unnamed;

import java.util.List;
import kotlin.text.StringsKt;

/** kotlin.text.StringsKt ($default bridges of contains and split) under another name: hands on to it. */
public final class StringUtils {
    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase, int mask, Object unused) {
        return StringsKt.contains(s, other, ignoreCase);
    }

    public static List<String> split(CharSequence s, String[] delimiters, boolean ignoreCase, int limit, int mask, Object unused) {
        return StringsKt.split(s, delimiters, ignoreCase, limit);
    }
}
