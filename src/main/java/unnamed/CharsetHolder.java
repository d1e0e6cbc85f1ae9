package unnamed;

import java.nio.charset.Charset;
import kotlin.text.Charsets;

/** kotlin.text.Charsets.UTF_8 under another name. */
public final class CharsetHolder {
    public static Charset charset = Charsets.UTF_8;
}
