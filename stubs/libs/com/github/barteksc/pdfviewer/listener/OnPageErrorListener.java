/*
 * Stand-in for AndroidPdfViewer 2.x (see OnRenderListener).
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
