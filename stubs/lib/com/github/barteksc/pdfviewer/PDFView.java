// Stand-in for AndroidPdfViewer's PDFView (a PDF renderer): shows the file name and page count (read with iText).
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.itextpdf.text.pdf.PdfReader;

import java.io.File;

public class PDFView extends FrameLayout {
    private final TextView text;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text = new TextView(context);
        addView(text);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private String password;

        Configurator(File file) {
            this.file = file;
        }

        /**
         * defaultPage, spacing and enableAnnotationRendering ignore their arguments here, while
         * the library applies them on load.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * Shows the name and page count as text instead of drawing the pages.
         */
        public void load() {
            try {
                PdfReader reader = new PdfReader(file.getPath(), password == null ? null : password.getBytes());
                text.setText(file.getName() + "\n" + reader.getNumberOfPages() + " 页");
                reader.close();
            } catch (Exception e) {
                text.setText(file.getName() + "\n" + e.getMessage());
            }
        }
    }
}
