/*
 * Flattens a list of items, each a header with an optional child list, into one RecyclerView
 * sequence in which every header is followed by its children. totalChapter caches the flat row
 * count. getItemViewType and onBindViewHolder both map a flat position back to a header or child
 * by walking the list and adding up sizes. Tapping a child opens a viewer activity chosen by its
 * file type, with a path built from the file root, the current database language, storeDirectory
 * and the child's path. Every tap then inserts a UserLog row. setList does not recount, so callers
 * must call updateTotalChapter afterwards.
 */
package hk.edu.garderio.aic.basic_lr_provider.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import hk.edu.garderio.aic.basic_lr_provider.AlgorithmActivity;
import hk.edu.garderio.aic.basic_lr_provider.AlgorithmQuestionActivity;
import hk.edu.garderio.aic.basic_lr_provider.CalculatorActivity;
import hk.edu.garderio.aic.basic_lr_provider.Constant;
import hk.edu.garderio.aic.basic_lr_provider.Function;
import hk.edu.garderio.aic.basic_lr_provider.PDFViewerActivity;
import hk.edu.garderio.aic.basic_lr_provider.R;
import hk.edu.garderio.aic.basic_lr_provider.TouchImageActivity;
import hk.edu.garderio.aic.basic_lr_provider.VideoPlayerActivity;
import hk.edu.garderio.aic.basic_lr_provider.WebViewActivity;
import hk.edu.garderio.aic.basic_lr_provider.database.UserLogDAO;
import hk.edu.garderio.aic.basic_lr_provider.object.Algorithm;
import hk.edu.garderio.aic.basic_lr_provider.object.Calculator;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerChild;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerHeader;
import hk.edu.garderio.aic.basic_lr_provider.object.DoubleRecyclerItem;
import hk.edu.garderio.aic.basic_lr_provider.object.UserData;
import hk.edu.garderio.aic.basic_lr_provider.object.UserLog;

import java.io.File;
import java.util.List;

/**
 * Common Adapter class for binding DoubleRecyclerItem to RecyclerView
 *
 * Initialization
 * 1. Context context
 * 2. List<DoubleRecyclerItem> mList
 * 3. Byte category
 * 4. String storeDirectory
 *
 */

