/*
 * Plain holder of an int mhid and a name, with no validation; the fields start at 0 and null.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

public class ManualHeader {

    private int mhid;
    private String name;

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
}
