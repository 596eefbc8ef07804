package hk.edu.garderio.aic.basic_lr_provider.object;

import java.io.Serializable;

/**
 * One row of manual_subheader: a manual page under the header mhid. It travels as the "subHeader" extra.
 */
public class ManualSubHeader implements Serializable {

    private int mshid;
    private int mhid;
    private String name;
    private String path;

    public int getMshid() {
        return mshid;
    }

    public void setMshid(int mshid) {
        this.mshid = mshid;
    }

    public int getMhid() {
        return mhid;
    }

    public void setMhid(int mhid) {
        this.mhid = mhid;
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
}