public class DoubleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Count of headers plus all children, returned by getItemCount; kept in step with mList only
     * by updateTotalChapter.
     */
    private int totalChapter = 0;

    private Context context;
    private List<DoubleRecyclerItem> mList;
    private byte category;
    private String storeDirectory;

    public DoubleRecyclerViewAdapter(Context context, List<DoubleRecyclerItem> mList, byte category, String storeDirectory) {
        this.context = context;
        this.mList = mList;
        this.category = category;
        this.storeDirectory = storeDirectory;

        updateTotalChapter();
    }

    /**
     * Neither recounts nor notifies the RecyclerView. Call updateTotalChapter and a notify method
     * afterwards, or getItemCount reports the old size.
     */
    public void setList(List<DoubleRecyclerItem> mList) {
        this.mList = mList;
    }

    /**
     * Each item adds one header row plus its children. For example, items with 3 and 2 children
     * give 2 + 3 + 2 = 7 rows. A null child list adds none.
     */
    public void updateTotalChapter() {
        if (mList == null) {
            this.totalChapter = 0;
        }
        else {
            this.totalChapter = mList.size();

            for (int i=0; i<mList.size(); i++) {
                if (mList.get(i).getChildList() != null) {
                    totalChapter += mList.get(i).getChildList().size();
                }
            }
        }
    }

    // Handle difference view type
    // viewType = 1 --> for Header
    // viewType = 2 --> for Child
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Values come from getItemViewType. 1 inflates the header layout, and any other value
        // inflates the child layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_recycler_header_view, parent, false);
            return new ViewHolderHeader(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_common_recycler_view, parent, false);
            return new ViewHolderManual(view);
        }
    }

    // Total item = 3
    // Header, title1, title2
    // getItemViewType(int position) = 1, 2, 2

    @Override
    public int getItemViewType(int position) {
        //  0   1, 2, 3   4, 5, 6
        // [h1, c1, c2, c3], [h2, c4, c5, c6]
        int count = 0;
        // count tracks the flat position of the current item's header. With items of 3 and 3
        // children, position 2 gives count 3 and 2 <= 3, so it is a child. Position 4 is past 3,
        // so count becomes 4, and the next loop matches it as a header.
        for (int i=0; i<mList.size(); i++) {
            if (position == count) {
                // Header
                return 1;
            }
            else {
                // Child
                if (mList.get(i).getChildList() != null) {
                    count += mList.get(i).getChildList().size();
                }

                if (position <= count) {
                    return 2;
                }
                else {
                    count++;
                }
            }
        }

        // Positions beyond every item are treated as children.
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderHeader) {
            ViewHolderHeader viewHolderHeader = (ViewHolderHeader) holder;

            DoubleRecyclerHeader header = null;

            int count = 0;
            // Each step skips one header plus its children. The loop stops when count lands
            // exactly on the position.
            for (int i=0; i<mList.size(); i++) {
                if (count == position) {
                    header = mList.get(i).getHeader();
                    break;
                }
                else {
                    // a header whose child list is null has no rows under it
                    count += (mList.get(i).getChildList() == null ? 0 : mList.get(i).getChildList().size()) + 1;
                }
            }

            if (header != null) viewHolderHeader.setText(header.getName());
        }
        else {
            ViewHolderManual viewHolderChild = (ViewHolderManual) holder;

            DoubleRecyclerChild doubleRecyclerChild = null;

            int count = 0;
            A: for (int i=0; i<mList.size(); i++) {
                // count is the flat position of this item's header, so position - count - 1 is the
                // index within its child list. For example, with 3 children in the first item,
                // position 5 fails the first test, count becomes 4, and the child is index 5 - 4 -
                // 1 = 0 of the second item.
                if (mList.get(i).getChildList() != null && position <= mList.get(i).getChildList().size() + count) {
                    doubleRecyclerChild = mList.get(i).getChildList().get(position - count - 1);
                    break A;
                }
                else {
                    // a header whose child list is null has no rows under it
                    count += (mList.get(i).getChildList() == null ? 0 : mList.get(i).getChildList().size()) + 1;
                }
            }

            if (doubleRecyclerChild != null) {
                viewHolderChild.setText(doubleRecyclerChild.getName());

                DoubleRecyclerChild finalDoubleRecyclerChild = doubleRecyclerChild;
                // The directory is built when the row is tapped, not when it is bound, so it
                // reflects the database language current at tap time.
                viewHolderChild.linearLayout.setOnClickListener(v -> {
                    String outerImgDirectory = Constant.getFileRootDirectory() + Constant.getCurrentDbLang() + File.separator;

                    // Type 1 is tested on its own. The else-if chain below covers 6, 3, 4, 5 and
                    // 99, and other types open nothing but are still logged.
                    if (finalDoubleRecyclerChild.getFileType() == 1) {
                        Intent intent = new Intent(context, WebViewActivity.class);

                        intent.putExtra("title", finalDoubleRecyclerChild.getName());
                        intent.putExtra("path", outerImgDirectory + storeDirectory + finalDoubleRecyclerChild.getPath());
                        intent.putExtra("printable", false);

                        context.startActivity(intent);
                    }

                    if (finalDoubleRecyclerChild.getFileType() == 6) {
                        Intent videoIntent = new Intent(context, VideoPlayerActivity.class);

                        videoIntent.putExtra("filePath", outerImgDirectory + storeDirectory + finalDoubleRecyclerChild.getPath());
                        context.startActivity(videoIntent);
                    }
                    else if (finalDoubleRecyclerChild.getFileType() == 3) {

                        String string = "";
                        // ".pptx" is checked first because replacing ".ppt" in "a.pptx" would give
                        // "a_powerpoint.pdfx". "a.pptx" correctly becomes "a_powerpoint.pdf".
                        if (finalDoubleRecyclerChild.getPath().contains(".pptx")) {
                            string = finalDoubleRecyclerChild.getPath().replace(".pptx", "_powerpoint.pdf");
                        }
                        else {
                            string = finalDoubleRecyclerChild.getPath().replace(".ppt", "_powerpoint.pdf");
                        }

                        Intent pdfPPTIntent = new Intent(context, PDFViewerActivity.class);

                        pdfPPTIntent.putExtra("title", finalDoubleRecyclerChild.getName());
                        pdfPPTIntent.putExtra("path", outerImgDirectory + storeDirectory + string);
                        pdfPPTIntent.putExtra("printable", false);

                        context.startActivity(pdfPPTIntent);
                    }
                    else if (finalDoubleRecyclerChild.getFileType() == 4) {
                        Intent pdfIntent = new Intent(context, PDFViewerActivity.class);

                        pdfIntent.putExtra("title", finalDoubleRecyclerChild.getName());
                        pdfIntent.putExtra("path", outerImgDirectory + storeDirectory + finalDoubleRecyclerChild.getPath());
                        pdfIntent.putExtra("printable", false);

                        context.startActivity(pdfIntent);
                    }
                    else if (finalDoubleRecyclerChild.getFileType() == 5) {
                        Intent intent = new Intent(context, TouchImageActivity.class);

                        intent.putExtra("title", finalDoubleRecyclerChild.getName());
                        intent.putExtra("img", outerImgDirectory + storeDirectory + finalDoubleRecyclerChild.getPath());
                        intent.putExtra("description", "");
                        intent.putExtra("printable", false);

                        context.startActivity(intent);
                    }
                    else if (finalDoubleRecyclerChild.getFileType() == 99) {
                        // Special case for algorithm and calculator use
                        if (context instanceof AlgorithmActivity) {
                            Intent algoIntent = new Intent(context, AlgorithmQuestionActivity.class);

                            algoIntent.putExtra("algorithm", (Algorithm) finalDoubleRecyclerChild.getObject());
                            context.startActivity(algoIntent);
                        }
                        else if (context instanceof CalculatorActivity) {
                            Calculator cal = (Calculator) finalDoubleRecyclerChild.getObject();
                            // The Calculator object supplies the activity class to open, so each
                            // calculator can target its own screen.
                            Intent calIntent = new Intent(context, cal.getClassJava());

                            calIntent.putExtra("calculator", (Calculator) finalDoubleRecyclerChild.getObject());
                            context.startActivity(calIntent);
                        }
                    }

                    // Prepare and insert the user log into the database
                    UserLogDAO userLogDAO = new UserLogDAO(context);
                    UserLog log = new UserLog();
                    log.setUsername(UserData.getUserData().getUsername());
                    log.setTargetid(finalDoubleRecyclerChild.getId());
                    log.setCategory(category);
                    log.setLanguage(Constant.getCurrentAppLang());
                    log.setLogDatetime(Function.getCurrentDateTime());
                    log.setUploaded((byte) 0);

                    userLogDAO.insert(log);
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return totalChapter;
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {
        private TextView tvHeader;

        ViewHolderHeader(View itemView) {
            super(itemView);
            tvHeader = itemView.findViewById(R.id.tvHeader);
        }

        public void setText(String header) {
            // Missing views in the inflated layout are ignored instead of throwing.
            if (tvHeader == null) return;

            tvHeader.setText(header);
        }
    }

    public class ViewHolderManual extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;
        private TextView tvName;

        ViewHolderManual(View itemView) {
            super(itemView);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            tvName = itemView.findViewById(R.id.tvName);
        }

        public void setText(String name) {
            // Missing views in the inflated layout are ignored instead of throwing.
            if (tvName == null) return;

            tvName.setText(name);
        }
    }
}
