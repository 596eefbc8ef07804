/*
 * Loads the posts of one forum thread from the server and lists them under the thread title.
 * onCreate reads the ForumThread extra, finds the two views and starts a LoadPost on a new thread.
 * LoadPost fetches and parses the post list off the main thread, then posts a block to the UI
 * thread that hides the progress bar and adds one row per post. Any failure hides the progress bar
 * and adds an error line instead. The views are assigned before the thread starts because the
 * runnable's UI blocks use them.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import hk.edu.garderio.aic.basic_lr_provider.object.ForumThread;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.MyRunnable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shows one thread (extra "thread") with its posts: nickname, how long ago, and the content.
 */
public class ForumThreadDetailActivity extends BaseActivity {

    LinearLayout llPost;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_thread_detail);

        // With no "thread" extra the cast yields null and getTitle throws, so the caller must
        // always supply one.
        ForumThread thread = (ForumThread) getIntent().getSerializableExtra("thread");
        ((TextView) findViewById(R.id.tvTitle)).setText(thread.getTitle());
        llPost = findViewById(R.id.llPost);
        progressBar = findViewById(R.id.progressBar);

        // The network call runs on a separate thread, as Android forbids network work on the main
        // thread.
        new Thread(new LoadPost(thread.getThreadId())).start();
    }

    private class LoadPost extends MyRunnable {
        private final int threadId;

        LoadPost(int threadId) {
            this.threadId = threadId;
        }

        @Override
        public void run() {
            try {
                // Locale.US keeps %d in ASCII digits whatever the app language, so thread 42 gives
                // "?thread_id=42".
                String data = request(String.format(Locale.US, "%s?thread_id=%d",
                        "https://app-server.example/basic-lr-provider/getForumPostList.php", threadId), null);
                // A reply without a "posts" array throws here and goes to the error path rather
                // than showing an empty list.
                JSONArray posts = new JSONObject(data).getJSONArray("posts");
                // The time is taken once, so every row's "how long ago" is measured from the same
                // instant.
                Date now = Calendar.getInstance(Locale.TRADITIONAL_CHINESE).getTime();
                // Views are changed only inside runOnUiThread, since the list must be built on the
                // thread that owns the views.
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    for (int i = 0; i < posts.length(); i++) {
                        JSONObject post = posts.optJSONObject(i);
                        // attachToRoot is false so the row gets llPost's layout params but is
                        // attached only by the addView below.
                        View view = getLayoutInflater().inflate(R.layout.item_forum_post, llPost, false);
                        ((TextView) view.findViewById(R.id.tvNickname)).setText(post.optString("nickname"));
                        ((TextView) view.findViewById(R.id.tvTime)).setText(Function.convertForumReplyTime(now, post.optString("created_time")));
                        // Lines from convertForumContent are joined with <br/> so each one becomes
                        // a line break when Html.fromHtml renders it.
                        String html = TextUtils.join("<br/>", Function.convertForumContent(post.optString("content")));
                        ((TextView) view.findViewById(R.id.tvContent)).setText(Html.fromHtml(html));
                        llPost.addView(view);
                    }
                });
            } catch (Exception e) {
                // Failed requests and bad JSON both land here; the user sees a single error
                // message in place of the posts.
                e.printStackTrace();
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    TextView tvError = new TextView(ForumThreadDetailActivity.this);
                    tvError.setText(R.string.message_connect_server_fail);
                    llPost.addView(tvError);
                });
            }
        }
    }
}
