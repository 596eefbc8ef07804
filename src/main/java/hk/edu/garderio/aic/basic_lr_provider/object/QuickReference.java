/*
 * A mutable record of one quick reference file. QuickReferenceActivity opens each entry with a
 * viewer chosen from the entry's file type code.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

/**
 * One row of quick_reference: a file under the header qrhid, with its file type code.
 */
public class QuickReference {

    private int qrid;
    /**
     * The entry's header id; the entry appears in the list under that header.
     */
    private int qrhid;
    private String name;
    private String path;
    /**
     * The stored code decides the viewer, so two entries with the same extension can still open
     * differently.
     */
    private int fileType;
    private int ordering;

    public int getQrid() {
        return qrid;
    }

    public void setQrid(int qrid) {
        this.qrid = qrid;
    }

    public int getQrhid() {
        return qrhid;
    }

    public void setQrhid(int qrhid) {
        this.qrhid = qrhid;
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

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
}
