/*
 * Plain holder of an int qrhid and a name, with no validation; the fields start at 0 and null.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

public class QuickReferenceHeader {

    private int qrhid;
    private String name;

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
}
