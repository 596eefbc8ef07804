/*
 * Shows one manual page from local storage in a DWebView, adds in-page keyword search through
 * JavaScript bridge handlers, and sends clicked links to a video player, an image viewer, this
 * WebView or an outside app. The "subHeader" extra's path is resolved under the root directory for
 * the current database language. The page reports bridge support through JsAPIForManual, which
 * sets supportBridge and changes menuSearch; menuSearch is set only in onCreateOptionsMenu.
 * searchKeyword, numKeywordFound and indexCurrentKeyword are shared by the text watcher, the next
 * and previous buttons and updateSearchResult.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.edu.garderio.aic.basic_lr_provider.object.ManualSubHeader;

import java.io.File;
import java.net.URLDecoder;
import java.util.Locale;

import wendu.dsbridge.DWebView;

public class DWebViewActivity extends BaseActivity {

    EditText etSearch;
    TextView tvNumResult;
    ImageView ivSearchPrevious, ivSearchNext, ivSearchClose;
    DWebView dWebView;
    LinearLayout llSearch;
    MenuItem menuSearch;
    Menu menu;
    /**
     * Message code that supportDSBridge sends to handler so the search icon is swapped on the main
     * thread.
     */
    private final int MSG_SUPPORT_BRIDGE = 1;
    /**
     * Set only by the page through JsAPIForManual; onOptionsItemSelected opens the search bar only
     * when it is true.
     */
    boolean supportBridge = false;
    String searchKeyword = "";
    /**
     * Both are -1 until the first search answers; after that indexCurrentKeyword is 1-based and
     * wraps between 1 and numKeywordFound.
     */
    int numKeywordFound = -1, indexCurrentKeyword = -1;

    /**
     * Bound to the main looper, so handleMessage may touch the menu even though the message is
     * sent from a JavaScript bridge thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            if(msg.what == MSG_SUPPORT_BRIDGE) {
                menuSearch.setIcon(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_search_white_24dp));
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ds_webview);
        ManualSubHeader subHeader = (ManualSubHeader)getIntent().getSerializableExtra("subHeader");

        String rootPath = Constant.getFileRootDirectory() + Constant.getCurrentDbLang() + File.separator;
        // For example, a subHeader path "ch1/intro.html" resolves to the root directory, then the
        // language folder, then "manual/ch1/intro.html".
        File file = new File(rootPath + "manual" + File.separator + subHeader.getPath());

        System.out.println("file Path: " + file.getAbsolutePath());
        this.setTitle(subHeader.getName());
        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        etSearch = (EditText) findViewById(R.id.etSearch);
        tvNumResult = (TextView) findViewById(R.id.tvNumResult);
        ivSearchPrevious = (ImageView) findViewById(R.id.ivSearchPrevious);
        ivSearchNext = (ImageView) findViewById(R.id.ivSearchNext);
        ivSearchClose = (ImageView) findViewById(R.id.ivSearchClose);

        dWebView = (DWebView) findViewById(R.id.dWebView);
        // Registered with a null namespace; the page reaches supportBridge and supportDSBridge
        // through the bridge.
        dWebView.addJavascriptObject(new JsAPIForManual(), null);

        dWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // On KitKat and older, the injected jQuery script puts each video's poster image
                // and a Play link to its first source in place of the video; tapping the poster
                // clicks that link, which reaches shouldOverrideUrlLoading and so handleUrl.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("javascript:(function(){");
                    // remove <a ... > ... </video> and replace by a button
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
                // The WebView is made visible only here, once the page has finished loading.
                view.setVisibility(View.VISIBLE);
                Log.i("DWeb", "Load page finish");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                handleUrl(s);
                // Returning true stops the WebView from navigating by itself, so even local file
                // links are loaded only through handleUrl.
                return true;
            }
        });

        dWebView.getSettings().setBuiltInZoomControls(true);
        dWebView.getSettings().setSupportZoom(true);
        dWebView.getSettings().setDisplayZoomControls(false);
        dWebView.getSettings().setJavaScriptEnabled(true);
        dWebView.setPadding(0, 0, 0, 0);
        dWebView.getSettings().setAllowFileAccess(true);
        dWebView.loadUrl("file:///" + file.getAbsolutePath());


        ivSearchClose.setOnClickListener(view -> {
            // Clearing searchKeyword first makes any pending delayed search fail its equals check,
            // so it never runs after the bar is closed.
            searchKeyword = "";
            dWebView.callHandler("cancelSearch",(data)-> {
                Function.hideSoftKeyboard(this, etSearch);
                etSearch.setText("");
                llSearch.setVisibility(View.GONE);
                tvNumResult.setText("-");
            });
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int count) {
                Log.i("onTextChanged","Count: " + count);

            }

            @Override
            public void afterTextChanged(Editable editable) {

                Log.i("After Text Changed", editable.toString());

                String s = editable.toString();
                searchKeyword = s;

                // One character never starts a search, and it leaves the last count on screen.
                if(searchKeyword.length() >= 2) {
                    // only search once the keyword has not changed for 500 ms
                    handler.postDelayed(()-> {


                        // Typing "ab" then "abc" inside 500 ms queues two tasks; the first sees
                        // searchKeyword "abc" not equal to "ab" and does nothing, so only "abc" is
                        // searched.
                        if (searchKeyword.equals(s)) {
                            dWebView.callHandler("searchKeyword", new Object[]{s}, (Integer data) -> {

                                // The page returns the match count; the index restarts at 1, so 4
                                // matches show "1/4".
                                numKeywordFound = data;
                                indexCurrentKeyword = 1;
                                updateSearchResult();
                            });
                        }

                    },500);
                }
            }
        });

        etSearch.setOnEditorActionListener((view, actionId, event)-> {
            Function.hideSoftKeyboard(this, etSearch);
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });

        ivSearchNext.setOnClickListener((view)->{
            dWebView.callHandler("nextKeywordResult",(data)-> {
                // Wraps forward: with 3 matches, index 3 becomes 4, then 1.
                indexCurrentKeyword += 1;
                if(indexCurrentKeyword > numKeywordFound) {
                    indexCurrentKeyword = 1;
                }
                updateSearchResult();
            });
        });

        ivSearchPrevious.setOnClickListener((view)->{
            dWebView.callHandler("previousKeywordResult",(data)-> {
                // Wraps backward: with 3 matches, index 1 becomes 0, then 3; with no matches it
                // ends at 0 and the not found text shows.
                indexCurrentKeyword -= 1;
                if(indexCurrentKeyword <= 0) {
                    indexCurrentKeyword = numKeywordFound;
                }
                updateSearchResult();
            });
        });
    }

    /**
     * Receives calls from the page; both methods set supportBridge, one shows the search menu
     * item, the other swaps its icon through handler.
     */
    class JsAPIForManual {
        @JavascriptInterface
        public void supportBridge(Object msg) {
            supportBridge = true;
            // Calls from JavaScript arrive off the UI thread, so the menu is changed on it.
            runOnUiThread(() -> menuSearch.setVisible(true));
            Log.i("dWeb", "Support Bridge");
        }

        @JavascriptInterface
        public void supportDSBridge(Object msg) {
            supportBridge = true;
            // Message.obtain takes a message from the shared pool instead of allocating one.
            Message message = Message.obtain();
            message.what = MSG_SUPPORT_BRIDGE;
            handler.sendMessage(message);
            Log.i("dWeb", "Receive web Support Bridge");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.dwebview, menu);

        // Captured here for the bridge callbacks, which change its visibility and icon.
        menuSearch = menu.findItem(R.id.menuSearch);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if(item.getItemId() == R.id.menuSearch) {
            if(supportBridge) {
                llSearch.setVisibility(View.VISIBLE);
                etSearch.requestFocus();
                Function.showSoftKeyboard(this, etSearch);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    private void handleUrl(String url) {

        System.out.println(url);

        // Dispatch is by substring. Any URL containing ".mp4" opens the video player, "/img/"
        // opens the image viewer, another local page opens here, and everything else goes to an
        // external ACTION_VIEW.
        if(url.contains(".mp4")) {
            Intent intent = new Intent(DWebViewActivity.this, VideoViewActivity.class);
            intent.putExtra("video", url);
            System.out.println("Video: " + url);
            startActivity(intent);
        } else if(url.contains("/img/")) {
            try {
                // image links carry an optional encoded description after ";;;;"
                String[] splitUrlArray = url.split("/img/");
                String[] splitImgArray = splitUrlArray[1].split(";;;;");
                String description = "";

                if(splitImgArray.length > 1 && !splitImgArray[1].equalsIgnoreCase("undefined")) {
                    try {
                        // Turning "%%" into "%25%" keeps a doubled percent sign as a literal one:
                        // "a%%20b" becomes "a%25%20b" and decodes to "a% b".
                        String decodeUTF8 = URLDecoder.decode(splitImgArray[1].replaceAll("%%","%25%"), "UTF-8");
                        description = decodeUTF8;
                    } catch (IllegalArgumentException e) {
                        // a malformed escape shows the description as it is written
                        description = splitImgArray[1];
                    }
                }

                Intent intent = new Intent(DWebViewActivity.this, TouchImageActivity.class);
                // The description part is dropped from the image path:
                // ".../img/a.png;;;;Hello%20World" opens ".../img/a.png" with description "Hello
                // World".
                intent.putExtra("img", splitUrlArray[0] + "/img/" + splitImgArray[0]);
                intent.putExtra("description", description);

                startActivity(intent);
            } catch (Exception e) {
                System.out.println("Cannot decode");
                System.out.println(e.toString());
            }
        } else if(url.startsWith("file:")) {
            // Other local pages replace the current one in this same WebView.
            dWebView.loadUrl(url);
        } else {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // no installed app views this link
                System.out.println(e.toString());
            }
        }
    }

    private void updateSearchResult() {
        // A count of 0 shows the not found text; Locale.US keeps digits Western, so index 2 of 5
        // shows "2/5".
        if(numKeywordFound > 0) {
            tvNumResult.setText(String.format(Locale.US, "%d/%d", indexCurrentKeyword, numKeywordFound));
        } else {
            tvNumResult.setText(R.string.not_found);
        }
    }
}
