/*
 * Shows a paged list of forum threads fetched over HTTPS and lets the user open one, refresh the
 * list or start a new thread. onCreate starts a background LoadThreadFromRemote, which sends the
 * ids already listed as the threads parameter, parses the JSON "threads" array into ForumThread
 * objects and appends them on the UI thread to threadList, the same list the adapter reads. The
 * isLoading flag, cleared in the fetch's finally block, and noMoreThread, set when a page has
 * fewer than 30 entries, gate later fetches started by scrolling to the end or by the refresh
 * item. currentDate is set at each parse and is used both to show the new-thread item and to
 * format reply times.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.object.ForumThread;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.MyRunnable;
import hk.edu.garderio.aic.basic_lr_provider.supportClass.TLSSocketFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumThreadListActivity extends BaseActivity {

    RecyclerView recyclerView;
    ThreadViewAdapter adapter;
    LinearLayoutManager layoutManager;

    ProgressBar progressBar = null;

    /**
     * Reference time for the last-reply text; null until the first page has been parsed.
     */
    Date currentDate;

    /**
     * Shared by reference with the adapter, so rows appear only after notifyDataSetChanged.
     */
    List<ForumThread> threadList = new ArrayList<>();
    /**
     * Starts true because onCreate launches a fetch at once, so scroll events before it ends
     * return early.
     */
    boolean isLoading = true;
    /**
     * Set once a page comes back short; only a refresh resets it.
     */
    boolean noMoreThread = false;

    /**
     * Both stay null until the options menu has been built.
     */
    MenuItem miNewThread, miRefresh;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_thread_list);

        recyclerView = findViewById(R.id.recyclerView);
        progressBar = findViewById(R.id.progressBar);

        initRecyclerView();

        new Thread(new LoadThreadFromRemote()).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_forum_thread_list, menu);
        miRefresh = menu.findItem(R.id.refresh);
        miNewThread = menu.findItem(R.id.new_thread);
        // The menu may be made after the first page came back; currentDate is set by each parse.
        miNewThread.setVisible(currentDate != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh: {

                // A refresh is ignored while any fetch is running.
                if (checkIsLoading()) {
                    return false;
                }

                setIsLoading(true);
                // Clearing before the runnable is built matters: its constructor snapshots
                // threadList, so the empty list makes this fetch start from the first page.
                threadList.clear();
                noMoreThread = false;
                adapter.notifyDataSetChanged();
                progressBar.setVisibility(View.VISIBLE);
                new Thread(new LoadThreadFromRemote(true)).start();
                break;
            }
            case R.id.new_thread:
                startActivity(new Intent(this, ForumNewThreadActivity.class));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return false;
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ThreadViewAdapter(threadList);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (isLoading || noMoreThread) {
                    return;
                }


                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // Fires when the last attached row reaches the list end, e.g. 30 items, first
                // visible 24, 6 children: 24 + 6 >= 30.
                if (lastVisibleItem + layoutManager.getChildCount() >= totalItemCount) {
                    Log.i("Message", "End of list");
                    // Set before the thread starts so later scroll events return at the check
                    // above instead of starting duplicate fetches.
                    isLoading = true;
                    progressBar.setVisibility(View.VISIBLE);
                    new Thread(new LoadThreadFromRemote()).start();
                }

            }
        });

    }

    /**
     * Synchronized because the fetch thread clears the flag from its finally block while the UI
     * thread reads it.
     */
    private synchronized void setIsLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    private synchronized boolean checkIsLoading() {
        return isLoading;
    }

    class ThreadViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<ForumThread> mList;


        ThreadViewAdapter(List<ForumThread> list) {
            mList = list;
        }

        public void setList(List<ForumThread> list) {
            mList = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // default falls through to case 0, so every view type inflates item_forum_thread.
            switch (viewType) {
                default:
                case 0:
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.item_forum_thread, parent, false);
                    return new ViewHolderThread(view);
            }

        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            ForumThread thread = mList.get(position);

            ViewHolderThread holderThread = (ViewHolderThread) holder;
            holderThread.setTitle(thread.getTitle());
            holderThread.setNickname(thread.getCreatedBy());
            holderThread.setLastReply(Function.convertForumReplyTime(currentDate, thread.getLatest()));
            // Locale.US keeps the post count in ASCII digits whatever the device locale.
            holderThread.setPostNum(String.format(Locale.US, "%d", thread.getNumPost()));

            // The listener is set again on every bind, so a recycled row opens the thread now
            // bound to it.
            holderThread.linearLayout.setOnClickListener(v -> {
                Log.i("Thread Click", thread.getTitle());
                Intent intent = new Intent(ForumThreadListActivity.this, ForumThreadDetailActivity.class);
                // The thread travels as an extra, so ForumThread must be Serializable or
                // Parcelable for this call to compile.
                intent.putExtra("thread", thread);
                startActivity(intent);
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ViewHolderThread extends RecyclerView.ViewHolder {
            private TextView tvNickname, tvLastReply, tvTitle, tvPostNum;
            LinearLayout linearLayout;

            ViewHolderThread(View view) {
                super(view);
                linearLayout = view.findViewById(R.id.linearLayout);
                tvNickname = view.findViewById(R.id.tvNickname);
                tvLastReply = view.findViewById(R.id.tvLastReply);
                tvTitle = view.findViewById(R.id.tvTitle);
                tvPostNum = view.findViewById(R.id.tvPostNum);
            }

            /**
             * Each setter does nothing when the inflated layout lacks that view.
             */
            void setNickname(String str) {
                if (tvNickname == null) {
                    return;
                }
                tvNickname.setText(str);
            }

            void setLastReply(String str) {
                if (tvLastReply == null) {
                    return;
                }
                tvLastReply.setText(str);
            }

            void setTitle(String str) {
                if (tvTitle == null) {
                    return;
                }
                tvTitle.setText(str);
            }

            void setPostNum(String str) {
                if (tvPostNum == null) {
                    return;
                }
                tvPostNum.setText(str);
            }
        }
    }

    /**
     * Each instance runs one request on its own thread and reports results through runOnUiThread.
     */
    private class LoadThreadFromRemote extends MyRunnable {

        private String exceptId;
        boolean isRefresh = false;

        LoadThreadFromRemote() {
            super();
            // Joins the ids already shown, e.g. threads 5, 9 and 12 give "5,9,12"; an empty list
            // leaves the threads parameter blank.
            StringBuilder sb = new StringBuilder();

            for (ForumThread t : threadList) {
                if (sb.length() > 0) {
                    sb.append(",");
                }

                sb.append(t.getThreadId());
            }

            exceptId = sb.toString();
        }

        /**
         * Marks a user refresh, which shows a toast when the request ends.
         */
        LoadThreadFromRemote(Boolean refresh) {
            this();
            isRefresh = refresh;
        }

        @Override
        public void run() {
            // num=30 is the page size that the short-page check in handleResponseData compares
            // against.
            String urlString = String.format(Locale.US, "%s?num=%d&threads=%s", "https://app-server.example/basic-lr-provider/getForumThreadList.php", 30, exceptId);
            HttpsURLConnection connection = null;
            try {
                URL url = new URL(urlString);
                Log.i("urlString", urlString);
                connection = (HttpsURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "UTF-8");
                // Timeouts are in milliseconds: 20 s to connect, 30 s to read; either lands in the
                // SocketTimeoutException branch.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(30000);

                // On API levels up to KITKAT_WATCH the connection uses the TLSSocketFactory from
                // supportClass instead of the default factory.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
                    connection.setSSLSocketFactory(new TLSSocketFactory());
                }

                StringBuilder sb = new StringBuilder();

                int responseCode = connection.getResponseCode();
                // Only when handleResponseCode accepts the code is the body read; otherwise the
                // plain Exception below is reported as a server connection failure.
                if (handleResponseCode(responseCode)) {
                    // Lines are joined without separators before parsing; try-with-resources
                    // closes the reader even if parsing throws.
                    try (BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        String line;
                        while ((line = br.readLine()) != null) {
                            Log.i("Data Read", line);
                            sb.append(line);
                        }
                        handleResponseData(sb.toString());
                    }
                } else {
                    Log.e("ResponseCode", "GG");
                    throw new Exception();
                }

            } catch (SocketTimeoutException e) {
                runOnUiThread(() -> showErrorMessage(getString(R.string.message_connection_timeout)));
            } catch (Exception e) {
                e.printStackTrace();
                runOnUiThread(() -> showErrorMessage(getString(R.string.message_connect_server_fail)));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Runs after success and failure alike, so scrolling and refresh can fetch again;
                // the refresh toast likewise appears whatever the outcome.
                setIsLoading(false);
                runOnUiThread(() -> {
                    progressBar.setVisibility(View.GONE);
                    if (isRefresh) {
                        Toast.makeText(getApplicationContext(), R.string.the_forum_list_updated, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        /**
         * Runs on the fetch thread; every view change is posted to the UI thread.
         */
        private void handleResponseData(String responseData) {
            System.out.println("responseData: " + responseData);
            try {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    runOnUiThread(() -> progressBar.setVisibility(View.GONE));
                }

                // Taken at parse time, so reply times are shown relative to when this page
                // arrived.
                currentDate = Calendar.getInstance(Locale.TRADITIONAL_CHINESE).getTime();
                JSONObject jsonObject = new JSONObject(responseData);
                JSONArray listJSON = jsonObject.getJSONArray("threads");
                // A missing or mistyped field throws JSONException and ends the loop, leaving
                // threadList as it was. The page is added to it on the UI thread, which the adapter
                // reads it on.
                List<ForumThread> page = new ArrayList<>();
                for (int i = 0; i < listJSON.length(); ++i) {
                    JSONObject threadObj = listJSON.getJSONObject(i);
                    ForumThread thread = new ForumThread();
                    thread.setThreadId(threadObj.getInt("thread_id"));
                    thread.setChannel(threadObj.getInt("channel"));
                    thread.setCategory(threadObj.getInt("category"));
                    thread.setTitle(threadObj.getString("title"));
                    thread.setCreatedBy(threadObj.getString("created_by"));
                    thread.setCreatedTime(threadObj.getString("created_time"));
                    thread.setLastReplyTime(threadObj.getString("last_reply_time"));
                    thread.setNumRead(threadObj.getInt("num_read"));
                    thread.setNumPost(threadObj.getInt("num_post"));
                    thread.setLatest(threadObj.getString("latest"));
                    page.add(thread);
                }
                // A short page means the server has no more, e.g. 12 entries stop scroll fetching;
                // exactly 30 allows one more fetch, which may return none.
                if (listJSON.length() < 30) {
                    noMoreThread = true;
                }

                runOnUiThread(() -> {
                    // Drops any rows present before adding the refreshed page.
                    if (isRefresh) {
                        threadList.clear();
                    }
                    threadList.addAll(page);
                    // Passes the same list object the adapter already holds.
                    adapter.setList(threadList);

                    // Covers a menu built before data arrived; a menu built later checks
                    // currentDate instead.
                    if (miNewThread != null && !miNewThread.isVisible()) {
                        miNewThread.setVisible(true);
                    }

                    adapter.notifyDataSetChanged();
                    // Reveals the list if the layout had it hidden.
                    if (recyclerView.getVisibility() == View.GONE) {
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                });
            } catch (JSONException e) {
                e.printStackTrace();
                runOnUiThread(() -> showErrorMessage(getString(R.string.message_connect_server_fail)));
            }
        }
    }

    /**
     * Builds a dialog, so it must run on the UI thread; each caller here posts it with
     * runOnUiThread.
     */
    void showErrorMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_error);
        builder.setMessage(message);
        // Not cancelable, so only the OK button, whose empty listener just lets the dialog close,
        // dismisses it.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.text_ok, (dialog, which) -> {
        });
        builder.create().show();
    }

}
