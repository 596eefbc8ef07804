/*
 * A mutable header row of the two-level list, with its id and display name.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

/**
 * A header row of DoubleRecyclerViewAdapter.
 */
public class DoubleRecyclerHeader {

    private int headerId;
    private String name;

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
