/*
 * Displays a PDF given by the "title" and "path" intent extras. It reads from the file system when
 * the "from" extra is 1 or absent, and from the app's assets otherwise. Loading reports back
 * through the render, error and page-error callbacks, which only print to standard output, and a
 * missing file leaves the view blank with just a log line. printout passes the bytes at filePath
 * to the system print service as one document on KitKat and later, and shows a not-supported
 * dialog on older versions.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFViewerActivity extends BaseActivity implements OnRenderListener, OnErrorListener, OnPageErrorListener {

    PDFView pdfView;
    String title, filePath;
    Boolean isPrintable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);

        pdfView = findViewById(R.id.pdfView);

        title = getIntent().getStringExtra("title");
        filePath = getIntent().getStringExtra("path");
        // Defaults to false when the "printable" extra is absent.
        isPrintable = getIntent().getBooleanExtra("printable" , false);
        setTitle(title);

        // 1: load from a file path, otherwise from the assets
        int from = getIntent().getIntExtra("from", 1);

        System.out.println("filePath: " + filePath);

        if (from == 1) {

            final File file = new File(filePath);

            // Existence is checked only for file paths; asset load failures arrive through onError
            // instead.
            if (file.exists()) {
                System.out.println("Length:" + file.length());
                setTitle(title);
                // Opens at the first page and registers this activity for all three callbacks.
                pdfView.fromFile(file).defaultPage(0).onRender(this).onError(this).onPageError(this).load();
                System.out.println("file exist and open pdf");
            } else {
                System.out.println("file not exist");
            }
        } else {
            // Here path is the name of an asset packaged with the app, not a file-system path.
            pdfView.fromAsset(filePath).onRender(this).onError(this).onPageError(this).load();
        }
    }

    @Override
    public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
        System.out.println("onInitiallyRendered");
    }

    @Override
    public void onError(Throwable t) {
        System.out.println("onError");
        t.printStackTrace();
    }

    @Override
    public void onPageError(int page, Throwable t) {
        System.out.println("onPageError");
        t.printStackTrace();
    }

    private void printout() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            PrintDocumentAdapter printDocumentAdapter = new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle extras) {
                    // A cancelled layout is reported back and no document info is produced.
                    if (cancellationSignal.isCanceled()) {
                        callback.onLayoutCancelled();
                        return;
                    }
                    // The print document is named after the title, and no page count is given.
                    PrintDocumentInfo info = new PrintDocumentInfo.Builder(title).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                    // Passing true reports a changed layout, so the framework goes on to request
                    // onWrite.
                    callback.onLayoutFinished(info, true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                    InputStream input = null;
                    OutputStream output = null;

                    try {
                        input = new FileInputStream(filePath);
                        output = new FileOutputStream(destination.getFileDescriptor());
                        // Copies the whole file in 1024-byte chunks until read returns -1 at end
                        // of file.
                        byte[] buf = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = input.read(buf)) > 0) {
                            output.write(buf, 0, bytesRead);
                        }

                        // All pages are reported whatever range was asked for, since the entire
                        // file was copied.
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (FileNotFoundException ee) {
                    } catch (Exception e) {
                    } finally {
                        // Both streams are closed even after a failure; an error while closing is
                        // only printed.
                        try {
                            if (input != null) {
                                input.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                }
            };

            // The print service is looked up through primaryBaseActivity. When none is available,
            // the print request is skipped.
            PrintManager printManager = (PrintManager) primaryBaseActivity.getSystemService(Context.PRINT_SERVICE);
            // The job name is the app name followed by " Document".
            String jobName = getString(R.string.app_name) + " Document";
            if (printManager != null) {
                printManager.print(jobName, printDocumentAdapter, null);
            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_sorry)
                    .setMessage(R.string.text_device_not_support);
            // The OK button has no action of its own; pressing it just closes the dialog.
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            });
            builder.create().show();
        }
    }


}
