/*
 * Loads the manual's chapter headers with their sub-headers for the current database language and
 * shows them as one flat list in which each header row is followed by its sub-header rows. If
 * nothing loads, the stub view is inflated instead, the list is hidden, no adapter is created and
 * no search action is added. Typing in the search action rebuilds the adapter's list from the full
 * list, keeping only sub-headers whose names contain the input. Tapping a sub-header row opens
 * DWebViewActivity with that sub-header and stores a user log row. Whenever the adapter's mList is
 * replaced, updateTotalChapter must run before notifyDataSetChanged so the row count matches.
 */
package hk.edu.garderio.aic.basic_lr_provider;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.database.ManualHeaderDAO;
import hk.edu.garderio.aic.basic_lr_provider.database.UserLogDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.ManualHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.ManualHeaderWithSubheader;
import hk.edu.garderio.aic.basic_lr_provider.object.ManualSubHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.object.UserLog;

import java.util.ArrayList;
import java.util.List;

public class ManualActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    RecyclerView recyclerView;
    ViewStub viewStub;
    ManualAdapter adapter;
    /**
     * The full list as loaded. Search results are built as new lists from it, so it stays whole
     * and can be put back when the query is cleared.
     */
    List<ManualHeaderWithSubheader> headerWithSubheaderList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);

        recyclerView = findViewById(R.id.recyclerView);
        viewStub = findViewById(R.id.viewStub);

        ManualHeaderDAO dao = new ManualHeaderDAO(this, Constant.getCurrentDbLang());
        headerWithSubheaderList = dao.getManualHeaderWithSubheader();
        // With an empty list initRecyclerView is skipped and adapter stays null. The menu and
        // query methods check the same size so they never touch it.
        if (headerWithSubheaderList.size() <= 0) {
            viewStub.inflate();
            recyclerView.setVisibility(View.GONE);
        } else {
            initRecyclerView();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No search action is inflated for an empty manual, since there is no adapter to filter.
        if(headerWithSubheaderList.size() <= 0)return true;
        getMenuInflater().inflate(R.menu.menu_search_recycler_view, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView carry out its default submit handling; filtering
        // already happens on every change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // adapter is null when the loaded list was empty, so stop here.
        if(headerWithSubheaderList.size() <= 0)return false;
        String userInput = s.toLowerCase();
        Log.i("input", userInput);
        // A cleared query puts the full list back.
        if (s.length() <= 0 || userInput.isEmpty()) {
            adapter.mList = headerWithSubheaderList;
            adapter.updateTotalChapter();
            adapter.notifyDataSetChanged();
            return false;
        }
        // A header is kept only when at least one of its sub-header names contains the lowercase
        // input. It is copied into a new wrapper holding just the matching sub-headers, which
        // leaves the loaded objects unchanged. Header names are not searched. For example, typing
        // "exit" turns a chapter with "Fire Exits" and "Alarms" into that chapter with only "Fire
        // Exits".
        List<ManualHeaderWithSubheader> mList = new ArrayList<>();

        for (int i = 0; i < headerWithSubheaderList.size(); i++) {
            List<ManualSubHeader> subHeaderList = new ArrayList<>();
            boolean isContain = false;
            ManualHeaderWithSubheader headerWithSubheader = headerWithSubheaderList.get(i);
            List<ManualSubHeader> manualSubHeaderList = headerWithSubheader.getManualSubHeaderList();
            Log.i("Loop", "subHeader");
            for (ManualSubHeader subHeader : manualSubHeaderList) {
                Log.i("Loop", "subHeader: " + subHeader.getName());
                if (subHeader.getName().toLowerCase().contains(userInput)) {
                    subHeaderList.add(subHeader);
                    isContain = true;
                }
            }
            if (isContain) {
                ManualHeaderWithSubheader manHW = new ManualHeaderWithSubheader();
                manHW.setManualHeader(headerWithSubheader.getManualHeader());
                manHW.setManualSubHeaderList(subHeaderList);
                mList.add(manHW);
            }
        }
        // The count must be refreshed before notifying, because getItemCount returns the cached
        // total.
        adapter.mList = mList;
        adapter.updateTotalChapter();
        adapter.notifyDataSetChanged();
        return false;
    }

    private void initRecyclerView() {
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        ((LinearLayoutManager) manager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        adapter = new ManualAdapter(headerWithSubheaderList);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Flattens mList into rows: each chapter takes one header row (view type 1) followed by one
     * row per sub-header (view type 2). For chapter A with two sub-headers and chapter B with one,
     * the rows are 0 A, 1 A's first, 2 A's second, 3 B, 4 B's first, which is five rows in all.
     */
    public class ManualAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Left package-visible so the activity can swap in filtered results directly.
         */
        List<ManualHeaderWithSubheader> mList;
        /**
         * Cached row count returned by getItemCount. It covers both header and sub-header rows,
         * not just chapters.
         */
        private int totalChapter;

        ManualAdapter(List<ManualHeaderWithSubheader> list) {
            mList = list;
            totalChapter = list.size();
            updateTotalChapter();
        }

        // Row count: one header row per chapter plus one row per sub-header
        void updateTotalChapter() {
            // A null list gives no rows, and a chapter whose sub-header list is null still counts
            // its header row.
            if (mList == null) totalChapter = 0;
            else {
                totalChapter = mList.size();
                for (int i = 0; i < mList.size(); i++) {
                    if (mList.get(i).getManualSubHeaderList() != null) {
                        totalChapter += mList.get(i).getManualSubHeaderList().size();
                    }
                }
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View layoutView;
            // Type 1 gets the header layout; any other type gets the sub-header layout.
            if (viewType != 1) {
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_recycler_view, parent, false);
                return new ViewHolderManual(layoutView);
            } else {
                layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_recycler_header_view, parent, false);
                return new ViewHolderHeader(layoutView);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Walks the chapters, keeping currentPos on the current chapter's header row. A
            // position equal to it is a header, and a position up to that row plus the sub-header
            // count is a sub-header of that chapter. In the example, position 3 passes chapter A
            // (currentPos goes 0 to 2, then to 3) and matches B's header. Position 2 stops at A
            // because 2 is not past 2, so it is a sub-header.
            int currentPos = 0;
            boolean headerRow = false;
            for (int i = 0; i < mList.size(); i++) {
                if (position == currentPos) {
                    headerRow = true;
                    break;
                }
                if (mList.get(i).getManualSubHeaderList() != null) {
                    currentPos = currentPos + mList.get(i).getManualSubHeaderList().size();
                }
                if (position <= currentPos) {
                    break;
                }
                currentPos = currentPos + 1;
            }

            if (headerRow) {
                return 1;
            }

            return 2;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

            if (holder instanceof ViewHolderHeader) {
                ManualHeader manHeader = null;

                ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;

                // Each chapter spans its sub-header count plus one row, so currentPos jumps from
                // header to header until it equals position.
                int currentPos = 0;
                for (int i = 0; i < mList.size(); i++) {
                    if (currentPos == position) {
                        manHeader = mList.get(i).getManualHeader();
                        break;
                    }
                    currentPos = currentPos + mList.get(i).getManualSubHeaderList().size() + 1;
                }

                if (manHeader != null) {
                    viewHolderHeader.setText(manHeader.getName());
                }

            } else {
                ViewHolderManual viewHolder = (ViewHolderManual) holder;
                ManualSubHeader manualSubHeader = null;
                // currentPos is the header row of the chapter being checked, so a position no more
                // than currentPos plus its sub-header count falls in that chapter, at index
                // position - currentPos - 1. Position 4 in the example passes A (4 > 0 + 2), moves
                // currentPos to 3, then falls in B at index 4 - 3 - 1 = 0.
                int currentPos = 0;
                for (int i = 0; i < mList.size(); i++) {
                    if (position <= currentPos + mList.get(i).getManualSubHeaderList().size()) {
                        manualSubHeader = mList.get(i).getManualSubHeaderList().get(position - currentPos - 1);
                        break;
                    }
                    currentPos = currentPos + mList.get(i).getManualSubHeaderList().size() + 1;
                }
                if (manualSubHeader != null) {
                    viewHolder.setText(manualSubHeader.getName());

                    // manualSubHeader is assigned inside the loop and so is not effectively final;
                    // the lambda needs this final copy.
                    final ManualSubHeader finalManualSubHeader = manualSubHeader;
                    // The row's LinearLayout is the tap target. A tap first starts the page
                    // activity with the sub-header as the "subHeader" extra, then writes the log
                    // row.
                    viewHolder.linearLayout.setOnClickListener(view -> {

                        Intent intent = new Intent(getApplicationContext(), DWebViewActivity.class);
                        intent.putExtra("subHeader", finalManualSubHeader);
                        startActivity(intent);

                        UserLogDAO userLogDAO = new UserLogDAO(getApplicationContext());
                        // The log row records the user name from UserData, the sub-header id, the
                        // app language and the current time. It is inserted through a DAO built on
                        // the application context.
                        UserLog userLog = new UserLog();
                        userLog.setUsername(UserData.getUserData().getUsername());
                        userLog.setTargetid(finalManualSubHeader.getMshid());
                        userLog.setCategory((byte) 1);
                        userLog.setLanguage(Constant.getCurrentAppLang());
                        userLog.setLogDatetime(Function.getCurrentDateTime());
                        userLog.setUploaded((byte) 0);
                        userLogDAO.insert(userLog);
                    });
                }
            }

        }

        @Override
        public int getItemCount() {
            return totalChapter;
        }

        /**
         * Holds the header row's title view; setText does nothing when the layout has no tvHeader.
         */
        public class ViewHolderHeader extends RecyclerView.ViewHolder {

            private TextView tvHeader;

            ViewHolderHeader(View itemView) {
                super(itemView);
                tvHeader = itemView.findViewById(R.id.tvHeader);
            }

            public void setText(String s) {
                if (tvHeader == null) return;
                tvHeader.setText(s);
            }
        }


        /**
         * Holds a sub-header row. linearLayout receives the tap listener set in onBindViewHolder,
         * and setText does nothing when tvName is missing.
         */
        public class ViewHolderManual extends RecyclerView.ViewHolder {
            private TextView tvName;
            private LinearLayout linearLayout;

            ViewHolderManual(View itemView) {
                super(itemView);
                linearLayout = itemView.findViewById(R.id.linearLayout);
                tvName = itemView.findViewById(R.id.tvName);
            }

            public void setText(String s) {
                if (tvName == null) return;
                tvName.setText(s);
            }
        }


    }
}
