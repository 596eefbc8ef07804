/*
 * Stand-in for AndroidPdfViewer 2.x's PDFView (see listener.OnRenderListener): a plain view that
 * renders no page. load() reads the document, reports a file that is not a PDF to the error
 * listener, counts its pages for the render listener and shows that count.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This stub is a TextView that only shows a page count, unlike AndroidPdfViewer, whose PDFView is
 * a RelativeLayout that draws pages through pdfium.
 */
public class PDFView extends TextView {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(() -> new FileInputStream(file));
    }

    public Configurator fromAsset(String name) {
        return new Configurator(() -> getContext().getAssets().open(name));
    }

    interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private int defaultPage;
        private OnRenderListener onRenderListener;
        private OnErrorListener onErrorListener;
        private OnPageErrorListener onPageErrorListener;

        Configurator(Source source) {
            this.source = source;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            onRenderListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            onPageErrorListener = listener;
            return this;
        }

        /**
         * Here the file is read and the listeners run on the calling thread before load() returns,
         * whereas the library decodes the document in a background task and reports later.
         */
        public void load() {
            try (InputStream in = source.open()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                String text = new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1);
                if (!text.startsWith("%PDF-")) throw new IOException("Not a PDF document");
                int pages = 0;
                for (Matcher m = PAGE.matcher(text); m.find(); ) pages++;
                if (defaultPage >= pages) {
                    if (onPageErrorListener != null) onPageErrorListener.onPageError(defaultPage, new IOException("No page " + defaultPage));
                    return;
                }
                setText("PDF: " + pages + " page(s)");
                if (onRenderListener != null) onRenderListener.onInitiallyRendered(pages, getWidth(), getHeight());
            } catch (IOException e) {
                setText(e.getMessage());
                if (onErrorListener != null) onErrorListener.onError(e);
            }
        }
    }
}
