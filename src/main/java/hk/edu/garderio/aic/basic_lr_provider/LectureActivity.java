/*
 * Shows every lecture from the current-language database as a vertical list; when there are none,
 * it inflates a stub with an empty-list message and hides the list. onCreate reads the lectures
 * once into lectureList. initRecyclerView then turns each one into a list item carrying its id,
 * name, path and a file type code from Function.determineFileType.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.database.LectureDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.Lecture;
import hk.edu.garderio.aic.basic_lr_provider.object.SingleRecyclerItem;
import hk.edu.garderio.aic.basic_lr_provider.view.SingleRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LectureActivity extends BaseActivity {
    RecyclerView recyclerView;
    ViewStub viewStub;
    List<Lecture> lectureList;
    SingleRecyclerViewAdapter singleRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);
        recyclerView = findViewById(R.id.recyclerView);
        viewStub = findViewById(R.id.viewStub);

        // The DAO is opened with Constant's current database language, so the list shows lectures
        // for whichever language was set before this screen opened.
        LectureDAO lectureDAO = new LectureDAO(this, Constant.getCurrentDbLang());
        lectureList = lectureDAO.getAllLecture();
        Log.i("List Length", "" + lectureList.size());
        if (lectureList.size() <= 0) {
            // tvEmpty exists only after the stub is inflated, so the lookup must come after
            // inflate; a ViewStub can be inflated only once, and this runs only in onCreate.
            viewStub.inflate();
            TextView textView = findViewById(R.id.tvEmpty);
            textView.setText(getString(R.string.text_lecture_is_empty));
            recyclerView.setVisibility(View.GONE);
        } else {
            initRecyclerView();
        }

    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        List<SingleRecyclerItem> listRecycler = new ArrayList<>();
        for (Lecture lecture : lectureList) {
            SingleRecyclerItem singleRecyclerItem = new SingleRecyclerItem();
            singleRecyclerItem.setId(lecture.getLid());
            singleRecyclerItem.setName(lecture.getName());
            // The type code comes from the path's extension, so a path without a known extension
            // gets code 100; lecture items are never marked printable.
            singleRecyclerItem.setFileType(Function.determineFileType(lecture.getPath()));
            singleRecyclerItem.setPath(lecture.getPath());
            singleRecyclerItem.setPrintable(false);
            listRecycler.add(singleRecyclerItem);
        }

        // The adapter receives the items together with the folder prefix "lecture" plus a
        // separator.
        singleRecyclerViewAdapter = new SingleRecyclerViewAdapter(
                this, listRecycler, (byte) 0, "lecture" + File.separator);
        recyclerView.setAdapter(singleRecyclerViewAdapter);
    }
}
