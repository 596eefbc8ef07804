/*
 * Loads algorithm groups, each a header with its algorithms, for the current database language and
 * shows them as a two-level list of header rows with child rows under them. If nothing comes back,
 * an empty-state message is shown in place of the list, and the search menu is never created.
 * Otherwise the search box filters on every keystroke. It builds filtered copies from
 * algorithmWithSubHeaderList, which always keeps the full unfiltered result, and hands them to the
 * adapter through convertItemList. The adapter exists only on the non-empty path, and every search
 * path returns early on an empty list, so the adapter is only used after initRecyclerView has
 * created it.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.database.AlgorithmHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.Algorithm;
import hk.edu.garderio.aic.basic_lr_provider.object.AlgorithmHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.AlgorithmWithSubHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerChild;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerItem;
import hk.edu.garderio.aic.basic_lr_provider.view.DoubleRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlgorithmActivity extends BaseActivity implements SearchView.OnQueryTextListener{

    RecyclerView recyclerView;
    DoubleRecyclerViewAdapter adapter;
    ViewStub viewStub;

    /**
     * Full database result. Searches only build filtered copies of it, and an empty query restores
     * it, so it must not be replaced by a filtered list.
     */
    List<AlgorithmWithSubHeader> algorithmWithSubHeaderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        recyclerView = findViewById(R.id.recyclerView);
        viewStub = (ViewStub) findViewById(R.id.viewStub);

        // The list's size decides the whole screen: an empty-state view or the recycler list.
        algorithmWithSubHeaderList = new AlgorithmHeaderDAO(this, Constant.getCurrentDbLang()).getAllWithSubHeader();
        if(algorithmWithSubHeaderList.size()<=0){
            // tvEmpty only exists after the stub is inflated, so the inflate must come before the
            // lookup.
            viewStub.inflate();
            TextView tvEmpty = findViewById(R.id.tvEmpty);
            tvEmpty.setText(getString(R.string.text_algorithm_no_record));
            recyclerView.setVisibility(View.GONE);
        }else {
            initRecyclerView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating leaves no search item, so no query can reach the
        // adapter, which is null in the empty case.
        if(algorithmWithSubHeaderList.size()<=0){
            return true;
        }

        getMenuInflater().inflate(R.menu.menu_search_recycler_view, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) menuItem.getActionView();

        searchView.setOnQueryTextListener(this);

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Filtering is done live in onQueryTextChange; returning false leaves submit to the
        // SearchView's default handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(algorithmWithSubHeaderList.size()<=0){
            return false;
        }

        // The query and each name are lower-cased, so matching ignores case: "SEPS" finds "Sepsis
        // screen".
        newText = newText.toLowerCase();

        // A non-empty query builds filtered copies, and any header with no matching algorithm is
        // dropped entirely.
        if( newText.length() >0 && !newText.isEmpty()){
            List<AlgorithmWithSubHeader> algorithmWithSubHeaders = new ArrayList<>();
            for(int i=0;i<algorithmWithSubHeaderList.size();i++){
                AlgorithmWithSubHeader algorithmWithSubHeader = algorithmWithSubHeaderList.get(i);
                List<Algorithm> algorithmList = algorithmWithSubHeader.getAlgorithmList();

                List<Algorithm> filteredAlgorithmList = new ArrayList<>();
                for (Algorithm algorithm:algorithmList){
                    if(algorithm.getName().toLowerCase().contains(newText)){
                        filteredAlgorithmList.add(algorithm);
                    }
                }

                if(filteredAlgorithmList.size()>=1){
                    // A new wrapper keeps the original entry's algorithm list untouched for later
                    // queries.
                    AlgorithmWithSubHeader filteredAlgorithmWithSubHeader = new AlgorithmWithSubHeader();
                    filteredAlgorithmWithSubHeader.setHeader(algorithmWithSubHeader.getHeader());
                    filteredAlgorithmWithSubHeader.setAlgorithmList(filteredAlgorithmList);

                    algorithmWithSubHeaders.add(filteredAlgorithmWithSubHeader);
                }
            }

            // The adapter's list is replaced wholesale, and the same three calls run in the same
            // order on both branches.
            adapter.setList(convertItemList(algorithmWithSubHeaders));
            adapter.updateTotalChapter();
            adapter.notifyDataSetChanged();
        }else {
            // Clearing the query restores every header and algorithm from the stored full list.
            adapter.setList(convertItemList(algorithmWithSubHeaderList));
            adapter.updateTotalChapter();
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    /**
     * Creates the single adapter that later searches feed through setList.
     */
    private void initRecyclerView(){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        List<DoubleRecyclerItem> doubleRecyclerItemList = convertItemList(algorithmWithSubHeaderList);

        // A prefix for the adapter, built with the platform separator, for example
        // "quick_reference/" on Android.
        String parentDir = "quick_reference"+ File.separator;

        adapter = new DoubleRecyclerViewAdapter(this, doubleRecyclerItemList, (byte)11, parentDir);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps each group to one DoubleRecyclerItem in the same order. Each Algorithm becomes a child
     * row carrying its id, header id and name, an empty path, file type 99 and printing off. An
     * empty input gives an empty list.
     */
    private List<DoubleRecyclerItem> convertItemList(List<AlgorithmWithSubHeader> algorithmWithSubHeaderList){
        List<DoubleRecyclerItem> doubleRecyclerItemList = new ArrayList<>();
        for(int i=0;i<algorithmWithSubHeaderList.size();i++){
            DoubleRecyclerItem doubleRecyclerItem = new DoubleRecyclerItem();

            AlgorithmHeader algorithmHeader = algorithmWithSubHeaderList.get(i).getHeader();
            List<Algorithm> algorithmList = algorithmWithSubHeaderList.get(i).getAlgorithmList();

            DoubleRecyclerHeader doubleRecyclerHeader = new DoubleRecyclerHeader();
            doubleRecyclerHeader.setHeaderId(algorithmHeader.getAhid());
            doubleRecyclerHeader.setName(algorithmHeader.getName());
            doubleRecyclerItem.setHeader(doubleRecyclerHeader);

            List<DoubleRecyclerChild> doubleRecyclerChildList = new ArrayList<>();
            for(Algorithm algorithm: algorithmList){
                DoubleRecyclerChild doubleRecyclerChild = new DoubleRecyclerChild();
                doubleRecyclerChild.setId(algorithm.getAid());
                doubleRecyclerChild.setHeaderId(algorithm.getAhid());
                doubleRecyclerChild.setName(algorithm.getName());
                doubleRecyclerChild.setPath("");
                doubleRecyclerChild.setFileType(99);
                doubleRecyclerChild.setPrintable(false);
                // The Algorithm object itself travels with the row, so whatever handles the row
                // gets its full data and not just the name.
                doubleRecyclerChild.setObject(algorithm);

                doubleRecyclerChildList.add(doubleRecyclerChild);
            }
            doubleRecyclerItem.setChildList(doubleRecyclerChildList);

            doubleRecyclerItemList.add(doubleRecyclerItem);
        }
        return doubleRecyclerItemList;
    }
}
