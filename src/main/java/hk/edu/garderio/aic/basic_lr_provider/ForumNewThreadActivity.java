/*
 * Posts a new forum thread made of a plain title and an HTML body from the rich editor. A click
 * checks the title, locks the button and runs PostThread on a background thread. PostThread sends
 * the forum uid, title and content, and reads the new thread id from the JSON reply. On success it
 * reopens the thread list on the UI thread; otherwise it unlocks the form and shows the error on
 * the title.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ProgressBar;

import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.ForumEditorTool;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.MyRunnable;

import org.json.JSONObject;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Writes a new thread: a title and a rich-text body. Once posted, the thread list opens anew with
 * the new thread first.
 */
public class ForumNewThreadActivity extends BaseActivity {

    EditText etTitle;
    RichEditor editor;
    Button btnPost;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_new_thread);

        etTitle = findViewById(R.id.etTitle);
        editor = findViewById(R.id.editor);
        btnPost = findViewById(R.id.btnPost);
        progressBar = findViewById(R.id.progressBar);
        HorizontalScrollView bottomBar = findViewById(R.id.bottomBar);
        // The bottom bar's formatting tools act on this editor.
        ForumEditorTool.initEditorAndBottomBar(this, this, editor, bottomBar);

        btnPost.setOnClickListener(v -> {
            // Titles of only spaces are rejected like empty ones.
            String title = etTitle.getText().toString().trim();
            if (title.isEmpty()) {
                etTitle.setError(getString(R.string.text_field_required));
                return;
            }
            // An editor with no HTML yet posts an empty body.
            String content = editor.getHtml() == null ? "" : editor.getHtml();
            // The button stays disabled while the request runs, so a second tap cannot post the
            // thread twice.
            btnPost.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            new Thread(new PostThread(title, content)).start();
        });
    }

    private class PostThread extends MyRunnable {
        private final String title;
        private final String content;

        PostThread(String title, String content) {
            this.title = title;
            this.content = content;
        }

        @Override
        public void run() {
            ContentValues values = new ContentValues();
            values.put("uid", UserData.getUserData().getForumUid());
            values.put("title", title);
            values.put("content", content);
            // Stays 0 if the request fails or the reply has no usable thread_id, which sends
            // control to the failure branch.
            int threadId = 0;
            try {
                // The forum uid is the one stored by the nickname screen.
                threadId = new JSONObject(request("https://app-server.example/basic-lr-provider/createForumThread.php", values)).getInt("thread_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (threadId > 0) {
                // Screen changes run on the UI thread because run() is on a background thread.
                runOnUiThread(() -> {
                    Intent intent = new Intent(ForumNewThreadActivity.this, ForumThreadListActivity.class);
                    // CLEAR_TOP drops the screens above an existing thread list and starts it
                    // again, so the list loads fresh with the new thread.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                });
            } else {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    btnPost.setEnabled(true);
                    // Any failure, whether network or a bad reply, shows the same connection
                    // message on the title field.
                    etTitle.setError(getString(R.string.message_connect_server_fail));
                });
            }
        }
    }
}
