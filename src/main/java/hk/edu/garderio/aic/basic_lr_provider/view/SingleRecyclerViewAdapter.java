/*
 * Lists items by name in a RecyclerView and, when a row is tapped, opens the viewer screen for
 * that item's file. Each tap builds a full path from Constant's file root, the current database
 * language folder, the adapter's store directory and the item's relative path. It then picks a
 * web, video, PDF or image activity from the item's file type code. Items whose type matches none
 * of these branches show their name but do nothing when tapped.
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

import hk.edu.garderio.aic.basic_lr_provider.Constant;
import hk.edu.garderio.aic.basic_lr_provider.PDFViewerActivity;
import hk.edu.garderio.aic.basic_lr_provider.R;
import hk.edu.garderio.aic.basic_lr_provider.TouchImageActivity;
import hk.edu.garderio.aic.basic_lr_provider.VideoPlayerActivity;
import hk.edu.garderio.aic.basic_lr_provider.WebViewActivity;
import hk.edu.garderio.aic.basic_lr_provider.object.SingleRecyclerItem;

import java.io.File;
import java.util.List;

public class SingleRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private byte category;
    private final Context context;
    /**
     * Kept as passed in, not copied, so the item count and binding read the caller's current list.
     */
    private List<SingleRecyclerItem> mList;
    /**
     * Joined straight onto the item path with nothing between them, so any separator needed must
     * be part of one of the two strings.
     */
    private String storeDirectory;

    public SingleRecyclerViewAdapter(Context context, List<SingleRecyclerItem> list, byte category, String storeDirectory) {
        this.context = context;
        this.mList = list;
        this.category = category;
        this.storeDirectory = storeDirectory;
    }

    public int getItemCount() {
        return this.mList.size();
    }

    /**
     * Every row uses the same layout, so the view type argument is ignored.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolderCommon(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_common_recycler_view, viewGroup, false));
    }

    /**
     * The click listener is replaced on each bind, so a recycled row always opens the item now
     * shown in it.
     */
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ViewHolderCommon viewHolderCommon = (ViewHolderCommon) viewHolder;
        SingleRecyclerItem item = this.mList.get(i);
        viewHolderCommon.tvName.setText(item.getName());
        viewHolderCommon.linearLayout.setOnClickListener(v -> {
            // Built at tap time rather than bind time, so it uses whatever root and language
            // Constant returns when the user taps.
            String string = Constant.getFileRootDirectory() + Constant.getCurrentDbLang() + File.separator;
            if (item.getFileType() == 1) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", item.getName());
                intent.putExtra("path", string + storeDirectory + item.getPath());
                intent.putExtra("printable", item.isPrintable());
                context.startActivity(intent);
            } else if (item.getFileType() == 6 || item.getPath().contains(".mp4")) {
                Intent intent = new Intent(context, VideoPlayerActivity.class);
                intent.putExtra("filePath", string + storeDirectory + item.getPath());
                context.startActivity(intent);
            } else {
                // ".pptx" is tested before ".ppt" because ".ppt" is a prefix of it: replacing
                // ".ppt" in "a.pptx" would give "a_powerpoint.pdfx" instead of "a_powerpoint.pdf".
                if (item.getFileType() == 3) {
                    // PowerPoint files are opened through their converted PDF copy
                    String name = item.getPath().contains(".pptx") ? item.getPath().replace(".pptx", "_powerpoint.pdf") : item.getPath().replace(".ppt", "_powerpoint.pdf");
                    Intent intent = new Intent(context, PDFViewerActivity.class);
                    intent.putExtra("title", item.getName());
                    intent.putExtra("path", string + storeDirectory + name);
                    intent.putExtra("printable", item.isPrintable());
                    context.startActivity(intent);
                } else if (item.getFileType() == 4) {
                    Intent intent = new Intent(context, PDFViewerActivity.class);
                    intent.putExtra("title", item.getName());
                    intent.putExtra("path", string + storeDirectory + item.getPath());
                    intent.putExtra("printable", item.isPrintable());
                    context.startActivity(intent);
                } else if (item.getFileType() == 5) {
                    Intent intent = new Intent(context, TouchImageActivity.class);
                    intent.putExtra("title", item.getName());
                    intent.putExtra("img", string + storeDirectory + item.getPath());
                    // Always empty here, since list items carry no description.
                    intent.putExtra("description", "");
                    intent.putExtra("printable", item.isPrintable());
                    context.startActivity(intent);
                }
            }
        });
    }

    public class ViewHolderCommon extends RecyclerView.ViewHolder {
        private LinearLayout linearLayout;
        private TextView tvName;

        ViewHolderCommon(View view) {
            super(view);
            linearLayout = view.findViewById(R.id.linearLayout);
            tvName = view.findViewById(R.id.tvName);
        }

        /**
         * Does nothing if the layout had no tvName view and findViewById returned null.
         */
        public void setText(String str) {
            TextView textView = this.tvName;
            if (textView == null) {
                return;
            }
            textView.setText(str);
        }
    }
}
