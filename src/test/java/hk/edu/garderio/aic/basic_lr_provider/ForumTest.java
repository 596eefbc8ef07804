/*
 * Runs the forum screens under Robolectric against a StubServer, with a student logged in for each
 * test. Threads are seeded with server.addThread, and screens are polled through their
 * package-visible fields threadList, isLoading, noMoreThread and miNewThread until network work
 * settles. Paging is driven by scrolling the RecyclerView returned by TestSupport.laidOut. Each
 * screen's next intent is checked or fed into the following screen, and
 * Function.convertForumContent is checked directly for its image tags.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.object.ForumThread;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import jp.wasabeef.richeditor.RichEditor;
import stubserver.StubServer;

/**
 * The forum against the server stand-in: nickname, thread list with paging and refresh, a new
 * thread, and a thread's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {
    StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        server = StubServer.start();
        TestSupport.logIn(TestSupport.STUDENT, "pass1234");
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void nicknameIsRegisteredAndOpensTheThreadList() {
        ForumNicknameActivity activity = Robolectric.setupActivity(ForumNicknameActivity.class);
        EditText nickname = activity.findViewById(R.id.etNickname);
        activity.findViewById(R.id.btnConfirm).performClick();
        // An empty nickname is rejected on the field, and no request is made.
        assertEquals("Required", nickname.getError().toString());

        nickname.setText("Medic");
        activity.findViewById(R.id.btnConfirm).performClick();
        // The activity finishes once the server has registered the nickname.
        TestSupport.waitFor(activity::isFinishing);

        // The server gives forum uid 1 to the first nickname registered in a fresh run.
        assertEquals(1, UserData.getUserData().getForumUid());
        assertEquals("Medic", UserData.getUserData().getForumNickname());
        assertEquals(ForumThreadListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threadListPagesWithoutRepeatsAndRefreshes() throws Exception {
        // 35 threads fill a first page of 30 and leave a second page of 5.
        for (int i = 1; i <= 35; i++) server.addThread("Medic", "Thread " + i, "Body " + i);
        ForumThreadListActivity activity = Robolectric.setupActivity(ForumThreadListActivity.class);
        // Both conditions are needed, because the size can reach 30 while loading is still
        // flagged.
        TestSupport.waitFor(() -> activity.threadList.size() == 30 && !activity.isLoading);
        // the menu is made once: preparing it again adds no second copy of its items
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        assertEquals(2, menu.size());
        assertTrue(menu.findItem(R.id.new_thread).isVisible());
        // Newest first, so the last thread added heads the list.
        assertEquals("Thread 35", activity.threadList.get(0).getTitle());

        RecyclerView recyclerView = TestSupport.laidOut(activity);
        // Scrolling to 29, the last item of the first page, triggers the next page; laying out
        // again applies the scroll.
        recyclerView.scrollToPosition(29);
        TestSupport.laidOut(activity);
        TestSupport.waitFor(() -> activity.threadList.size() == 35 && !activity.isLoading);
        // The second page runs from Thread 5 to Thread 1 with no repeats, and noMoreThread is set
        // after that short last page.
        assertEquals("Thread 5", activity.threadList.get(30).getTitle());
        assertEquals("Thread 1", activity.threadList.get(34).getTitle());
        assertTrue(activity.noMoreThread);

        server.addThread("Medic", "Thread 36", "Body 36");
        int[] changes = {0};
        // Counts the onChanged calls made from here on; an array is used so that the anonymous
        // class can increment it.
        activity.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
        // the emptied list is told to the adapter at once, before the new page comes back
        assertEquals(1, changes[0]);
        // The refresh reloads the first page: 30 of the 36 threads, newest first.
        TestSupport.waitFor(() -> !activity.isLoading && activity.threadList.size() == 30);
        assertEquals("Thread 36", activity.threadList.get(0).getTitle());
        // after a refresh, scrolling to the end loads the rest again
        recyclerView.scrollToPosition(29);
        TestSupport.laidOut(activity);
        // 30 + 6 = 36 once the second page is loaded again.
        TestSupport.waitFor(() -> activity.threadList.size() == 36 && !activity.isLoading);
        assertEquals("Thread 1", activity.threadList.get(35).getTitle());

        recyclerView.scrollToPosition(0);
        // Tapping the first row's linearLayout opens the detail screen with that ForumThread as a
        // serializable extra; it is the newest thread, id 36.
        TestSupport.laidOut(activity).getChildAt(0).findViewById(R.id.linearLayout).performClick();
        ForumThread thread = (ForumThread) shadowOf(activity).getNextStartedActivity().getSerializableExtra("thread");
        assertEquals(36, thread.getThreadId());
    }

    @Test
    public void newThreadIsPostedAndLeadsTheList() throws Exception {
        // Registers Medic on the server directly and sets uid 1 in UserData, so the post goes out
        // under that nickname without the nickname screen.
        server.answer("setForumNickname.php", new java.util.HashMap<>(java.util.Map.of("uname", TestSupport.STUDENT, "passwd", "pass1234", "nickname", "Medic")));
        UserData.getUserData().setForumUid(1);
        ForumNewThreadActivity activity = Robolectric.setupActivity(ForumNewThreadActivity.class);
        activity.findViewById(R.id.btnPost).performClick();
        // An empty title is rejected before posting.
        assertEquals("Required", ((EditText) activity.findViewById(R.id.etTitle)).getError().toString());

        ((EditText) activity.findViewById(R.id.etTitle)).setText("Pads placement");
        ((RichEditor) activity.findViewById(R.id.editor)).setHtml("<b>Front</b> and side");
        // The title and the rich-editor HTML are posted together; on success the screen finishes
        // and starts the thread list.
        activity.findViewById(R.id.btnPost).performClick();
        TestSupport.waitFor(activity::isFinishing);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumThreadListActivity.class.getName(), intent.getComponent().getClassName());

        ForumThreadListActivity list = Robolectric.buildActivity(ForumThreadListActivity.class, intent).setup().get();
        // Waits for the one thread to load and for the new-thread menu item to be shown.
        TestSupport.waitFor(() -> list.threadList.size() == 1 && list.miNewThread.isVisible());
        assertEquals("Pads placement", list.threadList.get(0).getTitle());
        assertEquals("Medic", list.threadList.get(0).getCreatedBy());
    }

    @Test
    public void threadDetailShowsItsPosts() throws Exception {
        // The body uses [b] tags, which the detail screen strips from the shown content.
        server.addThread("Medic", "Rhythm check", "Pause [b]no more[/b] than 10 s");
        ForumThread thread = new ForumThread();
        thread.setThreadId(1);
        thread.setTitle("Rhythm check");
        // The thread is passed as a serializable extra, with id 1 matching the thread just added.
        ForumThreadDetailActivity activity = Robolectric.buildActivity(ForumThreadDetailActivity.class,
                new Intent().putExtra("thread", thread)).setup().get();
        LinearLayout posts = activity.findViewById(R.id.llPost);
        // One post is expected: the thread's opening body.
        TestSupport.waitFor(() -> posts.getChildCount() == 1);

        assertEquals("Rhythm check", ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Medic", ((TextView) posts.findViewById(R.id.tvNickname)).getText().toString());
        assertEquals("Pause no more than 10 s", ((TextView) posts.findViewById(R.id.tvContent)).getText().toString());
        assertTrue(((TextView) posts.findViewById(R.id.tvTime)).getText().toString().endsWith("s"));
        // each image ends at its own closing tag
        String twoImages = Function.convertForumContent("[img]a.png[/img] and [img]b.png[/img]")[0];
        // Each [img] pair becomes its own img tag, and the text between the pairs is kept.
        assertTrue(twoImages.startsWith("<img src='a.png' ") && twoImages.contains(" /> and <img src='b.png' "));
    }
}
