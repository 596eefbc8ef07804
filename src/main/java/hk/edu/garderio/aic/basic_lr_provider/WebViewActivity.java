/*
 * Shows a local HTML file in a WebView, with the title and file location taken from the launching
 * intent's "title" and "path" extras. Each link the page follows goes through handleUrl instead of
 * the WebView's own loading: .mp4 links open VideoViewActivity, other file: links load in the same
 * view, and anything else goes to an app that can view it. On KitKat and older, injected
 * JavaScript rewrites each video element on a finished page into a poster image and a Play link.
 * createWebPrintJob hands the page to the system print service when one exists.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

public class WebViewActivity extends BaseActivity {

    WebView webView;
    /**
     * Read from the "printable" extra, and false when that extra is absent.
     */
    Boolean isPrintable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        webView = findViewById(R.id.webView);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String path = intent.getStringExtra("path");
        isPrintable = intent.getBooleanExtra("printable", false);
        setTitle(title);

        webView.setWebChromeClient((new WebChromeClient()));
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // Runs only up to KitKat. The script calls $ as jQuery, so it needs a page that
                // loads jQuery.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {

                    // KitKat and below: replace each video with its poster image and a play link

                    StringBuilder buffer = new StringBuilder();
                    // The code is wrapped in a function that runs at once and is passed as a
                    // javascript: URL, so loadUrl executes it inside the current page instead of
                    // navigating away.
                    buffer.append("javascript:(function(){");

                    // Iterate each video
                    buffer.append("$('video').each(function(){");
                    // Add Image before video with background img: video.poster
                    buffer.append("$(this).before('<img class=\"showVideoView\" src=\"' + $(this).attr('poster') + '\" /><br />');");
                    // Add Video url
                    buffer.append("$($(this).next().children()[0]).replaceWith('<a class=\"btn btn-primary\" href=\"' + this.children[0].src + '\">Play</a>');");
                    // Remove Video HTML
                    buffer.append("$(this).remove();");
                    buffer.append("});");
                    // Clicking the image follows the play link
                    buffer.append("$('.showVideoView').click(function(){ $(this).next().next().children()[0].click(); });");

                    buffer.append("})()");
                    System.out.println("JS: " + buffer.toString());
                    view.loadUrl(buffer.toString());
                }
            }
            // Returning true stops the WebView from loading the URL itself. handleUrl decides
            // where it goes, which includes loading file: URLs back into this view.
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                handleUrl(url);
                // Indicates WebView to NOT load the url
                return true;
            }
        });

        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setPadding(0,0,0,0);
        // Together with the wide viewport, this makes the page start zoomed out to fit the screen
        // width.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        // Needed for the file: URLs loaded here and from handleUrl.
        webView.getSettings().setAllowFileAccess(true);

        // The path extra must be present, because new File(null) throws a NullPointerException.
        webView.loadUrl("file:///" + new File(path).getAbsolutePath());
    }

    private void handleUrl(String url){
        System.out.println( url);

        if (url.contains(".mp4")){
            //open AIC video activity
            Intent intent = new Intent(this,VideoViewActivity.class);
            intent.putExtra("video", url);
            System.out.println("Video: " + url);
            startActivity(intent);
        }
        else if (url.startsWith("file:")) {
            // another local page opens in this view
            webView.loadUrl(url);
        }
        else {
            //default action
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // ACTION_VIEW throws ActivityNotFoundException when no app can handle the link. The
            // exception is printed and the current page stays as it was.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // no installed app views this link
                System.out.println(e.toString());
            }
        }
    }

    private void createWebPrintJob(WebView webView) {

        // Printing a WebView needs KitKat or later, so older devices get an explanation dialog
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Get a reference to the print manager
            PrintManager manager = (PrintManager)primaryBaseActivity.getSystemService(
                    Context.PRINT_SERVICE);

            // Get a print adapter instance
            PrintDocumentAdapter printAdapter;
            printAdapter = webView.createPrintDocumentAdapter();

            // Create a job name
            String jobName = getString(R.string.app_name) + " Document";

            // Start a print job, passing in a PrintDocumentAdapter implementation
            // to handle the generation of a print document
            if (manager != null) {
                manager.print(jobName, printAdapter,
                        new PrintAttributes.Builder().build());
            }
            else {
                // No print service is available, so an error dialog is shown. Its OK button only
                // closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.text_error)
                        .setMessage(R.string.text_fail_to_print);
                builder.setPositiveButton(android.R.string.ok,
                        (dialog, which) -> {

                        }
                );
                builder.create().show();
            }

        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.text_sorry)
                    .setMessage(R.string.text_device_not_support);
            builder.setPositiveButton(android.R.string.ok,
                    (dialog, which) -> {

                    }
            );
            builder.create().show();
        }

    }
}
