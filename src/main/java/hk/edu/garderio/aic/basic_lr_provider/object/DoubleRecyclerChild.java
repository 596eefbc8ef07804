/*
 * A mutable row that the two-level list shows under a header. It carries the label, the file path,
 * the viewer code and a printable flag.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

/**
 * A child row of DoubleRecyclerViewAdapter. fileType picks the viewer; 99 means object holds the algorithm or calculator to open.
 */
public class DoubleRecyclerChild {

    private int id;
    private int headerId;
    private String name;
    private String path;
    private int fileType;
    private boolean printable;
    /**
     * The field is untyped, so whoever reads it casts back to the type that was stored; a wrong
     * cast fails at run time with ClassCastException.
     */
    private Object object;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public boolean isPrintable() {
        return printable;
    }

    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
