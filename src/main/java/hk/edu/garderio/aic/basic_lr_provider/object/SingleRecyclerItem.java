/*
 * A mutable row of the flat list. It holds the id, label, file path, viewer code and printable
 * flag.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

/**
 * A row of SingleRecyclerViewAdapter. fileType picks the viewer, as Function.determineFileType gives it.
 */
public class SingleRecyclerItem {

    private int id;
    private String name;
    private String path;
    /**
     * The code is stored, not derived, so a path change needs the code to be set again to match.
     */
    private int fileType;
    /**
     * false by default until set.
     */
    private boolean printable;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
}
