/*
 * Robolectric tests of the manual, quick reference, algorithm and lecture screens and of the
 * viewers they start. Before every test the shared state is reset, the local server is started and
 * all content is downloaded, so each test sees the same database and files. A tap is checked
 * through the intent it starts, and some tests also check the usage log rows the tap writes.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.database.ManualSubHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.UserLogDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.Algorithm;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerChild;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerItem;
import hk.edu.garderio.aic.basic_lr_provider.object.ManualSubHeader;
import hk.edu.garderio.aic.basic_lr_provider.view.DoubleRecyclerViewAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;
import wendu.dsbridge.DWebView;

/**
 * Manual, quick reference, algorithms and lectures on content downloaded from the server
 * stand-in, and the viewers that they open.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    @Before
    public void setUp() throws Exception {
        // Test state is reset first so log rows or files from an earlier test do not change the
        // counts asserted here.
        TestSupport.reset();
        StubServer.start();
        // The download needs the server running, so start must come before it.
        DatabaseUpdateTest.downloadAll();
    }

    @After
    public void tearDown() {
        // @After runs even when a test fails, so the server is always stopped before the next
        // setUp starts it again.
        StubServer.stop();
    }

    /** Taps row i of the list and answers the screen that it starts. */
    private static Intent tap(Activity activity, int i) {
        // The index counts header rows as well as entries, and the list must be laid out for the
        // child to exist.
        TestSupport.laidOut(activity).getChildAt(i).findViewById(R.id.linearLayout).performClick();
        // getNextStartedActivity removes the intent it returns, so each tap checks only its own
        // intent, and it returns null when nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void manualListsSearchesAndOpensAPage() {
        ManualActivity activity = Robolectric.setupActivity(ManualActivity.class);
        // 5 rows of headers and pages before any search.
        assertEquals(5, TestSupport.laidOut(activity).getAdapter().getItemCount());
        activity.onQueryTextChange("DEFIB");
        // 2 rows remain: the one matching page and its header above it, which is why the tap below
        // uses index 1.
        assertEquals(2, TestSupport.laidOut(activity).getAdapter().getItemCount());

        Intent page = tap(activity, 1);

        assertEquals(DWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("defibrillation.html", ((ManualSubHeader) page.getSerializableExtra("subHeader")).getPath());
        // Opening the page writes a log row that is not yet uploaded, with target id 2.
        assertEquals(2, new UserLogDAO(activity).getNotYetUploadList().get(0).getTargetid());
    }

    @Test
    public void manualPageOpensItsLinksAndSearchesThroughTheBridge() {
        // The first English manual page, whose file name is compressions.html, as the replacements
        // below require.
        ManualSubHeader page = new ManualSubHeaderDAO(org.robolectric.RuntimeEnvironment.getApplication(), "en").getAllManualSubheader().get(0);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), DWebViewActivity.class).putExtra("subHeader", page);
        DWebViewActivity activity = Robolectric.buildActivity(DWebViewActivity.class, intent).setup().get();
        DWebView webView = activity.findViewById(R.id.dWebView);
        String base = shadowOf(webView).getLastLoadedUrl();
        assertTrue(new File(base.substring("file://".length())).isFile());

        // Links are built relative to the page by swapping its file name, and an .mp4 link starts
        // the video screen.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base.replace("compressions.html", "video/cpr.mp4"));
        assertEquals(VideoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // ";;;;" splits the image path from its caption, and "%20" is decoded, so the caption
        // reads "Hand position".
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base.replace("compressions.html", "img/hands.jpg;;;;Hand%20position"));
        Intent image = shadowOf(activity).getNextStartedActivity();
        assertEquals(TouchImageActivity.class.getName(), image.getComponent().getClassName());
        TouchImageActivity touch = Robolectric.buildActivity(TouchImageActivity.class, image).setup().get();
        assertEquals("Hand position", ((TextView) touch.findViewById(R.id.description)).getText().toString());
        // A positive intrinsic width shows the image file was actually decoded.
        assertTrue(((ImageView) touch.findViewById(R.id.touchImage)).getDrawable().getIntrinsicWidth() > 0);
        // another local page opens in the same view; a link that no app views does nothing
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, base.replace("compressions.html", "airway.html"));
        // A link to another local page loads in the same web view instead of starting an activity.
        assertEquals(base.replace("compressions.html", "airway.html"), shadowOf(webView).getLastLoadedUrl());
        // From here Robolectric starts only activities that resolve, so a link no app handles
        // starts nothing and null is returned.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "unknown:link");
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ((DWebViewActivity.JsAPIForManual) shadowOf(webView).getJavascriptInterface("_dsbridge")).supportDSBridge(null);
        // Choosing the search item shows the search bar.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menuSearch));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llSearch).getVisibility());
        ((EditText) activity.findViewById(R.id.etSearch)).setText("chest");
        // The search runs only after a delay following the last keystroke, so the looper is
        // advanced 600 ms before the call is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // The keyword is sent as a JSON array spread into window.searchKeyword.
        assertEquals("window.searchKeyword(...[\"chest\"])", shadowOf(webView).getLastEvaluatedJavascript());
        // The page answers 2 matches, and the counter shows the first of them as "1/2".
        shadowOf(webView).getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        assertEquals("1/2", ((TextView) activity.findViewById(R.id.tvNumResult)).getText().toString());
    }

    @Test
    public void quickReferenceOpensEachEntryByItsFileType() {
        QuickReferenceActivity activity = Robolectric.setupActivity(QuickReferenceActivity.class);
        // 7 rows; taps go to rows 1, 2, 4, 5 and 6, which leaves rows 0 and 3 as headers.
        assertEquals(7, TestSupport.laidOut(activity).getAdapter().getItemCount());

        assertEquals(WebViewActivity.class.getName(), tap(activity, 1).getComponent().getClassName());
        // Row 2 opens in the PDF viewer, and its path must point at a real downloaded file.
        Intent slides = tap(activity, 2);
        assertEquals(PDFViewerActivity.class.getName(), slides.getComponent().getClassName());
        assertTrue(new File(slides.getStringExtra("path")).getName().equals("resuscitation_powerpoint.pdf"));
        assertTrue(new File(slides.getStringExtra("path")).isFile());
        assertEquals(PDFViewerActivity.class.getName(), tap(activity, 4).getComponent().getClassName());
        assertEquals(TouchImageActivity.class.getName(), tap(activity, 5).getComponent().getClassName());
        assertEquals(VideoPlayerActivity.class.getName(), tap(activity, 6).getComponent().getClassName());
        // Five taps, five not-yet-uploaded log rows, one row per opened entry.
        assertEquals(5, new UserLogDAO(activity).getNotYetUploadList().size());

        activity.onQueryTextChange("chart");
        // 2 rows: a header and its one matching entry.
        assertEquals(2, TestSupport.laidOut(activity).getAdapter().getItemCount());
    }

    @Test
    public void algorithmWalkthroughFollowsChoicesAndGoesBack() {
        AlgorithmActivity list = Robolectric.setupActivity(AlgorithmActivity.class);
        Intent intent = tap(list, 1);
        // The algorithm extra carries aqid 1, the question the walkthrough starts from.
        assertEquals(1, ((Algorithm) intent.getSerializableExtra("algorithm")).getAqid());
        AlgorithmQuestionActivity activity = Robolectric.buildActivity(AlgorithmQuestionActivity.class, intent).setup().get();
        LinearLayout llUpper = activity.findViewById(R.id.llUpper);
        Button no = activity.findViewById(R.id.btnChoice2);
        assertEquals("No", no.getText().toString());

        // Answering "No" follows that response's link, and the screen moves to the next question.
        no.performClick();
        assertEquals(3, llUpper.getChildCount());
        assertEquals("A defibrillator arrives", ((Button) activity.findViewById(R.id.btnChoice1)).getText().toString());
        activity.findViewById(R.id.btnChoice1).performClick();
        // After this choice the first choice button is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnChoice1).getVisibility());

        activity.onBackPressed();
        // Back does not restore the previous step at once, so the looper is advanced a second
        // before checking.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(3, llUpper.getChildCount());
        // Back restores the earlier step: the same upper rows and a visible first choice.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnChoice1).getVisibility());

        list.onQueryTextChange("nothing like this");
        // With nothing matching, no header rows remain either.
        assertEquals(0, TestSupport.laidOut(list).getAdapter().getItemCount());
    }

    @Test
    public void lecturesOpenByExtension() {
        LectureActivity activity = Robolectric.setupActivity(LectureActivity.class);
        // The lecture list has no header rows, so index 0 is the first lecture.
        assertEquals(WebViewActivity.class.getName(), tap(activity, 0).getComponent().getClassName());
        assertTrue(tap(activity, 1).getStringExtra("path").endsWith("lecture/slides_powerpoint.pdf"));
        assertEquals(PDFViewerActivity.class.getName(), tap(activity, 2).getComponent().getClassName());
        assertEquals(TouchImageActivity.class.getName(), tap(activity, 3).getComponent().getClassName());
        assertEquals(VideoPlayerActivity.class.getName(), tap(activity, 4).getComponent().getClassName());
    }

    @Test
    public void viewersShowTheirFilesAndReportABadOne() throws Exception {
        File root = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "en/quick_reference");
        Intent pdf = new Intent().putExtra("title", "Chart").putExtra("path", new File(root, "adult_chart.pdf").getPath());
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class, pdf).setup().get();
        // Under Robolectric the PDF view is a TextView that reports the page count, and the chart
        // has one page.
        assertEquals("PDF: 1 page(s)", ((TextView) viewer.findViewById(R.id.pdfView)).getText().toString());
        Intent bad = new Intent().putExtra("title", "Bad").putExtra("path", new File(root, "doses.html").getPath());
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        // The PDF viewer reports errors on System.out, so output is captured to check for
        // "onError".
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            Robolectric.buildActivity(PDFViewerActivity.class, bad).setup();
        } finally {
            // Output is restored in finally, so a failing setup does not leave System.out
            // redirected for later tests.
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("onError"));

        Intent image = new Intent().putExtra("img", new File(root, "rhythms.jpg").getPath()).putExtra("description", "<b>VF</b>");
        TouchImageActivity touch = Robolectric.buildActivity(TouchImageActivity.class, image).setup().get();
        View layer = touch.findViewById(R.id.description_layer);
        // The description is rendered as HTML, so only the text of the tags shows.
        assertEquals("VF", ((TextView) touch.findViewById(R.id.description)).getText().toString());
        touch.findViewById(R.id.touchImage).performClick();
        // The first tap hides the caption layer only after the looper advances, while the second
        // tap below shows it again at once.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, layer.getVisibility());
        touch.findViewById(R.id.touchImage).performClick();
        assertEquals(View.VISIBLE, layer.getVisibility());

        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class).setup().get();
        // Without a "filePath" extra the player shows an "Error" toast and finishes.
        assertTrue(player.isFinishing());
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        player = Robolectric.buildActivity(VideoPlayerActivity.class, new Intent().putExtra("filePath", new File(root, "recovery.mp4").getPath())).setup().get();
        assertTrue(!player.isFinishing());

        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, new Intent().putExtra("video", new File(root, "recovery.mp4").getPath())).setup().get();
        // The video screen hands the path from its "video" extra to the VideoView unchanged.
        assertEquals(new File(root, "recovery.mp4").getPath(), shadowOf((android.widget.VideoView) video.findViewById(R.id.videoView)).getVideoPath());

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("title", "Doses").putExtra("path", new File(root, "doses.html").getPath())).setup().get();
        assertTrue(shadowOf((android.webkit.WebView) web.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("doses.html"));
    }

    @Test
    public void listShowsTheRowsAfterAHeaderWithNoChildList() {
        // A header with no child list set, to check that the adapter still shows the rows that
        // come after it.
        DoubleRecyclerItem empty = new DoubleRecyclerItem();
        empty.setHeader(new DoubleRecyclerHeader());
        DoubleRecyclerItem full = new DoubleRecyclerItem();
        full.setHeader(new DoubleRecyclerHeader());
        DoubleRecyclerChild child = new DoubleRecyclerChild();
        child.setName("Only row");
        full.setChildList(Collections.singletonList(child));
        ManualActivity activity = Robolectric.setupActivity(ManualActivity.class);
        TestSupport.laidOut(activity).setAdapter(new DoubleRecyclerViewAdapter(activity, Arrays.asList(empty, full), (byte) 11, ""));

        // Rows are: 0 the empty header, 1 the second header, 2 its child, so the child must sit at
        // index 2.
        assertEquals("Only row", ((TextView) TestSupport.laidOut(activity).getChildAt(2).findViewById(R.id.tvName)).getText().toString());
    }
}
