/*
 * A mutable record of one lecture row: its id, display name, file path and ordering value.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

/**
 * One row of the lecture table.
 */
public class Lecture {

    private int lid;
    private String name;
    /**
     * LectureActivity picks the viewer from the path's extension, so for example a .pdf path opens
     * the PDF viewer.
     */
    private String path;
    /**
     * Stored as given; this class does no sorting itself.
     */
    private int ordering;

    public int getLid() {
        return lid;
    }

    public void setLid(int lid) {
        this.lid = lid;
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

    public int getOrdering() {
        return ordering;
    }

    public void setOrdering(int ordering) {
        this.ordering = ordering;
    }
}
