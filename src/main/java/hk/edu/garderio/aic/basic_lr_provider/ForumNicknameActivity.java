/*
 * Registers the user's forum nickname on the server and keeps the uid that comes back. A click
 * checks the nickname, locks the button and runs RegisterNickname on a background thread. That
 * task sends the username, a password taken from the stored sn, and the nickname. A uid above 0 is
 * stored with the nickname in UserData before the thread list opens; any other result unlocks the
 * form with an error.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.MyRunnable;

import org.json.JSONObject;

/**
 * Picks the forum nickname once. The server registers it for the user and answers the forum uid,
 * which UserData keeps; the thread list then opens.
 */
public class ForumNicknameActivity extends BaseActivity {

    EditText etNickname;
    Button btnConfirm;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_nickname);

        etNickname = findViewById(R.id.etNickname);
        btnConfirm = findViewById(R.id.btnConfirm);
        progressBar = findViewById(R.id.progressBar);

        btnConfirm.setOnClickListener(v -> {
            String nickname = etNickname.getText().toString().trim();
            // Nicknames of only spaces are rejected like empty ones.
            if (nickname.isEmpty()) {
                etNickname.setError(getString(R.string.text_field_required));
                return;
            }
            btnConfirm.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            new Thread(new RegisterNickname(nickname)).start();
        });
    }

    private class RegisterNickname extends MyRunnable {
        private final String nickname;

        RegisterNickname(String nickname) {
            this.nickname = nickname;
        }

        @Override
        public void run() {
            UserData userData = UserData.getUserData();
            ContentValues values = new ContentValues();
            values.put("uname", userData.getUsername());
            // The password sent is sn with its first username-length characters removed; substring
            // throws if sn is shorter than the username.
            values.put("passwd", userData.getSn().substring(userData.getUsername().length()));
            values.put("nickname", nickname);
            // Stays 0 when the request or JSON parsing fails, which counts as a failure below.
            int uid = 0;
            try {
                uid = new JSONObject(request("https://app-server.example/basic-lr-provider/setForumNickname.php", values)).getInt("uid");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uid > 0) {
                // The uid and nickname are saved before the thread list opens.
                userData.setForumUid(uid);
                userData.setForumNickname(nickname);
                // The application context is used because this runs off the UI thread.
                UserData.saveUserData(getApplicationContext());
                runOnUiThread(() -> {
                    startActivity(new Intent(ForumNicknameActivity.this, ForumThreadListActivity.class));
                    // Finishing removes this screen, so Back from the thread list does not return
                    // to it.
                    finish();
                });
            } else {
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    btnConfirm.setEnabled(true);
                    // Any failure shows the same connection message, and the field keeps the
                    // nickname so it can be sent again.
                    etNickname.setError(getString(R.string.message_connect_server_fail));
                });
            }
        }
    }
}
