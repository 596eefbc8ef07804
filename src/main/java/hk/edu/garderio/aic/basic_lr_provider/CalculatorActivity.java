/*
 * Loads calculator groups, each a header with its calculators, and shows them as a two-level list
 * of header rows with child rows under them. An empty result shows a message in place of the list
 * and creates no search menu. Otherwise the search box filters on every keystroke: it builds
 * filtered copies from calculatorWithSubHeaderList, which always keeps the full result, converts
 * them through convertItemList and hands them to the adapter. Every search path returns early on
 * an empty list, so the adapter is only used after initRecyclerView created it.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.database.CalculatorDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.Calculator;
import hk.edu.garderio.aic.basic_lr_provider.object.CalculatorHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.CalculatorWithSubHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerChild;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerItem;
import hk.edu.garderio.aic.basic_lr_provider.view.DoubleRecyclerViewAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CalculatorActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    RecyclerView recyclerView;
    ViewStub viewStub;
    DoubleRecyclerViewAdapter adapter;

    /**
     * Full unfiltered result; searches only build copies, and an empty query restores it.
     */
    List<CalculatorWithSubHeader> calculatorWithSubHeaderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, which reads it there; true is also the field's default.
        isDisplayBackButton = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        recyclerView = findViewById(R.id.recyclerView);
        viewStub = (ViewStub) findViewById(R.id.viewStub);

        // The list's size decides between the empty-state message and the list.
        calculatorWithSubHeaderList = new CalculatorDAO().getAll(this);
        if(calculatorWithSubHeaderList.size()<=0){
            // tvEmpty can only be found after the stub is inflated.
            viewStub.inflate();
            TextView tvEmpty = findViewById(R.id.tvEmpty);
            tvEmpty.setText(getString(R.string.text_calculator_no_record));
            recyclerView.setVisibility(View.GONE);
        }else {
            initRecyclerView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating leaves no search item, so the adapter, null in this
        // case, is never reached from a query.
        if(calculatorWithSubHeaderList.size()<=0){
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
        // Filtering runs live in onQueryTextChange; returning false leaves submit to the default
        // handling.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if(calculatorWithSubHeaderList.size()<=0){
            return false;
        }

        // The query and each name are lower-cased, so "BMI" matches "bmi calculator".
        newText = newText.toLowerCase();
        Log.i("input", newText);

        // A non-empty query builds filtered copies, dropping any header with no matching
        // calculator.
        if( newText.length() >0 && !newText.isEmpty()){
            List<CalculatorWithSubHeader> calculatorWithSubHeaders = new ArrayList<>();
            for(int i = 0; i< calculatorWithSubHeaderList.size(); i++){
                CalculatorWithSubHeader calculatorWithSubHeader = calculatorWithSubHeaderList.get(i);
                List<Calculator> calculatorList = calculatorWithSubHeader.getCalculatorList();

                List<Calculator> filteredCalculatorList = new ArrayList<>();
                for (Calculator calculator:calculatorList){
                    if(calculator.getName().toLowerCase().contains(newText)){
                        filteredCalculatorList.add(calculator);
                    }
                }

                if(filteredCalculatorList.size()>=1){
                    // A fresh wrapper keeps the stored group's list intact for later queries.
                    CalculatorWithSubHeader filteredCalculatorWithSubHeader = new CalculatorWithSubHeader();
                    filteredCalculatorWithSubHeader.setHeader(calculatorWithSubHeader.getHeader());
                    filteredCalculatorWithSubHeader.setCalculatorList(filteredCalculatorList);

                    calculatorWithSubHeaders.add(filteredCalculatorWithSubHeader);
                }
            }

            // Swaps in the new list, then runs the same two follow-up calls as the restore branch
            // below.
            adapter.setList(convertItemList(calculatorWithSubHeaders));
            adapter.updateTotalChapter();
            adapter.notifyDataSetChanged();
        }else {
            // An empty query puts back every group from the stored full list.
            adapter.setList(convertItemList(calculatorWithSubHeaderList));
            adapter.updateTotalChapter();
            adapter.notifyDataSetChanged();
        }
        return false;
    }

    private void initRecyclerView(){
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        List<DoubleRecyclerItem> doubleRecyclerItemList = convertItemList(calculatorWithSubHeaderList);

        // A prefix for the adapter, built with the platform separator, such as "quick_reference/"
        // on Android.
        String parentPath = "quick_reference"+ File.separator;

        adapter = new DoubleRecyclerViewAdapter(this, doubleRecyclerItemList, (byte)11, parentPath);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Maps each group to one DoubleRecyclerItem in order, and each Calculator to a child with its
     * name, an empty path, file type 99 and printing off. An empty input gives an empty list.
     */
    private List<DoubleRecyclerItem> convertItemList(List<CalculatorWithSubHeader> calculatorWithSubHeaderList){
        List<DoubleRecyclerItem> doubleRecyclerItemList = new ArrayList<>();
        for(int i=0;i<calculatorWithSubHeaderList.size();i++){
            DoubleRecyclerItem doubleRecyclerItem = new DoubleRecyclerItem();

            CalculatorHeader calculatorHeader = calculatorWithSubHeaderList.get(i).getHeader();
            List<Calculator> calculatorList = calculatorWithSubHeaderList.get(i).getCalculatorList();

            DoubleRecyclerHeader doubleRecyclerHeader = new DoubleRecyclerHeader();
            // Header and child ids are all fixed at 0, so rows differ only by name and by the
            // object attached to them.
            doubleRecyclerHeader.setHeaderId(0);
            doubleRecyclerHeader.setName(calculatorHeader.getName());
            doubleRecyclerItem.setHeader(doubleRecyclerHeader);

            List<DoubleRecyclerChild> doubleRecyclerChildList = new ArrayList<>();
            for(Calculator calculator: calculatorList){
                DoubleRecyclerChild doubleRecyclerChild = new DoubleRecyclerChild();
                doubleRecyclerChild.setId(0);
                doubleRecyclerChild.setHeaderId(0);
                doubleRecyclerChild.setName(calculator.getName());
                doubleRecyclerChild.setPath("");
                doubleRecyclerChild.setFileType(99);
                doubleRecyclerChild.setPrintable(false);
                // The Calculator itself rides on the row, so whatever handles the row has its full
                // data.
                doubleRecyclerChild.setObject(calculator);

                doubleRecyclerChildList.add(doubleRecyclerChild);
            }
            doubleRecyclerItem.setChildList(doubleRecyclerChildList);

            doubleRecyclerItemList.add(doubleRecyclerItem);
        }
        return doubleRecyclerItemList;
    }
}
