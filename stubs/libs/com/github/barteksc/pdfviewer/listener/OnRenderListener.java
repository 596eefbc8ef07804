/*
 * Stand-in for AndroidPdfViewer 2.x, which needs native pdfium that no JVM here loads: the
 * listener with its 2.x signature.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight);
}
