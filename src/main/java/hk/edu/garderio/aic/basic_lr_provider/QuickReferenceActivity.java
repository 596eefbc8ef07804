/*
 * Shows quick-reference entries as a two-level list of headers and their children, loaded once in
 * onCreate from the database for the current database language. When nothing comes back, the
 * empty-state stub is inflated and the list is hidden; otherwise the groups are converted into
 * adapter items. The loaded list is shared by the menu and search callbacks, which both return
 * early when it is empty because the adapter only exists when it is not. Each query change
 * rebuilds the adapter's content from that list, either in full or filtered by entry name, so the
 * loaded list itself is never changed.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.database.QuickReferenceHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerChild;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerItem;
import hk.edu.garderio.aic.basic_lr_provider.object.QuickReference;
import hk.edu.garderio.aic.basic_lr_provider.object.QuickReferenceHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.QuickReferenceWithSubHeader;
import hk.edu.garderio.aic.basic_lr_provider.view.DoubleRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered as the search view's query listener in onCreateOptionsMenu, so the query callbacks
 * below only fire when the list was not empty.
 */
public class QuickReferenceActivity extends BaseActivity implements
        SearchView.OnQueryTextListener {
    /**
     * Every group exactly as loaded; filtering builds new group objects and never edits this list,
     * which is why clearing the query can restore it.
     */
    List<QuickReferenceWithSubHeader> referenceWithSubHeaderList;
    /**
     * Only assigned in initRecyclerView, so it stays null when no group was loaded.
     */
    DoubleRecyclerViewAdapter adapter;
    RecyclerView recyclerView;
    ViewStub viewStub;

    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_manual);

        // Initial Recycler View
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        // View Stub
        this.viewStub = (ViewStub) this.findViewById(R.id.viewStub);

        // The DAO is given this activity and the current database language and returns each header
        // together with its references.
        referenceWithSubHeaderList =
                new QuickReferenceHeaderDAO(this, Constant.getCurrentDbLang())
                        .getAllWithSubHeader();
        if (referenceWithSubHeaderList.size() <= 0) {
            // The empty-text view exists only after the stub is inflated, so the lookup on the
            // next line must come after this call.
            this.viewStub.inflate();
            TextView tvEmpty = (TextView) findViewById(R.id.tvEmpty);
            tvEmpty.setText(getString(R.string.text_quick_reference_no_record));
            recyclerView.setVisibility(View.GONE);
        } else
            this.initRecyclerView();
    }

    private void initRecyclerView() {
        // Lets the RecyclerView skip re-measuring itself when the adapter's content changes, since
        // it fills a fixed area.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        List<DoubleRecyclerItem> doubleRecyclerItemList =
                convertItemList(referenceWithSubHeaderList);
        // The adapter receives the converted items, a byte flag of 11 and a folder prefix of
        // "quick_reference" plus the platform separator, for example "quick_reference/" on
        // Android.
        adapter =
                new DoubleRecyclerViewAdapter(this, doubleRecyclerItemList, (byte) 11,
                        "quick_reference" + File.separator);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps each group, in order, to one adapter item whose header carries the header id and name,
     * and whose children copy id, header id, name, path and file type. A group with no references
     * still becomes an item with an empty child list; for example, groups with 3 and 0 references
     * yield two items with 3 and 0 children.
     */
    private List<DoubleRecyclerItem> convertItemList(List<QuickReferenceWithSubHeader> referenceWithSubHeaderList) {
        List<DoubleRecyclerItem> doubleRecyclerItemList = new ArrayList<>();

        for (int i = 0; i < referenceWithSubHeaderList.size(); i++) {
            DoubleRecyclerItem doubleRecyclerItem = new DoubleRecyclerItem();

            QuickReferenceHeader referenceHeader =
                    referenceWithSubHeaderList.get(i).getReferenceHeader();
            List<QuickReference> quickReferenceList =
                    referenceWithSubHeaderList.get(i).getQuickReferenceList();

            DoubleRecyclerHeader recyclerHeader = new DoubleRecyclerHeader();
            recyclerHeader.setHeaderId(referenceHeader.getQrhid());
            recyclerHeader.setName(referenceHeader.getName());

            doubleRecyclerItem.setHeader(recyclerHeader);

            List<DoubleRecyclerChild> doubleRecyclerChildList = new ArrayList<>();
            for (QuickReference quickReference : quickReferenceList) {
                DoubleRecyclerChild doubleRecyclerChild = new DoubleRecyclerChild();
                doubleRecyclerChild.setId(quickReference.getQrid());
                doubleRecyclerChild.setHeaderId(quickReference.getQrhid());
                doubleRecyclerChild.setName(quickReference.getName());
                doubleRecyclerChild.setPath(quickReference.getPath());
                doubleRecyclerChild.setFileType(quickReference.getFileType());
                // Quick-reference children are always marked not printable, whatever the source
                // entry holds.
                doubleRecyclerChild.setPrintable(false);

                doubleRecyclerChildList.add(doubleRecyclerChild);
            }

            doubleRecyclerItem.setChildList(doubleRecyclerChildList);

            doubleRecyclerItemList.add(doubleRecyclerItem);
        }
        return doubleRecyclerItemList;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With nothing loaded no search action is added, but returning true still lets the (empty)
        // menu be displayed.
        if (referenceWithSubHeaderList.size() <= 0)
            return true;

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_search_recycler_view, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Guards the adapter, which is null when the list is empty.
        if (referenceWithSubHeaderList.size() <= 0)
            return false;

        // Lowercased once here so each name below is compared in the same case, making the match
        // case-insensitive.
        String searchText = s.toLowerCase();
        Log.i("input", searchText);

        // An empty query restores every group by converting the full list again.
        if (s.length() <= 0 || searchText.isEmpty()) {
            adapter.setList(convertItemList(referenceWithSubHeaderList));
            // The adapter is told the new list, asked to recount, then told to redraw; the same
            // three steps follow the filtered case.
            adapter.updateTotalChapter();
            adapter.notifyDataSetChanged();
            return false;
        }

        // Builds new groups holding only the references whose lowercased name contains the query,
        // reusing the original header. For query "cpr", group A with "CPR steps" and "Burns"
        // becomes A with just "CPR steps", and a group with only "Burns" is left out.
        List<QuickReferenceWithSubHeader> list = new ArrayList<>();
        for (int i = 0; i < referenceWithSubHeaderList.size(); i++) {
            List<QuickReference> quickReferenceList = new ArrayList<>();

            QuickReferenceWithSubHeader subHeader = referenceWithSubHeaderList.get(i);
            List<QuickReference> references = subHeader.getQuickReferenceList();

            Log.i("Loop", "subHeader");

            boolean hasTitle = false;
            for (QuickReference reference : references) {
                Log.i("Loop", "subHeader: " + reference.getName());
                if (reference.getName().toLowerCase().contains(searchText)) {
                    quickReferenceList.add(reference);
                    hasTitle = true;
                }
            }

            // Groups with no matching reference are dropped entirely, so no empty header is shown.
            if (hasTitle) {
                QuickReferenceWithSubHeader quickReferenceWithSubHeader =
                        new QuickReferenceWithSubHeader();
                quickReferenceWithSubHeader.setReferenceHeader(subHeader.getReferenceHeader());
                quickReferenceWithSubHeader.setQuickReferenceList(quickReferenceList);
                list.add(quickReferenceWithSubHeader);
            }

        }

        adapter.setList(convertItemList(list));
        adapter.updateTotalChapter();
        adapter.notifyDataSetChanged();
        // Returning false tells the SearchView the change was not consumed, so it keeps its
        // default behavior.
        return false;
    }

    /**
     * Filtering already happens on every keystroke, so submitting adds nothing; false leaves the
     * default submit action to the SearchView.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }
}
