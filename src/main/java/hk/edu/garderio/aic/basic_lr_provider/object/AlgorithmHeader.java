/*
 * Plain holder pairing an int ahid with a name; unlike Algorithm it is not Serializable, and its
 * fields start at 0 and null.
 */
package hk.edu.garderio.aic.basic_lr_provider.object;

public class AlgorithmHeader {

    private int ahid;
    private String name;

    public int getAhid() {
        return ahid;
    }

    public void setAhid(int ahid) {
        this.ahid = ahid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
