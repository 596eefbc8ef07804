/*
 * Groups one DoubleRecyclerHeader with its list of DoubleRecyclerChild items; the list is stored
 * and returned as given, so changes made by any holder show through the getter.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

import java.util.List;

public class DoubleRecyclerItem {

    private DoubleRecyclerHeader header;
    private List<DoubleRecyclerChild> childList;

    public DoubleRecyclerHeader getHeader() {
        return header;
    }

    public void setHeader(DoubleRecyclerHeader header) {
        this.header = header;
    }

    public List<DoubleRecyclerChild> getChildList() {
        return childList;
    }

    public void setChildList(List<DoubleRecyclerChild> childList) {
        this.childList = childList;
    }
}
