// Stand-in for Tencent X5's TbsReaderView (an office document renderer): shows the file name.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {
    private static final List<String> TYPES = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "txt", "epub");
    private final TextView text;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        text = new TextView(context);
        addView(text);
    }

    /**
     * Checks only a fixed extension list and ignores download, unlike the SDK, which may fetch its
     * reader plugin.
     */
    public boolean preOpen(String ext, boolean download) {
        return ext != null && TYPES.contains(ext.toLowerCase(Locale.ROOT));
    }

    public void openFile(Bundle bundle) {
        text.setText(new File(bundle.getString("filePath")).getName());
    }

    public void onStop() {
    }
}
