/*
 * Shows one manual page from local storage in a WebView and decides what every tapped link does.
 * The page file is the file root, then the database language, then manual and the sub-header's
 * path, loaded with JavaScript and file access on and with pinch zoom only. Because
 * shouldOverrideUrlLoading returns true, the WebView never follows a link by itself. Instead
 * handleUrl sends video links to VideoViewActivity, image links to TouchImageActivity, other file:
 * links back into the same view, and anything else to an outside viewer.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import hk.edu.garderio.aic.basic_lr_provider.object.ManualSubHeader;

import java.io.File;
import java.net.URLDecoder;

public class ManualViewActivity extends BaseActivity {


    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_view);
        // The intent must carry the "subHeader" extra, since its path and name are used below
        // without a check.
        ManualSubHeader subHeader = (ManualSubHeader) getIntent().getSerializableExtra("subHeader");

        String lang = Constant.getCurrentDbLang();
        // The root directory and the language are joined with no separator between them.
        String path = Constant.getFileRootDirectory() + lang + File.separator;
        final File file = new File(path + "manual" + File.separator + subHeader.getPath());
        System.out.println("file Path: " + file.getAbsolutePath());

        setTitle(subHeader.getName());

        WebView view = findViewById(R.id.webView);

        view.setWebChromeClient(new WebChromeClient());
        view.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // On old WebViews, replace each <video> with its poster image and a play link
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    // The injected script calls $, so it depends on the page supplying it. It runs
                    // after each finished page on these versions.
                    StringBuilder sb = new StringBuilder();
                    sb.append("javascript:(function(){");
                    sb.append("$('video').each(function(){");
                    sb.append("$(this).before('<img class=\"showVideoView\" src=\"' + $(this).attr('poster') + '\" /><br />');");
                    sb.append("$($(this).next().children()[0]).replaceWith('<a class=\"btn btn-primary\" href=\"' + this.children[0].src + '\">Play</a>');");
                    sb.append("$(this).remove();");
                    sb.append("});");
                    sb.append("$('.showVideoView').click(function(){ $(this).next().next().children()[0].click(); });");
                    sb.append("})()");
                    System.out.println("JS: " + sb.toString());
                    view.loadUrl(sb.toString());
                }
                // The view is made visible only once the page has finished loading, and on old
                // versions after the script is loaded.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String inputUrl) {
                handleUrl(inputUrl);
                // Returning true stops the WebView's own navigation, so every link goes through
                // handleUrl.
                return true;

            }
        });
        view.getSettings().setBuiltInZoomControls(true);
        view.getSettings().setSupportZoom(true);
        // Pinch zoom stays on but the on-screen zoom buttons are hidden.
        view.getSettings().setDisplayZoomControls(false);
        view.getSettings().setJavaScriptEnabled(true);
        view.setPadding(0, 0, 0, 0);

        view.getSettings().setLoadWithOverviewMode(true);
        view.getSettings().setUseWideViewPort(true);
        view.getSettings().setAllowFileAccess(true);
        view.loadUrl("file:///" + file.getAbsolutePath());
    }

    private void handleUrl(String inputUrl) {
        System.out.println(inputUrl);
        // The ".mp4" test comes first, so a link containing it anywhere goes to the video screen
        // even if it also has "/img/".
        if (inputUrl.contains(".mp4")) {
            Intent i = new Intent(this, VideoViewActivity.class);
            i.putExtra("video", inputUrl);
            System.out.println("Video: " + inputUrl);
            startActivity(i);
        } else if (inputUrl.contains("/img/")) {
            try {
                // Image links carry an URL-encoded description after ";;;;"
                String[] splittedFirstTemp = inputUrl.split("/img/");
                String[] splittedSecondTemp = splittedFirstTemp[1].split(";;;;");

                String decodeDescription = "";
                if (splittedSecondTemp.length > 1) {
                    if (!splittedSecondTemp[1].equalsIgnoreCase("undefined")) {
                        try {
                            // A doubled percent becomes "%25%", which is a literal percent sign
                            // followed by the next escape, so "50%%20off" decodes to "50% off".
                            decodeDescription = URLDecoder.decode(splittedSecondTemp[1].replaceAll("%%", "%25%"), "UTF-8");
                        } catch (IllegalArgumentException e) {
                            // a malformed escape shows the description as it is written
                            decodeDescription = splittedSecondTemp[1];
                        }
                    }
                }
                Intent i = new Intent(this, TouchImageActivity.class);
                i.putExtra("img", splittedFirstTemp[0] + "/img/" + splittedSecondTemp[0]);
                i.putExtra("description", decodeDescription);
                startActivity(i);
            } catch (Exception e) {
                System.out.println("Cannot decode");
                System.out.println(e.toString());
            }
        } else if (inputUrl.startsWith("file:")) {
            // another local page opens in this view
            ((WebView) findViewById(R.id.webView)).loadUrl(inputUrl);
        } else {
            try {
                // An ACTION_VIEW intent lets whatever app handles the link's scheme open it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(inputUrl)));
            } catch (ActivityNotFoundException e) {
                // no installed app views this link
                System.out.println(e.toString());
            }
        }
    }
}
